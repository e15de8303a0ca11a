/*
 * Renders a matching game where Cornish words in a left column are paired with English
 * translations in a right column, all driven by the view model's UI state flow.
 * MatchingPairsScreen collects that state and starts the analytics event and session load once. It
 * then shows one of five views: loading, error, completed, playing or a fallback. Taps in
 * MatchingPairsGrid go back to the view model through selectLeft and selectRight, and the next
 * emitted state redraws every card. MatchingPairCard turns per-card flags into colours, and
 * MatchingPairsCompleteView builds the end summary from the counts and an optional server result.
 * A local showExitDialog flag, set by both the back handler and the top bar close button, gates
 * the exit confirmation.
 */
package com.belnenia.braroria.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavHostController

import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.components.GameTopBar
import com.belnenia.braroria.games.components.GameCompleteAction
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.games.components.GameCompleteView
import com.belnenia.braroria.games.components.mascotForAccuracy
import com.belnenia.braroria.presentation.MatchingPairsViewModel

import model.game.MatchingPairsQuestion
import model.game.MiniGameResultResponse

import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Every branch below reads the same uiState snapshot, so when several flags are true at once, the
 * order of the when cases decides which view is shown.
 */
@Composable
fun MatchingPairsScreen(
    navController: NavHostController,
    viewModel: MatchingPairsViewModel
) {
    // collectAsState recomposes the screen on each state emission, so the grid, stats and progress
    // bar all follow the view model without local copies.
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val analytics = LocalAnalyticsService.current
    // remember keeps the dialog flag across recompositions only, so leaving the composition resets
    // it to closed.
    var showExitDialog by remember { mutableStateOf(false) }

    // The back handler opens the exit dialog, as the top bar close button does.
    BackHandler(enabled = true) { showExitDialog = true }

    // Keyed on Unit, this runs once each time the screen enters composition rather than on each
    // recomposition, which would log repeated plays.
    LaunchedEffect(Unit) {
        analytics.logEvent(
             AnalyticsEvent.MiniGamePlayed("matching_pairs")
        )
    }

    // Loading is started once with the same key; reloading after an error goes through the retry
    // callback handed to ErrorDisplay instead.
    LaunchedEffect(Unit) {
        viewModel.loadSession()
    }

    // Navigate back once a daily-challenge result arrives.
    LaunchedEffect(Unit) {
        // collect suspends for as long as this effect lives, so the collector stays subscribed
        // until the screen leaves composition, and it receives the NavHostController to act on
        // each result.
        viewModel.dailyChallengeResult.collect(MatchingPairsResultCollector(navController))
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.primaryBackground),
        contentAlignment = Alignment.Center
    ) {
        when {
            // The spinner appears only while loading with no pairs yet; a reload that already has
            // pairs skips this case, so the board stays visible.
            uiState.isLoading && uiState.pairs.isEmpty() -> {
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(48.dp),
                        color = colors.progressFill
                    )
                    Spacer(Modifier.height(20.dp))
                    Text(
                        text = strings.preparingGame,
                        color = colors.primaryText,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = strings.justAMoment,
                        color = colors.secondaryText,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            // This case comes after the first-load case, so an error set while loading with an
            // empty board stays hidden until isLoading clears.
            uiState.error != null -> {
                // A value read through the delegated uiState cannot be smart-cast, so the non-null
                // assertion relies on the check in the case condition above.
                val error = uiState.error!!
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) viewModel::retry else null,
                    onDismiss = { navController.popBackStack() },
                )
            }

            uiState.isCompleted -> {
                // Example: with 5 pairs all matched and one left id at 2 incorrect attempts,
                // correctMatches is 4, so accuracy is 0.8 and the title is "Great job!". Pairs
                // with 0 or 1 misses still count.
                val correctMatches = uiState.matchedPairs.entries.count { (leftId, _) ->
                    // Only count as correct if matched on first or second attempt
                    (uiState.incorrectAttempts[leftId] ?: 0) < 2
                }
                // The guard avoids dividing by zero when totalPairs is 0, and toFloat makes the
                // division fractional instead of integer.
                val accuracy = if (uiState.totalPairs > 0) {
                    correctMatches / uiState.totalPairs.toFloat()
                } else 0f

                MatchingPairsCompleteView(
                    matchedCount = correctMatches,
                    totalPairs = uiState.totalPairs,
                    totalMoves = uiState.currentMoves,
                    accuracy = accuracy,
                    gameResult = uiState.result,
                    isSubmittingResult = uiState.isSubmittingResult,
                    themeColors = colors,
                    onContinue = { navController.popBackStack() },
                    onPlayAgain = viewModel::restartGame
                )
            }

            // The board shows whenever pairs exist and none of the earlier cases apply, including
            // while a later reload runs.
            uiState.pairs.isNotEmpty() -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    GameTopBar(
                        progress = uiState.progress,
                        onCloseClicked = { showExitDialog = true },
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                    )

                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = BraroriaSpacing.L)
                            .padding(bottom = BraroriaSpacing.L),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Stats bar
                        Text(
                            text = "Moves: ${uiState.currentMoves}  |  Matched: ${uiState.matchedCount} / ${uiState.totalPairs}",
                            color = colors.secondaryText,
                            style = MaterialTheme.typography.labelMedium
                        )

                        Spacer(Modifier.height(BraroriaSpacing.M))

                        Text(
                            text = "Match the Cornish words with their English translations",
                            color = colors.primaryText,
                            style = MaterialTheme.typography.bodyLarge,
                            textAlign = TextAlign.Center
                        )

                        Spacer(Modifier.height(BraroriaSpacing.L))

                        // Two-column grid
                        MatchingPairsGrid(
                            leftItems = uiState.pairs,
                            rightItems = uiState.rightOptions,
                            selectedLeftId = uiState.selectedLeftId,
                            selectedRightId = uiState.selectedRightId,
                            matchedPairs = uiState.matchedPairs,
                            incorrectAttempts = uiState.incorrectAttempts,
                            lastIncorrectRightId = uiState.lastWrongRightId,
                            onLeftSelected = viewModel::selectLeft,
                            onRightSelected = viewModel::selectRight,
                            themeColors = colors
                        )

                        Spacer(Modifier.height(32.dp))
                    }
                }
            }

            else -> {
                // Reached when there are no pairs and the state is not loading, not in error and
                // not completed, such as a state emitted before loadSession sets isLoading.
                Text(
                    text = strings.preparingSession,
                    color = colors.primaryText,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    }

    // The dialog is placed after the Box, outside the when, so it can appear over any branch;
    // confirm clears the flag before popping so the dialog does not linger during navigation.
    if (showExitDialog) {
        GameExitConfirmationDialog(
            onConfirm = {
                showExitDialog = false
                navController.popBackStack()
            },
            onDismiss = {
                showExitDialog = false
            }
        )
    }
}

