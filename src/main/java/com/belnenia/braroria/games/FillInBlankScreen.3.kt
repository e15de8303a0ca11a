package com.belnenia.braroria.games

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.games.components.GameCompleteAction
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.games.components.GameCompleteView
import com.belnenia.braroria.games.components.mascotForAccuracy
import com.belnenia.braroria.presentation.FillInBlankGameStats
import kotlin.math.roundToInt
import model.game.MiniGameResultResponse
import resources.BraroriaColorScheme
import resources.localStringResources

// ── Free Text Input ─────────────────────────────────────────────────────────

@Composable
private fun FreeTextInput(
    answer: String,
    isAnswerSubmitted: Boolean,
    onAnswerChange: (String) -> Unit,
    themeColors: BraroriaColorScheme
) {
    // Stateless: the caller owns the answer text and the submitted flag, and this card only
    // reports edits back through onAnswerChange.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = "Type your answer:",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                color = themeColors.secondaryText
            )

            // Edits are dropped in two ways once the answer is submitted. The field is disabled,
            // and onValueChange also ignores input, so no change reaches onAnswerChange after
            // submission.
            OutlinedTextField(
                value = answer,
                onValueChange = { if (!isAnswerSubmitted) onAnswerChange(it) },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                placeholder = {
                    Text(
                        text = "Type the missing word...",
                        style = MaterialTheme.typography.bodyLarge,
                        color = themeColors.disabled
                    )
                },
                singleLine = true,
                enabled = !isAnswerSubmitted,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = themeColors.primary,
                    unfocusedBorderColor = themeColors.disabled.copy(alpha = 0.5f),
                    cursorColor = themeColors.primary,
                    focusedLabelColor = themeColors.primary,
                    unfocusedLabelColor = themeColors.hint
                )
            )
        }
    }
}

// ── Hint Section ────────────────────────────────────────────────────────────

@Composable
private fun HintSection(
    hint: String,
    hintUsed: Boolean,
    onToggleHint: () -> Unit,
    themeColors: BraroriaColorScheme
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The caller owns hintUsed and decides what onToggleHint does. The button label only
        // reflects the current flag.
        OutlinedButton(
            onClick = onToggleHint,
            modifier = Modifier.height(40.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    text = "\uD83D\uDCA1",
                    style = MaterialTheme.typography.bodyLarge
                )
                Text(
                    text = if (hintUsed) "Hint used" else "Show hint",
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }

        // The hint text stays hidden until hintUsed is true. It fades and expands in, and
        // collapses out again if the flag returns to false.
        AnimatedVisibility(
            visible = hintUsed,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically()
        ) {
            Card(
                modifier = Modifier.padding(top = 8.dp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = themeColors.accent.copy(alpha = 0.12f)
                )
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        text = "\uD83D\uDCA1",
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Text(
                        text = hint,
                        style = MaterialTheme.typography.bodyLarge,
                        color = themeColors.accent,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

// ── Completion View ─────────────────────────────────────────────────────────

@Composable
private fun FillInBlankCompleteView(
    stats: FillInBlankGameStats,
    gameResult: MiniGameResultResponse?,
    isSubmittingResult: Boolean,
    themeColors: BraroriaColorScheme,
    onContinue: () -> Unit,
    onPlayAgain: () -> Unit
) {
    val strings = localStringResources.current
    // stats.accuracy is treated as a 0..1 fraction. For example, 0.666 becomes 66.6 and rounds to
    // 67. roundToInt throws if the product is NaN.
    val accuracyPercent = (stats.accuracy * 100).roundToInt()

    GameCompleteView(
        mascot = mascotForAccuracy(stats.accuracy),
        title = "Game Complete!",
        primaryStats = listOf(
            GameCompleteStat(
                label = strings.score,
                value = "${stats.correctCount}/${stats.totalQuestions}",
                valueColor = themeColors.accent
            ),
            GameCompleteStat(
                label = strings.accuracy,
                value = "$accuracyPercent%",
                valueColor = themeColors.primaryText
            )
        ),
        secondaryStats = if (gameResult != null) listOf(
            GameCompleteStat(
                label = strings.xpEarned,
                value = "+${gameResult.xpEarned}",
                valueColor = themeColors.success
            )
        ) else emptyList(),
        isNewHighScore = gameResult?.isNewHighScore ?: false,
        newHighScoreText = strings.newHighScore,
        themeColors = themeColors,
        actions = if (isSubmittingResult) emptyList() else listOf(
            GameCompleteAction(label = strings.playAgain, onClick = onPlayAgain, isPrimary = true),
            GameCompleteAction(label = strings.continueAction, onClick = onContinue)
        ),
        statusContent = if (isSubmittingResult) {
            {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                        color = themeColors.primary
                    )
                    Text(
                        text = "Saving results...",
                        style = MaterialTheme.typography.bodyMedium,
                        color = themeColors.secondaryText
                    )
                }
            }
        } else null
    )
}
