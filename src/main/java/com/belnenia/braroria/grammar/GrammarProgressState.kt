package com.belnenia.braroria.grammar

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.GrammarProgressData

/**
 * UI state cho tiến trình học ngữ pháp của user
 */
data class GrammarProgressState(
    val progressList: List<GrammarProgressData> = emptyList(),
    val isLoading: Boolean = false,
    val error: AppError? = null
)
