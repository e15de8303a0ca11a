/*
 * Shows today's Daily Challenge and runs it round by round. On entry it asks the view model for
 * the challenge and the history, then draws one card per round, and only the current round can be
 * played. Starting a round navigates to DailyChallengeGameRoute with that round's settings. The
 * game writes its result back as JSON into this screen's savedStateHandle under
 * DAILY_CHALLENGE_RESULT_KEY, and an effect here decodes and submits it. A second effect asks the
 * view model to complete the challenge once every round is in and no submit is pending. The
 * loading, error and content views are exclusive branches of a single when.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.navigation.DailyChallengeGameRoute
import com.belnenia.braroria.presentation.DailyChallengeViewModel

import kotlinx.serialization.json.Json

import model.game.DailyChallengeRound
import model.game.DailyChallengeRoundResult
import model.game.DailyChallengeStatus

import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/** The key under which each round's game hands its DailyChallengeRoundResult back (JSON). */
const val DAILY_CHALLENGE_RESULT_KEY = "daily_challenge_result"

/**
 * Today's Daily Challenge: its rounds in order, each played in its own game screen, the final
 * score once every round is in, and the last days' history.
 */
@Composable
fun DailyChallengeScreen(
    navController: NavHostController,
    viewModel: DailyChallengeViewModel
) {
    // Every decision below reads this one state snapshot, so the screen recomposes each time the
    // view model publishes a new one.
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // This screen's own entry; the round games write their result into its savedStateHandle.
    val ownEntry = remember { navController.currentBackStackEntry }

    // Keyed on Unit, so both loads start once when the screen enters composition and not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadTodaysChallenge()
        viewModel.loadHistory()
    }

    // A returned round is submitted only once the challenge is loaded, since the submit needs its id.
    val challengeLoaded = uiState.challenge != null
    // While challengeLoaded is false the effect returns at once. When the value flips to true the
    // effect restarts and begins collecting. It keeps collecting while the challenge stays loaded,
    // so each result a game writes later is still seen.
    LaunchedEffect(challengeLoaded) {
        // If no back-stack entry was captured there is nowhere to read results from, so nothing is
        // collected.
        val handle = ownEntry?.savedStateHandle ?: return@LaunchedEffect
        if (!challengeLoaded) return@LaunchedEffect
        // The flow starts with null when nothing has been written, then emits each value a round's
        // game stores under the key.
        handle.getStateFlow<String?>(DAILY_CHALLENGE_RESULT_KEY, null).collect { json ->
            if (json != null) {
                // The key is cleared before submitting so the stored JSON is not submitted a
                // second time, for example when this effect restarts and the state flow would emit
                // the same value again.
                handle.remove<String>(DAILY_CHALLENGE_RESULT_KEY)
                // A string that does not decode as a DailyChallengeRoundResult makes
                // decodeFromString throw inside this effect.
                viewModel.submitRoundResult(Json.decodeFromString(DailyChallengeRoundResult.serializer(), json))
            }
        }
    }

    // Once every round is in, the challenge is completed on the server.
    LaunchedEffect(uiState.allRoundsCompleted, uiState.alreadyCompleted, uiState.isSubmittingRound) {
        // Waiting for isSubmittingRound lets the last round's submit finish before completion is
        // requested. alreadyCompleted keeps a finished challenge from being completed again. The
        // effect re-runs whenever any of the three keys changes.
        if (uiState.allRoundsCompleted && !uiState.alreadyCompleted && !uiState.isSubmittingRound) {
            viewModel.completeChallenge()
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(colors.primaryBackground),
        contentAlignment = Alignment.TopCenter
    ) {
        when {
            // The spinner shows only before a challenge exists, so a later reload keeps the rounds
            // on screen.
            uiState.isLoading && uiState.challenge == null -> CircularProgressIndicator(
                modifier = Modifier.padding(top = 96.dp).size(48.dp),
                color = colors.progressFill
            )

            // An error replaces all content, even a loaded challenge. Retry is offered only for
            // retryable errors and clears the error first. Dismissing leaves the screen.
            uiState.error != null -> {
                val error = uiState.error!!
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) ({ viewModel.clearError(); viewModel.retry() }) else null,
                    onDismiss = { navController.popBackStack() }
                )
            }

            else -> Column(
                modifier = Modifier
                    .widthIn(max = 560.dp)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(BraroriaSpacing.L),
                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.M)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        strings.dailyChallenge,
                        color = colors.primaryText,
                        style = MaterialTheme.typography.headlineSmall,
                        modifier = Modifier.weight(1f)
                    )
                    TextButton(onClick = { navController.popBackStack() }) { Text(strings.back) }
                }
                // Progress is passed as a lambda, so the indicator reads the current value when it
                // draws.
                LinearProgressIndicator(
                    progress = { uiState.progress },
                    modifier = Modifier.fillMaxWidth().height(8.dp),
                    color = colors.progressFill,
                    trackColor = colors.progressTrack
                )

                val challenge = uiState.challenge
                // Rounds before currentRoundIndex show as done, the round at that index is
                // playable unless the challenge is already completed, and later rounds wait. For
                // example, with three rounds and currentRoundIndex 1, round one shows its tick,
                // round two its Start button and round three an ellipsis. Each score is matched by
                // roundNumber, not by list position, so a missing result only leaves that round's
                // score null.
                challenge?.rounds?.forEachIndexed { index, round ->
                    val result = uiState.roundResults.firstOrNull { it.roundNumber == round.roundNumber }
                    // Play is disabled while a submit is in flight, so the next round cannot start
                    // before the previous result is recorded.
                    DailyChallengeRoundCard(
                        round = round,
                        isDone = index < uiState.currentRoundIndex,
                        isCurrent = index == uiState.currentRoundIndex && !uiState.alreadyCompleted,
                        score = result?.score,
                        enabled = !uiState.isSubmittingRound,
                        themeColors = colors,
                        onPlay = {
                            navController.navigate(
                                DailyChallengeGameRoute(
                                    challengeId = challenge.id,
                                    roundNumber = round.roundNumber,
                                    gameType = round.gameType,
                                    questionCount = round.questionCount,
                                    timeLimitSeconds = round.timeLimitSeconds
                                )
                            )
                        }
                    )
                }

                // One message covers both the per-round submit and the final completion call.
                if (uiState.isSubmittingRound || uiState.isCompletingChallenge) {
                    Text(strings.submittingResults, color = colors.secondaryText)
                }
                uiState.result?.let { result ->
                    Text(
                        "${strings.challengeCompleted}: ${strings.score} ${result.totalScore}, ${strings.xpEarned} +${result.xpEarned}",
                        color = colors.success,
                        fontWeight = FontWeight.Bold
                    )
                }
                // Without a result, an already completed challenge shows only the completed label,
                // so the two completion messages never appear together.
                if (uiState.result == null && uiState.alreadyCompleted) {
                    Text(strings.challengeCompleted, color = colors.success, fontWeight = FontWeight.Bold)
                }
                // Unlocked achievements are listed by id, joined with joinToString's default comma
                // separator.
                if (uiState.unlockedAchievements.isNotEmpty()) {
                    Text(
                        "${strings.achievementsUnlocked}: ${uiState.unlockedAchievements.joinToString { it.id }}",
                        color = colors.accent
                    )
                }

                if (uiState.history.isNotEmpty()) {
                    Spacer(Modifier.height(BraroriaSpacing.S))
                    Text("History", color = colors.primaryText, style = MaterialTheme.typography.titleMedium)
                    uiState.history.forEach { entry ->
                        Row(modifier = Modifier.fillMaxWidth()) {
                            Text(entry.date, color = colors.secondaryText, modifier = Modifier.weight(1f))
                            // Only completed days show a total score; any other status shows a
                            // dash.
                            Text(
                                if (entry.status == DailyChallengeStatus.COMPLETED) "${entry.totalScore}" else "–",
                                color = colors.primaryText
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one round row: its number and game type as words, its question count, and on the right a
 * tick with the score when done, a Start button when current, or an ellipsis otherwise. isDone is
 * checked first, so a round flagged both done and current shows as done.
 */
@Composable
private fun DailyChallengeRoundCard(
    round: DailyChallengeRound,
    isDone: Boolean,
    isCurrent: Boolean,
    score: Int?,
    enabled: Boolean,
    themeColors: BraroriaColorScheme,
    onPlay: () -> Unit
) {
    val strings = LocalStringResources.current
    // The current round is highlighted with the accent colour at 15% alpha; every other round uses
    // the plain card background.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isCurrent) themeColors.accent.copy(alpha = 0.15f) else themeColors.cardBackground
        )
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.M),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // gameType is shown as words, with underscores turned into spaces and only the
                // first letter capitalised, e.g. "WORD_MATCH" gives "Word match".
                Text(
                    "${round.roundNumber}. ${round.gameType.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }}",
                    color = themeColors.primaryText,
                    fontWeight = FontWeight.Bold
                )
                Text("${round.questionCount} ${strings.questions}", color = themeColors.secondaryText, style = MaterialTheme.typography.bodySmall)
            }
            when {
                // A round that is done but has no recorded score still shows a plain tick.
                isDone -> Text(if (score != null) "✓ $score" else "✓", color = themeColors.success, fontWeight = FontWeight.Bold)
                isCurrent -> Button(onClick = onPlay, enabled = enabled) { Text(strings.start) }
                else -> Text("…", color = themeColors.tertiaryText)
            }
        }
    }
}
