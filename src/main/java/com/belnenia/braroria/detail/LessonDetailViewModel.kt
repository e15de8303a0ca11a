/*
 * Loads one lesson's detail for a course through the API service and exposes it as a read-only
 * state flow. Loading starts once at construction, and refresh and retry relaunch the same load.
 * Each load first marks loading and clears the error. On success it replaces the whole state, and
 * on failure it keeps the earlier content and sets an error message.
 */
package com.belnenia.braroria.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.network.CourseDetailApiService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LessonDetailViewModel(
    private val courseId: String,
    private val lessonId: String,
    private val apiService: CourseDetailApiService = CourseDetailApiService()
) : ViewModel() {

    private val _uiState = MutableStateFlow(LessonDetailState())
    val uiState: StateFlow<LessonDetailState> = _uiState.asStateFlow()

    // Exception handler for uncaught exceptions in coroutines
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        println("Error in LessonDetailViewModel: ${throwable.message}")
        throwable.printStackTrace()
        // Runs only for throwables the inner catch does not take, so loading still turns off and a
        // message is shown.
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            error = throwable.message ?: "An unknown error occurred"
        )
    }

    init {
        loadLessonDetail()
    }

    fun loadLessonDetail() {
        viewModelScope.launch(coroutineExceptionHandler) {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            try {
                val response = apiService.getLessonDetail(courseId, lessonId)
                // A fresh state rather than a copy, so no field from an earlier state survives a
                // successful load.
                _uiState.value = LessonDetailState(
                    lesson = response.lesson,
                    lessonItems = response.items,
                    isUnlocked = response.isUnlocked,
                    isCompleted = response.isCompleted,
                    isLoading = false,
                    error = null
                )
            } catch (e: Exception) {
                // Copying keeps any previously loaded lesson on screen alongside the error.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message ?: "Failed to load lesson"
                )
            }
        }
    }

    fun refresh() {
        loadLessonDetail()
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    fun retry() {
        clearError()
        loadLessonDetail()
    }
}
