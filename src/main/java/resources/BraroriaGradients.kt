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
     * Light Warm Beige theme gradient from PaperDeep to Paper.
     */
    val pillHorizontal = Brush.horizontalGradient(
        colors = listOf(
            BraroriaColors.PillGradientStart,
            BraroriaColors.PillGradientEnd
        )
    )

    /**
     * Vertical gradient for unselected pill backgrounds.
     */
    val pillVertical = Brush.verticalGradient(
        colors = listOf(
            BraroriaColors.PillGradientStart,
            BraroriaColors.PillGradientEnd
        )
    )

    /**
     * Horizontal gradient for selected pill backgrounds.
     * Warm Tin Orange theme gradient from TinOrange to GoldBright.
     */
    val pillSelectedHorizontal = Brush.horizontalGradient(
        colors = listOf(
            BraroriaColors.PillGradientSelectedStart,
            BraroriaColors.PillGradientSelectedEnd
        )
    )

    /**
     * Vertical gradient for selected pill backgrounds.
     */
    val pillSelectedVertical = Brush.verticalGradient(
        colors = listOf(
            BraroriaColors.PillGradientSelectedStart,
            BraroriaColors.PillGradientSelectedEnd
        )
    )

    // ===== Success Glow Gradients =====

    /**
     * Horizontal gradient for success state glow (correct answer).
     * 3-color gradient from dark green to bright green.
     */
    val successGlowHorizontal = Brush.horizontalGradient(
        colors = listOf(
            BraroriaColors.SuccessGlowStart,
            BraroriaColors.SuccessGlowEnd,
            BraroriaColors.SuccessGlowBright
        )
    )

    /**
     * Vertical gradient for success state glow (correct answer).
     */
    val successGlowVertical = Brush.verticalGradient(
        colors = listOf(
            BraroriaColors.SuccessGlowStart,
            BraroriaColors.SuccessGlowEnd,
            BraroriaColors.SuccessGlowBright
        )
    )

    // ===== Error Glow Gradients =====

    /**
     * Horizontal gradient for error state glow (wrong answer).
     * 3-color gradient from dark red to light red.
     */
    val errorGlowHorizontal = Brush.horizontalGradient(
        colors = listOf(
            BraroriaColors.ErrorGlowStart,
            BraroriaColors.ErrorGlowEnd,
            BraroriaColors.ErrorGlowBright
        )
    )

    /**
     * Vertical gradient for error state glow (wrong answer).
     */
    val errorGlowVertical = Brush.verticalGradient(
        colors = listOf(
            BraroriaColors.ErrorGlowStart,
            BraroriaColors.ErrorGlowEnd,
            BraroriaColors.ErrorGlowBright
        )
    )

    // ===== Progress Bar Gradients =====

    /**
     * Horizontal gradient for progress bar fill.
     * Warm Tin Orange theme gradient from TinOrange to GoldBright.
     */
    val progressHorizontal = Brush.horizontalGradient(
        colors = listOf(
            BraroriaColors.ProgressGradientStart,
            BraroriaColors.ProgressGradientEnd
        )
    )

    /**
     * Vertical gradient for progress bar fill.
     */
    val progressVertical = Brush.verticalGradient(
        colors = listOf(
            BraroriaColors.ProgressGradientStart,
            BraroriaColors.ProgressGradientEnd
        )
    )
}
