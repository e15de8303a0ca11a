/*
 * Holds one complete set of Compose colors for the app's look, with isDark marking whether the set
 * is a dark variant; single values cover backgrounds, text, states and buttons, and list values
 * carry gradient stops or rotating palettes.
 */
package resources

import androidx.compose.ui.graphics.Color

/**
 * As a data class it compares by content, lists included, and copy can derive a variant by
 * changing only some fields; nothing here checks that palettes or nested gradient lists are
 * non-empty or of matching sizes.
 */
data class BraroriaColorScheme(
    val isDark: Boolean,
    val primaryBackground: Color,
    val secondaryBackground: Color,
    val cardBackground: Color,
    val navigationBackground: Color,
    val progressTrack: Color,
    val progressFill: Color,
    val accent: Color,
    val primaryText: Color,
    val secondaryText: Color,
    val tertiaryText: Color,
    val progressGradientStart: Color,
    val progressGradientEnd: Color,
    val progressHighlight: Color,
    val success: Color,
    val error: Color,
    val warning: Color,
    val divider: Color,
    val pillGradientStart: Color,
    val pillGradientEnd: Color,
    val pillGradientSelectedStart: Color,
    val pillGradientSelectedEnd: Color,
    val actionButtonBackground: Color,
    val actionButtonContent: Color,
    val secondaryButtonBackground: Color,
    val secondaryButtonContent: Color,
    val gameCardBackgrounds: List<List<Color>>,
    val gameCardContent: Color,
    val answerOptionBackgrounds: List<Color>,
    val answerOptionSelectedBackgrounds: List<Color>,
    val answerOptionContent: Color,
    val heroCardBackgrounds: List<List<Color>>,
    val heroCardContent: Color,
    val screenBackgroundGradient: List<Color>,
    val tilePalette: List<Color>,
    val tileContent: Color,
    val cardPalette: List<Color>,
    val cardContentColor: Color
)
