/*
 * Immutable lesson detail screen state; it starts loading, with no lesson, no items, locked and
 * not completed.
 */
package com.belnenia.braroria.detail

import com.belnenia.braroria.model.ItemProgressData
import com.belnenia.braroria.model.LessonDetailData

data class LessonDetailState(
    val lesson: LessonDetailData? = null,
    val lessonItems: List<ItemProgressData> = emptyList(),
    val isUnlocked: Boolean = false,
    val isCompleted: Boolean = false,
    val isLoading: Boolean = true,
    val error: String? = null
)
