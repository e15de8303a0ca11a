/*
 * Draws a full track circle, then a fill arc over it from the top, with the truncated percentage
 * centred in a Box of the given size.
 */
package com.belnenia.braroria.browse.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import resources.LocalBraroriaColors

/**
 * Circular progress with the whole percentage in the middle; progress runs from 0.0 to 1.0.
 */
@Composable
fun ProgressRing(
    progress: Double,
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
    strokeWidth: Dp = 4.dp,
) {
    val themeColors = LocalBraroriaColors.current
    // Out-of-range input is clamped: 1.3 draws a full ring and -0.2 an empty one.
    val fraction = progress.coerceIn(0.0, 1.0).toFloat()
    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val stroke = Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Round)
            drawArc(themeColors.progressTrack, 0f, 360f, useCenter = false, style = stroke)
            // Starting at -90 degrees puts the arc's start at twelve o'clock, and it sweeps
            // clockwise; 0.25 sweeps 90 degrees to three o'clock.
            drawArc(themeColors.progressFill, -90f, 360f * fraction, useCenter = false, style = stroke)
        }
        Text(
            text = "${(fraction * 100).toInt()}%",
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            color = themeColors.primaryText
        )
    }
}
