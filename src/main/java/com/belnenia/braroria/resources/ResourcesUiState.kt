/*
 * Screen state for resources: the loaded sections, the ids of expanded sections, a loading flag
 * and an optional error.
 */
package com.belnenia.braroria.resources

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.PublishedSectionData

data class ResourcesUiState(
    val sections: List<PublishedSectionData> = emptyList(),
    val expandedSectionIds: Set<String> = emptySet(),
    val isLoading: Boolean = false,
    val error: AppError? = null
)
