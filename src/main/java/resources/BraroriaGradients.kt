package resources

import androidx.compose.ui.graphics.Brush

/**
 * Gradient brushes for visual depth.
 * These provide reusable gradient definitions for pills, glows, and progress bars.
 */
object BraroriaGradients {

    // ===== Pill Gradients (for question screen answer choices) =====

    /**
     * Horizontal gradient for unselected pill backgrounds.
     * Light Warm Beige theme gradient from paperDeep to paper.
     */
    val pillHorizontal = Brush.horizontalGradient(
        colors = listOf(
            BraroriaColors.pillGradientStart,
            BraroriaColors.pillGradientEnd
        )
    )

    /**
     * Vertical gradient for unselected pill backgrounds.
     */
    val pillVertical = Brush.verticalGradient(
        colors = listOf(
            BraroriaColors.pillGradientStart,
            BraroriaColors.pillGradientEnd
        )
    )

    /**
     * Horizontal gradient for selected pill backgrounds.
     * Warm Tin Orange theme gradient from tinOrange to goldBright.
     */
    val pillSelectedHorizontal = Brush.horizontalGradient(
        colors = listOf(
            BraroriaColors.pillGradientSelectedStart,
            BraroriaColors.pillGradientSelectedEnd
        )
    )

    /**
     * Vertical gradient for selected pill backgrounds.
     */
    val pillSelectedVertical = Brush.verticalGradient(
        colors = listOf(
            BraroriaColors.pillGradientSelectedStart,
            BraroriaColors.pillGradientSelectedEnd
        )
    )

    // ===== Success Glow Gradients =====

    /**
     * Horizontal gradient for success state glow (correct answer).
     * 3-color gradient from dark green to bright green.
     */
    val successGlowHorizontal = Brush.horizontalGradient(
        colors = listOf(
            BraroriaColors.successGlowStart,
            BraroriaColors.successGlowEnd,
            BraroriaColors.successGlowBright
        )
    )

    /**
     * Vertical gradient for success state glow (correct answer).
     */
    val successGlowVertical = Brush.verticalGradient(
        colors = listOf(
            BraroriaColors.successGlowStart,
            BraroriaColors.successGlowEnd,
            BraroriaColors.successGlowBright
        )
    )

    // ===== Error Glow Gradients =====

    /**
     * Horizontal gradient for error state glow (wrong answer).
     * 3-color gradient from dark red to light red.
     */
    val errorGlowHorizontal = Brush.horizontalGradient(
        colors = listOf(
            BraroriaColors.errorGlowStart,
            BraroriaColors.errorGlowEnd,
            BraroriaColors.errorGlowBright
        )
    )

    /**
     * Vertical gradient for error state glow (wrong answer).
     */
    val errorGlowVertical = Brush.verticalGradient(
        colors = listOf(
            BraroriaColors.errorGlowStart,
            BraroriaColors.errorGlowEnd,
            BraroriaColors.errorGlowBright
        )
    )

    // ===== Progress Bar Gradients =====

    /**
     * Horizontal gradient for progress bar fill.
     * Warm Tin Orange theme gradient from tinOrange to goldBright.
     */
    val progressHorizontal = Brush.horizontalGradient(
        colors = listOf(
            BraroriaColors.progressGradientStart,
            BraroriaColors.progressGradientEnd
        )
    )

    /**
     * Vertical gradient for progress bar fill.
     */
    val progressVertical = Brush.verticalGradient(
        colors = listOf(
            BraroriaColors.progressGradientStart,
            BraroriaColors.progressGradientEnd
        )
    )
}
