/*
 * Runs one Picture Match round from the view model's uiState: a picture, then option buttons or a
 * text field, with hint, skip and submit controls below. Every tap goes to the view model, which
 * owns answer checking, hints and moving between questions. The screen only reads flags such as
 * isAnswerSubmitted, hintUsed and canSubmit to lock and colour the controls. On first composition
 * it logs the play, asks for a session, and collects daily challenge results with a
 * PictureMatchResultCollector built from the nav controller. One when picks the loading, error,
 * complete or question view, in that order.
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
import androidx.compose.foundation.layout.widthIn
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
import com.belnenia.braroria.components.media.QuizImage
import com.belnenia.braroria.components.media.QuizImagePlaceholder
import com.belnenia.braroria.games.components.GameCompleteAction
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.games.components.GameCompleteView
import com.belnenia.braroria.games.components.mascotForAccuracy
import com.belnenia.braroria.presentation.PictureMatchViewModel

import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Picture Match: name the word shown in a picture, by option or typed. In a daily challenge round
 * the result goes back to the challenge screen through PictureMatchResultCollector.
 */
@Composable
fun PictureMatchScreen(
    navController: NavHostController,
    viewModel: PictureMatchViewModel
) {
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val analytics = LocalAnalyticsService.current
    var showExitDialog by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) { analytics.logEvent(AnalyticsEvent.MiniGamePlayed("picture_match")) }
    LaunchedEffect(Unit) { viewModel.loadSession() }
    // collect suspends while the flow runs, so it has its own effect rather than holding up
    // loadSession in the one above.
    LaunchedEffect(Unit) { viewModel.dailyChallengeResult.collect(PictureMatchResultCollector(navController)) }

    Box(
        modifier = Modifier.fillMaxSize().background(colors.primaryBackground),
        contentAlignment = Alignment.Center
    ) {
        when {
            // The spinner shows only before the first question, so a reload with a question on
            // screen keeps that question visible.
            uiState.isLoading && uiState.currentQuestion == null -> GamePreparingView()

            // Comes before isCompleted, so an error replaces even the end screen.
            uiState.error != null -> {
                val error = uiState.error!!
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) viewModel::retry else null,
                    onDismiss = { navController.popBackStack() }
                )
            }

            uiState.isCompleted -> {
                val total = uiState.totalQuestions
                // Accuracy is worked out here from the counts and guarded against an empty round:
                // 6 of 8 gives 0.75, shown as "75%", while 2 of 3 shows "66%" because toInt
                // truncates.
                val accuracy = if (total > 0) uiState.correctCount.toFloat() / total else 0f
                // The score and XP rows and the high score flag wait for result; while it is null,
                // only correct and accuracy show.
                val result = uiState.result
                // Play again here is a single restartGame call on the view model; Continue only
                // pops back.
                GameCompleteView(
                    mascot = mascotForAccuracy(accuracy),
                    title = strings.pictureMatch,
                    primaryStats = listOf(
                        GameCompleteStat(strings.correct, "${uiState.correctCount}/$total", colors.success),
                        GameCompleteStat(strings.accuracy, "${(accuracy * 100).toInt()}%", colors.accent)
                    ),
                    secondaryStats = if (result != null) listOf(
                        GameCompleteStat(strings.score, "${result.score}", colors.primaryText),
                        GameCompleteStat(strings.xpEarned, "+${result.xpEarned}", colors.success)
                    ) else emptyList(),
                    isNewHighScore = result?.isNewHighScore ?: false,
                    newHighScoreLabel = strings.newHighScore,
                    subtitle = if (uiState.isSubmittingResult) strings.submittingResults else null,
                    themeColors = colors,
                    actions = listOf(
                        GameCompleteAction(strings.playAgain, viewModel::restartGame, isPrimary = true),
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
                        // currentQuestionIndex starts at 0, so the first question reads "Question
                        // 1 of N".
                        Text(
                            "Question ${uiState.currentQuestionIndex + 1} of ${uiState.totalQuestions}",
                            color = colors.secondaryText,
                            style = MaterialTheme.typography.labelMedium
                        )
                        // Shared by the image and the placeholder, so both take the same size:
                        // full width up to 320dp.
                        val imageModifier = Modifier.widthIn(max = 320.dp).fillMaxWidth()
                        // A null imageUrl shows the placeholder instead, so the layout keeps its
                        // shape when there is no picture.
                        question.imageUrl?.let { QuizImage(imageUrl = it, contentDescription = null, modifier = imageModifier) }
                            ?: QuizImagePlaceholder(modifier = imageModifier)

                        // The input mode comes from uiState.isFreeTextMode(), not from a
                        // difficulty check in this screen.
                        if (uiState.isFreeTextMode()) {
                            OutlinedTextField(
                                value = uiState.typedAnswer,
                                onValueChange = viewModel::updateTypedAnswer,
                                enabled = !uiState.isAnswerSubmitted,
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth()
                            )
                        } else {
                            question.options.orEmpty().forEach { option ->
                                val result = when {
                                    // Neutral until submitted. After that the correct word is
                                    // marked whatever was picked, matched ignoring case, and only
                                    // a wrong pick, compared exactly, shows red.
                                    !uiState.isAnswerSubmitted -> AnswerOptionResult.NONE
                                    option.equals(question.correctWord, ignoreCase = true) -> AnswerOptionResult.CORRECT
                                    option == uiState.selectedOption -> AnswerOptionResult.INCORRECT
                                    else -> AnswerOptionResult.NONE
                                }
                                AnswerOptionButton(
                                    text = option,
                                    onClick = { viewModel.selectOption(option) },
                                    enabled = !uiState.isAnswerSubmitted,
                                    isSelected = option == uiState.selectedOption,
                                    answerResult = result,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }

                        uiState.feedbackMessage?.let {
                            // The colour is error only after a wrong submitted answer; a message
                            // shown before submission, or after a right answer, uses the success
                            // colour.
                            Text(
                                it,
                                color = if (uiState.isAnswerSubmitted && !uiState.isCorrect) colors.error else colors.success,
                                textAlign = TextAlign.Center
                            )
                        }

                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)) {
                            // Disabled once hintUsed is set or the answer is submitted.
                            TextButton(onClick = viewModel::showHint, enabled = !uiState.hintUsed && !uiState.isAnswerSubmitted) {
                                Text(strings.hint)
                            }
                            TextButton(onClick = viewModel::skipQuestion, enabled = !uiState.isAnswerSubmitted) {
                                Text(strings.skip)
                            }
                            Spacer(Modifier.weight(1f))
                            // Whether Submit is live is decided by canSubmit from the view model.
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

    // Outside the Box, so it overlays any branch. Only the top bar's close button raises it here;
    // confirming pops back, and dismissing only hides it.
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
