package com.belnenia.braroria.grammar

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.GrammarCategory
import com.belnenia.braroria.model.GrammarRuleData

/**
 * UI state cho danh sách bảng ngữ pháp tham khảo
 */
data class GrammarReferenceState(
    val rules: List<GrammarRuleData> = emptyList(),
    val totalRules: Long = 0,
    val currentPage: Int = 0,
    val pageSize: Int = 20,
    val selectedCategory: GrammarCategory? = null,
    val selectedDifficulty: Int? = null,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasNext: Boolean = false,
    val error: AppError? = null
)
