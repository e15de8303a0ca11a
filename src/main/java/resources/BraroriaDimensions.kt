/*
 * A Kotlin object, so these dp values exist once for the whole app.
 */
package resources

import androidx.compose.ui.unit.dp

/** Shared card measures (corner radius and elevation) of the grammar example cards. */
object BraroriaDimensions {
    val cardCornerRadius = 12.dp
    val cardElevation = 2.dp
}
