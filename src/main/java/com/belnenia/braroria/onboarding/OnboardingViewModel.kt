/*
 * Runs a five-step onboarding flow. On creation it loads a short list of popular courses. The
 * user's motivation, daily goal, course, language and theme are gathered into one state flow.
 * After the last step, the choices are sent to the server with an HTTP PUT. Screens read uiState
 * and call the setters, then nextStep, which moves past steps 2 to 4 only when that step's choice
 * is set. A successful submit emits Complete on navigationEvent. A failure instead puts an error
 * message in the state, and retryCourses or retrySubmit re-run the matching request.
 */
package com.belnenia.braroria.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.touchlab.kermit.Logger

import com.belnenia.braroria.firebase.Firebase
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.SERVER_URL
import com.belnenia.braroria.settings.toISOCode
import com.belnenia.patron.Yeth

import io.ktor.client.HttpClient
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import network.CourseBrowseApiService

import unnamed.UserProfile

/**
 * userProfile.id forms the path of the onboarding PUT. The other parameters have defaults, so
 * callers may pass only the profile.
 */
class OnboardingViewModel(
    private val userProfile: UserProfile,
    private val courseBrowseApiService: CourseBrowseApiService = CourseBrowseApiService(),
    private val httpClient: HttpClient = HttpClientFactory.instance,
    private val baseUrl: String = SERVER_URL
) : ViewModel() {

    /**
     * All changes go through update, which applies each copy to the latest value, so a setter and
     * a request result never overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(OnboardingState())
    val uiState: StateFlow<OnboardingState> = _uiState.asStateFlow()

    /**
     * With no replay, a Complete event emitted while nothing collects is dropped, not delivered
     * later to a new collector.
     */
    private val _navigationEvent = MutableSharedFlow<OnboardingNavigation>()
    val navigationEvent: SharedFlow<OnboardingNavigation> = _navigationEvent.asSharedFlow()

    /**
     * Courses start loading as soon as the model exists, so step 4 usually has them ready.
     */
    init {
        loadCourses()
    }

    private fun loadCourses() {
        viewModelScope.launch {
            // Clearing the old error lets a retry show the loading state alone.
            _uiState.update { it.copy(isLoading = true, error = null) }

            try {
                val response = courseBrowseApiService.getBrowseCourses(
                    sortBy = "popular",
                    limit = 5
                )

                _uiState.update {
                    it.copy(
                        courses = response.data,
                        isLoading = false,
                        error = null
                    )
                }
            } catch (e: Exception) {
                // On failure the course list keeps whatever it held before, and only the flag and
                // message change.
                Logger.e("OnboardingViewModel", e) { "Failed to load courses" }
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = "Unable to load courses. Check connection and try again."
                    )
                }
            }
        }
    }

    fun nextStep() {
        val currentState = _uiState.value

        // Each step checks the value read before the update. For example, at step 3 with dailyGoal
        // still null, a tap leaves the step at 3. Steps outside 1 to 5 change nothing.
        when (currentState.currentStep) {
            1 -> {
                _uiState.update { it.copy(currentStep = 2) }
            }
            2 -> {
                if (currentState.motivation != null) {
                    _uiState.update { it.copy(currentStep = 3) }
                }
            }
            3 -> {
                if (currentState.dailyGoal != null) {
                    _uiState.update { it.copy(currentStep = 4) }
                }
            }
            4 -> {
                if (currentState.selectedCourseId != null) {
                    _uiState.update { it.copy(currentStep = 5) }
                }
            }
            // Step 5 does not advance the step number; it only starts a submit, and a submit is
            // started on every call.
            5 -> {
                // Final step - submit
                submitOnboarding()
            }
        }
    }

    fun previousStep() {
        val currentState = _uiState.value
        // The step never drops below 1. Going back from 3 to 2 keeps the values already chosen.
        if (currentState.currentStep > 1) {
            _uiState.update { it.copy(currentStep = currentState.currentStep - 1) }
        }
    }

    fun setMotivation(motivation: String) {
        _uiState.update { it.copy(motivation = motivation) }
    }

    fun setDailyGoal(minutes: Int) {
        _uiState.update { it.copy(dailyGoal = minutes) }
    }

    fun selectCourse(courseId: String) {
        _uiState.update { it.copy(selectedCourseId = courseId) }
    }

    fun setLanguage(yeth: Yeth) {
        _uiState.update { it.copy(selectedYeth = yeth) }
    }

    fun setTheme(theme: String) {
        _uiState.update { it.copy(selectedTheme = theme) }
    }

    fun retryCourses() {
        loadCourses()
    }

    private fun submitOnboarding() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            // The state is read after isLoading is set, so it holds the setters' latest values.
            val currentState = _uiState.value
            val currentUser = Firebase.currentUser

            // Without a signed-in user no request is sent, and the flow stops with an error shown.
            if (currentUser == null) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = "Authentication error. Please log in again."
                    )
                }
                return@launch
            }

            // darkMode is true for any theme string other than "day"; for example, "night" gives
            // darkMode true with theme "night".
            val request = OnboardingRequest(
                motivation = currentState.motivation,
                dailyGoalMinutes = currentState.dailyGoal,
                selectedCourseId = currentState.selectedCourseId,
                onboardingCompleted = true,
                language = currentState.selectedYeth.toISOCode(),
                darkMode = currentState.selectedTheme != "day",
                theme = currentState.selectedTheme
            )

            try {
                val response = httpClient.put("$baseUrl/users/${userProfile.id}/onboarding") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }

                // Only a 2xx status counts as saved. Any other status is logged with its body and
                // shown as the same message as a network failure.
                if (response.status.isSuccess()) {
                    _uiState.update { it.copy(isLoading = false, error = null) }
                    // Loading is cleared before the event, so the state is settled when the screen
                    // navigates.
                    _navigationEvent.emit(OnboardingNavigation.Complete)
                } else {
                    // Reading the body can itself fail, and the fallback text keeps the log line
                    // complete.
                    val errorBody = try { response.bodyAsText() } catch (_: Exception) { "Unknown error" }
                    Logger.e("OnboardingViewModel") { "Failed to submit onboarding: ${response.status.value} $errorBody" }
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = "Unable to save preferences. Check connection and try again."
                        )
                    }
                }
            } catch (e: Exception) {
                Logger.e("OnboardingViewModel", e) { "Failed to submit onboarding" }
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = "Unable to save preferences. Check connection and try again."
                    )
                }
            }
        }
    }

    /**
     * Sends a new PUT built from the current state, as the final step of nextStep does.
     */
    fun retrySubmit() {
        submitOnboarding()
    }
}
