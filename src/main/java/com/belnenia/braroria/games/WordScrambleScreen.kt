/*
 * Runs one Word Scramble session, driven entirely by the view model's state. Tapping a letter in
 * the pool moves it into the answer row through selectLetter, and tapping one in the answer row
 * moves it back through deselectLetter. The view model owns both lists, and the screen only
 * redraws them. A hint button appears only for questions with a lemma id. It launches a hint
 * request in a coroutine scope tied to this screen, and the hint text comes back through
 * hintTextByQuestionId. Skip, clear and submit lock according to the submission state.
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
import androidx.compose.foundation.layout.size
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.games.components.HintButton
import com.belnenia.braroria.presentation.IndexedLetter
import com.belnenia.braroria.presentation.WordScrambleViewModel
import kotlinx.coroutines.launch
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Word Scramble: rebuild each word from its scrambled letters (plus distractors), with an
 * optional hint per word.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun WordScrambleScreen(navController: NavHostController, viewModel: WordScrambleViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val analytics = LocalAnalyticsService.current
    // The scope lives as long as the screen's composition, so a hint request launched from a click
    // is cancelled if the screen leaves.
    val scope = rememberCoroutineScope()
    var showExitDialog by remember { mutableStateOf(false) }

    // These are one-shot effects on separate coroutines, because the collect suspends for as long
    // as the screen is shown.
    LaunchedEffect(Unit) { analytics.logEvent(AnalyticsEvent.MiniGamePlayed("word_scramble")) }
    LaunchedEffect(Unit) { viewModel.loadSession() }
    LaunchedEffect(Unit) { viewModel.dailyChallengeResult.collect(WordScrambleResultCollector(navController)) }

    Box(Modifier.fillMaxSize().background(colors.primaryBackground), contentAlignment = Alignment.Center) {
        val question = uiState.currentQuestion
        when {
            // The preparing view shows only until the first load attempt. After that, a reload
            // falls through to the other branches.
            uiState.isLoadingSession && !uiState.hasAttemptedLoad -> GamePreparingView()
            uiState.error != null -> {
                // The delegated uiState can't be smart-cast, so error is read again with !!.
                val error = uiState.error!!
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) viewModel::retry else null,
                    onDismiss = { navController.popBackStack() }
                )
            }
            // Checked before the question branch, so the summary wins even if a current question
            // is still set.
            uiState.isGameComplete -> MiniGameCompleteView(
                correctCount = uiState.correctCount,
                totalCount = uiState.totalQuestions,
                gameResult = uiState.gameResult,
                isSubmittingResult = uiState.isSubmittingResults,
                onPlayAgain = { viewModel.resetGame() },
                onLeave = { navController.popBackStack() }
            )
            question != null -> GamePlayColumn(uiState.progress, onClose = { showExitDialog = true }) {
                Text(
                    "${strings.questionLabel} ${uiState.currentQuestionIndex + 1} ${strings.ofLabel} ${uiState.totalQuestions}",
                    color = colors.secondaryText,
                    style = MaterialTheme.typography.labelMedium
                )
                Text(strings.unscrambleLetters, color = colors.primaryText, style = MaterialTheme.typography.titleMedium)
                question.hint?.let { Text(it, color = colors.primaryText, style = MaterialTheme.typography.titleLarge) }
                // Hints need a lemma id, so questions without one get no hint button.
                if (question.lemmaId != null) {
                    HintButton(
                        xpCostPercent = uiState.hintXpCostPercent,
                        hintText = uiState.hintTextByQuestionId[question.id],
                        onTap = { scope.launch { useWordScrambleHint(viewModel, question) } },
                        enabled = !uiState.isFetchingHint && !uiState.isAnswerSubmitted,
                    )
                }
                // The answer being built; tapping a letter gives it back.
                FlowRow(
                    modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Each tile hands back the IndexedLetter object itself, so the view model is
                    // told which tile was tapped, not just which character.
                    uiState.selectedLetters.forEach { letter ->
                        LetterTile(letter, selected = true) { viewModel.deselectLetter(letter) }
                    }
                }
                // The pool row has no minimum height, so it takes no space once every letter has
                // been used.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    uiState.availableLetters.forEach { letter ->
                        LetterTile(letter, selected = false) { viewModel.selectLetter(letter) }
                    }
                }
                uiState.feedbackMessage?.let {
                    // Shown in the success color when the answer is correct, and in the error
                    // color otherwise.
                    Text(it, color = if (uiState.isAnswerCorrect) colors.success else colors.error, style = MaterialTheme.typography.bodyLarge)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Skip and clear lock after submission. Submit follows canSubmit from the view
                    // model.
                    TextButton(onClick = viewModel::skipQuestion, enabled = !uiState.isAnswerSubmitted) { Text(strings.skip) }
                    OutlinedButton(onClick = viewModel::clearAnswer, enabled = !uiState.isAnswerSubmitted) { Text(strings.clear) }
                    Button(onClick = viewModel::submitAnswer, enabled = uiState.canSubmit) { Text(strings.submit) }
                }
            }
            else -> Text(strings.preparingSession, color = colors.primaryText, style = MaterialTheme.typography.bodyLarge)
        }
    }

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
 * Draws one fixed 44 dp square tile. Selected tiles use the accent fill with background-coloured
 * text, and pool tiles use the card fill. The letter is upper-cased for display only, and the
 * IndexedLetter handed back on click is unchanged.
 */
@Composable
private fun LetterTile(letter: IndexedLetter, selected: Boolean, onClick: () -> Unit) {
    val colors = LocalBraroriaColors.current
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(8.dp),
        color = if (selected) colors.accent else colors.cardBackground,
        modifier = Modifier.size(44.dp)
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                letter.letter.uppercase(),
                color = if (selected) colors.primaryBackground else colors.primaryText,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}
