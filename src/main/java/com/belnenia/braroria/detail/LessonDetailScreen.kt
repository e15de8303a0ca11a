/*
 * Renders the detail view for one lesson from a view model keyed by the course and lesson ids,
 * whose UI state flow decides between an error view, a loading spinner and the lesson content. The
 * content branch turns the lesson's hex accent string into a Color and computes the mastered ratio
 * from the item list. It then lays out a lazy list holding a header, a section title and one card
 * per item. The header combines a thumbnail with a gradient fallback and lock overlay, a progress
 * ring with status text, and a start button gated on the unlocked and completed flags. Item clicks
 * and the start button go to caller callbacks, while retry goes back to the view model.
 */
package com.belnenia.braroria.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Book
import com.adamglin.phosphoricons.regular.Lock
import com.belnenia.braroria.browse.components.ProgressRing
import com.belnenia.braroria.detail.components.ItemCard
import com.belnenia.braroria.model.ItemProgressData
import com.belnenia.braroria.model.LessonDetailData
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

@Composable
fun LessonDetailScreen(
    courseId: String,
    lessonId: String,
    onItemClick: (itemId: String) -> Unit,
    onStartLesson: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: LessonDetailViewModel = remember(courseId, lessonId) {
        // The view model is remembered per (courseId, lessonId) pair, so a change to either id
        // builds a new instance, while recompositions with the same ids reuse the existing one.
        LessonDetailViewModel(courseId, lessonId)
    }
) {
    // Each emission of uiState recomposes the screen; the other composables in this file read
    // nothing but parameters and composition locals.
    val state by viewModel.uiState.collectAsState()
    val themeColors = LocalBraroriaColors.current

    // The outer box spans the full width and centers its child; the inner box caps that child at
    // 800dp, so on wide screens the content stays a centered column at most 800dp wide.
    Box(
        modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally),
        contentAlignment = Alignment.TopStart
    ) {
        Box(modifier = Modifier.widthIn(max = 800.dp).fillMaxWidth()) {
        // Branch order sets priority: an error hides everything even while loading, and loading
        // hides any stale lesson. With no error, not loading and a null lesson, nothing is drawn.
        when {
            // The caller's modifier goes to the chosen branch, not to the two centering boxes. The
            // !! is needed because a delegated property cannot be smart cast after the null check.
            state.error != null -> ErrorState(state.error!!, onRetry = { viewModel.retry() }, modifier = modifier.fillMaxSize())
            state.isLoading -> LoadingState(modifier = modifier.fillMaxSize())
            state.lesson != null -> LessonContent(state.lesson!!, state.lessonItems, state.isUnlocked, state.isCompleted, onItemClick, onStartLesson, modifier)
        }
    }
    }
}

@Composable
private fun LessonContent(
    lesson: LessonDetailData,
    items: List<ItemProgressData>,
    isUnlocked: Boolean,
    isCompleted: Boolean,
    onItemClick: (String) -> Unit,
    onStartLesson: () -> Unit,
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current

    // Recomputed only when the accent string changes. A null string uses the default teal. The hex
    // is parsed as a long and only the low 24 bits are kept, with alpha forced opaque: "#4A9B9B"
    // gives red 74, green 155, blue 155, and "#FF112233" keeps just 0x11, 0x22, 0x33. Text that
    // does not parse as hex throws, and the catch falls back to the same teal.
    val accentColor = remember(lesson.accentColor) {
        try { val hex = lesson.accentColor ?: "#4A9B9B"
        val colorInt = hex.removePrefix("#").toLong(16)
        Color(red = ((colorInt shr 16) and 0xFF).toInt(), green = ((colorInt shr 8) and 0xFF).toInt(), blue = (colorInt and 0xFF).toInt(), alpha = 255) } catch (e: Exception) { Color(0xFF4A9B9B) }
    }

    // For 3 mastered out of 8 items progress is 0.375. An empty list gives 0.0 instead of dividing
    // by zero.
    val masteredCount = items.count { it.isMastered }
    val total = items.size
    val progress = if (total > 0) masteredCount.toDouble() / total else 0.0

    LazyColumn(modifier = modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = BraroriaSpacing.xl)) {
        item {
            LessonHeaderSection(lesson = lesson, accentColor = accentColor, masteredCount = masteredCount, totalCount = total, progress = progress, isUnlocked = isUnlocked, isCompleted = isCompleted, onStartLesson = onStartLesson)
        }
        item {
            Text(text = "Vocabulary Items", color = themeColors.primaryText, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.s))
        }
        // Cards are keyed by item id so each card keeps its state when the list changes. Lazy
        // lists require unique keys, so two items sharing an id fail at runtime.
        itemsIndexed(items, key = { _, item -> item.id }) { index, item ->
            AnimatedItemCard(item = item, index = index, onClick = { onItemClick(item.id) })
        }
    }
}

