package com.belnenia.braroria.grammar

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.GrammarRuleDetailResponse

/**
 * UI state cho chi tiết một ngữ pháp
 */
data class GrammarRuleDetailState(
    val ruleDetail: GrammarRuleDetailResponse? = null,
    val isLoading: Boolean = false,
    val error: AppError? = null
)
