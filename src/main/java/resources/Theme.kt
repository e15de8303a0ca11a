/*
 * Defines two parallel sets of colours, one Braroria scheme and one Material scheme for each of
 * night, evening and day, plus the composition local through which composables read the Braroria
 * scheme. GisBraroria ties them together. It resolves strings from the chosen language or the
 * device, maps one theme option to both kinds of scheme, builds typography and shapes, and wraps
 * the platform haptics. It then nests CompositionLocalProvider, ProvideImageShareHelper,
 * MaterialTheme and a full-size Box in that order, so everything inside sees the same strings,
 * colours, haptics and animation flag. The Braroria schemes are built from positional arguments,
 * so each value's meaning depends only on its place in the list.
 */
package resources

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnenia.braroria.model.ThemeOption
import com.belnenia.braroria.sharing.ProvideImageShareHelper
import com.belnenia.braroria.util.ConditionalHapticFeedback
import com.belnenia.braroria.util.LocalReduceAnimations
import com.belnenia.patron.Yeth

// Night theme
val NightBraroriaColorScheme = BraroriaColorScheme(
    true,

    // Background colors
    BraroriaColors.primaryBackground,
    BraroriaColors.secondaryBackground,
    Color(0xFF2E2E2E),
    BraroriaColors.navigationBackground,

    BraroriaColors.progressTrack,
    BraroriaColors.goldBright,
    BraroriaColors.goldBright,

    // Text colors
    BraroriaColors.primaryText,
    BraroriaColors.secondaryText,
    BraroriaColors.tertiaryText,

    BraroriaColors.goldBright,
    BraroriaColors.tinOrange,
    BraroriaColors.goldBright,
    BraroriaColors.success,
    BraroriaColors.error,
    BraroriaColors.warning,
    BraroriaColors.progressTrack,
    Color(0xFF3D4350),
    Color(0xFF333845),
    Color(0xFF4D5563),
    Color(0xFF3D4350),
    Color(0xFF3A3A3A),
    Color.White,
    Color(0xFF2E2E2E),
    Color.White,

    // Bottom navigation gradients
    listOf(
        listOf(Color(0xFF2E2E2E), Color(0xFF2E2E2E)),
        listOf(Color(0xFF2E2E2E), Color(0xFF2E2E2E)),
        listOf(Color(0xFF2E2E2E), Color(0xFF2E2E2E)),
        listOf(Color(0xFF2E2E2E), Color(0xFF2E2E2E)),
        listOf(Color(0xFF2E2E2E), Color(0xFF2E2E2E)),
        listOf(Color(0xFF2E2E2E), Color(0xFF2E2E2E))
    ),
    Color.White,

    // Searchable text gradients
    listOf(
        Color(0xFF3A3A3A),
        Color(0xFF353535),
        Color(0xFF3A3A3A),
        Color(0xFF353535),
        Color(0xFF3A3A3A)
    ),
    listOf(
        Color(0xFF4A4A4A),
        Color(0xFF454545),
        Color(0xFF4A4A4A),
        Color(0xFF454545),
        Color(0xFF4A4A4A)
    ),
    Color.White,

    // Loading indicator colors
    listOf(
        listOf(Color(0xFF2E2E2E), Color(0xFF2E2E2E)),
        listOf(Color(0xFF2E2E2E), Color(0xFF2E2E2E)),
        listOf(Color(0xFF2E2E2E), Color(0xFF2E2E2E))
    ),
    Color.White,

    listOf(Color(0xFF171712), Color(0xFF171712)),
    listOf(
        Color(0xFF3A3A3A),
        Color(0xFF353535),
        Color(0xFF3A3A3A),
        Color(0xFF353535),
        Color(0xFF3A3A3A)
    ),
    Color.White,
    listOf(
        Color(0xFF2E2E2E),
        Color(0xFF333333),
        Color(0xFF2A2A2A),
        Color(0xFF303030),
        Color(0xFF2C2C2C),
        Color(0xFF343434)
    ),
    Color.White
)

