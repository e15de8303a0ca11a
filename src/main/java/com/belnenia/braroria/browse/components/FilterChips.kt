/*
 * Renders a horizontally scrolling row of course filters: an all chip, a creator chip that opens a
 * dropdown of creators, a newest chip and an in-progress chip. The caller owns both the current
 * filter and the current creator, and every selection calls both callbacks, so the pair stays
 * consistent. Picking a creator pairs it with BY_CREATOR, and every other choice clears the
 * creator. The only local state is whether the creator dropdown is open.
 */
package com.belnenia.braroria.browse.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.belnenia.braroria.model.CreatorInfo
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * A non-null selectedCreator highlights only the creator chip, whatever the filter. Filter chips
 * highlight only when the creator is null. So BY_CREATOR with a null creator highlights no chip at
 * all.
 */
@Composable
fun FilterChips(
    selectedFilter: CourseFilter,
    onFilterSelected: (CourseFilter) -> Unit,
    selectedCreator: CreatorInfo?,
    onCreatorSelected: (CreatorInfo?) -> Unit,
    creators: List<CreatorInfo>,
    modifier: Modifier = Modifier,
) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // Is remembered, so it survives recomposition but resets to closed if this composable leaves
    // the composition. Only the creator chip opens it; a dismiss or any menu item closes it.
    var creatorDropdownExpanded by remember { mutableStateOf(false) }

    // The padding comes after horizontalScroll, so it pads the scrolled content and scrolls with
    // it rather than staying fixed at the row's edges.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = BraroriaSpacing.m),
        horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // All chip
        FilterChip(
            selected = selectedFilter == CourseFilter.ALL && selectedCreator == null,
            onClick = {
                onFilterSelected(CourseFilter.ALL)
                onCreatorSelected(null)
            },
            label = { Text(strings.filterAll) },
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = themeColors.accent,
                selectedLabelColor = themeColors.primaryText,
            ),
        )

        // By Creator chip (dropdown)
        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            // Clicking only opens the menu and does not change the selection. The label shows the
            // chosen creator's name, or the generic text when none is chosen, with a ▾ marker
            // either way.
            FilterChip(
                selected = selectedCreator != null,
                onClick = { creatorDropdownExpanded = true },
                label = {
                    val displayText = if (selectedCreator != null) {
                        "${selectedCreator.name} ▾"
                    } else {
                        "${strings.filterByCreator} ▾"
                    }
                    Text(displayText)
                },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = themeColors.accent,
                    selectedLabelColor = themeColors.primaryText,
                ),
            )

            // Sits in the same Box as the chip so the menu is anchored to it. An outside tap or
            // back press triggers onDismissRequest, which closes the menu without changing the
            // selection.
            DropdownMenu(
                expanded = creatorDropdownExpanded,
                onDismissRequest = { creatorDropdownExpanded = false },
            ) {
                // Gives the same result as the all chip, but clears the creator before setting the
                // filter, the reverse of the all chip's order.
                DropdownMenuItem(
                    text = { Text(strings.filterAllCreators) },
                    onClick = {
                        onCreatorSelected(null)
                        onFilterSelected(CourseFilter.ALL)
                        creatorDropdownExpanded = false
                    },
                )
                // Items follow the order of the creators list; with an empty list only the
                // all-creators item appears.
                for (creator in creators) {
                    // Sets the creator before BY_CREATOR, then closes the menu.
                    DropdownMenuItem(
                        text = { Text(creator.name) },
                        onClick = {
                            onCreatorSelected(creator)
                            onFilterSelected(CourseFilter.BY_CREATOR)
                            creatorDropdownExpanded = false
                        },
                    )
                }
            }
        }

        // Newest chip
        FilterChip(
            selected = selectedFilter == CourseFilter.NEWEST && selectedCreator == null,
            onClick = {
                onFilterSelected(CourseFilter.NEWEST)
                onCreatorSelected(null)
            },
            label = { Text(strings.filterNewest) },
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = themeColors.accent,
                selectedLabelColor = themeColors.primaryText,
            ),
        )

        // In Progress chip
        FilterChip(
            selected = selectedFilter == CourseFilter.IN_PROGRESS && selectedCreator == null,
            onClick = {
                onFilterSelected(CourseFilter.IN_PROGRESS)
                onCreatorSelected(null)
            },
            label = { Text(strings.filterInProgress) },
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = themeColors.accent,
                selectedLabelColor = themeColors.primaryText,
            ),
        )
    }
}
