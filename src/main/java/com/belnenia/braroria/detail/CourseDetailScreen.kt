package com.belnenia.braroria.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.CourseDetailData
import resources.LocalBraroriaColors

/**
 * The default view model is remembered per courseId, so a new courseId builds a fresh
 * CourseDetailViewModel and its state.
 */
@Composable
fun CourseDetailScreen(
    courseId: String,
    onLessonClick: (String) -> Unit,
    onStartLearning: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CourseDetailViewModel = remember(courseId) { CourseDetailViewModel(courseId) },
) {
    val state by viewModel.uiState.collectAsState()
    val themeColors = LocalBraroriaColors.current

    Box(
        modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally),
        contentAlignment = Alignment.TopStart,
    ) {
        // The content width is capped at 800dp, and the outer Box centres it, so wide screens get
        // a centred column.
        Box(
            modifier = Modifier.widthIn(max = 800.dp).fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Order matters: an error wins over loading, and the course shows only when there is
            // neither. If none of the three holds, nothing is drawn.
            when {
                state.error != null -> ErrorState(
                    error = state.error!!,
                    onRetry = viewModel::retry,
                    modifier = modifier.fillMaxSize(),
                )

                // The caller's modifier goes on the state content inside the width cap, not on the
                // outer boxes.
                state.loading -> LoadingState(modifier.fillMaxSize())

                state.course != null -> {
                    val course = state.course!!
                    CourseContent(
                        course = course,
                        lessons = state.lessons,
                        overallProgress = state.overallProgress,
                        firstIncompleteLessonId = state.firstIncompleteLessonId,
                        courseStreak = state.courseStreak,
                        sessionCompletedToday = state.sessionCompletedToday,
                        onLessonClick = onLessonClick,
                        onStartLearning = onStartLearning,
                        modifier = modifier,
                    )
                }
            }
        }
    }
}

@Composable
private fun CourseContent(
    course: CourseDetailData,
    lessons: List<CourseDetailLessonItem>,
    overallProgress: Float,
    firstIncompleteLessonId: String?,
    courseStreak: Int,
    sessionCompletedToday: Boolean,
    onLessonClick: (String) -> Unit,
    onStartLearning: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Lesson rows are keyed by lessonId, so each lessonId must be unique within the list. Compose
    // rejects duplicate keys in a lazy list.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Course header card
        item {
            CourseHeaderCard(
                course = course,
                overallProgress = overallProgress,
                courseStreak = courseStreak,
                sessionCompletedToday = sessionCompletedToday,
            )
        }

        // Start Learning button
        item {
            // Without an incomplete lesson the button is disabled, and the click handler checks
            // for null again before calling onStartLearning.
            Button(
                onClick = {
                    val lessonId = firstIncompleteLessonId
                    if (lessonId != null) onStartLearning(lessonId)
                },
                enabled = firstIncompleteLessonId != null,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            ) {
                Text("Start Learning")
            }
        }

        // Lesson header
        item {
            Text(
                text = "Lessons",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }

        // Lesson rows
        items(lessons, key = { it.lesson.lessonId }) { item ->
            LessonRow(item = item, onClick = { onLessonClick(item.lesson.lessonId) })
        }
    }
}

@Composable
private fun LoadingState(modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
