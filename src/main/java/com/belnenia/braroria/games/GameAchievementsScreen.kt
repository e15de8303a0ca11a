/*
 * Lists the player's game achievements after asking the view model to load them on entry. A
 * spinner or error takes over only while no achievements are held, so a failed refresh keeps the
 * existing list on screen. Unlocked achievements come first, each with its icon and unlock date;
 * locked ones show a lock and a muted title. Whenever the view model holds a current celebration,
 * a dialog announces it until dismissCelebration is called, from either its button or an outside
 * tap. achievementTitle supplies a readable name in both the list and the dialog.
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.presentation.GameAchievementViewModel

import model.game.GameAchievement

import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/** Game achievements, unlocked first; a newly unlocked one is celebrated in a dialog until dismissed. */
@Composable
fun GameAchievementsScreen(
    viewModel: GameAchievementViewModel,
    modifier: Modifier = Modifier
) {
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    LaunchedEffect(Unit) { viewModel.loadAchievements() }

    // Size comes entirely from the caller's modifier; only the background is added here.
    Box(modifier = modifier.background(colors.primaryBackground), contentAlignment = Alignment.TopCenter) {
        when {
            // The spinner shows only for a load with nothing yet to display.
            uiState.isLoading && uiState.achievements.isEmpty() -> CircularProgressIndicator(
                modifier = Modifier.padding(top = 96.dp).size(48.dp),
                color = colors.progressFill
            )

            // An error blocks the screen only when there is nothing to show. Dismissing just
            // clears the error, which falls through to the list branch.
            uiState.error != null && uiState.achievements.isEmpty() -> {
                val error = uiState.error!!
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) ({ viewModel.clearError(); viewModel.retry() }) else null,
                    onDismiss = viewModel::clearError
                )
            }

            else -> LazyColumn(
                modifier = Modifier.widthIn(max = 560.dp).fillMaxSize().padding(horizontal = BraroriaSpacing.L),
                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)
            ) {
                // The header counts come from the state rather than the list, shown as unlocked
                // over total, e.g. 3/12.
                item {
                    Text(
                        "${strings.gameAchievements} · ${uiState.unlockedCount}/${uiState.totalCount} ${strings.unlocked}",
                        color = colors.primaryText,
                        style = MaterialTheme.typography.titleLarge,
                        modifier = Modifier.padding(vertical = BraroriaSpacing.M)
                    )
                }
                // The empty message also needs isLoaded, so it does not flash up before the first
                // load finishes.
                if (uiState.achievements.isEmpty() && uiState.isLoaded) {
                    item { Text(strings.noAchievementsYet, color = colors.secondaryText) }
                }
                // sortedBy on a Boolean puts false first, so achievements with unlockedAt set come
                // before locked ones. Because the sort is stable, each group keeps the view
                // model's order. Ids serve as LazyColumn keys, so they must be unique within the
                // list.
                items(uiState.achievements.sortedBy { it.unlockedAt == null }, key = { it.id }) { achievement ->
                    val unlocked = achievement.unlockedAt != null
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = colors.cardBackground)
                    ) {
                        Row(modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.M), verticalAlignment = Alignment.CenterVertically) {
                            // An unlocked achievement without its own emoji falls back to a
                            // trophy; every locked one shows a lock.
                            Text(
                                if (unlocked) achievement.iconEmoji ?: "🏆" else "🔒",
                                modifier = Modifier.padding(end = BraroriaSpacing.M),
                                style = MaterialTheme.typography.titleLarge
                            )
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    achievementTitle(achievement),
                                    color = if (unlocked) colors.primaryText else colors.tertiaryText,
                                    fontWeight = FontWeight.Bold
                                )
                                achievement.description?.let { Text(it, color = colors.secondaryText, style = MaterialTheme.typography.bodySmall) }
                                achievement.unlockedAt?.let {
                                    // take(10) shows at most the first ten characters of
                                    // unlockedAt.
                                    Text("${strings.unlocked} ${it.take(10)}", color = colors.secondaryText, style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Drawn outside the Box, so the dialog appears over whichever branch is showing, including
    // loading and error.
    uiState.currentCelebration?.let { achievement ->
        AlertDialog(
            onDismissRequest = viewModel::dismissCelebration,
            containerColor = colors.cardBackground,
            title = { Text("🎉 ${strings.achievementsUnlocked}", color = colors.primaryText) },
            text = {
                Column {
                    Text("${achievement.iconEmoji ?: "🏆"} ${achievementTitle(achievement)}", color = colors.accent, fontWeight = FontWeight.Bold)
                    achievement.description?.let { Text(it, color = colors.secondaryText) }
                }
            },
            confirmButton = { Button(onClick = viewModel::dismissCelebration) { Text(strings.ok) } }
        )
    }
}

/** The achievement's name, else its id as words, e.g. "first_win" gives "First win". */
private fun achievementTitle(achievement: GameAchievement): String = achievement.name
    ?: achievement.id.replace('_', ' ').replace('-', ' ').lowercase().replaceFirstChar { it.uppercase() }
