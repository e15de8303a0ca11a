/*
 * Serializable navigation route identifying a lesson by its course id and lesson id.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class LessonDetailRoute(val courseId: String, val lessonId: String)