// Evening theme
val EveningBraroriaColorScheme = BraroriaColorScheme(
    true,

    // Background colors
    BraroriaColors.lightBackground,
    BraroriaColors.lightSurfaceVariant,
    Color(0xFF243447),
    BraroriaColors.lightNavigation,

    BraroriaColors.lightOutline,
    BraroriaColors.lightPrimary,
    BraroriaColors.lightPrimary,

    // Text colors
    BraroriaColors.lightOnBackground,
    BraroriaColors.lightOnSurfaceVariant,
    BraroriaColors.lightOutline,

    BraroriaColors.lightPrimary,
    BraroriaColors.lightTertiary,
    BraroriaColors.lightPrimary,
    BraroriaColors.success,
    BraroriaColors.error,
    BraroriaColors.warning,
    BraroriaColors.lightOutline,
    BraroriaColors.lightSurfaceVariant,
    BraroriaColors.lightOutline,
    BraroriaColors.lightPrimary,
    BraroriaColors.lightTertiary,
    BraroriaColors.copperDeep,
    Color.White,
    BraroriaColors.tinOrange,
    BraroriaColors.ink,

    // Bottom navigation gradients
    listOf(
        listOf(Color(0xFF243447), Color(0xFF2A3B50)),
        listOf(Color(0xFF2A3B50), Color(0xFF304258)),
        listOf(Color(0xFF243447), Color(0xFF2A3B50)),
        listOf(Color(0xFF2A3B50), Color(0xFF304258)),
        listOf(Color(0xFF243447), Color(0xFF2A3B50)),
        listOf(Color(0xFF2A3B50), Color(0xFF304258))
    ),
    Color.White,

    // Searchable text gradients
    listOf(
        Color(0xFF2A3B50),
        Color(0xFF283849),
        Color(0xFF2A3B50),
        Color(0xFF283849),
        Color(0xFF2A3B50)
    ),
    listOf(
        Color(0xFF354C63),
        Color(0xFF324960),
        Color(0xFF354C63),
        Color(0xFF324960),
        Color(0xFF354C63)
    ),
    Color.White,

    // Loading indicator colors
    listOf(
        listOf(Color(0xFF243447), Color(0xFF2A3B50)),
        listOf(Color(0xFF2A3B50), Color(0xFF304258)),
        listOf(Color(0xFF243447), Color(0xFF2A3B50))
    ),
    Color.White,

    listOf(Color(0xFF1A2332), Color(0xFF162030)),
    listOf(
        Color(0xFF2A3B50),
        Color(0xFF283849),
        Color(0xFF2A3B50),
        Color(0xFF283849),
        Color(0xFF2A3B50)
    ),
    Color(0xFFFFFFFF),
    listOf(
        Color(0xFF243447),
        Color(0xFF2A3B50),
        Color(0xFF283849),
        Color(0xFF304258),
        Color(0xFF243447),
        Color(0xFF2A3B50)
    ),
    Color.White
)

