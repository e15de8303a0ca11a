/*
 * Serializable onboarding choices where every field has a default, so all may be absent;
 * onboardingCompleted then reads false.
 */
package com.belnenia.braroria.network

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingPreferences(
    val motivation: String? = null,
    val dailyGoalMinutes: Int? = null,
    val selectedCourseId: String? = null,
    val onboardingCompleted: Boolean = false,
)
