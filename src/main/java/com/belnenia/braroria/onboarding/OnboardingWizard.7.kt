package com.belnenia.braroria.onboarding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import resources.LocalBraroriaColors

// Selectable card for one daily goal value in minutes.
@Composable
private fun DailyGoalChip(
    minutes: Int,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val themeColors = LocalBraroriaColors.current
    val backgroundColor = if (isSelected) {
        themeColors.pillGradientSelectedStart
    } else {
        themeColors.cardBackground
    }
    // Unselected chips get a transparent border of zero width, so only the selected chip shows an
    // outline.
    val borderColor = if (isSelected) {
        themeColors.progressFill
    } else {
        Color.Transparent
    }
    // Height follows width at a 1.5 ratio, so a chip 96dp wide is 64dp tall; the width has to come
    // from the caller's modifier.
    Card(
        onClick = onClick,
        modifier = modifier
            .aspectRatio(1.5f),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = backgroundColor,
        ),
        border = androidx.compose.foundation.BorderStroke(
            width = if (isSelected) 2.dp else 0.dp,
            color = borderColor,
        ),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // Shows the bare number, with no unit after it.
            Text(text = minutes.toString())
        }
    }
}