// Day theme
val DayBraroriaColorScheme = BraroriaColorScheme(
    false,

    // Background colors
    BraroriaColors.paper,
    BraroriaColors.paperDeep,
    BraroriaColors.paperCard,
    BraroriaColors.paperCard,

    BraroriaColors.inkDivider,
    BraroriaColors.tinOrange,
    BraroriaColors.tinOrange,

    // Text colors
    BraroriaColors.ink,
    BraroriaColors.inkSoft,
    BraroriaColors.inkMuted,

    BraroriaColors.tinOrange,
    BraroriaColors.goldBright,
    BraroriaColors.goldBright,
    BraroriaColors.success,
    BraroriaColors.error,
    BraroriaColors.warning,
    BraroriaColors.inkDivider,
    BraroriaColors.paperDeep,
    BraroriaColors.paper,
    BraroriaColors.tinOrange,
    BraroriaColors.goldBright,
    BraroriaColors.ink,
    BraroriaColors.paper,
    BraroriaColors.paperDeep,
    BraroriaColors.ink,

    // Bottom navigation gradients
    listOf(
        listOf(BraroriaColors.paperCard, BraroriaColors.paperDeep),
        listOf(BraroriaColors.tinOrange, BraroriaColors.goldBright),
        listOf(BraroriaColors.paperDeep, BraroriaColors.paper),
        listOf(BraroriaColors.paperCard, BraroriaColors.paperDeep),
        listOf(BraroriaColors.goldBright, BraroriaColors.tinOrange),
        listOf(BraroriaColors.paperDeep, BraroriaColors.paper)
    ),
    BraroriaColors.ink,

    // Searchable text gradients
    listOf(
        BraroriaColors.paperCard,
        BraroriaColors.paperDeep,
        BraroriaColors.paperCard,
        BraroriaColors.paperDeep,
        BraroriaColors.paperCard
    ),
    listOf(
        BraroriaColors.tinOrange,
        BraroriaColors.goldBright,
        BraroriaColors.tinOrange,
        BraroriaColors.goldBright,
        BraroriaColors.tinOrange
    ),
    BraroriaColors.ink,

    // Loading indicator colors
    listOf(
        listOf(BraroriaColors.tinOrange, BraroriaColors.goldBright),
        listOf(BraroriaColors.paperCard, BraroriaColors.paperDeep),
        listOf(BraroriaColors.goldBright, BraroriaColors.tinOrange)
    ),
    BraroriaColors.ink,

    listOf(BraroriaColors.paper, BraroriaColors.paperDeep),
    listOf(
        BraroriaColors.paperCard,
        BraroriaColors.paperDeep,
        BraroriaColors.paperCard,
        BraroriaColors.paperDeep,
        BraroriaColors.paperCard
    ),
    BraroriaColors.ink,
    listOf(
        BraroriaColors.paperCard,
        BraroriaColors.paperDeep,
        BraroriaColors.paper,
        BraroriaColors.paperCard,
        BraroriaColors.paperDeep,
        BraroriaColors.paper
    ),
    BraroriaColors.ink
)

/**
 * The default is used only when no GisBraroria is above the reader, so such a composable gets the
 * Night colours instead of an error. Because this is a static local, a new scheme recomposes the
 * whole provided subtree rather than only the readers.
 */
val LocalBraroriaColors = staticCompositionLocalOf { NightBraroriaColorScheme }

/** Lower-case name some screens read; the same local as LocalBraroriaColors. */
@get:JvmName("getLocalBraroriaColorsLowerCase")
val localBraroriaColors = LocalBraroriaColors

// Evening Color Scheme - Light dusk colors
val EveningColorScheme = darkColorScheme(
    primary = BraroriaColors.tinOrange,
    onPrimary = BraroriaColors.ink,
    primaryContainer = Color(0xFF2A1F10),
    onPrimaryContainer = BraroriaColors.goldBright,
    inversePrimary = BraroriaColors.tinOrange,

    secondary = BraroriaColors.lightSecondary,
    onSecondary = BraroriaColors.lightOnBackground,
    secondaryContainer = BraroriaColors.lightSurfaceVariant,
    onSecondaryContainer = Color(0xFF6BA3E8),

    tertiary = BraroriaColors.goldBright,
    onTertiary = BraroriaColors.ink,
    tertiaryContainer = Color(0xFF2A1F10),
    onTertiaryContainer = BraroriaColors.goldBright,

    background = BraroriaColors.lightBackground,
    onBackground = BraroriaColors.lightOnBackground,
    surface = BraroriaColors.lightSurface,
    onSurface = BraroriaColors.lightOnSurface,
    surfaceVariant = BraroriaColors.lightSurfaceVariant,
    onSurfaceVariant = BraroriaColors.lightOnSurfaceVariant,
    surfaceTint = BraroriaColors.tinOrange,

    inverseSurface = Color.White,
    inverseOnSurface = BraroriaColors.lightBackground,

    error = BraroriaColors.error,
    onError = Color.White,
    errorContainer = Color(0xFF3D1A1A),
    onErrorContainer = Color(0xFFEF9A9A),

    outline = BraroriaColors.lightOutline,
    outlineVariant = BraroriaColors.lightSurfaceVariant,
    scrim = Color.Black.copy(alpha = 0.5f)
)

