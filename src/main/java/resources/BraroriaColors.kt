package resources

import androidx.compose.ui.graphics.Color

/**
 * Color palette used throughout the application.
 */
object BraroriaColors {
    // Dark theme colors
    /** Primary dark background - the main screen background */
    val primaryBackground = Color(0xFF141618)
    /** Secondary dark background */
    val secondaryBackground = Color(0xFF2A2D32)
    /** Surface for cards, lighter than the primary background */
    val cardBackground = Color(0xFF2A2D32)
    /** Navigation item background */
    val navigationBackground = Color(0xFF1E2126)
    /** Progress bar background track - lighter than primary background */
    val progressTrack = Color(0xFF3D4350)
    /** Progress bar fill - white */
    val progressFill = Color.White
    /** Accent color for highlights, links, and interactive elements */
    val accent = Color(0xFFB0B8C4)

    // Text colors
    /** Primary text color - white for main content */
    val primaryText = Color.White
    /** Secondary text color - light gray for secondary info */
    val secondaryText = Color(0xFFB0B8C4)
    /** Tertiary text color - muted gray for subtle text */
    val tertiaryText = Color(0xFF6B7280)

    // Paper Skin palette - for the flashcard question screen (pill UI)
    /** Paper background - app background color */
    val paper = Color(0xFFF8F6EE)
    /** Paper deep - slightly darker for answer fields and cards */
    val paperDeep = Color(0xFFEBE9E0)
    /** Paper card - near-white card background */
    val paperCard = Color(0xFFFDFBF4)
    /** Ink - near-black for primary text */
    val ink = Color(0xFF0A0A0A)
    /** Ink soft - for secondary text */
    val inkSoft = Color(0xFF3A342B)
    /** Ink muted - for tertiary text */
    val inkMuted = Color(0xFF7A7165)
    /** Ink divider - for dividers and borders */
    val inkDivider = Color(0xFFD9CFB8)
    /** Warm Tin Orange - primary accent for question UI */
    val tinOrange = Color(0xFFF28B00)
    /** Bright gold accent */
    val goldBright = Color(0xFFFFB800)
    /** Deep copper */
    val copperDeep = Color(0xFFC86A00)

    // Light theme colors
    val lightPrimary = tinOrange
    val lightSecondary = Color(0xFF4A90D9)
    /**
     * This aliases goldBright rather than copying its value, so retuning the paper accents also
     * changes the light theme's tertiary color.
     */
    val lightTertiary = goldBright
    /**
     * The background, surface and navigation values here are dark blues, which is why the matching
     * on-colors below are white.
     */
    val lightBackground = Color(0xFF1A2332)
    val lightSurface = Color(0xFF1F2B3D)
    val lightNavigation = Color(0xFF152030)
    val lightOnBackground = Color(0xFFFFFFFF)
    val lightOnSurface = Color(0xFFFFFFFF)
    /**
     * Near-black text is used on the primary because the primary is tinOrange, a bright fill where
     * white text would have little contrast.
     */
    val lightOnPrimary = ink
    val lightOutline = Color(0xFF506878)
    /**
     * The surface variant pairs with lightOnSurfaceVariant; if either value moves, check the
     * contrast between the two.
     */
    val lightSurfaceVariant = Color(0xFF243447)
    val lightOnSurfaceVariant = Color(0xFFA0B4C8)

    // Status colors
    val success = Color(0xFF2E7D32)
    val warning = Color(0xFFE08A00)
    /**
     * This holds the same value as errorGlowStart, as success does with successGlowStart, but each
     * is a separate literal, so changing one leaves the other unchanged.
     */
    val error = Color(0xFFC62828)

    /** Info color for informational messages */
    val info = Color(0xFF1565C0)

    // Gradient colors
    /** Gradient start for pill backgrounds */
    val pillGradientStart = paperDeep
    /** Gradient end for pill backgrounds */
    val pillGradientEnd = paper
    /** Gradient start for selected pills */
    val pillGradientSelectedStart = tinOrange
    /** Gradient end for selected pills */
    val pillGradientSelectedEnd = goldBright

    // Success gradient colors for correct answer glow
    /** Success glow gradient start */
    val successGlowStart = Color(0xFF2E7D32)
    /** Success glow gradient middle */
    val successGlowEnd = Color(0xFF43A047)
    /** Success glow gradient end - bright */
    val successGlowBright = Color(0xFF66BB6A)

    // Error gradient colors for wrong answer glow
    /** Error glow gradient start */
    val errorGlowStart = Color(0xFFC62828)
    /** Error glow gradient middle */
    val errorGlowEnd = Color(0xFFD84343)
    /** Error glow gradient end - bright */
    val errorGlowBright = Color(0xFFE57373)

    // Progress bar gradient colors
    /** Progress bar gradient start */
    val progressGradientStart = tinOrange
    /** Progress bar gradient end */
    val progressGradientEnd = goldBright
    /** Progress bar highlight */
    val progressHighlight = goldBright
}
