/*
 * Shows a feedback card for an answer, and its style, animation and haptic pulse all depend on
 * whether the answer was correct. When the card enters composition it fires one haptic pulse,
 * using the text-handle-move type for a correct answer and the long-press type for a wrong one. A
 * wrong answer also starts a horizontal shake, driven by an Animatable that offsets the card.
 * Border, tint, elevation, icon and font weight all switch on isCorrect. The success color comes
 * from the composition-local theme, while the error color comes straight from the BraroriaColors
 * object.
 */
package com.belnenia.braroria.learning

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import resources.BraroriaColors
import resources.LocalBraroriaColors

/**
 * The caller's modifier starts the chain, so anything it sets is applied before the shake offset,
 * the scale and the border added below.
 */
@Composable
fun FeedbackCard(
    feedback: String,
    isCorrect: Boolean,
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current
    val hapticFeedback = LocalHapticFeedback.current

    // haptic delivering
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so the pulse fires only once per entry into composition,
        // and a later change of isCorrect on the same card gives no new pulse.
        if (isCorrect) hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        else hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    // animate scales
    val scale by animateFloatAsState(
        targetValue = 1f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessLow
        )
    )

    // wiggle animation in case of wrong answer
    val shakeOffset = remember { Animatable(0f) }
    // The effect is keyed on isCorrect, so the shake starts again each time the value turns false.
    LaunchedEffect(isCorrect) {
        if (!isCorrect) {
            // Each animateTo suspends until it finishes, so the swings run in order:
            // 50+100+100+100+50 ms adds up to 400 ms of motion between +10 and -10 pixels, ending
            // at rest.
            shakeOffset.animateTo(10f, animationSpec = tween(50))
            shakeOffset.animateTo(-10f, animationSpec = tween(100))
            shakeOffset.animateTo(10f, animationSpec = tween(100))
            shakeOffset.animateTo(-10f, animationSpec = tween(100))
            shakeOffset.animateTo(0f, animationSpec = tween(50))
        }
    }

    // MODERN COLORS
    val containerColor = if (isCorrect) {
        // Both backgrounds use the same 15% alpha, so only the hue tells the two states apart.
        themeColors.success.copy(alpha = 0.15f)
    } else {
        BraroriaColors.error.copy(alpha = 0.15f)
    }

    // The text color stays the same in both states and contrasts with the background rather than
    // the tint.
    val contentColor = MaterialTheme.colorScheme.onBackground

    val strokeColor = if (isCorrect) {
        themeColors.success.copy(alpha = 0.8f)
    } else {
        BraroriaColors.error.copy(alpha = 0.6f)
    }

    val cardColors = CardDefaults.cardColors(
        containerColor = containerColor
    )

    val cardElevation = CardDefaults.cardElevation(
        defaultElevation = if (isCorrect) 8.dp else 4.dp
    )

    // The offset lambda reads shakeOffset during placement, so the shake moves the card without
    // recomposing it. The border comes after scale, so it scales together with the card.
    Card(
        modifier = modifier
            .offset { IntOffset(shakeOffset.value.roundToInt(), 0) }
            .scale(scale)
            .border(
                width = if (isCorrect) 2.dp else 1.dp,
                color = strokeColor,
                shape = RoundedCornerShape(12.dp)
            ),
        colors = cardColors,
        elevation = cardElevation
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // icon based on correctness
            Text(
                text = if (isCorrect) "✓" else "ⓘ",
                modifier = Modifier.size(24.dp),
                color = contentColor,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the text all the row width left after the 24dp icon and the 12dp
            // spacer, and it is centered within that space.
            Text(
                text = feedback,
                modifier = Modifier.weight(1f),
                color = contentColor,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontWeight = if (isCorrect) FontWeight.SemiBold else FontWeight.Medium
                ),
                textAlign = TextAlign.Center
            )
        }
    }
}
