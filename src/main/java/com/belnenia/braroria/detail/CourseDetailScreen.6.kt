/*
 * Renders a course's detail page from the view model's UI state, showing a loading view, an error
 * view or the course content. CourseDetailScreen collects the state, asks the view model to load
 * the course for courseId, and hands course data, accent color and enrollment down to
 * CourseContent. CourseContent builds one scrolling list of banner, main section, lessons and
 * optional textbooks. ErrorState shows the message with a retry button that repeats the same load,
 * and lesson and textbook taps both leave through onLessonClick with the tapped item's id.
 */
package com.belnenia.braroria.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.belnenia.braroria.model.CourseDetailData
import org.koin.compose.viewmodel.koinViewModel
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

@Composable
fun CourseDetailScreen(
    courseId: String,
    onLessonClick: (String) -> Unit,
    onStartLearning: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CourseDetailViewModel = koinViewModel(),
) {
    // Collection follows the lifecycle, so state updates are not gathered while the screen is
    // below the started state; every new state value recomposes the branches below.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Load the course when screen opens
    LaunchedEffect(courseId) {
        // Keyed on courseId, so recomposition with the same id does not reload, while a new id
        // cancels the running effect and loads the new course.
        viewModel.loadCourse(courseId)
    }

    Box(modifier = modifier.fillMaxSize()) {
        // Branch order decides what shows: isLoading wins over error, and error wins over course,
        // so a state with isLoading true and a stale course shows only the loader. If no branch
        // holds, the Box stays empty.
        when {
            state.isLoading -> LoadingState()
            // The fallback is needed because state is a delegated property, so the null check
            // above cannot smart-cast state.error to a non-null String.
            state.error != null -> ErrorState(
                error = state.error ?: "Unknown error",
                onRetry = { viewModel.loadCourse(courseId) },
            )

            // The same missing smart cast is why course is read with !! right after the null
            // check. The start-learning callback is wrapped so it always passes this screen's
            // courseId.
            state.course != null -> CourseContent(
                course = state.course!!,
                accentColor = state.accentColor,
                isEnrolled = state.isEnrolled,
                onLessonClick = onLessonClick,
                onStartLearning = { onStartLearning(courseId) },
            )
        }
    }
}

@Composable
private fun CourseContent(
    course: CourseDetailData,
    accentColor: Color,
    isEnrolled: Boolean,
    onLessonClick: (String) -> Unit,
    onStartLearning: () -> Unit,
) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    // Every section is an item of this one LazyColumn, so the banner, header and lists scroll
    // together as a single page.
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Banner section, falling back to the thumbnail when there is no banner
        item {
            BannerSection(
                bannerUrl = course.bannerUrl ?: course.thumbnailUrl,
                accentColor = accentColor,
                courseName = course.name,
            )
        }

        // Main content
        item {
            MainContentSection(
                course = course,
                isEnrolled = isEnrolled,
                onStartLearning = onStartLearning,
                accentColor = accentColor,
            )
        }

        // Course Content section
        item {
            // This header is always emitted, even when course.lessons is empty.
            Column(
                modifier = Modifier.padding(
                    horizontal = BraroriaSpacing.m,
                    vertical = BraroriaSpacing.m,
                ),
            ) {
                Text(
                    text = strings.courseDetailCourseContent,
                    style = MaterialTheme.typography.titleMedium,
                    color = themeColors.primaryText,
                )
            }
        }

        // Lessons list
        items(course.lessons) { lesson ->
            LessonListItem(
                lesson = lesson,
                isEnrolled = isEnrolled,
                onLessonClick = { onLessonClick(lesson.id) },
                onPreviewClick = { onLessonClick(lesson.id) },
            )
        }

        // Textbooks section
        if (course.textbooks.isNotEmpty()) {
            // The textbook header and its rows are only added when there is at least one textbook,
            // so no empty heading appears.
            item {
                Column(
                    modifier = Modifier.padding(
                        horizontal = BraroriaSpacing.m,
                        vertical = BraroriaSpacing.m,
                    ),
                ) {
                    Text(
                        text = strings.courseDetailTextbooks,
                        style = MaterialTheme.typography.titleMedium,
                        color = themeColors.primaryText,
                    )
                }
            }

            // Textbook ids are sent through the same onLessonClick as lessons, and both the item
            // tap and the preview tap call it identically.
            items(course.textbooks) { textbook ->
                TextbookListItem(
                    textbook = textbook,
                    isEnrolled = isEnrolled,
                    onItemClick = { onLessonClick(textbook.id) },
                    onPreviewClick = { onLessonClick(textbook.id) },
                )
            }
        }

        // Bottom spacing
        item {
            // The Spacer has no size of its own; its vertical padding of BraroriaSpacing.l on top
            // and bottom gives a bottom gap of twice that value.
            Spacer(
                modifier = Modifier.padding(
                    horizontal = BraroriaSpacing.m,
                    vertical = BraroriaSpacing.l,
                ),
            )
        }
    }
}

@Composable
private fun ErrorState(
    error: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This heading is a fixed literal, while the retry label below comes from the string
            // resources.
            Text(
                text = "Error loading course",
                style = MaterialTheme.typography.titleMedium,
                color = themeColors.secondaryText,
                textAlign = TextAlign.Center,
            )
            Text(
                text = error,
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.secondaryText,
                textAlign = TextAlign.Center,
            )
            // Retry calls loadCourse again with the same courseId through the lambda built in
            // CourseDetailScreen.
            Button(
                onClick = onRetry,
                colors = ButtonDefaults.buttonColors(
                    containerColor = themeColors.secondaryButtonBackground,
                    contentColor = themeColors.secondaryButtonContent,
                ),
            ) {
                Text(strings.courseDetailRetry)
            }
        }
    }
}
