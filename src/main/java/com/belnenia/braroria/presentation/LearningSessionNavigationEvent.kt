/*
 * Sealed event hierarchy whose only subtype carries a course id, correct-answer count and answered
 * count.
 */
package com.belnenia.braroria.presentation

sealed class LearningSessionNavigationEvent {
    data class NavigateToCourseComplete(
        val courseId: String,
        val correctAnswers: Int,
        val answeredCount: Int
    ) : LearningSessionNavigationEvent()
}
