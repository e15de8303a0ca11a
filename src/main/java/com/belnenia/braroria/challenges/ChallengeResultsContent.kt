/*
 * Renders the final scorecard of a finished challenge from one player's side. The caller's
 * isChallenger flag picks which half of the ChallengeResultsResponse counts as "mine", and the
 * rest of the screen reads only those swapped values. Three ResultsCard panels follow: the verdict
 * and margin, a StatRow table filled by correctText and averageTimeText, and a per-question list
 * that joins both players' answers by question id. The rematch and back callbacks go straight to
 * the two bottom buttons.
 */
package com.belnenia.braroria.challenges

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.ChallengeAnswerData
import com.belnenia.braroria.model.ChallengeResultsResponse
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Head-to-head scorecard of a completed challenge (global or class): the verdict, both scores,
 * each player's answer summary and the question breakdown, with rematch and back actions.
 */
@Composable
fun ChallengeResultsContent(
    results: ChallengeResultsResponse,
    currentUserId: String?,
    isChallenger: Boolean,
    onRematch: () -> Unit,
    onBackToZyvyam: () -> Unit
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // Every mine/theirs pair below swaps on isChallenger. With isChallenger false, the challenged
    // side's score, answers and name become "mine", and the challenger's become the opponent's.
    val myScore = if (isChallenger) results.challengerScore else results.challengedScore
    val opponentScore = if (isChallenger) results.challengedScore else results.challengerScore
    val myAnswers = if (isChallenger) results.challengerAnswers else results.challengedAnswers
    val theirAnswers = if (isChallenger) results.challengedAnswers else results.challengerAnswers
    // A missing name for the other player falls back to the fixed text "Opponent".
    val opponentName = (if (isChallenger) results.challengedName else results.challengerName) ?: "Opponent"
    // The tie check must stay first. A null winnerId with a null currentUserId would otherwise
    // match the "won" branch, since null == null in Kotlin.
    val (verdict, verdictColor) = when {
        results.isTie || results.winnerId == null -> strings.draw to colors.secondaryText
        results.winnerId == currentUserId -> strings.youWon to colors.accent
        else -> strings.youLost to colors.error
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(BraroriaSpacing.m),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
    ) {
        ResultsCard {
            Text(verdict, color = verdictColor, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            // Missing scores count as 0 in the headline and the margin, while the head-to-head
            // table below shows them as "-".
            Text(
                "${myScore ?: 0}  vs  ${opponentScore ?: 0}",
                color = colors.primaryText,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            // A positive margin gets an explicit plus, so 7 vs 4 gives "+3". For 4 vs 7 the value
            // -3 already prints its own minus sign, so the negative branch adds none.
            val diff = (myScore ?: 0) - (opponentScore ?: 0)
            Text(
                when {
                    diff > 0 -> "+$diff ${strings.pointsDifference}"
                    diff < 0 -> "$diff ${strings.pointsDifference}"
                    else -> strings.tiedScores
                },
                color = colors.secondaryText,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        ResultsCard {
            Text(strings.headToHead, color = colors.primaryText, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // The header row leaves the middle label empty and names the two columns in bold.
            StatRow("", "You", opponentName, bold = true)
            StatRow(strings.score, "${myScore ?: "-"}", "${opponentScore ?: "-"}")
            StatRow(strings.correct, correctText(myAnswers), correctText(theirAnswers))
            StatRow(strings.averageTime, averageTimeText(myAnswers), averageTimeText(theirAnswers))
            // The longest streak falls back to "-" for a player whose answer data or summary is
            // absent.
            StatRow(strings.longestStreak, "${myAnswers?.summary?.longestStreak ?: "-"}", "${theirAnswers?.summary?.longestStreak ?: "-"}")
        }

        ResultsCard {
            Text(strings.questionBreakdown, color = colors.primaryText, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // The placeholder shows only when neither player has answer data. If just one side is
            // missing, rows still appear with "-" on that side.
            if (myAnswers == null && theirAnswers == null) {
                Text(strings.noDetailedResults, color = colors.tertiaryText, style = MaterialTheme.typography.bodyMedium)
            } else {
                // Questions are matched by id, so each row shows the same question for both players.
                val theirs = theirAnswers?.answers.orEmpty().associateBy { it.questionId }
                // The order is my questions in my order, then any question only the opponent has;
                // distinct drops repeats. For example, mine [q1, q2] and theirs {q2, q3} give q1,
                // q2, q3.
                val questions = (myAnswers?.answers.orEmpty().map { it.questionId } + theirs.keys).distinct()
                val mine = myAnswers?.answers.orEmpty().associateBy { it.questionId }
                questions.forEach { id ->
                    val m = mine[id]
                    val t = theirs[id]
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // The prompt comes from whichever player has the question, mine first, and
                        // is blank if neither has one.
                        Text((m ?: t)?.prompt.orEmpty(), color = colors.primaryText, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
                        // An answer counts as correct only when correct is exactly true, so a
                        // missing answer or a null flag is shown in the error colour.
                        Text(
                            "You: ${m?.submittedAnswer ?: "-"}",
                            color = if (m?.correct == true) colors.success else colors.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                        Text(
                            "${strings.theirAnswer}: ${t?.submittedAnswer ?: "-"}",
                            color = if (t?.correct == true) colors.success else colors.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }

        // Equal weights split the row, so the back and rematch buttons get the same width.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)) {
            OutlinedButton(onClick = onBackToZyvyam, modifier = Modifier.weight(1f)) {
                Text(strings.back)
            }
            Button(
                onClick = onRematch,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.secondaryButtonBackground,
                    contentColor = colors.secondaryButtonContent
                )
            ) {
                Text(strings.rematch, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * This is the shared frame for the three panels: a rounded, slightly raised card whose content is
 * stacked in a centered, padded column.
 */
@Composable
private fun ResultsCard(content: @Composable () -> Unit) {
    val colors = LocalBraroriaColors.current
    Card(
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground),
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.l),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)
        ) { content() }
    }
}

/**
 * This builds one table row. The two player values take equal flexible width around a fixed 110 dp
 * label column, so values line up across rows however long the label is.
 */
@Composable
private fun StatRow(label: String, mine: String, theirs: String, bold: Boolean = false) {
    val colors = LocalBraroriaColors.current
    val weight = if (bold) FontWeight.Bold else FontWeight.Normal
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(mine, modifier = Modifier.weight(1f), color = colors.primaryText, fontWeight = weight, textAlign = TextAlign.Center)
        Text(label, modifier = Modifier.width(110.dp), color = colors.secondaryText, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
        Text(theirs, modifier = Modifier.weight(1f), color = colors.primaryText, fontWeight = weight, textAlign = TextAlign.Center)
    }
}

/** "3/4", or "-" when that player sent no answers. */
private fun correctText(answers: ChallengeAnswerData?): String =
    answers?.summary?.let { "${it.correctCount}/${it.totalQuestions}" } ?: "-"

/** The average time per question in seconds with one decimal, e.g. 1500 ms gives "1.5s". */
private fun averageTimeText(answers: ChallengeAnswerData?): String =
    answers?.summary?.let { "${it.averageTimePerQuestionMs / 1000}.${it.averageTimePerQuestionMs % 1000 / 100}s" } ?: "-"
