/*
 * Serializable route to a course session, optionally one lesson or practice mode.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class LearningSessionRoute(
    val courseId: String,
    val lessonId: String? = null,
    val practiceMode: Boolean = false
)
