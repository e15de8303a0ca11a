package com.belnenia.braroria.classes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import resources.BraroriaColorScheme
import resources.BraroriaSpacing

// Card content of the progress section: counts, progress bar and a description of the completion criteria.
@Composable
private fun ColumnScope.ProgressSectionContent(
    completionFraction: Float,
    themeColors: BraroriaColorScheme,
    completionCriteria: String,
    completionThreshold: Int?,
    completedCount: Int,
    totalCount: Int
) {
    Column(modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.L)) {
        // SpaceBetween keeps the title at the left edge and the counts at the right edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Progress",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = themeColors.primaryText
            )
            // Counts are printed raw, e.g. "3 / 4", with no check that completedCount stays within
            // totalCount.
            Text(
                text = "$completedCount / $totalCount",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = themeColors.accent
            )
        }
        Spacer(modifier = Modifier.height(BraroriaSpacing.S))
        // The bar shows completionFraction as given and is not recomputed from the counts, so the
        // bar and the "3 / 4" label can disagree. For 3 of 4 done, the caller should pass 0.75.
        LinearProgressIndicator(
            progress = { completionFraction },
            modifier = Modifier.fillMaxWidth().height(8.dp),
            color = themeColors.progressFill,
            trackColor = themeColors.secondaryBackground
        )
        Spacer(modifier = Modifier.height(BraroriaSpacing.S))
        // Criteria are matched case-insensitively, so "xp_target" and "XP_TARGET" give the same
        // text. Any other value shows the generic line. A null threshold is shown as 0, e.g.
        // "Score at least 0% to pass".
        Text(
            text = when (completionCriteria.uppercase()) {
                "COMPLETE_ALL" -> "Complete all items to finish"
                "SCORE_THRESHOLD" -> "Score at least ${completionThreshold ?: 0}% to pass"
                "XP_TARGET" -> "Earn ${completionThreshold ?: 0} XP to complete"
                else -> "Complete assigned items"
            },
            style = MaterialTheme.typography.bodySmall,
            color = themeColors.secondaryText
        )
    }
}

// Status label shown on an assignment item card.
@Composable
private fun assignment_status_label(statusLabel: String, statusColor: Color) {
    Text(
        text = statusLabel,
        modifier = Modifier.padding(horizontal = BraroriaSpacing.S, vertical = 2.dp),
        style = MaterialTheme.typography.labelSmall,
        color = statusColor,
        fontWeight = FontWeight.Medium
    )
}
