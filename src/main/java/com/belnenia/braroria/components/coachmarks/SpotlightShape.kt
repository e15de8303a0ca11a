package com.belnenia.braroria.components.coachmarks

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnenia.braroria.util.LocalReduceAnimations

// Overlay transparency for the spotlight effect (0.0 = fully transparent, 1.0 = fully opaque).
private const val DEFAULT_OVERLAY_ALPHA = 0.7f

// Default corner radius for the spotlight cutout
private val DEFAULT_CORNER_RADIUS = 12.dp

// Padding around the spotlight target
private val DEFAULT_SPOTLIGHT_PADDING = 8.dp

/**
 * A spotlight shape that draws a solid overlay with a rounded cutout around the highlighted area.
 * This creates a "spotlight" effect by darkening everything except the target area.
 *
 * @param targetBounds The bounds of the element to highlight, or null to hide the spotlight.
 * @param modifier Modifier for the shape.
 * @param overlayColor The color of the overlay surrounding the spotlight.
 * @param cornerRadius The corner radius of the spotlight cutout.
 * @param spotlightPadding Padding around the target bounds.
 */
@Composable
fun SpotlightShape(
    targetBounds: Rect?,
    modifier: Modifier = Modifier,
    overlayColor: Color = Color.Black.copy(alpha = DEFAULT_OVERLAY_ALPHA),
    cornerRadius: Dp = DEFAULT_CORNER_RADIUS,
    spotlightPadding: Dp = DEFAULT_SPOTLIGHT_PADDING,
) {
    // Animate the spotlight position when target changes, with reduced motion support
    val reduceAnimations = LocalReduceAnimations.current
    val animationSpec = if (reduceAnimations) {
        // Zero duration makes every animated value jump straight to its target.
        tween<Float>(durationMillis = 0) // Instant for reduced motion
    } else {
        tween<Float>(durationMillis = 300, easing = FastOutSlowInEasing)
    }

    // With a null target every edge animates toward 0f, so the next cutout grows out from whatever
    // position the edges had reached.
    val animatedLeft by animateFloatAsState(
        targetValue = targetBounds?.left ?: 0f,
        animationSpec = animationSpec,
        label = "spotlight_left",
    )

    val animatedTop by animateFloatAsState(
        targetValue = targetBounds?.top ?: 0f,
        animationSpec = animationSpec,
        label = "spotlight_top",
    )

    val animatedRight by animateFloatAsState(
        targetValue = targetBounds?.right ?: 0f,
        animationSpec = animationSpec,
        label = "spotlight_right",
    )

    val animatedBottom by animateFloatAsState(
        targetValue = targetBounds?.bottom ?: 0f,
        animationSpec = animationSpec,
        label = "spotlight_bottom",
    )

    // Alpha goes to 0 when the target is removed, so the overlay fades out over the whole canvas
    // through the else branch, with no cutout, instead of disappearing at once.
    val animatedAlpha by animateFloatAsState(
        targetValue = if (targetBounds != null) 1f else 0f,
        animationSpec = animationSpec,
        label = "spotlight_alpha",
    )

    Canvas(
        modifier = modifier.fillMaxSize(),
    ) {
        val canvasWidth = size.width
        val canvasHeight = size.height

        // Get padding in pixels
        val paddingPx = spotlightPadding.toPx()
        val cornerRadiusPx = cornerRadius.toPx()

        if (targetBounds != null && animatedAlpha > 0f) {
            // Create path for the spotlight cutout with padding
            val spotlightLeft = (animatedLeft - paddingPx).coerceAtLeast(0f)
            val spotlightTop = (animatedTop - paddingPx).coerceAtLeast(0f)
            val spotlightRight = (animatedRight + paddingPx).coerceAtMost(canvasWidth)
            val spotlightBottom = (animatedBottom + paddingPx).coerceAtMost(canvasHeight)

            val spotlightRoundRect = RoundRect(
                left = spotlightLeft,
                top = spotlightTop,
                right = spotlightRight,
                bottom = spotlightBottom,
                cornerRadius = CornerRadius(cornerRadiusPx),
            )

            val spotlightPath = Path()
            spotlightPath.addRoundRect(spotlightRoundRect)

            // Draw the overlay and clip out the spotlight area
            clipPath(spotlightPath, ClipOp.Difference) {
                // Under the Difference clip this full-size rect covers everything except the
                // rounded cutout. Alpha is scaled by the fade, e.g. 0.7 * 0.5 = 0.35 halfway
                // through.
                drawRect(
                    color = overlayColor.copy(alpha = overlayColor.alpha * animatedAlpha),
                )
            }
        } else {
            // No target: just draw the overlay
            drawRect(
                color = overlayColor.copy(alpha = overlayColor.alpha * animatedAlpha),
            )
        }
    }
}

/**
 * Expand a component's bounds by the given padding on every side.
 *
 * @param padding Additional padding to apply around the bounds.
 * @return The padded bounds.
 */
fun Rect.withPadding(padding: Float): Rect {
    // Unlike the spotlight cutout, the result is not clamped and may have negative edges.
    return Rect(
        left = this.left - padding,
        top = this.top - padding,
        right = this.right + padding,
        bottom = this.bottom + padding,
    )
}

/**
 * Get spotlight bounds from a target bounds, returning null if invalid.
 */
fun Rect.toSpotlightBounds(): Rect? {
    // Zero or negative width or height yields null, e.g. a 0x0 rect.
    return if (width > 0 && height > 0) this else null
}
