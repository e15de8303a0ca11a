/*
 * Internal serializable payload in which every field may be omitted: all default to null except
 * onboardingCompleted, which defaults to false.
 */
package com.belnenia.braroria.onboarding

import kotlinx.serialization.Serializable

@Serializable
internal data class OnboardingRequest(
    val motivation: String? = null,
    val dailyGoalMinutes: Int? = null,
    val selectedCourseId: String? = null,
    val onboardingCompleted: Boolean = false,
    val language: String? = null,
    val darkMode: Boolean? = null,
    val theme: String? = null
)
