/*
 * Draws one tappable, rounded card for an ItemProgressData entry. It shows a mastery icon, the
 * Cornish and English text stacked in one column, and a part-of-speech chip when one is present. A
 * single MutableInteractionSource is shared by the Card and the press-state reader, which lets a
 * press shrink the whole card briefly.
 */
package com.belnenia.braroria.detail.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CheckCircle
import com.adamglin.phosphoricons.regular.Circle
import com.belnenia.braroria.model.ItemProgressData

import resources.BraroriaSpacing
import resources.LocalBraroriaColors

@Composable
fun ItemCard(
    item: ItemProgressData,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Theme colours come from the nearest provided LocalBraroriaColors, so every colour below
    // follows whichever palette the enclosing theme supplies.
    val themeColors = LocalBraroriaColors.current

    // Add press animation
    val interactionSource = remember { MutableInteractionSource() }
    // The same interaction source is passed to Card below, and that is what drives this flag; with
    // a fresh source, isPressed would stay false and the card would never shrink.
    val isPressed by interactionSource.collectIsPressedAsState()
    // Pressing sets the target to 0.98, so the card shrinks by 2% over 100 ms; releasing animates
    // it back to 1 in the same time.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.98f else 1f,
        animationSpec = tween(durationMillis = 100)
    )

    // The scale modifier comes after fillMaxWidth, so only drawing shrinks and the card's layout
    // size and its neighbours do not move.
    Card(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .scale(scale),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        interactionSource = interactionSource
    ) {
        // The text column has weight 1f, so it takes the width left after the 24 dp icon, the
        // optional chip and the m-sized gaps, which keeps the chip from being pushed off the row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BraroriaSpacing.m),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Completion status indicator
            val completionIcon =
                if (item.isMastered) PhosphorIcons.Regular.CheckCircle else PhosphorIcons.Regular.Circle
            // This text is what accessibility services read for the icon, and it follows the same
            // isMastered flag as the icon.
            val contentDescription = if (item.isMastered) "Mastered" else "Not mastered"
            // Unmastered items get secondaryText at half alpha, so the empty circle reads as faded
            // next to the progress-coloured check.
            val tintColor =
                if (item.isMastered) themeColors.progressFill else themeColors.secondaryText.copy(
                    alpha = 0.5f
                )

            Icon(
                imageVector = completionIcon,
                contentDescription = contentDescription,
                modifier = Modifier.size(24.dp),
                tint = tintColor
            )

            // Item text (Cornish and English stacked)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // Both lines are capped at one line with an ellipsis, so long entries cut off
                // instead of growing the card's height.
                Text(
                    text = item.cornishText,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = themeColors.primaryText,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                Text(
                    text = item.englishText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = themeColors.secondaryText,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // Part of speech indicator (if available)
            item.partOfSpeech?.let {
                // The chip is built only when partOfSpeech is non-null, and the row then closes up
                // without it.
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = themeColors.accent.copy(alpha = 0.15f)
                ) {
                    // The label uses full-strength accent over a 15%-alpha accent background, so
                    // the chip is tinted with a single theme colour.
                    Text(
                        text = it,
                        modifier = Modifier.padding(horizontal = BraroriaSpacing.s, vertical = 2.dp),
                        style = MaterialTheme.typography.labelSmall,
                        color = themeColors.accent
                    )
                }
            }
        }
    }
}
