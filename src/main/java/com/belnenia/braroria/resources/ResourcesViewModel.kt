/*
 * Loads published resource sections and holds them in one immutable state flow, together with the
 * loading flag, the error and which sections are expanded. Construction starts the first load.
 * retry and clearError reset the error, and toggleSection changes only the expanded set, leaving
 * loaded data alone. Every change goes through update, so each one applies atomically to the
 * latest state.
 */
package com.belnenia.braroria.resources

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.ResourcesApiService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ResourcesViewModel(
    private val resourcesApiService: ResourcesApiService = ResourcesApiService()
) : ViewModel() {
    /**
     * Handles throwables that escape the try block in loadResources, such as ones that are not
     * Exceptions, and ends loading with a generic message. It reads _uiState only when invoked,
     * which is after construction.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        _uiState.update {
            it.copy(
                isLoading = false,
                error = AppError.UnexpectedError(
                    "Unexpected error: ${throwable.message ?: throwable::class.simpleName}"
                ),
            )
        }
    }

    private val _uiState = MutableStateFlow(ResourcesUiState())
    val uiState: StateFlow<ResourcesUiState> = _uiState.asStateFlow()

    /**
     * This must stay below the _uiState declaration, because loadResources updates that flow while
     * the object is being constructed.
     */
    init {
        loadResources()
    }

    fun loadResources() {
        _uiState.update { it.copy(isLoading = true, error = null) }

        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val response = resourcesApiService.getPublishedResources()
                _uiState.update {
                    it.copy(
                        sections = response.sections,
                        isLoading = false,
                    )
                }
            } catch (e: AppError) {
                // AppError is caught first and stored as it is; any other Exception falls through
                // to the next branch and is wrapped in an UnexpectedError.
                _uiState.update { it.copy(isLoading = false, error = e) }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = AppError.UnexpectedError(
                            "Failed to load resources: ${e.message ?: e::class.simpleName}"
                        ),
                    )
                }
            }
        }
    }

    fun toggleSection(sectionId: String) {
        _uiState.update { state ->
            val expandedIds = state.expandedSectionIds.toMutableSet()
            // Works on a copy, so the set held by the previous state is never mutated. A present
            // id is removed and an absent one added: {a} toggled with b gives {a, b}.
            if (expandedIds.contains(sectionId)) {
                expandedIds.remove(sectionId)
            } else {
                expandedIds.add(sectionId)
            }
            state.copy(expandedSectionIds = expandedIds)
        }
    }

    fun isSectionExpanded(sectionId: String): Boolean {
        // Reads the current value once and does not follow later toggles.
        return _uiState.value.expandedSectionIds.contains(sectionId)
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    fun retry() {
        clearError()
        loadResources()
    }
}
