package com.belnenia.braroria.onboarding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import resources.LocalBraroriaColors

/**
 * The whole card is the click target, and the caller owns the selection state, so this composable
 * keeps no state of its own.
 */
@Composable
private fun MotivationCard(
    motivation: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val themeColors = LocalBraroriaColors.current

    val backgroundColor =
        if (isSelected) {
            themeColors.pillGradientSelectedStart
        } else {
            themeColors.cardBackground
        }

    // Unselected cards get a transparent color and a zero-width stroke, so only the selected card
    // shows a visible border.
    val borderColor =
        if (isSelected) {
            themeColors.progressFill
        } else {
            Color.Transparent
        }

    Card(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
        colors =
            CardDefaults.cardColors(
                containerColor = backgroundColor,
            ),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(if (isSelected) 2.dp else 0.dp, borderColor),
    ) {
        motivationCardContent(isSelected, themeColors, motivation)
    }
}
