/*
 * Bundles two icons, a label, a BraroriaScreen and an optional badge that defaults to null.
 */
package tre

import androidx.compose.ui.graphics.vector.ImageVector
import unnamed.BraroriaScreen

data class BottomNavItem(
    val icon: ImageVector,
    val selectedIcon: ImageVector,
    val label: String,
    val screen: BraroriaScreen,
    val badge: Int? = null
)
