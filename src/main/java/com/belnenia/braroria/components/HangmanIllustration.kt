/*
 * Draws a hangman figure on a Compose Canvas, and how much of it appears depends on the number of
 * wrong guesses, clamped to 0..8. The gallows (base, upright, top beam and rope) is always drawn.
 * The head, body, left arm, right arm, left leg, right leg, left hand and finally the face are
 * added in that order, each shown when the count reaches its index. Every coordinate is a fraction
 * of the canvas width or height, so the picture scales with the size parameter. The part whose
 * index equals the count is tinted with the animated alpha, while earlier parts are drawn fully
 * opaque.
 */
package com.belnenia.braroria.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import resources.LocalBraroriaColors

/**
 * Hangman illustration with smooth animations
 */
@Composable
fun HangmanIllustration(
    wrongGuessCount: Int,
    modifier: Modifier = Modifier,
    size: Dp = 200.dp
) {
    // The theme colour is read here, in composable scope, because CompositionLocal values cannot
    // be read inside the Canvas draw lambda, which is not composable.
    val colors = LocalBraroriaColors.current
    // After clamping, a negative count draws only the gallows and any count above 8 draws the full
    // figure with the face, so no branch below has to check its own range.
    val validCount = wrongGuessCount.coerceIn(0, 8)

    // Animation for new parts fading in
    val alpha by animateFloatAsState(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        ),
        label = "hangman_part_fade_in"
    )

    // The Box sets the square footprint from the Dp size, and the Canvas fills it, so the draw
    // scope sees the same area in pixels.
    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // this.size is the draw scope's pixel Size, not the Dp parameter of the same name,
            // which it shadows inside this lambda.
            val w = this.size.width
            val h = this.size.height

            // Stroke width scales with width but never drops below 2 px. A 400 px canvas gives
            // about 6.7 px, while a 90 px canvas gives 1.5 px and is raised to 2.
            val strokeWidth = (w / 60f).coerceAtLeast(2f)
            val color = colors.primaryText

            // Gallows base
            drawLine(
                color = color,
                start = Offset(w * 0.1f, h * 0.9f),
                end = Offset(w * 0.5f, h * 0.9f),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round
            )

            // Vertical beam
            drawLine(
                color = color,
                start = Offset(w * 0.2f, h * 0.9f),
                end = Offset(w * 0.2f, h * 0.1f),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round
            )

            // Horizontal beam
            drawLine(
                color = color,
                start = Offset(w * 0.2f, h * 0.1f),
                end = Offset(w * 0.6f, h * 0.1f),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round
            )

            // Rope
            drawLine(
                color = color,
                start = Offset(w * 0.6f, h * 0.1f),
                end = Offset(w * 0.6f, h * 0.2f),
                strokeWidth = strokeWidth * 0.6f,
                cap = StrokeCap.Round
            )

            // Body parts
            val headRadius = w * 0.08f
            // The head hangs straight under the rope, which ends at 0.2h, and adding the radius to
            // the centre puts the top of the circle exactly on the rope end. On a 400 by 400
            // canvas the radius is 32, so the centre sits at (240, 112).
            val headX = w * 0.6f
            val headY = h * 0.2f + headRadius

            // Head (1)
            if (validCount >= 1) {
                // Only the part whose index equals the current count takes the animated alpha.
                // Once a later part is added, this one is redrawn at full opacity, and the same
                // rule repeats for every part below.
                val partColor = if (validCount == 1) color.copy(alpha = alpha) else color.copy(alpha = 1f)
                drawCircle(
                    color = partColor,
                    radius = headRadius,
                    center = Offset(headX, headY),
                    style = Stroke(width = strokeWidth)
                )
            }

            // The body runs from the bottom of the head circle down to 0.6h, which is 144 to 240
            // in the 400 px example.
            val bodyTop = headY + headRadius
            val bodyBottom = h * 0.6f

            // Body (2)
            if (validCount >= 2) {
                val partColor = if (validCount == 2) color.copy(alpha = alpha) else color.copy(alpha = 1f)
                drawLine(
                    color = partColor,
                    start = Offset(headX, bodyTop),
                    end = Offset(headX, bodyBottom),
                    strokeWidth = strokeWidth,
                    cap = StrokeCap.Round
                )
            }

            // Arms join the body 30% of the way down it (172.8 in the example) and slope outward
            // and down. Each ends armLen to the side and half of armLen lower, which is 60 and 30
            // px.
            val armY = bodyTop + (bodyBottom - bodyTop) * 0.3f
            val armLen = w * 0.15f

            // Left arm (3)
            if (validCount >= 3) {
                val partColor = if (validCount == 3) color.copy(alpha = alpha) else color.copy(alpha = 1f)
                drawLine(
                    color = partColor,
                    start = Offset(headX, armY),
                    end = Offset(headX - armLen, armY + armLen * 0.5f),
                    strokeWidth = strokeWidth,
                    cap = StrokeCap.Round
                )
            }

            // Right arm (4)
            if (validCount >= 4) {
                val partColor = if (validCount == 4) color.copy(alpha = alpha) else color.copy(alpha = 1f)
                drawLine(
                    color = partColor,
                    start = Offset(headX, armY),
                    end = Offset(headX + armLen, armY + armLen * 0.5f),
                    strokeWidth = strokeWidth,
                    cap = StrokeCap.Round
                )
            }

            // Legs start at the bottom of the body and end 0.6 of legLen to the side and a full
            // legLen lower. In the example they reach y 300, above the base line at 360.
            val legLen = w * 0.15f

            // Left leg (5)
            if (validCount >= 5) {
                val partColor = if (validCount == 5) color.copy(alpha = alpha) else color.copy(alpha = 1f)
                drawLine(
                    color = partColor,
                    start = Offset(headX, bodyBottom),
                    end = Offset(headX - legLen * 0.6f, bodyBottom + legLen),
                    strokeWidth = strokeWidth,
                    cap = StrokeCap.Round
                )
            }

            // Right leg (6)
            if (validCount >= 6) {
                val partColor = if (validCount == 6) color.copy(alpha = alpha) else color.copy(alpha = 1f)
                drawLine(
                    color = partColor,
                    start = Offset(headX, bodyBottom),
                    end = Offset(headX + legLen * 0.6f, bodyBottom + legLen),
                    strokeWidth = strokeWidth,
                    cap = StrokeCap.Round
                )
            }

            // Hand (7) - a circle at the end of the left arm only
            if (validCount >= 7) {
                // The hand circle is centred on the same end point as the left arm drawn at step
                // 3, so these two expressions must stay in step with that arm's end offset.
                val leftHandX = headX - armLen
                val leftHandY = armY + armLen * 0.5f

                val c = if (validCount == 7) color.copy(alpha = alpha) else color.copy(alpha = 1f)

                // Left wrist/hand
                drawCircle(
                    color = c,
                    radius = strokeWidth * 1.5f,
                    center = Offset(leftHandX, leftHandY),
                    style = Stroke(width = strokeWidth * 0.8f)
                )
            }

            // Face expression (8) - Add an X face for dead person
            if (validCount >= 8) {
                // Because validCount is clamped to 8, this stage is always the newest one whenever
                // it draws, so every face stroke uses the animated alpha directly. Each eye is an
                // X of two diagonals spanning ±0.2 of the head radius, centred 0.35 radius left or
                // right of the head centre and 0.2 radius above it, which keeps both eyes inside
                // the head outline.
                val eyeSize = headRadius * 0.2f
                val leftEyeX = headX - headRadius * 0.35f
                val rightEyeX = headX + headRadius * 0.35f
                val eyeY = headY - headRadius * 0.2f

                // Draw X eyes
                drawLine(
                    color = color.copy(alpha = alpha),
                    start = Offset(leftEyeX - eyeSize, eyeY - eyeSize),
                    end = Offset(leftEyeX + eyeSize, eyeY + eyeSize),
                    strokeWidth = strokeWidth * 0.8f,
                    cap = StrokeCap.Round
                )
                // This is the second diagonal of the left eye, from top-right to bottom-left,
                // which completes its X.
                drawLine(
                    color = color.copy(alpha = alpha),
                    start = Offset(leftEyeX + eyeSize, eyeY - eyeSize),
                    end = Offset(leftEyeX - eyeSize, eyeY + eyeSize),
                    strokeWidth = strokeWidth * 0.8f,
                    cap = StrokeCap.Round
                )
                drawLine(
                    color = color.copy(alpha = alpha),
                    start = Offset(rightEyeX - eyeSize, eyeY - eyeSize),
                    end = Offset(rightEyeX + eyeSize, eyeY + eyeSize),
                    strokeWidth = strokeWidth * 0.8f,
                    cap = StrokeCap.Round
                )
                drawLine(
                    color = color.copy(alpha = alpha),
                    start = Offset(rightEyeX + eyeSize, eyeY - eyeSize),
                    end = Offset(rightEyeX - eyeSize, eyeY + eyeSize),
                    strokeWidth = strokeWidth * 0.8f,
                    cap = StrokeCap.Round
                )

                // Draw the mouth as an arc
                val mouthY = headY + headRadius * 0.3f
                // The mouth circle is centred 0.3 radius below the head centre with 0.4 of its
                // radius, so its lowest point lies 0.7 radius down, still inside the head.
                val mouthRadius = headRadius * 0.4f
                // Compose measures arc angles in degrees clockwise from the positive x axis. A
                // start of 20 with a sweep of 140 therefore runs from 20 to 160 degrees through
                // 90, drawing only the lower part of that circle.
                val startAngle = 20f
                val sweepAngle = 140f

                // With useCenter false only the open curve is drawn, with no lines back to the
                // centre, and the stroke's round cap shapes its two ends.
                drawArc(
                    color = color.copy(alpha = alpha),
                    startAngle = startAngle,
                    sweepAngle = sweepAngle,
                    useCenter = false,
                    topLeft = Offset(headX - mouthRadius, mouthY - mouthRadius),
                    size = Size(mouthRadius * 2, mouthRadius * 2),
                    style = Stroke(width = strokeWidth * 0.8f, cap = StrokeCap.Round)
                )
            }
        }
    }
}
