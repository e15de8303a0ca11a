/*
 * Renders a quiz card that pairs an audio play button with a Cornish prompt whose letters are
 * masked by underscores. blankText produces the masked form, which AudioPromptCard remembers per
 * prompt and always shows. Tapping the text area flips a local reveal flag that animates the real
 * prompt in beneath the mask. Playback itself stays with the caller: the card only forwards taps
 * through onPlayAudio and reflects the audioState it is given.
 */
package com.belnenia.braroria.components.media

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Replaces every letter with an underscore, keeping spaces and punctuation.
 */
private fun blankText(text: String): String =
    text.map { char ->
        if (char.isLetter()) '_' else char
    }.joinToString("")

/**
 * Card with an audio button for a Cornish prompt; the prompt text stays blanked
 * out until the user taps to reveal it.
 */
@Composable
fun AudioPromptCard(
    stimulusCornish: String?,
    audioState: AudioButtonState,
    onPlayAudio: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    imageUrl: String? = null
) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // Keying the remember on the prompt resets the flag to hidden whenever a new prompt arrives,
    // so a revealed answer does not carry over to the next question.
    var isTextRevealed by remember(stimulusCornish) { mutableStateOf(false) }

    // The mask is recomputed only when the prompt changes. A null prompt falls back to a fixed
    // underscore pattern, so the card still shows a masked line, for example "ab c!" becomes "__
    // _!".
    val blanked = remember(stimulusCornish) {
        stimulusCornish?.let { blankText(it) } ?: "_____ ___ _____"
    }

    // The label is passed as the button's content description, so it tracks each playback state
    // for accessibility services.
    val audioLabel = when (audioState) {
        AudioButtonState.IDLE -> strings.tapToHearPronunciation
        AudioButtonState.LOADING -> strings.loadingAudioEllipsis
        AudioButtonState.PLAYING -> strings.playingEllipsis
    }

    // The card fills the available width and takes its container and content colours from the
    // theme colours provided through the composition local.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(BraroriaSpacing.xl),
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground,
            contentColor = themeColors.cardContentColor
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BraroriaSpacing.xl),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
        ) {
            // Optional Image
            if (!imageUrl.isNullOrBlank()) {
                // The image is drawn only for a non-blank URL and at a fixed 112 dp size. Its null
                // content description marks it as decorative.
                QuizImage(
                    imageUrl = imageUrl,
                    contentDescription = null,
                    modifier = Modifier.size(112.dp)
                )
            }

            // Audio Button (Primary interaction)
            AudioButton(
                state = audioState,
                onClick = onPlayAudio,
                enabled = enabled,
                size = 48.dp,
                iconSize = 24.dp,
                showLabel = true,
                contentDescription = audioLabel
            )

            // Text (Hidden by default)
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs),
                modifier = Modifier
                    .clickable { isTextRevealed = !isTextRevealed }
                    .padding(top = BraroriaSpacing.s)
            ) {
                // The mask stays on screen even after reveal; the real text is added below it
                // rather than replacing it.
                Text(
                    text = blanked,
                    style = MaterialTheme.typography.headlineSmall.copy(
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 2.sp
                    ),
                    color = themeColors.cardContentColor
                )

                // Expanding and fading together lets the revealed line push the hint and layout
                // smoothly instead of jumping.
                AnimatedVisibility(
                    visible = isTextRevealed,
                    enter = expandVertically() + fadeIn(),
                    exit = shrinkVertically() + fadeOut()
                ) {
                    // With a null prompt, revealing shows nothing beyond the placeholder mask,
                    // though the flag still toggles and hides the hint.
                    if (stimulusCornish != null) {
                        Text(
                            text = stimulusCornish,
                            style = MaterialTheme.typography.headlineSmall.copy(
                                fontWeight = FontWeight.Bold
                            ),
                            color = themeColors.cardContentColor.copy(alpha = 0.7f),
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }

                // The hint disappears once revealed. Because the click handler toggles, another
                // tap hides the text and brings the hint back.
                if (!isTextRevealed) {
                    Text(
                        text = strings.tapToRevealText,
                        style = MaterialTheme.typography.labelSmall,
                        color = themeColors.cardContentColor.copy(alpha = 0.5f)
                    )
                }
            }
        }
    }
}
