/*
 * Loads published credits when constructed and exposes sections, loading and error flags, and
 * expanded section ids through one StateFlow. Every change goes through update, so each is an
 * atomic copy of the prior state. loadCredits sets loading and clears the error before its
 * coroutine starts; the fetch then either replaces sections or records an error. Expanded ids are
 * never touched by loading, so they survive reloads.
 */
package com.belnenia.braroria.credits

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.api.CreditsApiService
import com.belnenia.braroria.model.AppError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CreditsViewModel(
    private val creditsApiService: CreditsApiService = CreditsApiService(),
) : ViewModel() {
    /**
     * Catches throwables that escape the try block, such as Errors that are not Exceptions, so
     * loading still ends with an error.
     */
    private val coroutineExceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            _uiState.update {
                it.copy(
                    isLoading = false,
                    error = AppError.UnexpectedError("Unexpected error: ${throwable.message ?: throwable::class.simpleName}"),
                )
            }
        }
    private val _uiState = MutableStateFlow(CreditsUiState())
    val uiState: StateFlow<CreditsUiState> = _uiState.asStateFlow()

    init {
        loadCredits()
    }

    fun loadCredits() {
        _uiState.update { it.copy(isLoading = true, error = null) }

        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val response = creditsApiService.getPublishedCredits()
                _uiState.update {
                    it.copy(
                        sections = response.sections,
                        isLoading = false,
                    )
                }
            } catch (appError: AppError) {
                // AppError is matched before the general Exception branch, so it is stored as is
                // instead of being wrapped.
                _uiState.update {
                    it.copy(isLoading = false, error = appError)
                }
            } catch (exception: Exception) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error =
                            AppError.UnexpectedError(
                                "Failed to load credits: ${exception.message ?: exception::class.simpleName}",
                            ),
                    )
                }
            }
        }
    }

    /**
     * The set is copied before the change, so the previous state's set is never changed. Toggling
     * the same id twice restores it.
     */
    fun toggleSection(sectionId: String) {
        _uiState.update { state ->
            val expandedIds = state.expandedSectionIds.toMutableSet()
            if (expandedIds.contains(sectionId)) {
                expandedIds.remove(sectionId)
            } else {
                expandedIds.add(sectionId)
            }
            state.copy(expandedSectionIds = expandedIds)
        }
    }

    /**
     * This reads a single snapshot, so callers are not recomposed when expansion changes.
     */
    fun isSectionExpanded(sectionId: String): Boolean = _uiState.value.expandedSectionIds.contains(sectionId)

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    fun retry() {
        clearError()
        loadCredits()
    }
}
