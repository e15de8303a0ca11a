/*
 * Holds the course detail screen's data as one immutable value. By default it is still loading and
 * has no course, lessons or error.
 */
package com.belnenia.braroria.detail

import com.belnenia.braroria.model.CourseDetailData
import com.belnenia.braroria.model.LessonProgressData

/**
 * Being a data class, it is updated with copy, which keeps every field that is not named.
 */
data class CourseDetailState(
    val course: CourseDetailData? = null,
    val lessons: List<LessonProgressData> = emptyList(),
    val overallProgress: Double = 0.0,
    val firstIncompleteLessonId: String? = null,
    val isLoading: Boolean = true,
    val error: String? = null,
    val courseStreak: Int = 0,
    val sessionCompletedToday: Boolean = false,
    val hasActiveSession: Boolean = false,
    val currentLessonName: String? = null,
    val currentLessonId: String? = null
)
