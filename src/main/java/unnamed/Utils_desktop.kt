package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp

@Composable
fun getScreenWidth(): Float {
    val windowInfo = LocalWindowInfo.current
    val width = windowInfo.containerSize.width
    // The container size is in pixels, so the screen density turns it into the dp width.
    return Dp(width / LocalDensity.current.density).value
}

/** Upper-cases the first letter of each space-separated word. */
fun String.capitalizeWords(): String =
    split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }
