/*
 * Loads one course's detail and its first incomplete lesson id from the API service and exposes
 * both to the UI as a single state flow. Construction starts a load at once, and refresh and retry
 * run the same load, with retry clearing the error first. Each load sets isLoading, then either
 * replaces the whole state on success or keeps the earlier fields and sets error on failure. The
 * exception handler covers throwables that escape the try/catch inside the launch.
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

class CourseDetailViewModel(
    private val courseId: String,
    private val language: String = "en",
    private val apiService: CourseDetailApiService = CourseDetailApiService()
) : ViewModel() {

    private val _uiState = MutableStateFlow(CourseDetailState())
    val uiState: StateFlow<CourseDetailState> = _uiState.asStateFlow()

    /**
     * Runs only for throwables that the catch in loadCourseDetail does not handle. It keeps the
     * previous state but ends loading and sets a message.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        println("Error in CourseDetailViewModel: ${throwable.message}")
        throwable.printStackTrace()
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            error = throwable.message ?: "An unknown error occurred"
        )
    }

    init {
        loadCourseDetail()
    }

    fun loadCourseDetail() {
        viewModelScope.launch(coroutineExceptionHandler) {
            // Copying keeps any previously loaded course data in the state while reloading; only
            // the flags change.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            try {
                val response = apiService.getCourseDetail(courseId, language)
                // This call runs after the detail call, one after the other. If it throws, the
                // detail response is discarded and the catch below sets the error.
                val firstIncompleteId = apiService.getFirstIncompleteLessonId(courseId, language)

                // The state is built fresh rather than copied, so any field not listed here takes
                // its CourseDetailState default.
                _uiState.value = CourseDetailState(
                    course = response.course,
                    lessons = response.lessons,
                    overallProgress = response.overallProgress,
                    firstIncompleteLessonId = firstIncompleteId,
                    isLoading = false,
                    error = null,
                    courseStreak = response.courseStreak,
                    sessionCompletedToday = response.sessionCompletedToday,
                    hasActiveSession = response.hasActiveSession,
                    currentLessonName = response.currentLessonName,
                    currentLessonId = response.currentLessonId
                )
            } catch (e: Exception) {
                // This keeps the last successful data, so a failed refresh sets an error alongside
                // the old content instead of clearing it.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message ?: "Failed to load course"
                )
            }
        }
    }

    fun refresh() {
        loadCourseDetail()
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    fun retry() {
        clearError()
        loadCourseDetail()
    }
}
