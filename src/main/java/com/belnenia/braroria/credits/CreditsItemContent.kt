/*
 * Renders one credits list item by looking up its section by index. It shows the section as
 * expanded when the section's id is in the current UI state's expanded set, and hands toggling
 * back to the view model.
 */
package com.belnenia.braroria.credits

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.belnenia.braroria.model.PublishedCreditSection

/** Renders one credits section of the lazy list. */
internal class CreditsItemContent(
    private val items: List<PublishedCreditSection>,
    private val viewModel: CreditsViewModel,
    private val isKernewek: Boolean,
    private val state: State<CreditsUiState>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must come from the same list the lazy list was sized with, or this throws.
        val section = items[index]
        // Reading state.value here makes the item recompose when the expanded set changes.
        val isExpanded = section.id in state.value.expandedSectionIds
        AnimatedCreditSection(
            section = section,
            index = index,
            isExpanded = isExpanded,
            onToggle = { viewModel.toggleSection(section.id) },
            isKernewek = isKernewek
        )
    }
}
