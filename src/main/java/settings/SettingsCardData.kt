/*
 * Bundles the title, description, icon, card kind, optional click and option callbacks, switch
 * state and selector choices for one settings card, defaulting to a toggle.
 */
package settings

import androidx.compose.ui.graphics.vector.ImageVector

data class SettingsCardData(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val type: SettingsCardType = SettingsCardType.TOGGLE,
    val onClick: (() -> Unit)? = null,
    val checked: Boolean = false,
    val showSwitch: Boolean = false,
    val options: List<String> = emptyList(),
    val selectedOption: String? = null,
    val onOptionSelected: ((String) -> Unit)? = null
)
