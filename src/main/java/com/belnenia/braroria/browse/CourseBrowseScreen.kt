/*
 * Builds the catalogue grid from the view model's state flows plus one local value,
 * selectedFilter. That value chooses which view-model calls a chip tap makes and whether the
 * featured course appears. Items are emitted in a fixed order: search field, chips, featured
 * course, heading, then exactly one of shimmer, error, empty message or the course cards, and
 * finally the load-more row. Header-style items span the full row whatever the column count.
 * Paging is driven by a derived nearEnd flag.
 */
package com.belnenia.braroria.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.browse.components.CourseCard
import com.belnenia.braroria.browse.components.CourseFilter
import com.belnenia.braroria.browse.components.FilterChips
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * The Lessons tab: search, filter chips (all, by creator, newest, in progress), the featured course
 * and the paged catalogue. Scrolling near the end loads the next page.
 */
@Composable
fun CourseBrowseScreen(
    onOpenCourse: (String) -> Unit,
    viewModel: CourseBrowseViewModel,
    modifier: Modifier = Modifier,
) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val courses by viewModel.courses.collectAsState()
    val featuredCourse by viewModel.featuredCourse.collectAsState()
    val creators by viewModel.creators.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()
    val isLoadingMore by viewModel.isLoadingMore.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val selectedCreatorId by viewModel.selectedCreatorId.collectAsState()
    val sortOrder by viewModel.sortOrder.collectAsState()
    val inProgressOnly by viewModel.inProgressOnly.collectAsState()
    // selectedFilter lives only here, not in the view model, and starts again at ALL whenever the
    // screen re-enters composition.
    var selectedFilter by remember { mutableStateOf(CourseFilter.ALL) }

    // Ask for the next page once the last four cells come into view.
    val gridState = rememberLazyGridState()
    // derivedStateOf recomputes on each scroll but only notifies readers when the Boolean flips.
    // For example, 20 items with last visible index 16 gives 16 >= 16, which is true, while an
    // empty grid is always false. The header items count towards totalItemsCount.
    val nearEnd by remember {
        derivedStateOf {
            val info = gridState.layoutInfo
            info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 4
        }
    }
    // The effect restarts only when nearEnd changes, so a further page is requested only after the
    // flag drops to false and rises again, e.g. once appended items push the end out of view.
    LaunchedEffect(nearEnd) { if (nearEnd) viewModel.loadMoreCourses() }

    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 280.dp),
        state = gridState,
        modifier = modifier,
        contentPadding = PaddingValues(BraroriaSpacing.m),
        horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
    ) {
        item(span = { GridItemSpan(maxLineSpan) }) {
            OutlinedTextField(
                value = searchQuery,
                onValueChange = viewModel::onSearchChange,
                placeholder = { SearchPlaceholder() },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
        item(span = { GridItemSpan(maxLineSpan) }) {
            FilterChips(
                selectedFilter = selectedFilter,
                onFilterSelected = { filter ->
                    selectedFilter = filter
                    when (filter) {
                        CourseFilter.ALL -> viewModel.clearFilters()
                        // NEWEST clears the in-progress filter before sorting and IN_PROGRESS
                        // forces alphabetical order first, so the two chips never combine; the
                        // clearing and resetting calls are skipped when already in place.
                        CourseFilter.NEWEST -> {
                            if (inProgressOnly) viewModel.setInProgressFilter(false)
                            viewModel.setSortOrder("newest")
                        }
                        CourseFilter.IN_PROGRESS -> {
                            if (sortOrder != "alphabetical") viewModel.setSortOrder("alphabetical")
                            viewModel.setInProgressFilter(true)
                        }
                        // BY_CREATOR only marks the chip; any fetch happens through
                        // onCreatorSelected.
                        CourseFilter.BY_CREATOR -> {}
                    }
                },
                selectedCreator = creators.find { it.id == selectedCreatorId },
                // The chips report "no creator" after each other filter; only a change fetches.
                onCreatorSelected = { creator ->
                    if (creator?.id != selectedCreatorId) viewModel.filterByCreator(creator?.id)
                },
                creators = creators,
            )
        }
        // The featured card appears only with a blank search and the ALL chip.
        featuredCourse?.let { featured ->
            if (searchQuery.isBlank() && selectedFilter == CourseFilter.ALL) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    CourseCard(course = featured, onClick = { onOpenCourse(featured.id) }, isFeatured = true)
                }
            }
        }
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column {
                AllCoursesTitle(this@item)
                CourseGridDivider(this@item)
            }
        }
        when {
            // Branch order matters: shimmer shows only while loading with nothing to show, and a
            // non-null error replaces the list even when courses are already loaded. Loading with
            // existing courses falls through to the cards.
            loading && courses.isEmpty() -> items(4) { ShimmerCardItem(this, it) }
            error != null -> item(span = { GridItemSpan(maxLineSpan) }) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)) {
                    Text(strings.errorLoadingCourses, style = MaterialTheme.typography.titleMedium, color = themeColors.primaryText)
                    // error is a delegated property, so it cannot be smart-cast after the check
                    // and needs a fallback.
                    Text(error ?: "", style = MaterialTheme.typography.bodyMedium, color = themeColors.secondaryText)
                    Button(onClick = viewModel::retry) { Text(strings.retry) }
                }
            }
            courses.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) {
                Column(modifier = Modifier.padding(vertical = BraroriaSpacing.l), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(strings.noCoursesFound, style = MaterialTheme.typography.titleMedium, color = themeColors.primaryText)
                    Text(strings.tryAdjustingFilters, style = MaterialTheme.typography.bodyMedium, color = themeColors.secondaryText)
                }
            }
            else -> items(courses, key = { it.id }) { course ->
                CourseCard(course = course, onClick = { onOpenCourse(course.id) })
            }
        }
        // The load-more row follows whichever branch rendered, the error message included.
        if (isLoadingMore) {
            item(span = { GridItemSpan(maxLineSpan) }) { LoadingMoreItem(this) }
        }
    }
}
