package com.belnenia.braroria.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.belnenia.braroria.model.CourseDetailData
import com.belnenia.braroria.model.LessonProgressData
import resources.BraroriaColorScheme
import resources.BraroriaSpacing

// Items of the course detail list: banner, course info, lessons header and the lesson cards.
private fun LazyListScope.courseContentItems(
    course: CourseDetailData,
    lessons: List<LessonProgressData>,
    overallProgress: Double,
    firstIncompleteLessonId: String?,
    courseStreak: Int,
    sessionCompletedToday: Boolean,
    accentColor: Color,
    themeColors: BraroriaColorScheme,
    onStartLearning: (lessonId: String) -> Unit,
    onLessonClick: (String) -> Unit,
) {
    // Banner
    item {
        BannerSection(
            bannerUrl = course.bannerUrl,
            accentColor = accentColor,
            courseName = course.name,
        )
    }

    // Progress + streak + Start/Continue
    item {
        // firstIncompleteLessonId may be null; it is passed through unchanged, together with the
        // start callback that receives a lesson id.
        CourseInfoSection(
            course = course,
            overallProgress = overallProgress,
            accentColor = accentColor,
            firstIncompleteLessonId = firstIncompleteLessonId,
            courseStreak = courseStreak,
            sessionCompletedToday = sessionCompletedToday,
            onStartLearning = onStartLearning,
        )
    }

    // Lesson list header
    item {
        Text(
            text = "Lessons",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = themeColors.primaryText,
            modifier = Modifier.padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.s)
        )
    }

    // Lesson list
    itemsIndexed(lessons, key = { index, it -> it.id }) { index, lesson ->
        AnimatedLessonCard(
            lesson = lesson,
            index = index,
            onClick = { onLessonClick(lesson.id) },
            onStartClick = { onStartLearning(lesson.id) }
        )
    }
}

/**
 * The course name doubles as the banner's content description, so screen readers announce the
 * course instead of an unlabeled image.
 */
@Composable
private fun BannerSection(
    bannerUrl: String?,
    accentColor: Color,
    courseName: String,
) {
    // Loading and error both show the same accent fallback, so a slow or failed banner looks
    // alike. The fixed 160dp height keeps the rows below from shifting when the image arrives, and
    // Crop fills that box by cutting off overflow rather than letterboxing.
    SubcomposeAsyncImage(
        model = bannerUrl,
        contentDescription = courseName,
        modifier = Modifier.fillMaxWidth().height(160.dp),
        contentScale = ContentScale.Crop,
        loading = {
            BannerFallback(accentColor)
        },
        error = {
            BannerFallback(accentColor)
        }
    )
}
