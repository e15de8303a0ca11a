/*
 * Serializable navigation route that identifies a single course by its string id.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class CourseDetailRoute(
    val courseId: String,
)