/**
 * Row i pairs leftItems[i] with rightItems[i] only for layout, since the two lists keep their own
 * orders. Which cards belong together comes solely from matchedPairs, which maps a left id to the
 * right id it was matched with.
 */
@Composable
private fun MatchingPairsGrid(
    leftItems: List<MatchingPairsQuestion>,
    rightItems: List<MatchingPairsQuestion>,
    selectedLeftId: String?,
    selectedRightId: String?,
    matchedPairs: Map<String, String>,
    incorrectAttempts: Map<String, Int>,
    lastIncorrectRightId: String?,
    onLeftSelected: (String) -> Unit,
    onRightSelected: (String) -> Unit,
    themeColors: resources.BraroriaColorScheme
) {
    val hapticFeedback = LocalHapticFeedback.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The lists may differ in length, so the row count follows the longer one. A missing side
        // gets a weighted Spacer so the remaining card keeps half the width; with 5 left and 4
        // right items, row index 4 has a spacer on the right.
        val maxRows = maxOf(leftItems.size, rightItems.size)

        for (i in 0 until maxRows) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Left item (Cornish)
                val leftItem = leftItems.getOrNull(i)
                if (leftItem != null) {
                    val isLeftMatched = matchedPairs.containsKey(leftItem.id)
                    val isLeftSelected = leftItem.id == selectedLeftId
                    // A left card gets the error tint only while it is still unmatched after at
                    // least one miss. Once it is matched, the two-miss threshold chooses the
                    // colour instead: 1 miss then matched shows success, 2 misses then matched
                    // shows error.
                    val leftIncorrectCount = incorrectAttempts[leftItem.id] ?: 0
                    val hasIncorrectAttempt = leftIncorrectCount > 0
                    val isMatchedCorrectly = isLeftMatched && leftIncorrectCount < 2
                    val showAsWrong = hasIncorrectAttempt && !isLeftMatched

                    MatchingPairCard(
                        text = leftItem.cornishWord,
                        isSelected = isLeftSelected,
                        isMatched = isLeftMatched,
                        isMatchedCorrectly = isMatchedCorrectly,
                        hasErrors = showAsWrong,
                        isIncorrectFlash = false,
                        onClick = {
                            if (!isLeftMatched) {
                                // This guard repeats the card's clickable(enabled = !isMatched),
                                // so haptics and selection never fire for a card that is already
                                // matched.
                                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                                onLeftSelected(leftItem.id)
                            }
                        },
                        themeColors = themeColors,
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    Spacer(Modifier.weight(1f))
                }

                // Right item (English)
                val rightItem = rightItems.getOrNull(i)
                if (rightItem != null) {
                    // The right card has no miss count of its own. The entry search finds the left
                    // id mapped to this right id, and that left id's miss count decides the
                    // colour. Each lookup scans the whole map once per right card.
                    val isRightMatched = matchedPairs.containsValue(rightItem.id)
                    val matchedLeftId =
                        matchedPairs.entries.find { it.value == rightItem.id }?.key
                    val matchedCorrectly = isRightMatched && matchedLeftId != null &&
                            (incorrectAttempts[matchedLeftId] ?: 0) < 2
                    // Only the single most recent wrong right id flashes. Left cards always pass
                    // false here and show past misses through hasErrors instead.
                    val shouldFlashRed = rightItem.id == lastIncorrectRightId
                    val isRightSelected = rightItem.id == selectedRightId

                    MatchingPairCard(
                        text = rightItem.englishTranslation,
                        isSelected = isRightSelected,
                        isMatched = isRightMatched,
                        isMatchedCorrectly = matchedCorrectly,
                        hasErrors = false,
                        isIncorrectFlash = shouldFlashRed,
                        onClick = {
                            if (!isRightMatched) {
                                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                                onRightSelected(rightItem.id)
                            }
                        },
                        themeColors = themeColors,
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Colour precedence follows the when order: matched state first, then the wrong-answer flash, then
 * selection, then the earlier-error tint. A selected card with past misses therefore shows the
 * accent colour, not the error tint.
 */
@Composable
private fun MatchingPairCard(
    text: String,
    isSelected: Boolean,
    isMatched: Boolean,
    isMatchedCorrectly: Boolean,
    hasErrors: Boolean,
    isIncorrectFlash: Boolean,
    onClick: () -> Unit,
    themeColors: resources.BraroriaColorScheme,
    modifier: Modifier = Modifier
) {
    val backgroundColor = when {
        isMatched && isMatchedCorrectly -> themeColors.success.copy(alpha = 0.15f)
        isMatched && !isMatchedCorrectly -> themeColors.error.copy(alpha = 0.15f)
        isIncorrectFlash -> themeColors.error.copy(alpha = 0.3f)
        isSelected -> themeColors.accent.copy(alpha = 0.3f)
        hasErrors -> themeColors.error.copy(alpha = 0.1f)
        else -> themeColors.cardBackground
    }

    val borderColor = when {
        isMatched && isMatchedCorrectly -> themeColors.success
        isMatched && !isMatchedCorrectly -> themeColors.error
        isIncorrectFlash -> themeColors.error
        isSelected -> themeColors.accent
        hasErrors -> themeColors.error.copy(alpha = 0.5f)
        else -> themeColors.secondaryText.copy(alpha = 0.3f)
    }

    // Matched cards get dimmed text whether they were matched correctly or not; only the
    // background and border tell the two apart.
    val textColor = if (isMatched) {
        themeColors.secondaryText.copy(alpha = 0.6f)
    } else {
        themeColors.primaryText
    }

    // clip comes before background so the fill follows the rounded corners. padding comes after
    // clickable, so the tap area includes the padded space around the text.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(backgroundColor)
            .border(
                width = 2.dp,
                color = borderColor,
                shape = RoundedCornerShape(12.dp)
            )
            .clickable(enabled = !isMatched) { onClick() }
            .padding(12.dp),
        contentAlignment = Alignment.Center
    ) {
        // Bold weight marks the selected card in addition to its accent colours.
        Text(
            text = text,
            color = textColor,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            ),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * accuracy is expected as a fraction from 0 to 1, since both the title thresholds and the
 * percentage below scale it that way.
 */
@Composable
private fun MatchingPairsCompleteView(
    matchedCount: Int,
    totalPairs: Int,
    totalMoves: Int,
    accuracy: Float,
    gameResult: MiniGameResultResponse?,
    isSubmittingResult: Boolean,
    themeColors: resources.BraroriaColorScheme,
    onContinue: () -> Unit,
    onPlayAgain: () -> Unit,
) {
    val strings = LocalStringResources.current

    // Thresholds are inclusive and checked from the top: 0.9 gives "Outstanding!", 0.85 gives
    // "Great job!", 0.5 gives "Good effort!", and 0.49 falls to the last case.
    val title = when {
        accuracy >= 0.9f -> "Outstanding!"
        accuracy >= 0.7f -> "Great job!"
        accuracy >= 0.5f -> "Good effort!"
        else -> "Keep practicing!"
    }

    // The percentage truncates rather than rounds, so an accuracy of 0.666 shows as 66%.
    val primaryStats = listOf(
        GameCompleteStat(
            label = "Matched",
            value = "$matchedCount/$totalPairs",
            color = themeColors.success
        ),
        GameCompleteStat(
            label = "Moves",
            value = "$totalMoves",
            color = themeColors.primaryText
        ),
        GameCompleteStat(
            label = strings.accuracy,
            value = "${(accuracy * 100).toInt()}%",
            color = themeColors.accent
        )
    )

    // Score and XP appear only once the result response is present; until then the secondary stats
    // list is empty.
    val secondaryStats = if (gameResult != null) {
        listOf(
            GameCompleteStat(
                label = strings.score,
                value = "${gameResult.score}",
                color = themeColors.primaryText
            ),
            GameCompleteStat(
                label = strings.xpEarned,
                value = "+${gameResult.xpEarned}",
                color = themeColors.success
            )
        )
    } else {
        emptyList()
    }

    // While the result is still null, isNewHighScore falls back to false. The submitting spinner
    // is passed only when no result exists and submission is in progress, so the arriving result
    // replaces it with the secondary stats.
    GameCompleteView(
        mascot = mascotForAccuracy(accuracy),
        title = title,
        primaryStats = primaryStats,
        themeColors = themeColors,
        actions = listOf(
            GameCompleteAction(strings.playAgain, onPlayAgain, true),
            GameCompleteAction(strings.leave, onContinue)
        ),
        subtitle = "You've completed the matching pairs!",
        secondaryStats = secondaryStats,
        isNewHighScore = gameResult?.isNewHighScore ?: false,
        newHighScoreLabel = strings.newHighScore,
        extraContent = if (gameResult == null && isSubmittingResult) {
            {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = themeColors.progressFill,
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = strings.submittingResults,
                        color = themeColors.secondaryText,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        } else null
    )
}
