package com.belnenia.braroria.classes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.AssignmentItemWithSubmissionData
import com.belnenia.braroria.model.AssignmentSummaryData
import com.belnenia.braroria.model.MyAssignmentProgressData
import com.belnenia.braroria.utils.currentTimeMillis
import resources.BraroriaSpacing
import resources.localBraroriaColors

/**
 * Builds the whole detail list from one progress snapshot. Counts and fraction are derived once
 * here, so the header, progress card and item count always agree.
 */
@Composable
private fun AssignmentDetailContent(
    progress: MyAssignmentProgressData,
    onItemClick: (AssignmentItemWithSubmissionData) -> Unit,
    modifier: Modifier = Modifier
) {
    val themeColors = localBraroriaColors.current
    val assignment = progress.assignment
    
    // Calculate progress
    val completedCount = progress.items.count { it.submission?.status == "COMPLETED" }
    // Counts every item, including those with no submission yet, so unsubmitted items lower the
    // fraction.
    val totalCount = progress.items.size
    // Guards the division so an assignment with no items shows an empty bar rather than NaN. For
    // example, 3 completed of 4 items gives 0.75.
    val completionFraction = if (totalCount > 0) completedCount.toFloat() / totalCount else 0f

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            horizontal = BraroriaSpacing.m,
            vertical = BraroriaSpacing.m
        ),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
    ) {
        // Assignment Header Card
        item {
            AssignmentHeaderSection(assignment = assignment)
        }

        // Progress Section
        item {
            ProgressSection(
                completedCount = completedCount,
                totalCount = totalCount,
                completionFraction = completionFraction,
                completionCriteria = assignment.completionCriteria,
                completionThreshold = assignment.completionThreshold
            )
        }

        // Items List Header
        item {
            // This matches totalCount, because both come from the same items list.
            Text(
                text = "Items (${progress.items.size})",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = themeColors.textPrimary,
                modifier = Modifier.padding(vertical = BraroriaSpacing.xs)
            )
        }

        // Items Section
        if (progress.items.isEmpty()) {
            // With no items, only this placeholder is shown, while the header above still reads
            // "Items (0)" and the progress card reads "0 / 0 completed".
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = BraroriaSpacing.xxl),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "No items in this assignment",
                        style = MaterialTheme.typography.bodyLarge,
                        color = themeColors.textTertiary,
                        textAlign = TextAlign.Center
                    )
                }
            }
        } else {
            // Compose requires LazyColumn keys to be unique, so two items sharing an orderNumber
            // would fail at layout. A stable key keeps each card's state attached to its item when
            // the list changes.
            items(
                items = progress.items,
                key = { it.item.orderNumber }
            ) { itemWithSubmission ->
                AnimatedAssignmentItemCard(
                    itemWithSubmission = itemWithSubmission,
                    index = 0, // The card ignores the index
                    onItemClick = onItemClick
                )
            }
        }
    }
}

/**
 * Overdue is decided against the clock only when this composable recomposes. A screen left open
 * past the deadline keeps its earlier colours until something triggers recomposition.
 */
@Composable
private fun AssignmentHeaderSection(assignment: AssignmentSummaryData) {
    // dueAt must be epoch milliseconds on the same clock as currentTimeMillis for the overdue
    // comparison to hold.
    val themeColors = localBraroriaColors.current
    
    // Determine if assignment is overdue
    val isOverdue = assignment.dueAt < currentTimeMillis()

    Card(
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground
        ),
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BraroriaSpacing.m)
        ) {
            // Assignment Name
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.Assignment,
                    contentDescription = null,
                    tint = themeColors.accentPurple,
                    modifier = Modifier.size(24.dp)
                )
                Spacer(modifier = Modifier.width(BraroriaSpacing.s))
                Text(
                    text = assignment.title,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = themeColors.textPrimary
                )
            }

            // Description
            if (!assignment.description.isNullOrBlank()) {
                // Both the spacer and the text are skipped for a null or blank description, so no
                // gap is left under the title.
                Spacer(modifier = Modifier.height(BraroriaSpacing.s))
                Text(
                    text = assignment.description,
                    style = MaterialTheme.typography.bodyLarge,
                    color = themeColors.textSecondary
                )
            }

            Spacer(modifier = Modifier.height(BraroriaSpacing.m))

            // Due Date
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon and the due text share the overdue check, so they always switch to the
                // danger colour together.
                Icon(
                    imageVector = Icons.Default.Schedule,
                    contentDescription = null,
                    tint = if (isOverdue) themeColors.danger else themeColors.textTertiary,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(modifier = Modifier.width(BraroriaSpacing.xs))
                Text(
                    text = "Due: ${assignment.dueAt.toFormattedDate()}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (isOverdue) themeColors.danger else themeColors.textSecondary,
                    fontWeight = if (isOverdue) FontWeight.SemiBold else FontWeight.Normal
                )
            }
        }
    }
}

/**
 * completionFraction is expected in 0..1 and is passed in rather than recomputed, so the bar and
 * the count text come from the same caller values.
 */
@Composable
private fun ProgressSection(
    completedCount: Int,
    totalCount: Int,
    completionFraction: Float,
    completionCriteria: String,
    completionThreshold: Int?
) {
    val themeColors = localBraroriaColors.current
    
    Card(
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground
        ),
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BraroriaSpacing.m)
        ) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    tint = themeColors.success,
                    modifier = Modifier.size(20.dp)
                )
                Spacer(modifier = Modifier.width(BraroriaSpacing.xs))
                Text(
                    text = "Your Progress",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = themeColors.textPrimary
                )
            }

            Spacer(modifier = Modifier.height(BraroriaSpacing.m))

            // Progress Bar
            LinearProgressIndicator(
                progress = { completionFraction },
                modifier = Modifier.fillMaxWidth(),
                color = themeColors.success
            )

            Spacer(modifier = Modifier.height(BraroriaSpacing.s))

            Text(
                text = "$completedCount / $totalCount completed",
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.textSecondary
            )

            // Completion criteria
            Spacer(modifier = Modifier.height(BraroriaSpacing.xs))
            // The threshold is appended in parentheses only when present. For example, criteria X
            // with threshold 3 reads "Criteria: X (3)", and a null threshold reads "Criteria: X".
            Text(
                text = if (completionThreshold != null) {
                    "Criteria: $completionCriteria ($completionThreshold)"
                } else {
                    "Criteria: $completionCriteria"
                },
                style = MaterialTheme.typography.bodySmall,
                color = themeColors.textTertiary
            )
        }
    }
}

@Composable
private fun AnimatedAssignmentItemCard(
    itemWithSubmission: AssignmentItemWithSubmissionData,
    index: Int,
    onItemClick: (AssignmentItemWithSubmissionData) -> Unit
) {
    // The index is accepted but not used by the card
    AssignmentItemCard(
        itemWithSubmission = itemWithSubmission,
        onItemClick = onItemClick
    )
}
