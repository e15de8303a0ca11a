/*
 * Serializable navigation route carrying a course id plus counts of correct and answered items.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class CourseCompleteRoute(
    val courseId: String,
    val numberCorrect: Int,
    val numberAnswered: Int,
)
