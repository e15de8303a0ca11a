/*
 * Small stateless composables that fill slots of a course browse screen: cells for a lazy grid
 * (shimmer cards, a divider, the "All Courses" header and a loading-more indicator), placeholders
 * for an async course image while it loads or after it fails, the search field's hint text and a
 * check badge. They share no state; theme colors come from the LocalBraroriaColors composition
 * local at the time they are composed.
 */
package com.belnenia.braroria.browse

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Book
import com.adamglin.phosphoricons.regular.Check
import com.belnenia.braroria.browse.components.ShimmerCard
import com.belnenia.braroria.components.LoadingMoreIndicator

import resources.BraroriaSpacing
import resources.LocalBraroriaColors

@Composable
internal fun SearchPlaceholder() {
    Text("Search courses...")
}

@Composable
internal fun ShimmerCardItem(item: LazyGridItemScope) {
    ShimmerCard()
}

@Composable
internal fun CourseGridDivider(item: LazyGridItemScope) {
    // The divider has zero horizontal inset and takes its color from the composition local, so it
    // follows whichever color set is provided above it.
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = BraroriaSpacing.xs),
        color = LocalBraroriaColors.current.secondaryBackground
    )
}

@Composable
internal fun AllCoursesTitle(item: LazyGridItemScope) {
    // The bold weight is applied on top of the titleMedium style, and the bottom padding spaces
    // the header from the grid cells below it.
    Text(
        text = "All Courses",
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = LocalBraroriaColors.current.primaryText,
        modifier = Modifier.padding(bottom = BraroriaSpacing.xs)
    )
}

@Composable
internal fun LoadingMoreItem(item: LazyGridItemScope) {
    LoadingMoreIndicator()
}

@Composable
internal fun ImageLoadingPlaceholder(scope: SubcomposeAsyncImageScope, state: AsyncImagePainter.State.Loading) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier.fillMaxSize()
    ) {
        // The book icon is white at 70% alpha and 28dp, centred in a Box that fills the whole
        // image slot.
        Icon(PhosphorIcons.Regular.Book, contentDescription = null, tint = Color.White.copy(alpha = 0.7f), modifier = Modifier.size(28.dp))
    }
}

@Composable
internal fun ImageErrorPlaceholder(scope: SubcomposeAsyncImageScope, state: AsyncImagePainter.State.Error) {
    Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
        // The failed state draws the same icon as the loading state, so a failed load looks
        // unchanged from loading.
        Icon(PhosphorIcons.Regular.Book, contentDescription = null, tint = Color.White.copy(alpha = 0.7f), modifier = Modifier.size(28.dp))
    }
}

@Composable
internal fun PracticedTodayIcon() {
    Icon(
        imageVector = PhosphorIcons.Regular.Check,
        contentDescription = "Practiced today",
        tint = Color.White,
        modifier = Modifier
            .size(24.dp)
            .padding(4.dp)
    )
}

@Composable
internal fun ShimmerCardItem(items: LazyGridItemScope, index: Int) {
    ShimmerCard()
}
