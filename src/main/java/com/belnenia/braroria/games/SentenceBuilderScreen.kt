/*
 * Runs one Sentence Builder session. The screen reads the view model's state flow, shows one of
 * five views based on it, and sends every tap back as a view-model call, so all game rules live in
 * the view model. Three one-shot effects log the play, start loading, and hand daily-challenge
 * results to a collector built with the nav controller. Tapping an available word chip places it,
 * tapping a placed chip gives it back, and the buttons skip, clear or submit. A local flag, not
 * view-model state, drives the exit confirmation dialog.
 */
package com.belnenia.braroria.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.presentation.SentenceBuilderViewModel
import model.game.SentenceWord
import resources.LocalBraroriaColors
import resources.LocalStringResources

/** Sentence Builder: put the Cornish words in order to say the English sentence shown. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SentenceBuilderScreen(navController: NavHostController, viewModel: SentenceBuilderViewModel) {
    // Collected as Compose state, so every new state value recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val analytics = LocalAnalyticsService.current
    // Kept with remember so the flag survives recomposition. It is UI-only and is lost when the
    // screen leaves composition.
    var showExitDialog by remember { mutableStateOf(false) }

    // Each effect is keyed on Unit, so it runs once when the screen enters composition and not on
    // recomposition. They are kept separate because the collect below suspends for as long as the
    // screen is shown and would block anything placed after it in the same coroutine.
    LaunchedEffect(Unit) { analytics.logEvent(AnalyticsEvent.MiniGamePlayed("sentence_builder")) }
    LaunchedEffect(Unit) { viewModel.loadSession() }
    LaunchedEffect(Unit) { viewModel.dailyChallengeResult.collect(SentenceBuilderResultCollector(navController)) }

    Box(Modifier.fillMaxSize().background(colors.primaryBackground), contentAlignment = Alignment.Center) {
        val question = uiState.currentQuestion
        when {
            // The first matching branch wins. The preparing view covers only the first load: once
            // isLoaded is true, a later load falls through to the error, summary or question
            // branch.
            uiState.isLoading && !uiState.isLoaded -> GamePreparingView()
            uiState.error != null -> {
                // uiState is a delegated property, so the null check above can't smart-cast error,
                // and the value is read again with !!.
                val error = uiState.error!!
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) viewModel::retry else null,
                    onDismiss = { navController.popBackStack() }
                )
            }
            // This is checked before the question branch, so the summary replaces the game even if
            // a current question is still set.
            uiState.isFinished -> MiniGameCompleteView(
                correctCount = uiState.correctCount,
                totalCount = uiState.totalQuestions,
                gameResult = uiState.result,
                isSubmittingResult = uiState.isSubmitting,
                onPlayAgain = { viewModel.resetGame() },
                onLeave = { navController.popBackStack() }
            )
            // The close action only raises the confirmation dialog. Leaving happens in the
            // dialog's confirm handler.
            question != null -> GamePlayColumn(uiState.progress, onClose = { showExitDialog = true }) {
                // The index is zero-based, so index 0 in a set of 10 is shown as question 1 of 10.
                Text(
                    "${strings.questionLabel} ${uiState.currentQuestionIndex + 1} ${strings.ofLabel} ${uiState.totalQuestions}",
                    color = colors.secondaryText,
                    style = MaterialTheme.typography.labelMedium
                )
                Text(strings.formCornishSentenceFor, color = colors.secondaryText, style = MaterialTheme.typography.bodyMedium)
                Text(question.englishTranslation, color = colors.primaryText, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
                Text(strings.yourSentence, color = colors.secondaryText, style = MaterialTheme.typography.labelMedium)
                // The minimum height keeps the answer row visible and tappable while no word is
                // placed, because an empty FlowRow would otherwise take no height. Tapping a
                // placed chip removes it by its id.
                WordChips(uiState.placedWords, highlighted = true, modifier = Modifier.heightIn(min = 48.dp)) { viewModel.removeWord(it.id) }
                Text(strings.availableWords, color = colors.secondaryText, style = MaterialTheme.typography.labelMedium)
                // The word's id is passed instead of its text, so the view model is told which
                // chip was tapped.
                WordChips(uiState.availableWords, highlighted = false) { viewModel.placeWord(it.id) }
                uiState.feedback?.let {
                    // The color follows isLastAnswerCorrect: the success color for a right answer
                    // and the error color otherwise.
                    Text(it, color = if (uiState.isLastAnswerCorrect) colors.success else colors.error, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Skip and clear lock once an answer is submitted. Submit instead follows the
                    // view model's canSubmit.
                    TextButton(onClick = viewModel::skipQuestion, enabled = !uiState.isAnswerSubmitted) { Text(strings.skip) }
                    OutlinedButton(onClick = viewModel::clearAnswer, enabled = !uiState.isAnswerSubmitted) { Text(strings.clear) }
                    Button(onClick = viewModel::submitAnswer, enabled = uiState.canSubmit) { Text(strings.submit) }
                }
            }
            else -> Text(strings.preparingSession, color = colors.primaryText, style = MaterialTheme.typography.bodyLarge)
        }
    }

    // Drawn outside the Box, so the dialog overlays whichever branch is showing. Both handlers
    // clear the flag, and only confirm leaves the screen.
    if (showExitDialog) {
        GameExitConfirmationDialog(
            onConfirm = {
                showExitDialog = false
                navController.popBackStack()
            },
            onDismiss = { showExitDialog = false }
        )
    }
}

/**
 * Lays word chips out in centred rows that wrap. highlighted chooses between the accent fill with
 * background-coloured text (the answer row) and the card fill (the pool). Every chip is clickable
 * and reports its own word to onClick.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun WordChips(
    words: List<SentenceWord>,
    highlighted: Boolean,
    modifier: Modifier = Modifier,
    onClick: (SentenceWord) -> Unit,
) {
    val colors = LocalBraroriaColors.current
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Chips keep the list's order, so the placed row reads in the order the view model holds.
        words.forEach { word ->
            Surface(
                onClick = { onClick(word) },
                shape = RoundedCornerShape(12.dp),
                color = if (highlighted) colors.accent else colors.cardBackground
            ) {
                Text(
                    word.text,
                    color = if (highlighted) colors.primaryBackground else colors.primaryText,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
                )
            }
        }
    }
}
