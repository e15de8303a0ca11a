/*
 * Draws a fixed 200dp rounded placeholder whose opacity loops through an infinite transition.
 */
package com.belnenia.braroria.browse.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import resources.LocalBraroriaColors

/**
 * Placeholder of a course card while courses load; it pulses between two alphas.
 */
@Composable
fun ShimmerCard(modifier: Modifier = Modifier) {
    val themeColors = LocalBraroriaColors.current
    // Each leg takes 800ms and Reverse plays it back, so one full pulse from 0.4 to 0.9 and back
    // lasts 1.6 s.
    val alpha by rememberInfiniteTransition().animateFloat(
        initialValue = 0.4f,
        targetValue = 0.9f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse)
    )
    // clip comes before background so the fill gets rounded corners, and alpha before background
    // so the fill itself fades; the height stays fixed whatever size a real card has.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(200.dp)
            .clip(RoundedCornerShape(16.dp))
            .alpha(alpha)
            .background(themeColors.cardBackground)
    )
}
