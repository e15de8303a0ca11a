/*
 * Holds credits screen state: loaded sections, expanded section ids, a loading flag and an
 * optional error.
 */
package com.belnenia.braroria.credits

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.PublishedCreditSection

data class CreditsUiState(
    val sections: List<PublishedCreditSection> = emptyList(),
    val expandedSectionIds: Set<String> = emptySet(),
    val isLoading: Boolean = false,
    val error: AppError? = null
)