// Day Color Scheme - Parchment base, tin primary
val DayColorScheme = lightColorScheme(
    primary = BraroriaColors.tinOrange,
    onPrimary = BraroriaColors.ink,
    primaryContainer = BraroriaColors.goldBright,
    onPrimaryContainer = BraroriaColors.ink,
    inversePrimary = BraroriaColors.goldBright,

    secondary = BraroriaColors.ink,
    onSecondary = BraroriaColors.paper,
    secondaryContainer = BraroriaColors.paperDeep,
    onSecondaryContainer = BraroriaColors.ink,

    tertiary = BraroriaColors.copperDeep,
    onTertiary = BraroriaColors.paper,
    tertiaryContainer = BraroriaColors.paperDeep,
    onTertiaryContainer = BraroriaColors.ink,

    background = BraroriaColors.paper,
    onBackground = BraroriaColors.ink,
    surface = BraroriaColors.paperCard,
    onSurface = BraroriaColors.ink,
    surfaceVariant = BraroriaColors.paperDeep,
    onSurfaceVariant = BraroriaColors.inkSoft,
    surfaceTint = BraroriaColors.tinOrange,

    inverseSurface = BraroriaColors.ink,
    inverseOnSurface = BraroriaColors.paper,

    error = BraroriaColors.error,
    onError = BraroriaColors.paper,
    errorContainer = Color(0xFFF8D7D7),
    onErrorContainer = Color(0xFF6B1717),

    outline = BraroriaColors.inkDivider,
    outlineVariant = BraroriaColors.paperDeep,
    scrim = Color.Black.copy(alpha = 0.5f)
)

// Night Color Scheme - Dark backgrounds with gold accents
val NightColorScheme = darkColorScheme(
    primary = BraroriaColors.goldBright,
    onPrimary = Color(0xFF1A1300),
    primaryContainer = Color(0xFF3A2A00),
    onPrimaryContainer = BraroriaColors.goldBright,
    inversePrimary = BraroriaColors.tinOrange,

    secondary = BraroriaColors.secondaryText,
    onSecondary = BraroriaColors.primaryBackground,
    secondaryContainer = BraroriaColors.secondaryBackground,
    onSecondaryContainer = BraroriaColors.secondaryText,

    tertiary = BraroriaColors.tinOrange,
    onTertiary = BraroriaColors.ink,
    tertiaryContainer = Color(0xFF3A2A00),
    onTertiaryContainer = BraroriaColors.goldBright,

    background = BraroriaColors.primaryBackground,
    onBackground = BraroriaColors.primaryText,
    surface = BraroriaColors.cardBackground,
    onSurface = BraroriaColors.primaryText,
    surfaceVariant = BraroriaColors.secondaryBackground,
    onSurfaceVariant = BraroriaColors.secondaryText,
    surfaceTint = BraroriaColors.goldBright,  // Use gold as surface tint

    inverseSurface = BraroriaColors.primaryText,
    inverseOnSurface = BraroriaColors.primaryBackground,

    error = BraroriaColors.error,
    onError = BraroriaColors.primaryText,
    errorContainer = Color(0xFF330000),  // Dark red for error containers
    onErrorContainer = BraroriaColors.error,

    outline = BraroriaColors.progressTrack,
    outlineVariant = BraroriaColors.secondaryBackground,
    scrim = Color.Black.copy(alpha = 0.5f)  // Black with transparency
)

/**
 * Root theme for the app. It chooses strings, Material colours, Braroria colours, typography and
 * shapes, and wraps haptics. It also installs a full-size tap area that clears focus. With no
 * arguments it uses the day theme, haptics on and animations unreduced, and takes the language
 * from the device.
 */
