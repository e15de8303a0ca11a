/*
 * Runs one listening round on screen, driven entirely by the view model's uiState flow. The screen
 * only reads state, and it sends every tap (play, select, type, skip, submit, retry, play again)
 * back to the view model as a call. On first composition it logs the play, asks for a session, and
 * starts collecting daily challenge results with a ListeningChallengeResultCollector built from
 * the nav controller. A single when shows exactly one of the loading, error, complete or question
 * views, so the order of its branches decides which wins when several flags are set at once. The
 * exit dialog sits outside that when and is raised only by the top bar's close button.
 */
package com.belnenia.braroria.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import com.belnenia.braroria.components.AnswerOptionButton
import com.belnenia.braroria.components.AnswerOptionResult
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.components.GameTopBar
import com.belnenia.braroria.components.media.AudioButtonProminent
import com.belnenia.braroria.components.media.AudioButtonState
import com.belnenia.braroria.games.components.GameCompleteAction
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.games.components.GameCompleteView
import com.belnenia.braroria.games.components.mascotForAccuracy
import com.belnenia.braroria.presentation.ListeningChallengeViewModel

import model.game.MiniGameDifficulty

import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Listening Challenge: play the word, then pick it (easy, medium) or type it (hard). A daily
 * challenge round returns through ListeningChallengeResultCollector.
 */
