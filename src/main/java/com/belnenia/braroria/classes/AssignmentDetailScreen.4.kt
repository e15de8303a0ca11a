package com.belnenia.braroria.classes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Clock
import com.adamglin.phosphoricons.regular.FileX
import com.belnenia.braroria.model.AssignmentItemWithSubmissionData
import com.belnenia.braroria.model.AssignmentSummaryData
import com.belnenia.braroria.model.MyAssignmentProgressData

import resources.BraroriaColorScheme
import resources.BraroriaSpacing

// Content of the assignment detail list: header, progress, "Items" title and either
// the empty-items card or one row per item, keyed by the item id.
private fun LazyListScope.assignmentDetailListContent(
    progress: MyAssignmentProgressData,
    assignment: AssignmentSummaryData,
    completedCount: Int,
    totalCount: Int,
    completionFraction: Float,
    themeColors: BraroriaColorScheme,
    onItemClick: (AssignmentItemWithSubmissionData) -> Unit
) {
    item {
        AssignmentHeaderSection(assignment)
    }
    item {
        ProgressSection(
            completedCount,
            totalCount,
            completionFraction,
            assignment.completionCriteria,
            assignment.completionThreshold
        )
    }
    item {
        Text(
            text = "Items",
            modifier = Modifier.padding(top = BraroriaSpacing.S),
            color = themeColors.primaryText,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }
    // An empty list shows a single placeholder card, so the "Items" title never sits over blank
    // space.
    if (progress.items.isEmpty()) {
        item {
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = themeColors.cardBackground
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                // Passes the Card's own ColumnScope through, so the helper lays out inside the
                // card body.
                emptyItemsCardContent(themeColors, this)
            }
        }
    } else {
        // Each key must be unique within the list, since Compose's lazy lists throw on duplicate
        // keys, so two items sharing an id would crash the screen. Keying by id rather than
        // position lets row state follow its item when the list changes.
        itemsIndexed(
            progress.items,
            key = { _, itemWithSub -> itemWithSub.item.id }
        ) { index, itemWithSub ->
            assignmentDetailItem(onItemClick, index, itemWithSub)
        }
    }
}

@Composable
private fun assignmentDetailItem(
    onItemClick: (AssignmentItemWithSubmissionData) -> Unit,
    index: Int,
    itemWithSub: AssignmentItemWithSubmissionData
) {
    AssignmentItemRow(
        item = itemWithSub,
        onClick = { onItemClick(itemWithSub) }
    )
}

@Composable
private fun emptyItemsCardContent(
    themeColors: BraroriaColorScheme,
    scope: ColumnScope,
) = scope.run {
    // Full width is needed for CenterHorizontally to centre the icon and text across the whole
    // card rather than their own width.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(BraroriaSpacing.L),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.S),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Decorative icon: the text below carries the meaning, so screen readers skip it.
        Icon(
            imageVector = PhosphorIcons.Regular.FileX,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = themeColors.tertiaryText
        )
        Text(
            text = "No items in this assignment",
            color = themeColors.secondaryText,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Icon and label share one colour, error when overdue and accent otherwise, so the badge always
 * reads as a single state.
 */
@Composable
private fun assignmentHeaderBadge(
    isOverdue: Boolean,
    themeColors: BraroriaColorScheme
) = Row(
    modifier = Modifier.padding(horizontal = BraroriaSpacing.M, vertical = BraroriaSpacing.Xs),
    horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.Xs),
    verticalAlignment = Alignment.CenterVertically
) {
    // No description, because the label beside it already states Due or Overdue.
    Icon(
        imageVector = PhosphorIcons.Regular.Clock,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        tint = if (isOverdue) themeColors.error else themeColors.accent
    )
    Text(
        text = if (isOverdue) "Overdue" else "Due",
        color = if (isOverdue) themeColors.error else themeColors.accent,
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.labelMedium
    )
}
