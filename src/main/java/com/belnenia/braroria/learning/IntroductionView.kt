/*
 * Shows one new vocabulary item as a card screen: an image, or a teaching mascot when there is no
 * image, then the Cornish text, English translation, notes and an audio button, and a continue
 * button at the bottom. Audio is derived from the caller's loading flag and currently playing URL,
 * and it plays on its own once for each learnableItemId. Word selection and dropdown data belong
 * to the caller and are only passed through to the phrase view. A rightward swipe past a threshold
 * calls the same onContinue as the button.
 */
package com.belnenia.braroria.learning

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.belnenia.braroria.components.Mascot
import com.belnenia.braroria.components.MascotImage
import com.belnenia.braroria.components.media.AudioButton
import com.belnenia.braroria.components.media.AudioButtonState
import com.belnenia.braroria.components.media.QuizImage
import com.belnenia.braroria.model.Question

import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.roundToInt

import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Screen for introducing a new vocabulary item.
 *
 * Can continue to the next question with the button or by swiping.
 */
@Composable
fun IntroductionView(
    question: Question,
    onContinue: () -> Unit,
    onWordClicked: (String, String, List<String>, Int) -> Unit,
    onPlayAudio: (String) -> Unit,
    isAudioLoading: Boolean = false,
    currentlyPlayingAudioUrl: String? = null,
    selectedWordKey: String? = null,  // Key of the currently selected word
    dropdownTranslations: List<String> = emptyList(),  // Translations for dropdown
    dropdownEntries: List<com.belnenia.braroria.model.WordDictionaryEntryData> = emptyList(),  // Full entry data for dropdown
    onNavigateToDictionary: ((String) -> Unit)? = null,  // Navigation to dictionary
    onDismissDropdown: () -> Unit = {}  // Callback when dropdown is dismissed
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val audioUrl = question.audioUrlCornish

    // The button state is only LOADING or PLAYING when the caller's playing URL matches this
    // question's URL. For example, loading=true with a matching URL gives LOADING, loading=false
    // with a matching URL gives PLAYING, and a different URL playing gives IDLE; the keys make
    // this recompute when any input changes.
    val audioState = remember(isAudioLoading, currentlyPlayingAudioUrl, audioUrl) {
        when {
            isAudioLoading && currentlyPlayingAudioUrl == question.audioUrlCornish -> AudioButtonState.LOADING
            currentlyPlayingAudioUrl == question.audioUrlCornish && !isAudioLoading -> AudioButtonState.PLAYING
            else -> AudioButtonState.IDLE
        }
    }

    // Track if we've auto-played yet (reset when question changes)
    var hasAutoPlayed by remember { mutableStateOf(false) }
    
    // Reset auto-play flag when question changes
    LaunchedEffect(question.learnableItemId) {
        // A new learnableItemId sets the flag back to false, which changes a key of the effect
        // below, so the new item's audio plays once.
        hasAutoPlayed = false
    }
    
    // Keyed on the flag as well as the URL, so this effect relaunches when the flag is reset; the
    // flag check stops it from replaying after it has set the flag to true itself.
    LaunchedEffect(question.audioUrlCornish, hasAutoPlayed) {
        if (!question.audioUrlCornish.isNullOrBlank() && !hasAutoPlayed) {
            hasAutoPlayed = true
            // Auto-play goes through the same callback as the button, so the caller's loading and
            // playing state drive audioState for both.
            onPlayAudio(question.audioUrlCornish)
        }
    }

    // Swipe gesture
    val density = LocalDensity.current
    // Horizontal drag offset in pixels, held for the life of the composable; the drag handler
    // keeps it at zero or above.
    val offsetX = remember { Animatable(0f) }
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    // The threshold is fixed in dp so the swipe distance is the same across screens, e.g. 100dp at
    // density 2.5 is 250px.
    val swipeThresholdPx = with(density) { 100.dp.toPx() }
    // The content dims to 70% opacity once it is dragged past half the threshold (125px in the
    // example above) and fades back when below, over 150ms.
    val alpha by animateFloatAsState(
        targetValue = if (abs(offsetX.value) > swipeThresholdPx / 2) 0.7f else 1f,
        animationSpec = tween(150)
    )
    
    // The offset lambda reads offsetX during layout, so moving the content does not need a
    // recomposition.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .offset { IntOffset(offsetX.value.roundToInt(), 0) }
            .alpha(alpha)
            .pointerInput(Unit) {
                // Keyed on Unit, so the gesture detector is set up once and is not restarted on
                // recomposition.
                detectHorizontalDragGestures(
                    onDragEnd = {
                        scope.launch {
                            // Only a release beyond the full threshold continues; a shorter drag
                            // springs back.
                            if (offsetX.value > swipeThresholdPx) {
                                // Swipe right - continue
                                onContinue()
                                // The offset is reset after continuing so the next item is not
                                // drawn shifted if this composable is reused for it.
                                offsetX.snapTo(0f)
                            } else {
                                // Snap back
                                offsetX.animateTo(0f, spring())
                            }
                        }
                    },
                    onDragCancel = {
                        scope.launch {
                            // A cancelled gesture springs back the same way as a release that is
                            // too short.
                            offsetX.animateTo(0f, spring())
                        }
                    },
                    onHorizontalDrag = { _, dragAmount ->
                        scope.launch {
                            // Each drag delta is added to the current offset and clamped at zero,
                            // e.g. an offset of 30 with a delta of -50 becomes 0, not -20, so
                            // leftward drags have no effect.
                            val newValue = offsetX.value + dragAmount
                            // Only allow rightward movement
                            offsetX.snapTo(newValue.coerceAtLeast(0f))
                        }
                    }
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Top gap before the image or mascot.
        Spacer(modifier = Modifier.height(BraroriaSpacing.l))

        // Show mascot teaching if no image available
        if (!question.imageUrl.isNullOrBlank()) {
            // Image card
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(BraroriaSpacing.xl),
                colors = CardDefaults.cardColors(
                    containerColor = colors.cardBackground,
                    contentColor = colors.cardContentColor
                )
            ) {
                // The image sits inside padded card content, centred.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(BraroriaSpacing.l),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Only reached when imageUrl is not null or blank.
                    QuizImage(
                        imageUrl = question.imageUrl,
                        contentDescription = "Introduction image"
                    )
                }
            }
        } else {
            // Show mascot when no image
            MascotImage(
                mascot = Mascot.TEACHING,
                modifier = Modifier.size(160.dp),
                contentDescription = "Chough mascot"
            )
        }

        // Gap between the image area and the main card.
        Spacer(modifier = Modifier.height(BraroriaSpacing.l))

        // Main content card
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(BraroriaSpacing.xl),
            colors = CardDefaults.cardColors(
                containerColor = colors.cardBackground,
                contentColor = colors.cardContentColor
            )
        ) {
            // spacedBy puts an equal gap between whichever of the text, translation, notes and
            // audio button are present, so missing fields leave no empty space.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(BraroriaSpacing.xl),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
            ) {
                // Cornish text
                question.stimulusCornish?.let { text ->
                    if (question.links?.isNotEmpty() == true) {
                        // The tappable phrase is used only when links is non-null and non-empty;
                        // word clicks, selection, dropdown entries and dismissal are forwarded to
                        // the caller unchanged.
                        ClickablePhraseView(
                            phraseText = text,
                            mappings = question.links,
                            onWordClick = onWordClicked,
                            selectedWordKey = selectedWordKey,
                            translations = dropdownTranslations,
                            dropdownEntries = dropdownEntries,
                            onNavigateToDictionary = onNavigateToDictionary,
                            onDismiss = onDismissDropdown
                        )
                    } else {
                        // Without links the Cornish text is plain bold centred text with no word
                        // interaction.
                        Text(
                            text = text,
                            style = MaterialTheme.typography.headlineSmall.copy(
                                fontWeight = FontWeight.Bold
                            ),
                            color = colors.cardContentColor,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }

                // English translation
                question.stimulusEnglish?.let { text ->
                    Text(
                        text = text,
                        style = MaterialTheme.typography.bodyLarge,
                        color = colors.cardContentColor.copy(alpha = 0.7f),
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // Notes
                question.notes?.let { text ->
                    Text(
                        text = text,
                        style = MaterialTheme.typography.labelMedium.copy(
                            fontStyle = FontStyle.Italic
                        ),
                        color = colors.cardContentColor.copy(alpha = 0.5f),
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // Audio button
                if (!question.audioUrlCornish.isNullOrBlank()) {
                    // Shown only for a non-blank URL; a tap replays the same URL through
                    // onPlayAudio, and the caller supplies the loading and playing state that
                    // comes back in.
                    AudioButton(
                        state = audioState,
                        onClick = { onPlayAudio(question.audioUrlCornish) },
                        size = 48.dp,
                        iconSize = 24.dp,
                        contentDescription = when (audioState) {
                            // The accessibility text follows the current state, so screen readers
                            // announce loading or playing as well as the idle prompt.
                            AudioButtonState.IDLE -> strings.tapToHearPronunciation
                            AudioButtonState.LOADING -> strings.loadingAudioEllipsis
                            AudioButtonState.PLAYING -> strings.playingEllipsis
                        }
                    )
                }
            }
        }

        // The weight takes the remaining vertical space the column is given, which pushes the
        // continue button toward the bottom.
        Spacer(modifier = Modifier.weight(1f))

        // Continue button
        Button(
            onClick = onContinue,
            modifier = Modifier
                .fillMaxWidth(),
            shape = RoundedCornerShape(BraroriaSpacing.m),
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.actionButtonBackground,
                contentColor = colors.actionButtonContent
            ),
            contentPadding = PaddingValues(vertical = BraroriaSpacing.l)
        ) {
            // Tapping the button calls onContinue directly, with no threshold or animation, unlike
            // the swipe.
            Text(
                text = strings.continueAction,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}
