/*
 * Holds onboarding screen state, whose defaults describe a fresh start at step 1 with nothing
 * chosen, loaded or failed.
 */
package com.belnenia.braroria.onboarding

import com.belnenia.braroria.model.CourseBrowseItem
import com.belnenia.patron.Yeth

/**
 * As a data class, updates are made with copy, which changes only the named fields.
 */
data class OnboardingState(
    val currentStep: Int = 1,
    val motivation: String? = null,
    val dailyGoal: Int? = null,
    val selectedCourseId: String? = null,
    val courses: List<CourseBrowseItem> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val selectedYeth: Yeth = Yeth.English,
    val selectedTheme: String = "day",
)
