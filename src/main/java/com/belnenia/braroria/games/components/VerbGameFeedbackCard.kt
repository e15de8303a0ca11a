/*
 * Shows the result of one verb-game answer as a rounded card that reacts differently to right and
 * wrong answers. When the card first appears it fires one haptic pulse. A wrong answer makes the
 * card shake sideways once, and a right answer gives it a border and shadow that pulse endlessly.
 * The card shows an icon and the feedback text, plus the expected answer when one is supplied for
 * a wrong reply. The `isCorrect` flag drives every visual branch, and all animated values feed the
 * Card's modifier chain.
 */
package com.belnenia.braroria.games.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Check
import com.adamglin.phosphoricons.regular.Info
import kotlin.math.roundToInt
import resources.LocalBraroriaColors

/**
 * Enhanced feedback card with animations, haptic feedback, and glow effects.
 */
@Composable
fun VerbGameFeedbackCard(
    feedback: String,
    isCorrect: Boolean,
    correctAnswer: String? = null,
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current
    val haptic = LocalHapticFeedback.current

    // Haptic feedback on appearance
    LaunchedEffect(Unit) {
        if (isCorrect) {
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        } else {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }

    // Scale animation
    val scale by animateFloatAsState(
        targetValue = 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
        label = "feedback_scale"
    )

    // Shake animation (incorrect)
    val shakeOffset = remember { Animatable(0f) }
    // Keyed on `isCorrect`, so it runs again whenever the flag changes. The steps take
    // 50+100+100+100+50 = 400 ms in all. Each leg moves 10 px per 50 ms (0→10 and back to 0 take
    // 50 ms, each 20 px swing takes 100 ms), so the speed stays even.
    LaunchedEffect(isCorrect) {
        if (!isCorrect) {
            // Simple shake pattern
            shakeOffset.animateTo(10f, tween(50))
            shakeOffset.animateTo(-10f, tween(100))
            shakeOffset.animateTo(10f, tween(100))
            shakeOffset.animateTo(-10f, tween(100))
            shakeOffset.animateTo(0f, tween(50))
        }
    }

    // Pulsing glow for correct
    val infiniteTransition = rememberInfiniteTransition(label = "pulse_transition")
    // All three pulses use the same 1000 ms reversing tween, so they stay in phase and brighten,
    // widen and glow together. Over a 2 s cycle alpha goes 0.5→1→0.5. These transitions also run
    // for wrong answers, but their values are read only when `isCorrect` is true.
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse_alpha"
    )

    // This value is used as `shadowElevation` in graphicsLayer, which is measured in pixels, not
    // dp. At the midpoint of a swing it is 13 px.
    val glowIntensity by infiniteTransition.animateFloat(
        initialValue = 8f,
        targetValue = 18f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow_intensity"
    )

    // Border width pulsing for correct
    val borderWidthFloat by infiniteTransition.animateFloat(
        initialValue = 2f,
        targetValue = 3.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        ),
        label = "border_width"
    )

    // The 0.15 alpha keeps the success or error tint faint enough that primaryText on top of it
    // stays readable.
    val backgroundColor = if (isCorrect) {
        themeColors.success.copy(alpha = 0.15f)
    } else {
        themeColors.error.copy(alpha = 0.15f)
    }

    val textColor = themeColors.primaryText

    // Pulsing border for correct, static for incorrect
    val borderColor = if (isCorrect) {
        themeColors.success.copy(alpha = pulseAlpha)
    } else {
        themeColors.error.copy(alpha = 0.6f)
    }

    // Converted to dp each frame, so the correct-answer border swells from 2.dp to 3.5.dp and
    // back. Wrong answers keep a fixed 1.dp line.
    val borderWidth = if (isCorrect) borderWidthFloat.dp else 1.dp

    // The offset lambda reads `shakeOffset` during layout rather than composition, so the shake
    // frames do not recompose the card. It rounds to whole pixels on the x axis only.
    Card(
        modifier = modifier
            .offset { IntOffset(shakeOffset.value.roundToInt(), 0) }
            .scale(scale)
            .graphicsLayer {
                // Enhanced glow shadow for correct
                if (isCorrect) {
                    // The shape is set to the same 12.dp rounding as the border so the shadow
                    // follows the card's corners. With `clip = false` the glow can spread outside
                    // the bounds instead of being cut off.
                    shadowElevation = glowIntensity
                    shape = RoundedCornerShape(12.dp)
                    clip = false
                }
            }
            .border(
                width = borderWidth,
                color = borderColor,
                shape = RoundedCornerShape(12.dp)
            ),
        colors = CardDefaults.cardColors(containerColor = backgroundColor),
        elevation = CardDefaults.cardElevation(
            defaultElevation = if (isCorrect) 8.dp else 4.dp
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is decorative because the feedback text beside it carries the meaning.
                Icon(
                    imageVector = if (isCorrect) PhosphorIcons.Regular.Check else PhosphorIcons.Regular.Info,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = if (isCorrect) themeColors.success else themeColors.error
                )
                Spacer(modifier = Modifier.width(12.dp))
                // `weight(1f)` gives the text all width left after the 24.dp icon and 12.dp
                // spacer, so long feedback wraps and stays centred.
                Text(
                    text = feedback,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        fontWeight = if (isCorrect) FontWeight.SemiBold else FontWeight.Medium
                    ),
                    color = textColor,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f)
                )
            }

            // The expected answer appears only for wrong replies that pass a non-null
            // `correctAnswer`. An empty string still shows the label with a blank line beneath it.
            // The answer uses the success colour to mark it as the right form.
            if (!isCorrect && correctAnswer != null) {
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = "Correct answer:",
                    style = MaterialTheme.typography.labelMedium,
                    color = themeColors.secondaryText
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = correctAnswer,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.Bold
                    ),
                    color = themeColors.success,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
