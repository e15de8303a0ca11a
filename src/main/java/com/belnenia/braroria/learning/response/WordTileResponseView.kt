/*
 * Lets a learner build a sentence by tapping word tiles from a pool into an ordered answer area,
 * then checks the result. Each tile gets an id from its index and text, and two pieces of state
 * track placement: an ordered list for the sentence and a set of ids for the pool, which every tap
 * handler updates together. The answer area's colours follow answerFeedback, and taps do nothing
 * once feedback exists or while a submission is running. The check button joins the placed texts
 * with spaces, compares them with correctAnswer and passes both to onSubmitEvaluated; after that,
 * interaction depends on the answerFeedback and isSubmittingAnswer the caller supplies.
 */
package com.belnenia.braroria.learning.response

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp

import com.belnenia.braroria.learning.SentenceTile
import com.belnenia.braroria.presentation.AnswerFeedback

import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

@Composable
fun WordTileResponseView(
    wordTiles: List<String>,
    correctAnswer: String?,
    learnableItemId: String,
    onSubmitEvaluated: (userAnswer: String, isCorrect: Boolean) -> Unit,
    isSubmittingAnswer: Boolean,
    answerFeedback: AnswerFeedback?
) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val haptic = LocalHapticFeedback.current

    // Stable tile IDs for this item
    val allTiles = remember(learnableItemId) {
        // The index prefix keeps ids unique when a word repeats: tiles ["the","cat","the"] become
        // "0_the", "1_cat" and "2_the", so each "the" can be placed and removed on its own; this
        // list and both state values below reset only when learnableItemId changes.
        wordTiles.mapIndexed { index, text -> IndexedTile(id = "${index}_$text", text = text) }
    }

    // Which tile IDs have been placed
    var placedTileIds by remember(learnableItemId) { mutableStateOf(emptySet<String>()) }

    // Ordered list of tiles placed in the answer area
    var placedTiles by remember(learnableItemId) { mutableStateOf(emptyList<IndexedTile>()) }

    // Error state for "construct a sentence first"
    var showError by remember(learnableItemId) { mutableStateOf(false) }

    // Edge case: no tiles
    if (wordTiles.isEmpty()) {
        // With no tiles there is nothing to build, so only an error message is shown in place of
        // the answer area, pool and button.
        Text(
            text = strings.errorNoWordTiles,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.error,
            modifier = Modifier.padding(BraroriaSpacing.L)
        )
        // The remember calls above still run before this return, so the composable's call order
        // stays the same whether or not the list is empty.
        return
    }

    // Derive answer area state
    val isInteractive = answerFeedback == null

    // Answer area styling
    val answerContainerColor = when (answerFeedback) {
        // A null answerFeedback means no answer has been judged yet, so the neutral faded card
        // colour is used; Correct and Incorrect get a light tint of their own colour.
        null -> themeColors.cardBackground.copy(alpha = 0.5f)
        is AnswerFeedback.Correct -> themeColors.success.copy(alpha = 0.1f)
        is AnswerFeedback.Incorrect -> themeColors.error.copy(alpha = 0.1f)
    }
    // The border uses the full success or error colour, which makes the result easy to see even
    // though the fill is only tinted at 10% alpha.
    val answerBorderColor = when (answerFeedback) {
        null -> themeColors.secondaryText.copy(alpha = 0.3f)
        is AnswerFeedback.Correct -> themeColors.success
        is AnswerFeedback.Incorrect -> themeColors.error
    }

    // This compares counts only; for example, 4 placed out of 4 tiles turns the word counter to
    // the success colour.
    val isAllPlaced = placedTiles.size == allTiles.size

    // ── Answer Area ──
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(BraroriaSpacing.L),
        colors = CardDefaults.cardColors(
            containerColor = answerContainerColor
        ),
        border = BorderStroke(
            width = 2.dp,
            color = answerBorderColor
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BraroriaSpacing.L),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Label
            Text(
                text = strings.yourSentence,
                style = MaterialTheme.typography.labelMedium,
                color = themeColors.secondaryText,
                modifier = Modifier.padding(bottom = BraroriaSpacing.S)
            )

            // Sentence display area with placed tiles
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 80.dp)
                    .padding(BraroriaSpacing.S)
            ) {
                // Until the first tile is placed, a hint fills the 80.dp minimum-height box, so
                // the card does not collapse while it is empty.
                if (placedTiles.isEmpty()) {
                    Text(
                        text = strings.tapWordsToConstruct,
                        style = MaterialTheme.typography.bodyMedium,
                        color = themeColors.secondaryText,
                        modifier = Modifier.align(Alignment.Center)
                    )
                } else {
                    FlowRow(
                        horizontalArrangement = Arrangement.Center,
                        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.S),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Placed tiles are drawn in tap order, which is also the word order of the
                        // submitted answer.
                        placedTiles.forEach { tile ->
                            key(tile.id) {
                                // Tapping a placed tile takes it back out of the sentence; because
                                // ids are unique, filtering by id removes exactly that one
                                // occurrence.
                                SentenceTile(
                                    text = tile.text,
                                    isSelected = true,
                                    onClick = {
                                        if (isInteractive && !isSubmittingAnswer) {
                                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                            // Remove tile from placed tiles
                                            placedTiles = placedTiles.filter { it.id != tile.id }
                                            // The id set must shrink together with the list, or
                                            // the pool would keep showing this tile as placed.
                                            placedTileIds = placedTileIds - tile.id
                                            // Clear error state when user takes action
                                            showError = false
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }

            // Word count indicator — always reserve height to prevent layout shift
            Text(
                text = if (placedTiles.isNotEmpty() && isInteractive) {
                    "${placedTiles.size} / ${allTiles.size} ${strings.availableWords.lowercase()}"
                } else {
                    " "
                },
                style = MaterialTheme.typography.labelSmall,
                color = if (isAllPlaced) themeColors.success else themeColors.secondaryText,
                modifier = Modifier
                    .padding(top = BraroriaSpacing.xs)
            )
        }
    }

    // ── Pool Area ──
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The pool heading reuses the availableWords string that the counter above shows in
        // lowercase, e.g. "2 / 5 " followed by that lowercase text.
        Text(
            text = strings.availableWords,
            style = MaterialTheme.typography.labelMedium,
            color = themeColors.secondaryText,
            modifier = Modifier.padding(bottom = BraroriaSpacing.S)
        )

        FlowRow(
            horizontalArrangement = Arrangement.Center,
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.S),
            modifier = Modifier.fillMaxWidth()
        ) {
            // Every tile stays in the pool in its original position; placed ones are only flagged
            // with isPlaceholder, so the pool layout does not reflow as words move.
            allTiles.forEach { tile ->
                val isPlaced = tile.id in placedTileIds
                // Keying on the id ties each tile's composition to that tile rather than to its
                // position in the list.
                key(tile.id) {
                    SentenceTile(
                        text = tile.text,
                        isPlaceholder = isPlaced,
                        isSelected = false,
                        onClick = {
                            if (isInteractive && !isSubmittingAnswer) {
                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                // Append tile to placed list
                                placedTiles = placedTiles + tile
                                // The list and the set are updated in the same handler so that
                                // membership in the set always matches the contents of the list.
                                placedTileIds = placedTileIds + tile.id
                                // Clear error state when user takes action
                                showError = false
                            }
                        }
                    )
                }
            }
        }
    }

    // Error message — always reserve height to prevent layout shift
    val errorAlpha by animateFloatAsState(
        targetValue = if (showError) 1f else 0f,
        animationSpec = tween(durationMillis = 150)
    )
    // The message is always composed and only faded in or out over 150 ms, so its height stays
    // reserved and the button does not jump when the message appears.
    Text(
        text = strings.constructSentenceFirst,
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.error,
        modifier = Modifier
            .padding(top = BraroriaSpacing.xs)
            .alpha(errorAlpha)
    )

    // Check Answer button
    val isCheckEnabled = isInteractive && !isSubmittingAnswer && placedTiles.isNotEmpty()
    // The button is enabled only while the item is unanswered, nothing is being submitted and at
    // least one tile is placed.
    Button(
        onClick = {
            if (placedTiles.isEmpty()) {
                // This check shows the construct-first message instead of submitting an empty
                // sentence.
                showError = true
                return@Button
            }
            val userAnswer = placedTiles.joinToString(" ") { it.text }
            val isCorrect = correctAnswer != null && userAnswer.matchesAnswer(correctAnswer)
            onSubmitEvaluated(userAnswer, isCorrect)
        },
        enabled = isCheckEnabled,
        modifier = Modifier
            .padding(top = BraroriaSpacing.xl)
            .fillMaxWidth(),
        shape = RoundedCornerShape(BraroriaSpacing.M),
        colors = ButtonDefaults.buttonColors(
            containerColor = themeColors.actionButtonBackground,
            contentColor = themeColors.actionButtonContent,
            disabledContainerColor = themeColors.tertiaryText,
            disabledContentColor = themeColors.secondaryText
        )
    ) {
        // While submitting, a small spinner sized to BraroriaSpacing.L takes the place of the
        // label, and the button stays disabled through isCheckEnabled.
        if (isSubmittingAnswer) {
            CircularProgressIndicator(
                modifier = Modifier.size(BraroriaSpacing.L),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = strings.checkAnswer,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}
