package resources

import androidx.compose.ui.graphics.Color

/**
 * Color palette used throughout the application.
 */
object BraroriaColors {
    // Dark theme colors
    /** Primary dark background - the main screen background */
    val PrimaryBackground = Color(0xFF141618)
    /** Secondary dark background */
    val SecondaryBackground = Color(0xFF2A2D32)
    /** Surface for cards, lighter than the primary background */
    val CardBackground = Color(0xFF2A2D32)
    /** Navigation item background */
    val NavigationBackground = Color(0xFF1E2126)
    /** Progress bar background track - lighter than primary background */
    val ProgressTrack = Color(0xFF3D4350)
    /** Progress bar fill - white */
    val ProgressFill = Color.White
    /** Accent color for highlights, links, and interactive elements */
    val Accent = Color(0xFFB0B8C4)

    // Text colors
    /** Primary text color - white for main content */
    val PrimaryText = Color.White
    /** Secondary text color - light gray for secondary info */
    val SecondaryText = Color(0xFFB0B8C4)
    /** Tertiary text color - muted gray for subtle text */
    val TertiaryText = Color(0xFF6B7280)

    // Paper Skin palette - for the flashcard question screen (pill UI)
    /** Paper background - app background color */
    val Paper = Color(0xFFF8F6EE)
    /** Paper deep - slightly darker for answer fields and cards */
    val PaperDeep = Color(0xFFEBE9E0)
    /** Paper card - near-white card background */
    val PaperCard = Color(0xFFFDFBF4)
    /** Ink - near-black for primary text */
    val Ink = Color(0xFF0A0A0A)
    /** Ink soft - for secondary text */
    val InkSoft = Color(0xFF3A342B)
    /** Ink muted - for tertiary text */
    val InkMuted = Color(0xFF7A7165)
    /** Ink divider - for dividers and borders */
    val InkDivider = Color(0xFFD9CFB8)
    /** Warm Tin Orange - primary accent for question UI */
    val TinOrange = Color(0xFFF28B00)
    /** Bright gold accent */
    val GoldBright = Color(0xFFFFB800)
    /** Deep copper */
    val CopperDeep = Color(0xFFC86A00)

    // Light theme colors
    val LightPrimary = TinOrange
    val LightSecondary = Color(0xFF4A90D9)
    /**
     * This aliases GoldBright rather than copying its value, so retuning the paper accents also
     * changes the light theme's tertiary color.
     */
    val LightTertiary = GoldBright
    /**
     * The background, surface and navigation values here are dark blues, which is why the matching
     * on-colors below are white.
     */
    val LightBackground = Color(0xFF1A2332)
    val LightSurface = Color(0xFF1F2B3D)
    val LightNavigation = Color(0xFF152030)
    val LightOnBackground = Color(0xFFFFFFFF)
    val LightOnSurface = Color(0xFFFFFFFF)
    /**
     * Near-black text is used on the primary because the primary is TinOrange, a bright fill where
     * white text would have little contrast.
     */
    val LightOnPrimary = Ink
    val LightOutline = Color(0xFF506878)
    /**
     * The surface variant pairs with LightOnSurfaceVariant; if either value moves, check the
     * contrast between the two.
     */
    val LightSurfaceVariant = Color(0xFF243447)
    val LightOnSurfaceVariant = Color(0xFFA0B4C8)

    // Status colors
    val Success = Color(0xFF2E7D32)
    val Warning = Color(0xFFE08A00)
    /**
     * This holds the same value as ErrorGlowStart, as Success does with SuccessGlowStart, but each
     * is a separate literal, so changing one leaves the other unchanged.
     */
    val Error = Color(0xFFC62828)

    /** Info color for informational messages */
    val Info = Color(0xFF1565C0)

    // Gradient colors
    /** Gradient start for pill backgrounds */
    val PillGradientStart = PaperDeep
    /** Gradient end for pill backgrounds */
    val PillGradientEnd = Paper
    /** Gradient start for selected pills */
    val PillGradientSelectedStart = TinOrange
    /** Gradient end for selected pills */
    val PillGradientSelectedEnd = GoldBright

    // Success gradient colors for correct answer glow
    /** Success glow gradient start */
    val SuccessGlowStart = Color(0xFF2E7D32)
    /** Success glow gradient middle */
    val SuccessGlowEnd = Color(0xFF43A047)
    /** Success glow gradient end - bright */
    val SuccessGlowBright = Color(0xFF66BB6A)

    // Error gradient colors for wrong answer glow
    /** Error glow gradient start */
    val ErrorGlowStart = Color(0xFFC62828)
    /** Error glow gradient middle */
    val ErrorGlowEnd = Color(0xFFD84343)
    /** Error glow gradient end - bright */
    val ErrorGlowBright = Color(0xFFE57373)

    // Progress bar gradient colors
    /** Progress bar gradient start */
    val ProgressGradientStart = TinOrange
    /** Progress bar gradient end */
    val ProgressGradientEnd = GoldBright
    /** Progress bar highlight */
    val ProgressHighlight = GoldBright
}
