package resources

import androidx.compose.ui.graphics.Color

/**
 * Holds every color for one theme, with isDark marking which kind it is. Being a data class,
 * copy() can derive a variant by overriding a few fields. Nothing here enforces list sizes, so
 * palettes and gradient lists may be empty.
 */
data class BraroriaColorScheme(
    val isDark: Boolean,
    val PrimaryBackground: Color,
    val SecondaryBackground: Color,
    val CardBackground: Color,
    val NavigationBackground: Color,
    val ProgressTrack: Color,
    val ProgressFill: Color,
    val Accent: Color,
    val PrimaryText: Color,
    val SecondaryText: Color,
    val TertiaryText: Color,
    val ProgressGradientStart: Color,
    val ProgressGradientEnd: Color,
    val ProgressHighlight: Color,
    val Success: Color,
    val Error: Color,
    val PillGradientStart: Color,
    val PillGradientEnd: Color,
    val PillGradientSelectedStart: Color,
    val PillGradientSelectedEnd: Color,
    val ActionButtonBackground: Color,
    val ActionButtonContent: Color,
    val SecondaryButtonBackground: Color,
    val SecondaryButtonContent: Color,
    val GameCardBackgrounds: List<List<Color>>,
    val GameCardContent: Color,
    val AnswerOptionBackgrounds: List<Color>,
    val AnswerOptionSelectedBackgrounds: List<Color>,
    val AnswerOptionContent: Color,
    val HeroCardBackgrounds: List<List<Color>>,
    val HeroCardContent: Color,
    val ScreenBackgroundGradient: List<Color>,
    val TilePalette: List<Color>,
    val TileContent: Color,
    val CardPalette: List<Color>,
    val CardContentColor: Color
)
