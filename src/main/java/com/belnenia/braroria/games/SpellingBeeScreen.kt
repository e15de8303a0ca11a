/*
 * Runs one Spelling Bee session. State from the view model selects the preparing, error, summary,
 * question or waiting view, and user actions go back as view-model calls. On entry the screen logs
 * the play, loads the session and forwards daily-challenge results to a collector built with the
 * nav controller. On leaving it stops any audio. Each question shows an optional countdown, a
 * play/stop button when the question has an audio URL, an optional hint, and a single text field
 * whose value lives in the view model.
 */
package com.belnenia.braroria.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavHostController
import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.presentation.SpellingBeeViewModel
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Spelling Bee: hear the word (or read its hint) and type it in Cornish; medium and hard give
 * each word a time limit.
 */
@Composable
fun SpellingBeeScreen(navController: NavHostController, viewModel: SpellingBeeViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val analytics = LocalAnalyticsService.current
    var showExitDialog by remember { mutableStateOf(false) }

    // These are one-shot effects on separate coroutines, because the collect never returns while
    // the screen is shown.
    LaunchedEffect(Unit) { analytics.logEvent(AnalyticsEvent.MiniGamePlayed("spelling_bee")) }
    LaunchedEffect(Unit) { viewModel.loadSession() }
    LaunchedEffect(Unit) { viewModel.dailyChallengeResult.collect(SpellingBeeResultCollector(navController)) }
    // Stops playback when the screen leaves composition, so audio does not keep playing after
    // navigating away.
    DisposableEffect(Unit) { onDispose { viewModel.stopAudioPlayback() } }

    Box(Modifier.fillMaxSize().background(colors.primaryBackground), contentAlignment = Alignment.Center) {
        val question = uiState.currentQuestion
        when {
            // Uses isGameStarted instead of a loaded flag: once play has begun, a later load does
            // not bring back the preparing view.
            uiState.isLoading && !uiState.isGameStarted -> GamePreparingView()
            uiState.error != null -> {
                // The delegated uiState can't be smart-cast, so error is read again with !!.
                val error = uiState.error!!
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) viewModel::retry else null,
                    onDismiss = { navController.popBackStack() }
                )
            }
            // Play again here calls loadSession again instead of a reset. The summary also shows
            // the current streak as an extra stat.
            uiState.isComplete -> MiniGameCompleteView(
                correctCount = uiState.correctCount,
                totalCount = uiState.totalQuestions,
                gameResult = uiState.gameResult,
                isSubmittingResult = uiState.isSubmittingResult,
                onPlayAgain = { viewModel.loadSession() },
                onLeave = { navController.popBackStack() },
                extraStats = listOf(GameCompleteStat(strings.streak, "${uiState.currentStreak}", colors.warning))
            )
            question != null -> GamePlayColumn(uiState.progress, onClose = { showExitDialog = true }) {
                Text(
                    "${strings.questionLabel} ${uiState.currentQuestionIndex + 1} ${strings.ofLabel} ${uiState.totalQuestions}",
                    color = colors.secondaryText,
                    style = MaterialTheme.typography.labelMedium
                )
                // The countdown appears only when a per-question time limit is set. A null
                // timePerQuestion means the question is untimed.
                if (uiState.timePerQuestion != null) {
                    Text("${uiState.timeRemainingSeconds}s", color = colors.warning, style = MaterialTheme.typography.titleMedium)
                }
                Text(strings.typeWordYouHeard, color = colors.primaryText, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
                // One button toggles playback: while audio is playing it stops it, otherwise it
                // asks to play this URL. Its label follows isPlayingAudio.
                question.audioUrl?.let { url ->
                    OutlinedButton(
                        onClick = { if (uiState.isPlayingAudio) viewModel.stopAudioPlayback() else viewModel.requestPlayAudio(url) }
                    ) { Text(if (uiState.isPlayingAudio) strings.playingEllipsis else strings.playAudio) }
                }
                question.hint?.let {
                    Text(it, color = colors.secondaryText, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
                }
                // The field shows the view model's currentAnswer and sends each edit through
                // updateAnswer, so the text survives recomposition and is kept or cleared by the
                // view model. The field locks after submission.
                OutlinedTextField(
                    value = uiState.currentAnswer,
                    onValueChange = viewModel::updateAnswer,
                    enabled = !uiState.isAnswerSubmitted,
                    singleLine = true,
                    label = { Text(strings.yourAnswer) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { if (uiState.canSubmit) viewModel.submitAnswer() }),
                    modifier = Modifier.fillMaxWidth()
                )
                uiState.feedbackMessage?.let {
                    // Shown in the success color when the current answer is correct, and in the
                    // error color otherwise.
                    Text(it, color = if (uiState.isCurrentAnswerCorrect) colors.success else colors.error, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
                }
                Button(onClick = viewModel::submitAnswer, enabled = uiState.canSubmit) { Text(strings.submit) }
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
