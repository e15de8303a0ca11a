/*
 * Shared building blocks for the mini game screens: a loading view, a play layout with the
 * progress bar over scrolling content, a scored end screen, and a helper that sends a daily
 * challenge round's result back to the screen beneath. The end screen works out accuracy and its
 * title from the counts it is given, and adds the server's score rows only once a result exists.
 * The result helper writes to the previous back stack entry's saved state before popping, so that
 * entry finds the value when it is on top again.
 */
package com.belnenia.braroria.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belnenia.braroria.components.GameTopBar
import com.belnenia.braroria.games.components.GameCompleteAction
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.games.components.GameCompleteView
import com.belnenia.braroria.games.components.mascotForAccuracy
import kotlinx.serialization.json.Json
import model.game.DailyChallengeRoundResult
import model.game.MiniGameResultResponse
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/** Spinner and texts shown while a game's first session loads. */
@Composable
internal fun GamePreparingView() {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // Colours and texts come from the composition locals, so the view follows the current theme
    // and language without taking parameters.
    Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(modifier = Modifier.size(48.dp), color = colors.progressFill)
        Spacer(Modifier.height(20.dp))
        Text(strings.preparingGame, color = colors.primaryText, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        Text(strings.justAMoment, color = colors.secondaryText, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Top bar with the round's progress above a centred, scrolling column of game content. */
@Composable
internal fun GamePlayColumn(
    progress: Float,
    onClose: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        GameTopBar(
            progress = progress,
            onCloseClicked = onClose,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
        )
        // The outer column fills the screen and scrolls. The inner one is capped at 560dp and
        // centred by the outer alignment, so content keeps a readable width on wide screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = BraroriaSpacing.l)
                .padding(bottom = BraroriaSpacing.l),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // content runs in this inner column's scope, so the caller's items get the m spacing
            // between them.
            Column(
                modifier = Modifier.widthIn(max = 560.dp).fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
                content = content
            )
        }
    }
}

/**
 * End screen of a scored game: right answers out of all, accuracy, and once stored the server's
 * score and XP.
 */
@Composable
internal fun MiniGameCompleteView(
    correctCount: Int,
    totalCount: Int,
    gameResult: MiniGameResultResponse?,
    isSubmittingResult: Boolean,
    onPlayAgain: () -> Unit,
    onLeave: () -> Unit,
    title: String? = null,
    subtitle: String? = null,
    extraStats: List<GameCompleteStat> = emptyList(),
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // Guarded so an empty round gives 0 instead of dividing by zero; 7 of 10 gives 0.7.
    val accuracy = if (totalCount > 0) correctCount / totalCount.toFloat() else 0f
    // extraStats go after the two fixed rows, so correct and accuracy always come first.
    val primaryStats = listOf(
        GameCompleteStat(strings.correct, "$correctCount/$totalCount", colors.success),
        GameCompleteStat(strings.accuracy, "${(accuracy * 100).toInt()}%", colors.accent),
    ) + extraStats
    // A null gameResult, before the server answers, gives no secondary rows.
    val secondaryStats = gameResult?.let {
        listOf(
            GameCompleteStat(strings.score, "${it.score}", colors.primaryText),
            GameCompleteStat(strings.xpEarned, "+${it.xpEarned}", colors.success),
        )
    } ?: emptyList()
    GameCompleteView(
        mascot = mascotForAccuracy(accuracy),
        title = title ?: when {
            accuracy >= 0.9f -> "Outstanding!"
            accuracy >= 0.7f -> "Great job!"
            accuracy >= 0.5f -> "Good effort!"
            else -> "Keep practicing!"
        },
        subtitle = subtitle,
        primaryStats = primaryStats,
        secondaryStats = secondaryStats,
        themeColors = colors,
        isNewHighScore = gameResult?.isNewHighScore ?: false,
        newHighScoreLabel = strings.newHighScore,
        actions = listOf(
            GameCompleteAction(strings.playAgain, onPlayAgain, true),
            GameCompleteAction(strings.leave, onLeave),
        ),
        extraContent = if (gameResult == null && isSubmittingResult) {
            {
                // Built only while submitting with no result yet; once gameResult arrives, the
                // score rows take its place.
                Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = colors.progressFill, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(strings.submittingResults, color = colors.secondaryText, style = MaterialTheme.typography.bodySmall)
                }
            }
        } else null
    )
}

/**
 * Hands a daily challenge round's result to the challenge screen below (same key as the games'
 * result collectors) and returns there.
 */
internal fun returnDailyChallengeResult(navController: NavHostController, result: DailyChallengeRoundResult) {
    // The result goes in as a JSON string under "daily_challenge_result". With no previous entry,
    // the safe calls skip the write and only the pop runs.
    navController.previousBackStackEntry?.savedStateHandle?.set(
        "daily_challenge_result",
        Json.encodeToString(DailyChallengeRoundResult.serializer(), result)
    )
    navController.popBackStack()
}
