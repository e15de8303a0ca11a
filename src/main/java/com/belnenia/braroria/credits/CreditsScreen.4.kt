package com.belnenia.braroria.credits

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CaretRight
import com.belnenia.braroria.model.PublishedCreditSection
import resources.BraroriaColorScheme
import resources.BraroriaSpacing

// Body of a credits section card: a header row with an optional emoji, the section title and item count,
// an expand icon, an optional description, and the collapsible list of items.
@Composable
private fun ColumnScope.CreditSectionCardBody(
    section: PublishedCreditSection,
    title: String,
    description: String?,
    isKernewek: Boolean,
    isExpanded: Boolean,
    themeColors: BraroriaColorScheme,
) {
    // Card body
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Card header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BraroriaSpacing.M),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f lets this group take all width the caret leaves, so long titles wrap here
            // instead of pushing the caret off the row.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)
            ) {
                // Section icon
                if (!section.iconEmoji.isNullOrBlank()) {
                    // The blank check above already rules out null, so the fallback is never what
                    // gets shown.
                    Text(
                        text = section.iconEmoji ?: "",
                        style = MaterialTheme.typography.headlineSmall
                    )
                }

                // Title and item count stack to the right of the emoji.
                Column {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = themeColors.primaryText
                    )
                    // Singular only for exactly one: 1 gives "1 item", while 0 and 3 give "0
                    // items" and "3 items". This label is English whatever isKernewek is.
                    Text(
                        text = "${section.items.size} ${if (section.items.size == 1) "item" else "items"}",
                        style = MaterialTheme.typography.bodySmall,
                        color = themeColors.tertiaryText
                    )
                }
            }

            // Expand/collapse icon
            Icon(
                imageVector = PhosphorIcons.Regular.CaretRight,
                contentDescription = if (isExpanded) "Collapse section" else "Expand section",
                modifier = Modifier
                    .size(24.dp)
                    .graphicsLayer { creditSectionCardExpandedLayer(isExpanded, this) },
                tint = themeColors.secondaryText
            )
        }

        // Description (if present)
        if (!description.isNullOrBlank()) {
            // When expanded with at least one item, the list follows directly, so a smaller bottom
            // gap is used. Collapsed, or expanded with no items, nothing follows and the full gap
            // closes the card.
            Text(
                text = description,
                modifier = Modifier.padding(
                    start = BraroriaSpacing.M,
                    end = BraroriaSpacing.M,
                    bottom = if (isExpanded && section.items.isNotEmpty()) BraroriaSpacing.S else BraroriaSpacing.M
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.secondaryText,
                fontStyle = FontStyle.Italic
            )
        }

        // Items
        AnimatedVisibility(
            visible = isExpanded,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // Passes the AnimatedVisibility scope on, so the item content is part of the expand
            // and fade animation rather than appearing at once.
            creditSectionCardVisibleContent(section, themeColors, isKernewek, this)
        }
    }
}
