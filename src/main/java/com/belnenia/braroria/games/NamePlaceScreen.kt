/*
 * Runs one Name That Place round from the view model's uiState, with a map marking the place above
 * an answer panel. Taps go to the view model as calls; it judges each answer and sets
 * showFeedback. A keyed effect here then waits the feedback delay before asking it to advance, so
 * this screen sets the pace between questions. One when chooses the loading, error, complete or
 * question view, in that order. System back and the top bar's close button both raise the exit
 * dialog instead of leaving at once.
 */
package com.belnenia.braroria.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.components.AnswerOptionButton
import com.belnenia.braroria.components.AnswerOptionResult
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.components.GameTopBar
import com.belnenia.braroria.games.components.AdaptiveMapContainer
import com.belnenia.braroria.games.components.CORNWALL_CENTER_LAT
import com.belnenia.braroria.games.components.CORNWALL_CENTER_LNG
import com.belnenia.braroria.games.components.CorrectAnswerMarker
import com.belnenia.braroria.games.components.GameCompleteAction
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.games.components.GameCompleteView
import com.belnenia.braroria.games.components.mascotForAccuracy

import kotlinx.coroutines.delay

import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Name That Place: a place is marked on the map and the player names it in Cornish, by option
 * (MCQ) or typed (TYPED). Feedback shows for two seconds, then the next place comes.
 */
@Composable
fun NamePlaceScreen(navController: NavHostController, viewModel: NamePlaceViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val analytics = LocalAnalyticsService.current
    var showExitDialog by remember { mutableStateOf(false) }

    // Catches the system back gesture while the screen is shown, so back asks for confirmation
    // instead of popping straight away.
    BackHandler { showExitDialog = true }
    LaunchedEffect(Unit) { analytics.logEvent(AnalyticsEvent.MiniGamePlayed("name_place")) }
    // Keyed on Unit, so the session is requested once per visit to the screen, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadSession() }

    // Keyed on the answer count, so each answer gets its own two-second feedback.
    LaunchedEffect(uiState.showFeedback, uiState.answers.size) {
        // A key change cancels a running delay and restarts the block. If showFeedback is already
        // false the restarted block does nothing, so the round advances only after a full delay
        // with feedback still up. Leaving the screen also cancels the wait.
        if (uiState.showFeedback) {
            delay(NamePlaceViewModel.FEEDBACK_DISPLAY_DELAY_MS)
            viewModel.advanceToNextQuestion()
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(colors.primaryBackground),
        contentAlignment = Alignment.Center
    ) {
        when {
            // Loading counts only while there is no session yet, so later loads keep the current
            // view.
            uiState.isLoading && uiState.session == null -> GamePreparingView()

            // Placed before isComplete, so an error covers the end screen too.
            uiState.error != null -> {
                val error = uiState.error!!
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) viewModel::retry else null,
                    onDismiss = { navController.popBackStack() }
                )
            }

            uiState.isComplete -> {
                // result is only checked for presence; the score and XP shown come from
                // uiState.finalScore and uiState.xpEarned.
                val result = uiState.gameResult
                GameCompleteView(
                    mascot = mascotForAccuracy(uiState.accuracyPercent / 100f),
                    title = strings.whatIsPlaceCalled,
                    primaryStats = listOf(
                        GameCompleteStat(strings.correct, "${uiState.questionsCorrect}/${uiState.totalQuestions}", colors.success),
                        GameCompleteStat(strings.accuracy, "${uiState.accuracyPercent}%", colors.accent)
                    ),
                    secondaryStats = if (result != null) listOf(
                        GameCompleteStat(strings.score, "${uiState.finalScore}", colors.primaryText),
                        GameCompleteStat(strings.xpEarned, "+${uiState.xpEarned}", colors.success)
                    ) else emptyList(),
                    isNewHighScore = uiState.isNewHighScore,
                    newHighScoreLabel = strings.newHighScore,
                    subtitle = if (uiState.isSubmittingResult) strings.submittingResults else null,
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
                    // The place is marked at its spot, with the camera centred on it.
                    AdaptiveMapContainer(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        initialLat = question.lat ?: CORNWALL_CENTER_LAT,
                        initialLng = question.lng ?: CORNWALL_CENTER_LNG
                    ) {
                        // The marker needs both coordinates. If either is missing, the camera
                        // falls back to the centre constants and no marker is drawn.
                        if (question.lat != null && question.lng != null) {
                            CorrectAnswerMarker(lat = question.lat, lng = question.lng, color = colors.accent)
                        }
                    }
                    // The map and this panel each take weight 1, so they split the space under the
                    // top bar evenly; the panel scrolls on its own when the options overflow.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                            .padding(BraroriaSpacing.L),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)
                    ) {
                        Text(strings.whatIsPlaceCalled, color = colors.primaryText, style = MaterialTheme.typography.titleMedium)
                        // The English name appears in brackets only when present.
                        question.englishName?.let { Text("($it)", color = colors.secondaryText) }
                        if (uiState.isMcqMode) {
                            // Options are tracked by index, so lastSelectedAnswer is an index,
                            // while the right answer is matched by name ignoring case. With
                            // options ["A", "B"], correct "a" and index 1 picked, index 0 shows
                            // correct and index 1 shows incorrect.
                            question.options.orEmpty().forEachIndexed { index, option ->
                                val result = when {
                                    // Results show only while feedback is up, which is also when
                                    // the buttons are locked.
                                    !uiState.showFeedback -> AnswerOptionResult.NONE
                                    option.equals(question.correctCornishName, ignoreCase = true) -> AnswerOptionResult.CORRECT
                                    index == uiState.lastSelectedAnswer -> AnswerOptionResult.INCORRECT
                                    else -> AnswerOptionResult.NONE
                                }
                                AnswerOptionButton(
                                    text = option,
                                    onClick = { viewModel.selectAnswer(index) },
                                    enabled = !uiState.showFeedback,
                                    isSelected = index == uiState.lastSelectedAnswer,
                                    answerResult = result,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        } else {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)) {
                                OutlinedTextField(
                                    value = uiState.typedAnswer,
                                    onValueChange = viewModel::updateTypedAnswer,
                                    enabled = !uiState.showFeedback,
                                    singleLine = true,
                                    modifier = Modifier.weight(1f)
                                )
                                // Disabled while feedback shows or while the text is blank, so
                                // whitespace alone cannot be sent; the click passes the current
                                // typed text.
                                Button(
                                    onClick = { viewModel.submitTypedAnswer(uiState.typedAnswer) },
                                    enabled = !uiState.showFeedback && uiState.typedAnswer.isNotBlank()
                                ) { Text(strings.submit) }
                            }
                        }
                        if (uiState.showFeedback) {
                            // lastAnswerCorrect is nullable, and anything but true, null included,
                            // shows the wrong-answer line. That line shows the correct answer, or
                            // an empty string if correctAnswer is null.
                            val correct = uiState.lastAnswerCorrect == true
                            Text(
                                if (correct) strings.correct else "${strings.correctAnswer}: ${uiState.correctAnswer.orEmpty()}",
                                color = if (correct) colors.success else colors.error,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }

            else -> Text(strings.preparingGame, color = colors.primaryText)
        }
    }

    // Drawn outside the Box, so it overlays any branch; confirming leaves the screen, and
    // dismissing only hides the dialog.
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
