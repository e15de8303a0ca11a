/*
 * Draws one lazy-list row. It looks up the section by index, checks whether its id is in the
 * current expanded set, and passes the section and a toggle callback to AnimatedResourceSection.
 */
package com.belnenia.braroria.resources

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.belnenia.braroria.model.PublishedSectionData

private class SectionItemContent(
    private val items: List<PublishedSectionData>,
    private val viewModel: ResourcesViewModel,
    private val isKernewek: Boolean,
    private val state: State<ResourcesUiState>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val section = items[index]
        // Reading state.value during composition makes this row recompose when the expanded set
        // changes.
        val isExpanded = state.value.expandedSectionIds.contains(section.id)
        // The callback is remembered per view model and section, so recompositions reuse the same
        // lambda.
        val onToggle = remember(viewModel, section) { { viewModel.toggleSection(section.id) } }
        AnimatedResourceSection(section, index, isExpanded, onToggle, isKernewek)
    }
}
