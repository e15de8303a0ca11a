package com.belnenia.braroria.classes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.AssignmentSummaryData
import resources.BraroriaColorScheme
import resources.BraroriaSpacing

// Content of the assignment header card: title, optional description, then a row with
// the due status chip and the item count chip.
@Composable
private fun HeaderCardContent(
    assignment: AssignmentSummaryData,
    themeColors: BraroriaColorScheme,
    isOverdue: Boolean,
    cardScope: ColumnScope
) {
    with(cardScope) {
        Column(modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.l)) {
            Text(
                text = assignment.title,
                color = themeColors.primaryText,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )
            // A null, empty or whitespace-only description renders nothing, including the spacer
            // above it, so the chip row keeps only the medium gap below the title.
            assignment.description?.takeIf { it.isNotBlank() }?.let {
                Spacer(modifier = Modifier.height(BraroriaSpacing.s))
                Text(
                    text = it,
                    color = themeColors.secondaryText,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Spacer(modifier = Modifier.height(BraroriaSpacing.m))
            // Vertical centering lines up the two chips even if their heights differ.
            Row(
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = if (isOverdue) themeColors.error.copy(alpha = 0.1f) else themeColors.accent.copy(alpha = 0.1f)
                ) {
                    // Overdue state comes from the caller's isOverdue flag rather than from the
                    // assignment itself, so chip color and content always agree.
                    OverdueStatusContent(
                        isOverdue = isOverdue,
                        themeColors = themeColors
                    )
                }

                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = themeColors.secondaryBackground
                ) {
                    // The count is inserted unformatted, so an itemCount of 3 reads "3 items".
                    Text(
                        text = "${assignment.itemCount} items",
                        modifier = Modifier.padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.xs),
                        color = themeColors.secondaryText,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }
    }
}
