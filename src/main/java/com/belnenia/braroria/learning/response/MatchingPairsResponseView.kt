/*
 * Renders a matching question as a two-column grid of tappable cards: shuffled English options in
 * the left column and Cornish items, parsed from JSON, in the right column. The view parses the
 * question items and the answer key, then shows either an error or empty card or the grid. A tap
 * goes to handleEnglishClick or handleCornishClick. These keep at most one card selected, and a
 * tap on the opposite column passes the pair to attemptMatch. attemptMatch flashes both cards
 * through triggerFlash, records the result per English id in pairStates, and calls
 * onSubmitEvaluated once every option is matched or once one English item has been mismatched
 * twice.
 */
package com.belnenia.braroria.learning.response

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.audio.AudioPlayerService
import com.belnenia.braroria.model.QuestionOption
import com.belnenia.braroria.util.LocalReduceAnimations
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

// --- Helper Composables ---

@Composable
private fun MatchingItemCard(
    text: String,
    isSelected: Boolean,
    flashColor: Color?,
    isDisabled: Boolean,
    isMatched: Boolean,
    onClick: () -> Unit,
    themeColors: BraroriaColorScheme,
    reduceAnimations: Boolean,
    modifier: Modifier = Modifier
) {
    // Target alpha is 0.4 while a flash colour is set and 0 otherwise; snap() skips the fade when
    // reduced animations are requested.
    val animatedFlashAlpha by animateFloatAsState(
        targetValue = if (flashColor != null) 0.4f else 0f,
        animationSpec = if (reduceAnimations) snap() else tween(durationMillis = 300)
    )
    // The flash wins over the selection highlight, so a selected card that is flashing shows the
    // flash colour. Once the flash clears, the colour tweens back over 200 ms to the selected or
    // plain background.
    val backgroundColor by animateColorAsState(
        targetValue = when {
            flashColor != null -> flashColor.copy(alpha = animatedFlashAlpha)
            isSelected -> themeColors.progressFill.copy(alpha = 0.2f)
            else -> themeColors.cardBackground
        },
        animationSpec = if (reduceAnimations) snap() else tween(durationMillis = 200)
    )
    // The border follows the same priority as the background: flash colour, then the selected
    // colour, else none; its width is 2 dp only in the first two cases.
    val borderColor = flashColor ?: if (isSelected) themeColors.progressFill else Color.Transparent
    val borderWidth = if (isSelected || flashColor != null) 2.dp else 0.dp // 0 border if none

    // isMatched and isDisabled are separate inputs: a matched card is dimmed and disabled, while a
    // failed question disables every card without dimming it.
    Card(
        modifier = modifier
            .alpha(if (isMatched) 0.4f else 1f) // Dim matched items
            .then(if (borderWidth > 0.dp) Modifier.border(borderWidth, borderColor, RoundedCornerShape(BraroriaSpacing.m)) else Modifier)
            .clickable(enabled = !isDisabled, onClick = { onClick() }),
        shape = RoundedCornerShape(BraroriaSpacing.m),
        colors = CardDefaults.cardColors(containerColor = backgroundColor)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BraroriaSpacing.l),
            contentAlignment = Alignment.Center
        ) {
            // Text fades to 40% opacity when the card is disabled, on top of the whole-card
            // dimming applied to matched items.
            Text(
                text = text,
                color = if (isDisabled) themeColors.cardContentColor.copy(alpha = 0.4f) else themeColors.cardContentColor,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}


/**
 * Displays a two-column matching interface for learning practice questions.
 */
@Composable
fun MatchingPairsResponseView(
    stimulusCornishJson: String?,
    options: List<QuestionOption>,
    correctAnswerJson: String?,
    onSubmitEvaluated: (answerJson: String, isCorrect: Boolean?) -> Unit,
    isSubmittingAnswer: Boolean,
    onPlayAudio: ((String?) -> Unit)? = null
) {
    val themeColors = LocalBraroriaColors.current
    val reduceAnimations = LocalReduceAnimations.current

    // The scope is tied to this composition, so delayed flash resets launched in triggerFlash are
    // cancelled if the view leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Capture haptic feedback once; do not access inside non-Composable lambdas
    val hapticFeedback = LocalHapticFeedback.current

    // Fallback AudioPlayerService when no onPlayAudio callback provided
    val fallbackAudioPlayer: AudioPlayerService? = remember(onPlayAudio) {
        // A local player is created only when no onPlayAudio callback is supplied, and it is
        // rebuilt if the callback changes from non-null to null.
        if (onPlayAudio == null) AudioPlayerService() else null
    }
    // Dispose of the fallback player when we leave composition
    DisposableEffect(fallbackAudioPlayer) {
        // Keyed on the player, so a replaced or abandoned fallback player is stopped and released;
        // nothing happens when it is null.
        onDispose { fallbackAudioPlayer?.let { player -> player.stop(); player.release() } }
    }

    // Parsing errors for the question data and the answer key
    val leftItemsError = remember { mutableStateOf<String?>(null) }
    // Both error holders are written from inside the parsing remember blocks below, and the UI
    // reads them to choose which card to show.
    val correctMappingsError = remember { mutableStateOf<String?>(null) }
    
    // Cornish items as parsed from the question data
    val leftItems: List<MatchingPairItem> = remember(stimulusCornishJson) {
        // Null and blank input share the "missing" message, and undecodable JSON gets "Malformed".
        // Each failure yields an empty list, so the rest of the view still has a valid, empty item
        // list.
        try {
            when {
                stimulusCornishJson == null -> {
                    leftItemsError.value = "Question data is missing"
                    emptyList()
                }
                stimulusCornishJson.isBlank() -> {
                    leftItemsError.value = "Question data is missing"
                    emptyList()
                }
                else -> try {
                    // Decoded items keep their order here and are shuffled separately below;
                    // cornishItemsById is built from this list for lookup by id.
                    Json.decodeFromString<List<MatchingPairItem>>(stimulusCornishJson)
                } catch (e: Exception) {
                    leftItemsError.value = "Malformed question data"
                    emptyList()
                }
            }
        } catch (e: Exception) {
            leftItemsError.value = "Error loading question data"
            emptyList()
        }
    }
    // Maps each Cornish item id to its item so click handlers can recover its text and audioUrl.
    // If ids repeat, the last item with that id wins.
    val cornishItemsById = remember(leftItems) {
        leftItems.associateBy { it.id }
    }
    // Keys are Cornish item ids and values are the English option ids they belong to, as
    // attemptMatch reads them: correctMappings[cornishId] == englishId.
    val correctMappings: Map<String, String> = remember(correctAnswerJson) {
        try {
            when {
                correctAnswerJson == null -> {
                    correctMappingsError.value = "Answer key is missing"
                    mapOf()
                }
                correctAnswerJson.isBlank() -> {
                    correctMappingsError.value = "Answer key is missing"
                    mapOf()
                }
                else -> try {
                    // A JSON array or other shape that is not a string-to-string object throws and
                    // falls into the "Malformed answer key" branch.
                    val mappings = Json.decodeFromString<Map<String, String>>(correctAnswerJson)
                    // An empty but valid map still records an error, which blocks the grid, yet
                    // the empty map itself is returned.
                    if (mappings.isEmpty()) {
                        correctMappingsError.value = "Answer key is empty"
                    }
                    mappings
                } catch (e: Exception) {
                    correctMappingsError.value = "Malformed answer key"
                    mapOf()
                }
            }
        } catch (e: Exception) {
            correctMappingsError.value = "Error loading answer key"
            mapOf()
        }
    }

    // Each shuffle is remembered against its source list, so the order stays fixed across
    // recompositions and reshuffles only when the options or the parsed items change.
    val shuffledEnglishItems = remember(options) { options.shuffled() }
    val shuffledCornishItems = remember(leftItems) { leftItems.shuffled() }

    // State for user interaction
    val selectionState = remember { mutableStateOf<MatchingSelection?>(null) }
    // Keyed by English option id, each entry holds attempts, correctness and the Cornish text
    // matched to that option. Entries appear only after the option's first match attempt.
    val pairStates = remember { mutableStateOf<Map<String, PairState>>(mapOf()) }
    // Once true, every card is disabled and both click handlers return early, so no further
    // attempts or submissions occur.
    val questionFailed = remember { mutableStateOf(false) }
    // Flash colours per item id, one map per column. A null value, or an absent key, means no
    // flash.
    val flashLeftStates = remember { mutableStateOf<Map<String, Color?>>(mapOf()) }
    val flashRightStates = remember { mutableStateOf<Map<String, Color?>>(mapOf()) }

    // --- Derived State ---
    val matchedCornishIds: Set<String> =
        pairStates.value.values
            .filter { it.isCorrect == true }
            .flatMap { state ->
                correctMappings.filter { (_, leftId) -> leftId == state.leftItemId }.keys
            }
            .toSet()
    // Both sets are recomputed on each recomposition from correct PairStates. For the Cornish
    // side, every mapping key whose value equals a correct pair's leftItemId is included. Example:
    // mappings {"c1":"e1","c2":"e2"} with pair e1 correct gives matchedCornishIds {"c1"} and
    // matchedEnglishIds {"e1"}. If two Cornish ids map to the same English id, both are marked
    // matched together.
    val matchedEnglishIds: Set<String> =
        pairStates.value.values
            .filter { it.isCorrect == true }
            .map { it.leftItemId }
            .toSet()

    // --- UI ---
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(BraroriaSpacing.l),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.l),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Error/empty state handling
        when {
            // The order of the checks matters: a question-data error hides everything else, then
            // an empty list on either side shows "No items to match", and only then is an
            // answer-key error shown.
            leftItemsError.value != null -> {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(BraroriaSpacing.m)
                ) {
                    Text(
                        text = "Error: ${leftItemsError.value}",
                        modifier = Modifier.padding(BraroriaSpacing.l),
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            // A valid but empty JSON array reaches this branch, because no error was recorded for
            // it.
            leftItems.isEmpty() || options.isEmpty() -> {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(BraroriaSpacing.m)
                ) {
                    Text(
                        text = "No items to match",
                        modifier = Modifier.padding(BraroriaSpacing.l),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            // Reached with non-empty items and options, so an empty or broken answer key is
            // reported before any card can be tapped.
            correctMappingsError.value != null -> {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(BraroriaSpacing.m)
                ) {
                    Text(
                        text = "Error: ${correctMappingsError.value}",
                        modifier = Modifier.padding(BraroriaSpacing.l),
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            else -> {
                // Weights 1 above and 2 below share the free height 1:2, so a short grid sits
                // about a third of the way down rather than centred.
                Spacer(Modifier.weight(1f)) // Flexible space at top

                // Conditionally scroll if content is too long
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.s),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Rows run to the longer column, and the shorter side is padded with weighted
                    // spacers. Example: 4 options and 3 Cornish items give 4 rows, with an empty
                    // right cell in the last row.
                    val rowCount = maxOf(shuffledEnglishItems.size, shuffledCornishItems.size)
                    for (index in 0 until rowCount) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s),
                            verticalAlignment = Alignment.Top
                        ) {
                            // English item on left (if available)
                            if (index < shuffledEnglishItems.size) {
                                val englishItem = shuffledEnglishItems[index]
                                MatchingItemCard(
                                    text = englishItem.text,
                                    isSelected = selectionState.value?.side == MatchingSide.LEFT && selectionState.value?.id == englishItem.id,
                                    flashColor = flashLeftStates.value[englishItem.id],
                                    isDisabled = englishItem.id in matchedEnglishIds || questionFailed.value,
                                    isMatched = englishItem.id in matchedEnglishIds,
                                    onClick = remember(isSubmittingAnswer, matchedEnglishIds, hapticFeedback, cornishItemsById, correctMappings, coroutineScope, themeColors, options, onSubmitEvaluated, englishItem) {
                                        {
                                            // The MutableState holders are passed as objects
                                            // rather than values, so the remembered lambda reads
                                            // current selection and pair state at click time. The
                                            // plain values it captures are the remember keys,
                                            // which rebuild the lambda when they change.
                                            handleEnglishClick(
                                                isSubmittingAnswer,
                                                matchedEnglishIds,
                                                hapticFeedback,
                                                cornishItemsById,
                                                questionFailed,
                                                selectionState,
                                                correctMappings,
                                                themeColors,
                                                options,
                                                onSubmitEvaluated,
                                                pairStates,
                                                coroutineScope,
                                                flashLeftStates,
                                                flashRightStates,
                                                englishItem.id
                                            )
                                        }
                                    },
                                    themeColors = themeColors,
                                    reduceAnimations = reduceAnimations,
                                    modifier = Modifier.weight(1f)
                                )
                            } else {
                                // Empty spacer for consistent alignment
                                Spacer(Modifier.weight(1f))
                            }

                            // Cornish item on right (if available)
                            if (index < shuffledCornishItems.size) {
                                val cornishItem = shuffledCornishItems[index]
                                MatchingItemCard(
                                    text = cornishItem.text,
                                    isSelected = selectionState.value?.side == MatchingSide.RIGHT && selectionState.value?.id == cornishItem.id,
                                    flashColor = flashRightStates.value[cornishItem.id],
                                    isDisabled = cornishItem.id in matchedCornishIds || questionFailed.value,
                                    isMatched = cornishItem.id in matchedCornishIds,
                                    onClick = remember(isSubmittingAnswer, matchedCornishIds, hapticFeedback, cornishItemsById, onPlayAudio, fallbackAudioPlayer, correctMappings, coroutineScope, themeColors, options, onSubmitEvaluated, cornishItem) {
                                        {
                                            // The Cornish handler also needs the audio inputs, so
                                            // onPlayAudio and fallbackAudioPlayer are part of its
                                            // remember keys.
                                            handleCornishClick(
                                                isSubmittingAnswer,
                                                matchedCornishIds,
                                                hapticFeedback,
                                                questionFailed,
                                                cornishItemsById,
                                                onPlayAudio,
                                                fallbackAudioPlayer,
                                                selectionState,
                                                correctMappings,
                                                themeColors,
                                                options,
                                                onSubmitEvaluated,
                                                pairStates,
                                                coroutineScope,
                                                flashLeftStates,
                                                flashRightStates,
                                                cornishItem.id,
                                                cornishItem.text
                                            )
                                        }
                                    },
                                    themeColors = themeColors,
                                    reduceAnimations = reduceAnimations,
                                    modifier = Modifier.weight(1f)
                                )
                            } else {
                                // Empty spacer for consistent alignment
                                Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                }

                // Pairs with the weight-1 spacer above to share the remaining height.
                Spacer(Modifier.weight(2f)) // large flexible space below
            }
        }
    }
}

/**
 * Sets the same colour on one card in each column, then clears both after 500 ms by writing null
 * values rather than removing the keys. The card's animations turn this into a fade in and out.
 */
private fun triggerFlash(
    hapticFeedback: androidx.compose.ui.hapticfeedback.HapticFeedback,
    coroutineScope: CoroutineScope,
    flashLeftStates: androidx.compose.runtime.MutableState<Map<String, Color?>>,
    flashRightStates: androidx.compose.runtime.MutableState<Map<String, Color?>>,
    leftItemId: String,
    rightItemId: String,
    color: Color,
    isCorrect: Boolean,
) {
    // Correct and wrong matches give different haptic types. This is in addition to the tick
    // already given by the click handler, so a match attempt produces two haptic events.
    val feedbackType = if (isCorrect) HapticFeedbackType.TextHandleMove else HapticFeedbackType.LongPress
    hapticFeedback.performHapticFeedback(feedbackType)

    // The maps are replaced rather than mutated so Compose observes the change and recomposes the
    // affected cards.
    flashLeftStates.value = flashLeftStates.value + (leftItemId to color)
    flashRightStates.value = flashRightStates.value + (rightItemId to color)

    // The reset runs in the composition's scope, so it is dropped if the view is disposed before
    // 500 ms pass.
    coroutineScope.launch {
        delay(500)
        flashLeftStates.value = flashLeftStates.value + (leftItemId to null)
        flashRightStates.value = flashRightStates.value + (rightItemId to null)
    }
}

/**
 * Plays the item's audio if it has any. The host callback is preferred over the local fallback
 * player.
 */
private fun playCornishAudio(
    cornishItemsById: Map<String, MatchingPairItem>,
    onPlayAudio: ((String?) -> Unit)?,
    fallbackAudioPlayer: AudioPlayerService?,
    cornishItemId: String,
) {
    // An unknown id or an item without usable audio ends silently, and the caller's selection
    // logic still runs afterwards.
    val item: MatchingPairItem = cornishItemsById[cornishItemId] ?: return
    val audioUrl: String? = item.audioUrl
    // Guard against blank audioUrl (null or whitespace)
    if (audioUrl.isNullOrBlank()) return
    // Play
    if (onPlayAudio != null) {
        // The callback receives the URL only. Stopping earlier playback is left to the callback's
        // owner.
        onPlayAudio(audioUrl)
    } else {
        // Fallback to local player
        try {
            // Stopping first keeps rapid taps from overlapping clips. Any exception from the
            // fallback player is caught and discarded.
            fallbackAudioPlayer?.stop()
            fallbackAudioPlayer?.play(audioUrl) {}
        } catch (e: Exception) {
        }
    }
}

/**
 * Evaluates one English/Cornish pairing. It updates per-option state, clears or keeps the
 * selection, and decides whether the whole question is finished.
 */
private fun attemptMatch(
    correctMappings: Map<String, String>,
    themeColors: BraroriaColorScheme,
    options: List<QuestionOption>,
    onSubmitEvaluated: (answerJson: String, isCorrect: Boolean?) -> Unit,
    pairStates: androidx.compose.runtime.MutableState<Map<String, PairState>>,
    hapticFeedback: HapticFeedback,
    coroutineScope: CoroutineScope,
    flashLeftStates: androidx.compose.runtime.MutableState<Map<String, Color?>>,
    flashRightStates: androidx.compose.runtime.MutableState<Map<String, Color?>>,
    selectionState: androidx.compose.runtime.MutableState<MatchingSelection?>,
    questionFailed: androidx.compose.runtime.MutableState<Boolean>,
    englishItemId: String,
    cornishItemId: String,
    cornishText: String
) {
    val currentEnglishId = englishItemId
    val currentCornishId = cornishItemId

    // An option with no recorded state starts from a fresh PairState, so its first wrong attempt
    // sets attempts to 1.
    val state = pairStates.value[currentEnglishId] ?: PairState(currentEnglishId)
    // Already-matched options are ignored; their cards are also disabled, so this covers a stale
    // click.
    if (state.isCorrect == true) return

    // A Cornish id missing from the answer key yields null, which never equals an option id, so
    // that pairing always counts as wrong.
    val expectedEnglishIdForCornish = correctMappings[currentCornishId]
    val isCorrect = (expectedEnglishIdForCornish == currentEnglishId)

    if (isCorrect) {
        triggerFlash(hapticFeedback, coroutineScope, flashLeftStates, flashRightStates, currentEnglishId, currentCornishId, themeColors.success, true)
        // Stores the Cornish text, not its id; the submitted answer maps each option id to this
        // text.
        val newState = state.copy(matchedRightText = cornishText, isCorrect = true) // Use passed cornishText
        pairStates.value = pairStates.value + (currentEnglishId to newState)
        selectionState.value = null

        // Check completion condition
        val updatedStates = pairStates.value + (currentEnglishId to newState)
        // Completion is checked against every option id, not against the answer-key entries. An
        // option with no correct PairState keeps the question open.
        val allEnglishIds = options.map { it.id }.toSet()
        val allMatched = allEnglishIds.all { updatedStates[it]?.isCorrect == true }

        if (allMatched) {
            // Example: options e1 and e2, matched to Cornish texts "A" and "B", submit
            // {"e1":"A","e2":"B"} with isCorrect true.
            val finalAnswer = updatedStates.mapValues { it.value.matchedRightText }
            val answerJson = Json.encodeToString(finalAnswer)
            onSubmitEvaluated(answerJson, true)
        }
    } else {
        // Incorrect attempt
        triggerFlash(hapticFeedback, coroutineScope, flashLeftStates, flashRightStates, currentEnglishId, currentCornishId, themeColors.error, false)

        // Attempts are counted per English option, not for the question as a whole. Example: wrong
        // on e1 (1), wrong on e2 (1), wrong on e1 again (2) fails the question.
        val newAttempts = state.attempts + 1
        // On the second wrong attempt for this option, the question is marked failed and whatever
        // is recorded is submitted with isCorrect false. Options never attempted do not appear in
        // the submitted map.
        if (newAttempts >= 2) {
            questionFailed.value = true
            pairStates.value = pairStates.value + (currentEnglishId to state.copy(attempts = newAttempts, isCorrect = false))
            val finalAnswer = pairStates.value.mapValues { it.value.matchedRightText }
            val answerJson = Json.encodeToString(finalAnswer)
            onSubmitEvaluated(answerJson, false)
        } else {
            // The first miss keeps the question open and clears the selection, so the user starts
            // a new pair.
            pairStates.value = pairStates.value + (currentEnglishId to state.copy(attempts = newAttempts))
            selectionState.value = null
        }
    }
}

/**
 * Tap logic for a left-column (English) card: it toggles the card's selection, or completes a pair
 * when a Cornish card is already selected.
 */
private fun handleEnglishClick(
    isSubmittingAnswer: Boolean,
    matchedEnglishIds: Set<String>,
    hapticFeedback: HapticFeedback,
    cornishItemsById: Map<String, MatchingPairItem>,
    questionFailed: androidx.compose.runtime.MutableState<Boolean>,
    selectionState: androidx.compose.runtime.MutableState<MatchingSelection?>,
    correctMappings: Map<String, String>,
    themeColors: BraroriaColorScheme,
    options: List<QuestionOption>,
    onSubmitEvaluated: (answerJson: String, isCorrect: Boolean?) -> Unit,
    pairStates: androidx.compose.runtime.MutableState<Map<String, PairState>>,
    coroutineScope: CoroutineScope,
    flashLeftStates: androidx.compose.runtime.MutableState<Map<String, Color?>>,
    flashRightStates: androidx.compose.runtime.MutableState<Map<String, Color?>>,
    englishItemId: String,
) {
    // Card enablement ignores isSubmittingAnswer, so this early return is what blocks taps while
    // an answer is being submitted.
    if (questionFailed.value || isSubmittingAnswer) return
    val id = englishItemId
    if (id in matchedEnglishIds) return

    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)

    val currentSelection = selectionState.value
    when {
        // Tapping the selected English card again deselects it. Tapping a different English card
        // falls to the last branch and moves the selection.
        currentSelection?.side == MatchingSide.LEFT && currentSelection.id == id -> selectionState.value = null
        // If the selected Cornish id is not in cornishItemsById, nothing happens and the Cornish
        // selection stays.
        currentSelection?.side == MatchingSide.RIGHT -> {
            val cornishItem = cornishItemsById[currentSelection.id]
            cornishItem?.let { item: MatchingPairItem ->
                attemptMatch(
                    correctMappings,
                    themeColors,
                    options,
                    onSubmitEvaluated,
                    pairStates,
                    hapticFeedback,
                    coroutineScope,
                    flashLeftStates,
                    flashRightStates,
                    selectionState,
                    questionFailed,
                    id,
                    item.id,
                    item.text
                )
            }
        }
        else -> selectionState.value = MatchingSelection(id, MatchingSide.LEFT)
    }
}

/**
 * Tap logic for a right-column (Cornish) card. It matches handleEnglishClick, except that it also
 * tries to play the item's audio on every accepted tap.
 */
private fun handleCornishClick(
    isSubmittingAnswer: Boolean,
    matchedCornishIds: Set<String>,
    hapticFeedback: HapticFeedback,
    questionFailed: androidx.compose.runtime.MutableState<Boolean>,
    cornishItemsById: Map<String, MatchingPairItem>,
    onPlayAudio: ((String?) -> Unit)?,
    fallbackAudioPlayer: AudioPlayerService?,
    selectionState: androidx.compose.runtime.MutableState<MatchingSelection?>,
    correctMappings: Map<String, String>,
    themeColors: BraroriaColorScheme,
    options: List<QuestionOption>,
    onSubmitEvaluated: (answerJson: String, isCorrect: Boolean?) -> Unit,
    pairStates: androidx.compose.runtime.MutableState<Map<String, PairState>>,
    coroutineScope: CoroutineScope,
    flashLeftStates: androidx.compose.runtime.MutableState<Map<String, Color?>>,
    flashRightStates: androidx.compose.runtime.MutableState<Map<String, Color?>>,
    cornishItemId: String,
    cornishText: String,
) {
    // Same guards as the English handler. They run before the audio is played, so a failed or
    // submitting question plays nothing.
    if (questionFailed.value || isSubmittingAnswer) return
    val id = cornishItemId
    if (id in matchedCornishIds) return

    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)

    // Guard Empty Audio URL - play audio when clicked
    playCornishAudio(cornishItemsById, onPlayAudio, fallbackAudioPlayer, id)

    // Selection logic
    val currentSelection = selectionState.value
    when {
        // Audio has already played, even on a deselecting tap.
        currentSelection?.side == MatchingSide.RIGHT && currentSelection.id == id -> selectionState.value = null
        // The selected English id comes from the selection and this card supplies the Cornish
        // side. Its text is passed in directly, without a lookup in cornishItemsById.
        currentSelection?.side == MatchingSide.LEFT -> {
            attemptMatch(
                correctMappings,
                themeColors,
                options,
                onSubmitEvaluated,
                pairStates,
                hapticFeedback,
                coroutineScope,
                flashLeftStates,
                flashRightStates,
                selectionState,
                questionFailed,
                currentSelection.id,
                id,
                cornishText
            )
        }
        else -> selectionState.value = MatchingSelection(id, MatchingSide.RIGHT)
    }
}