@Composable
fun ListeningChallengeScreen(
    navController: NavHostController,
    viewModel: ListeningChallengeViewModel
) {
    // collectAsState turns the flow into Compose state, so each new uiState recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val analytics = LocalAnalyticsService.current
    // Held with remember rather than in the view model, so the dialog flag belongs to this
    // composition alone and starts hidden.
    var showExitDialog by remember { mutableStateOf(false) }

    // Each effect is keyed on Unit, so it runs once when the screen enters composition and does
    // not run again on recomposition.
    LaunchedEffect(Unit) { analytics.logEvent(AnalyticsEvent.MiniGamePlayed("listening_challenge")) }
    LaunchedEffect(Unit) { viewModel.loadSession() }
    // collect suspends for as long as the flow runs, so it has its own effect where it cannot hold
    // up loadSession, and it is cancelled when the screen leaves composition.
    LaunchedEffect(Unit) { viewModel.dailyChallengeResult.collect(ListeningChallengeResultCollector(navController)) }

    Box(
        modifier = Modifier.fillMaxSize().background(colors.primaryBackground),
        contentAlignment = Alignment.Center
    ) {
        when {
            // The spinner shows only while no question exists yet; a load that happens with a
            // question already on screen keeps showing that question.
            uiState.isLoading && uiState.currentQuestion == null -> GamePreparingView()

            // Checked before isComplete and the question branch, so an error replaces whatever the
            // round was showing.
            uiState.error != null -> {
                val error = uiState.error!!
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) viewModel::retry else null,
                    onDismiss = { navController.popBackStack() }
                )
            }

            uiState.isComplete -> {
                // stats.accuracy is treated as a percentage: 70 becomes 0.7 for the mascot and
                // shows as "70%", and toInt drops any fraction (66.7 shows as 66%).
                val stats = viewModel.getStats()
                // Score and XP rows appear only once gameResult is set; until then the subtitle
                // can show the submitting text instead.
                val result = uiState.gameResult
                // Play again calls resetGame and then loadSession on the same view model, in that
                // order; Continue only pops back.
                GameCompleteView(
                    mascot = mascotForAccuracy(stats.accuracy / 100f),
                    title = strings.listeningChallenge,
                    primaryStats = listOf(
                        GameCompleteStat(strings.correct, "${stats.correctCount}/${stats.totalQuestions}", colors.success),
                        GameCompleteStat(strings.accuracy, "${stats.accuracy.toInt()}%", colors.accent)
                    ),
                    secondaryStats = if (result != null) listOf(
                        GameCompleteStat(strings.score, "${result.score}", colors.primaryText),
                        GameCompleteStat(strings.xpEarned, "+${result.xpEarned}", colors.success)
                    ) else emptyList(),
                    isNewHighScore = result?.isNewHighScore ?: false,
                    newHighScoreLabel = strings.newHighScore,
                    subtitle = if (uiState.isSubmitting) strings.submittingResults else null,
                    themeColors = colors,
                    actions = listOf(
                        GameCompleteAction(strings.playAgain, { viewModel.resetGame(); viewModel.loadSession() }, isPrimary = true),
                        GameCompleteAction(strings.continueAction, { navController.popBackStack() })
                    )
                )
            }

            uiState.currentQuestion != null -> {
                val question = uiState.currentQuestion!!
                Column(modifier = Modifier.fillMaxSize()) {
                    GameTopBar(
                        progress = uiState.progress,
                        onCloseClicked = { showExitDialog = true },
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                    )
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = BraroriaSpacing.L),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.M)
                    ) {
                        // currentQuestionIndex is zero-based, so index 0 of 10 reads "Question 1
                        // of 10".
                        Text(
                            "Question ${uiState.currentQuestionIndex + 1} of ${uiState.totalQuestions}",
                            color = colors.secondaryText,
                            style = MaterialTheme.typography.labelMedium
                        )
                        // Difficulty alone chooses the input: HARD shows a text field, and every
                        // other level shows the option buttons.
                        val hard = uiState.difficulty == MiniGameDifficulty.HARD
                        Text(
                            if (hard) strings.typeWordYouHeard else strings.listenAndIdentify,
                            color = colors.primaryText,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // Disabled while audio plays, when canPlayAudio is false, or when the
                        // question has no audioUrl, so a tap cannot start a second play on top of
                        // the first.
                        AudioButtonProminent(
                            state = if (uiState.isAudioPlaying) AudioButtonState.PLAYING else AudioButtonState.IDLE,
                            onClick = viewModel::playAudio,
                            enabled = uiState.canPlayAudio && !uiState.isAudioPlaying && question.audioUrl != null
                        )
                        Text(
                            when (val left = uiState.replaysRemaining) {
                                null -> strings.unlimitedReplays
                                0 -> strings.noReplaysRemaining
                                else -> "$left ${strings.replaysRemaining}"
                            },
                            color = colors.secondaryText,
                            style = MaterialTheme.typography.bodySmall
                        )
                        question.hint?.let { Text(it, color = colors.tertiaryText, style = MaterialTheme.typography.bodySmall) }

                        if (hard) {
                            OutlinedTextField(
                                value = uiState.textAnswer,
                                onValueChange = viewModel::updateTextAnswer,
                                enabled = !uiState.isAnswerSubmitted,
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth()
                            )
                        } else {
                            // A null options list gives no buttons rather than failing.
                            question.options.orEmpty().forEach { option ->
                                val result = when {
                                    // Before submission every option is neutral. After it, the
                                    // correct word is always marked and only a wrong pick is red.
                                    // The correct check runs first and ignores case, so with
                                    // correct "kath" and a pick of "Kath" the pick shows as
                                    // correct; the selected check compares exactly.
                                    !uiState.isAnswerSubmitted -> AnswerOptionResult.NONE
                                    option.equals(question.correctWord, ignoreCase = true) -> AnswerOptionResult.CORRECT
                                    option == uiState.selectedAnswer -> AnswerOptionResult.INCORRECT
                                    else -> AnswerOptionResult.NONE
                                }
                                // Buttons lock once an answer is submitted, so the choice cannot
                                // change while feedback shows.
                                AnswerOptionButton(
                                    text = option,
                                    onClick = { viewModel.selectAnswer(option) },
                                    enabled = !uiState.isAnswerSubmitted,
                                    isSelected = option == uiState.selectedAnswer,
                                    answerResult = result,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }

                        uiState.feedbackMessage?.let {
                            // Feedback colour follows isCorrect alone.
                            Text(it, color = if (uiState.isCorrect) colors.success else colors.error, textAlign = TextAlign.Center)
                        }

                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)) {
                            // Skip is blocked after submission; whether Submit is live is left
                            // wholly to the view model's canSubmit.
                            TextButton(onClick = viewModel::skipQuestion, enabled = !uiState.isAnswerSubmitted) {
                                Text(strings.skip)
                            }
                            Spacer(Modifier.weight(1f))
                            Button(onClick = viewModel::submitAnswer, enabled = uiState.canSubmit) {
                                Text(strings.submit)
                            }
                        }
                        Spacer(Modifier.height(BraroriaSpacing.L))
                    }
                }
            }

            else -> Text(strings.preparingGame, color = colors.primaryText)
        }
    }

    // Drawn after the Box, so the dialog overlays whichever branch is showing; confirming closes
    // it and leaves, and dismissing only closes it.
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
