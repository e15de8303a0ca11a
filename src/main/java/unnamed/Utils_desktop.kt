package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp

@Composable
fun getScreenWidth(): Float {
    val windowInfo = LocalWindowInfo.current
    val width = windowInfo.containerSize.width
    // The pixel width is returned unchanged, because Dp(...).value applies no density conversion.
    return Dp(width.toFloat()).value
}

/** Upper-cases the first letter of each space-separated word. */
fun String.capitalizeWords(): String =
    split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }
