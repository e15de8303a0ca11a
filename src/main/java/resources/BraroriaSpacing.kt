package resources

import androidx.compose.ui.unit.dp

/**
 * Consistent spacing values used throughout the application.
 * Based on a 4dp grid.
 */
object BraroriaSpacing {
    /** Extra small spacing - 4dp */
    val xs = 4.dp

    /** Small spacing - 8dp */
    val s = 8.dp

    /** Medium spacing - 12dp */
    val m = 12.dp

    /** Large spacing - 16dp */
    val l = 16.dp

    /** Extra large spacing - 24dp */
    val xl = 24.dp

    /** Double extra large spacing - 32dp */
    val xxl = 32.dp

    /** Triple extra large spacing - 48dp */
    val xxxl = 48.dp

    // Capitalised names some screens read; the same values as s, m and l. Their getters need
    // their own JVM names, as getS, getM and getL are taken by s, m and l.
    @get:JvmName("getSUpperCase")
    val S = s
    @get:JvmName("getMUpperCase")
    val M = m
    @get:JvmName("getLUpperCase")
    val L = l

    // Semantic spacing values

    /** Standard padding for cards and containers */
    val cardPadding = l

    /** Padding for screen content */
    val screenPadding = xl

    /** Spacing between sections */
    val sectionSpacing = xxl

    /** Spacing between elements */
    val elementGap = m

    /** Padding for buttons */
    val buttonPadding = l

    /** Padding for icons */
    val iconPadding = xs

    /** Spacing between list items */
    val listItemSpacing = s

    /** Spacing between question and answers */
    val questionSpacing = xl

    /** Spacing between answer options */
    val answerSpacing = m
}
