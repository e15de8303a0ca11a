/*
 * Runs one flashcard sprint once the view model has loaded a session. The screen shows the current
 * card, which flips on tap to reveal its translation, together with a countdown and the known and
 * learning tallies. The two answer buttons are enabled only while canRespond is set. When the view
 * model reports the game complete, a summary of known and reviewed counts replaces play and notes
 * when time ran out. Closing mid-game pauses the timer and asks for confirmation: dismissing
 * resumes the timer and confirming leaves. Daily Challenge results are forwarded through
 * returnDailyChallengeResult as the view model emits them.
 */
package com.belnenia.braroria.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.presentation.FlashcardViewModel
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Flashcard Sprint: reveal each Cornish word's translation and say whether you knew it, against
 * the clock. The timer stands still while the exit dialog is open.
 */
@Composable
fun FlashcardScreen(navController: NavHostController, viewModel: FlashcardViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val analytics = LocalAnalyticsService.current
    // Kept with remember, so the dialog flag lives only while this screen stays composed.
    var showExitDialog by remember { mutableStateOf(false) }

    // Logged once per entry into the screen. resetGame starts a new game without logging again.
    LaunchedEffect(Unit) { analytics.logEvent(AnalyticsEvent.MiniGamePlayed("flashcard_sprint")) }
    LaunchedEffect(Unit) { viewModel.loadSession() }
    // Each of these three Unit-keyed effects runs once on entry. This one keeps collecting while
    // the screen is composed and hands each emitted result to returnDailyChallengeResult.
    LaunchedEffect(Unit) { viewModel.dailyChallengeResult.collect { returnDailyChallengeResult(navController, it) } }

    Box(Modifier.fillMaxSize().background(colors.primaryBackground), contentAlignment = Alignment.Center) {
        val card = uiState.currentQuestion
        when {
            // The preparing view shows only while loading with no retry on offer; otherwise a
            // loading state falls through to the branches below.
            uiState.isLoading && !uiState.canRetry -> GamePreparingView()
            uiState.error != null -> {
                val error = uiState.error!!
                // Retry is offered only for retryable errors, and dismissing leaves the screen.
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) viewModel::retry else null,
                    onDismiss = { navController.popBackStack() }
                )
            }
            // Completion is checked before the current card, so the summary appears as soon as
            // isComplete is set, even if a card remains. correctCount is the known count and
            // totalCount the reviewed count, e.g. 7 known of 10 reviewed.
            uiState.isComplete -> MiniGameCompleteView(
                correctCount = uiState.knownCount,
                totalCount = uiState.cardsReviewed,
                gameResult = uiState.result,
                isSubmittingResult = uiState.isSubmittingResult,
                onPlayAgain = { viewModel.resetGame() },
                onLeave = { navController.popBackStack() },
                subtitle = if (uiState.isTimedOut) "Time's up!" else null,
                extraStats = listOf(GameCompleteStat(strings.reviewed, "${uiState.cardsReviewed}", colors.primaryText))
            )
            // The timer is paused before the dialog opens, so time cannot run out while the player
            // decides.
            card != null -> GamePlayColumn(uiState.progress, onClose = {
                viewModel.pauseTimer()
                showExitDialog = true
            }) {
                Text("${uiState.timeRemainingSeconds}s", color = colors.warning, style = MaterialTheme.typography.titleMedium)
                LinearProgressIndicator(
                    progress = { uiState.timerProgress },
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.warning,
                    trackColor = colors.progressTrack
                )
                Text(
                    "${strings.known}: ${uiState.knownCount}  |  ${strings.learning}: ${uiState.unknownCount}",
                    color = colors.secondaryText,
                    style = MaterialTheme.typography.labelMedium
                )
                // Tapping anywhere on the card calls flipCard, and the text below follows
                // isFlipped.
                Card(
                    onClick = viewModel::flipCard,
                    modifier = Modifier.fillMaxWidth().height(220.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = colors.cardBackground)
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(card.cornishWord, color = colors.primaryText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
                        // Until the card is flipped, the reveal prompt stands in for the
                        // translation in a muted colour.
                        Text(
                            if (uiState.isFlipped) card.englishTranslation else strings.tapCardToReveal,
                            color = if (uiState.isFlipped) colors.accent else colors.secondaryText,
                            style = MaterialTheme.typography.titleMedium,
                            textAlign = TextAlign.Center
                        )
                    }
                }
                // Both answers are disabled unless canRespond is set.
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(
                        onClick = viewModel::markUnknown,
                        enabled = uiState.canRespond,
                        colors = ButtonDefaults.buttonColors(containerColor = colors.error)
                    ) { Text(strings.dontKnow) }
                    Button(
                        onClick = viewModel::markKnown,
                        enabled = uiState.canRespond,
                        colors = ButtonDefaults.buttonColors(containerColor = colors.success)
                    ) { Text(strings.iKnow) }
                }
            }
            else -> Text(strings.preparingSession, color = colors.primaryText, style = MaterialTheme.typography.bodyLarge)
        }
    }

    // Dismissing resumes the timer paused on close. Confirming pops the screen without resuming
    // it.
    if (showExitDialog) {
        GameExitConfirmationDialog(
            onConfirm = {
                showExitDialog = false
                navController.popBackStack()
            },
            onDismiss = {
                showExitDialog = false
                viewModel.resumeTimer()
            }
        )
    }
}