@Composable
private fun LessonHeaderSection(
    lesson: LessonDetailData,
    accentColor: Color,
    masteredCount: Int, totalCount: Int, progress: Double,
    isUnlocked: Boolean, isCompleted: Boolean,
    onStartLesson: () -> Unit
) {
    val themeColors = LocalBraroriaColors.current

    Column(modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.m), verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)) {
            Box(modifier = Modifier.size(100.dp)) {
                // The fallback is shown in three cases: while the image loads, when it fails, and
                // when there is no URL at all.
                if (lesson.thumbnailUrl != null) {
                    SubcomposeAsyncImage(
                        model = lesson.thumbnailUrl,
                        contentDescription = "Thumbnail for ${lesson.name}",
                        modifier = Modifier.fillMaxSize(),
                        loading = { ThumbnailFallback(accentColor) },
                        error = { ThumbnailFallback(accentColor) },
                        contentScale = ContentScale.Crop
                    )
                } else { ThumbnailFallback(accentColor) }

                // Declared after the thumbnail so that, inside the Box, the dark veil and lock
                // icon draw over the image or fallback.
                if (!isUnlocked) {
                    Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)), contentAlignment = Alignment.Center) {
                        Icon(imageVector = PhosphorIcons.Regular.Lock, contentDescription = "Locked", modifier = Modifier.size(32.dp), tint = Color.White)
                    }
                }
            }

            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs)) {
                Text(text = lesson.name, color = themeColors.primaryText, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(text = lesson.courseName, color = themeColors.secondaryText, style = MaterialTheme.typography.bodyMedium)
                Text(text = "$totalCount items", color = themeColors.secondaryText, style = MaterialTheme.typography.bodySmall)
            }
        }

        if (lesson.description != null) {
            Text(text = lesson.description, color = themeColors.secondaryText, style = MaterialTheme.typography.bodyMedium, fontStyle = FontStyle.Italic)
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Row(horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s), verticalAlignment = Alignment.CenterVertically) {
                ProgressRing(progress = progress, size = 48.dp, strokeWidth = 5.dp)
                Column {
                    Text(text = "$masteredCount / $totalCount mastered", color = themeColors.primaryText, style = MaterialTheme.typography.labelMedium)
                    // Completed is checked before locked, so a lesson flagged both completed and
                    // not unlocked still reads "Completed!" and only then gets the accent-free
                    // progressFill color.
                    Text(text = when { isCompleted -> "Completed!"; !isUnlocked -> "Locked"; else -> "In progress" }, color = if (isCompleted) themeColors.progressFill else themeColors.secondaryText, style = MaterialTheme.typography.bodySmall)
                }
            }
            // The button exists only while the lesson is unlocked or completed. Otherwise the row
            // holds the progress ring and labels alone.
            if (isUnlocked || isCompleted) {
                Button(onClick = onStartLesson, shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = accentColor)) {
                    Text("Start Lesson")
                }
            }
        }
    }
}

@Composable
private fun ThumbnailFallback(accentColor: Color) {
    val themeColors = LocalBraroriaColors.current
    Box(
        modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(colors = listOf(accentColor.copy(alpha = 0.3f), accentColor.copy(alpha = 0.6f)))),
        contentAlignment = Alignment.Center
    ) {
        // The icon is decorative, so it has no content description; the thumbnail's own
        // description lives on the async image.
        Icon(imageVector = PhosphorIcons.Regular.Book, contentDescription = null, modifier = Modifier.size(32.dp), tint = themeColors.primaryText.copy(alpha = 0.6f))
    }
}

@Composable
internal fun AnimatedItemCard(item: ItemProgressData, index: Int, onClick: () -> Unit) {
    ItemCard(item = item, onClick = onClick, modifier = Modifier.padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.xs))
}

@Composable
private fun LoadingState(modifier: Modifier = Modifier) {
    val themeColors = LocalBraroriaColors.current
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(48.dp), color = themeColors.progressFill, strokeWidth = 4.dp)
    }
}

@Composable
private fun ErrorState(error: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)) {
            Text(text = "Error loading lesson", color = themeColors.secondaryText, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
            Text(text = error, color = themeColors.secondaryText, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
            Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = themeColors.secondaryButtonBackground, contentColor = themeColors.secondaryButtonContent)) {
                Text(text = strings.retry)
            }
        }
    }
}