@Composable
fun GisBraroria(
    selectedYeth: Yeth? = null,
    themeFamily: String? = "day",
    enableHapticFeedback: Boolean = true,
    reduceAnimations: Boolean = false,
    content: @Composable () -> Unit
) {
    // An explicit selectedYeth always wins over the device language. The system locale is
    // consulted only when selectedYeth is null.
    val stringResources = when (selectedYeth) {
        // The when is used as a value, so it must cover every case of Yeth and also null. A new
        // language added to Yeth stops this line from compiling until it gets its own branch here.
        Yeth.Kernewek -> stringResourcesKw()
        Yeth.English -> stringResourcesEn()
        // Example: with selectedYeth null and the device set to Cornish, Locale.current.language
        // is "kw" and the Cornish strings load. With "en", "fr" or any other language the English
        // strings load, so English is the fallback for every language other than Cornish.
        null -> {
            // Check system locale for Cornish as fallback
            val systemLocale = Locale.current.language.lowercase()
            // Only the language part of the locale is compared, so a region such as the GB in
            // kw-GB never affects the choice. lowercase() makes the test independent of how the
            // platform cases the code.
            if (systemLocale == "kw") stringResourcesKw() else stringResourcesEn()
        }
    }

    // themeFamily may be null, and neither when below has a null or else branch, so fromValue has
    // to return a non-null ThemeOption for every input, null included. Together with the
    // exhaustive whens, this fixes the options at exactly NIGHT, DUSK and DAY. A new option needs
    // a branch in both whens.
    val themeOption = ThemeOption.fromValue(themeFamily)
    // Picks the scheme handed to MaterialTheme below. Material components read their colours from
    // it, while screens that read LocalBraroriaColors get the scheme picked by the second when
    // from the same themeOption.
    val colorScheme = when (themeOption) {
        // NIGHT also matches the default of LocalBraroriaColors. A reader outside any GisBraroria
        // and one inside a night GisBraroria therefore see the same Braroria colours.
        ThemeOption.NIGHT -> NightColorScheme
        // DUSK is the one option whose name differs from its schemes' names. It selects
        // EveningColorScheme, which is built with darkColorScheme, so any Material role not set
        // there takes the dark baseline value.
        ThemeOption.DUSK -> EveningColorScheme
        // DAY is the only option built with lightColorScheme, so it is the only one where Material
        // roles left unset fall back to light baseline values.
        ThemeOption.DAY -> DayColorScheme
    }

    // Create appropriate Braroria color scheme based on theme
    val braroriaColorScheme = when (themeOption) {
        // Keep this mapping paired with the Material one above. DUSK pairs EveningColorScheme
        // (built with darkColorScheme) with EveningBraroriaColorScheme (true as first argument). DAY
        // pairs lightColorScheme with false. Mixing them makes Material components and
        // Braroria-coloured parts disagree.
        ThemeOption.NIGHT -> NightBraroriaColorScheme
        ThemeOption.DUSK -> EveningBraroriaColorScheme
        // Each branch returns one of the shared top-level instances. Repeated compositions with
        // the same option therefore provide the same object rather than building a new scheme each
        // time.
        ThemeOption.DAY -> DayBraroriaColorScheme
    }

    // Create typography using the Winky Sans font family
    val winkySans = winkySansFontFamily()
    // Typography and shapes are plain values created on every run of GisBraroria, not remembered.
    // All fifteen styles use winkySans and differ only in weight, size, line height and letter
    // spacing. Leading is line height minus size: bodyLarge gives 28 − 18 = 10sp, labelMedium only
    // 16 − 14 = 2sp, so wrapped label text sits much tighter than body text. labelLarge and
    // titleMedium share 16sp but differ in line height, 20sp against 24sp.
    val typography = Typography(
        // Display styles - for large headers
        displayLarge = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.Bold,
            fontSize = 57.sp,
            lineHeight = 64.sp,
            letterSpacing = (-0.25).sp
        ),
        displayMedium = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.Bold,
            fontSize = 45.sp,
            lineHeight = 52.sp,
            letterSpacing = 0.sp
        ),
        displaySmall = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.SemiBold,
            fontSize = 36.sp,
            lineHeight = 44.sp,
            letterSpacing = 0.sp
        ),

        // Headline styles - for section headers
        headlineLarge = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.Bold,
            fontSize = 32.sp,
            lineHeight = 40.sp,
            letterSpacing = 0.sp
        ),
        headlineMedium = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.SemiBold,
            fontSize = 28.sp,
            lineHeight = 36.sp,
            letterSpacing = 0.sp
        ),
        headlineSmall = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.Medium,
            fontSize = 24.sp,
            lineHeight = 32.sp,
            letterSpacing = 0.sp
        ),

        // Title styles - for navigation headers
        titleLarge = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.SemiBold,
            fontSize = 22.sp,
            lineHeight = 28.sp,
            letterSpacing = 0.sp
        ),
        titleMedium = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.Medium,
            fontSize = 16.sp,
            lineHeight = 24.sp,
            letterSpacing = 0.15.sp
        ),
        titleSmall = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.Medium,
            fontSize = 14.sp,
            lineHeight = 20.sp,
            letterSpacing = 0.1.sp
        ),

        // Body styles - for content text
        bodyLarge = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.Normal,
            fontSize = 18.sp,
            lineHeight = 28.sp,
            letterSpacing = 0.5.sp
        ),
        bodyMedium = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.Normal,
            fontSize = 16.sp,
            lineHeight = 24.sp,
            letterSpacing = 0.25.sp
        ),
        bodySmall = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.Normal,
            fontSize = 14.sp,
            lineHeight = 20.sp,
            letterSpacing = 0.4.sp
        ),

        // Label styles - for buttons and small text
        labelLarge = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.Medium,
            fontSize = 16.sp,
            lineHeight = 20.sp,
            letterSpacing = 0.1.sp
        ),
        labelMedium = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.Medium,
            fontSize = 14.sp,
            lineHeight = 16.sp,
            letterSpacing = 0.5.sp
        ),
        labelSmall = TextStyle(
            fontFamily = winkySans,
            fontWeight = FontWeight.Medium,
            fontSize = 12.sp,
            lineHeight = 16.sp,
            letterSpacing = 0.5.sp
        )
    )

    // Create shapes with subtle rounding
    val shapes = Shapes(
        small = RoundedCornerShape(8.dp),
        medium = RoundedCornerShape(12.dp),
        large = RoundedCornerShape(16.dp)
    )

    // Wrap the haptic feedback to respect the toggle setting
    val baseHapticFeedback = LocalHapticFeedback.current
    // LocalHapticFeedback is read here, before the provider below replaces it, so the wrapper
    // receives the feedback from the enclosing composition. Reading it inside the provider would
    // hand the wrapper itself. When the toggle changes, a new wrapper is built on the next run and
    // provided in place of the old one.
    val filteredHapticFeedback = ConditionalHapticFeedback(baseHapticFeedback, enableHapticFeedback)

    // Focus manager for keyboard dismissal
    val focusManager = LocalFocusManager.current

    // Everything below reads these four values. LocalBraroriaColors here overrides the Night
    // default, LocalReduceAnimations gets the reduceAnimations argument unchanged, and
    // LocalStringResources gets the strings picked by the first when. A GisBraroria nested inside
    // another provides its own values for its own subtree only, leaving the outer content as it
    // was.
    CompositionLocalProvider(
        LocalStringResources provides stringResources,
        LocalBraroriaColors provides braroriaColorScheme,
        LocalHapticFeedback provides filteredHapticFeedback,
        LocalReduceAnimations provides reduceAnimations,
    ) {
        // Provide the image share helper to all themed content
        ProvideImageShareHelper {
            // MaterialTheme sits inside the providers, so anything under it can read both
            // MaterialTheme.colorScheme and LocalBraroriaColors, and both come from the same
            // themeOption. The typography and shapes built above reach Material text and surfaces
            // only through this call.
            MaterialTheme(
                colorScheme = colorScheme,
                typography = typography,
                shapes = shapes
            ) {
                // Wrap content with a Box that clears focus on tap to dismiss the keyboard
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(Unit) {
                            // The key Unit keeps one gesture coroutine across recompositions
                            // instead of restarting it each time GisBraroria runs again. Only a
                            // tap, a press followed by a release, triggers the handler, because no
                            // long-press, double-tap or press callbacks are passed.
                            detectTapGestures {
                                // Clearing focus takes it away from whichever text field holds it,
                                // and that dismisses the soft keyboard when the user taps outside
                                // the field.
                                focusManager.clearFocus()
                            }
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // Box passes relaxed minimum constraints to its children by default. Content
                    // that does not fill the screen by itself is therefore placed at the top-left
                    // corner of the full-size area, and the tap detector still covers the whole
                    // screen around it.
                    content()
                }
            }
        }
    }
}
