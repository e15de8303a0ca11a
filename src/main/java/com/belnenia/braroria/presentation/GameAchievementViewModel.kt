/*
 * Holds the state of an achievements screen: it loads the achievement list from the API service,
 * then fetches uncelebrated achievements and exposes the first one as the current celebration.
 * Every change goes through one MutableStateFlow that the UI reads only as a StateFlow. A Mutex
 * guards the loading flag and most state writes. Failed calls record which operation to replay so
 * retry() can repeat it. Celebrating removes the item locally before calling the API, so the UI
 * moves to the next celebration even if the call fails.
 */
package com.belnenia.braroria.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.GameAchievementApiService
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.BraroriaScreen

class GameAchievementViewModel(
    private val apiService: GameAchievementApiService = GameAchievementApiService()
) : ViewModel() {

    private val _uiState = MutableStateFlow(GameAchievementUiState())
    val uiState: StateFlow<GameAchievementUiState> = _uiState.asStateFlow()

    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    // Mutex to prevent race conditions in state access
    private val stateMutex = Mutex()

    // True while a load is in progress; keeps the loading state from being set again
    private var isLoadingAchievements = false

    // Track last failed operation for retry
    private var lastFailedOperation: GameAchievementRetryableOperation? = null
    /**
     * Set at the start of each celebrateAchievement call so a CELEBRATE retry knows which id to
     * resend.
     */
    private var lastCelebrateAchievementId: String? = null

    /**
     * Retry the last failed operation.
     */
    fun retry() {
        // Dispatches on the most recently recorded failure; with nothing recorded it does nothing.
        when (lastFailedOperation) {
            GameAchievementRetryableOperation.LOAD_ACHIEVEMENTS -> loadAchievements()
            GameAchievementRetryableOperation.CHECK_UNCELEBRATED -> checkUncelebrated()
            GameAchievementRetryableOperation.CELEBRATE -> {
                // If no id was ever stored, nothing is sent.
                lastCelebrateAchievementId?.let { celebrateAchievement(it) }
            }
            null -> { /* Nothing to retry */ }
        }
    }

    fun loadAchievements() {
        viewModelScope.launch {
            // Thread-safe check and set
            stateMutex.withLock {
                // return@launch leaves the whole coroutine from inside withLock, which still
                // releases the lock, so a second call made while a load is running is dropped.
                if (isLoadingAchievements) return@launch
                isLoadingAchievements = true
                // Clears any earlier error and isLoaded so the UI shows only the spinner during
                // the fetch.
                _uiState.update { it.copy(isLoading = true, error = null, isLoaded = false) }
            }
            try {
                // The network call runs outside the lock, so other state updates are not blocked
                // while it waits.
                val achievements = apiService.getAchievements()
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(isLoading = false, error = null, achievements = achievements, isLoaded = true)
                    }
                    isLoadingAchievements = false
                }
                // Check for uncelebrated achievements on load
                checkUncelebrated()
            } catch (e: AppError) {
                // An AppError is shown as is, while other exceptions below are wrapped in a
                // NetworkError. In both cases isLoaded becomes true, meaning the attempt finished
                // rather than that it succeeded.
                lastFailedOperation = GameAchievementRetryableOperation.LOAD_ACHIEVEMENTS
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = e,
                            isLoaded = true
                        )
                    }
                    isLoadingAchievements = false
                }
            } catch (e: Exception) {
                lastFailedOperation = GameAchievementRetryableOperation.LOAD_ACHIEVEMENTS
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = AppError.NetworkError("Failed to load achievements: ${e.message}"),
                            isLoaded = true
                        )
                    }
                    isLoadingAchievements = false
                }
            }
        }
    }

    fun checkUncelebrated() {
        viewModelScope.launch {
            try {
                val response = apiService.getUncelebratedAchievements()
                val uncelebrated = response.achievements
                stateMutex.withLock {
                    _uiState.update {
                        // For uncelebrated [a, b] this gives current a and hasUncelebrated true;
                        // for an empty list current is null and the flag is false.
                        it.copy(
                            uncelebratedAchievements = uncelebrated,
                            currentCelebration = uncelebrated.firstOrNull(),
                            hasUncelebrated = uncelebrated.isNotEmpty()
                        )
                    }
                }
            } catch (e: AppError) {
                // Fails silently, but set retryable operation in case user wants to retry
                lastFailedOperation = GameAchievementRetryableOperation.CHECK_UNCELEBRATED
            } catch (e: Exception) {
                // Fails silently
                lastFailedOperation = GameAchievementRetryableOperation.CHECK_UNCELEBRATED
            }
        }
    }

    fun celebrateAchievement(achievementId: String) {
        viewModelScope.launch {
            // Store for retry
            lastCelebrateAchievementId = achievementId

            // First update state to remove from list
            stateMutex.withLock {
                val currentState = _uiState.value
                // With [a, b, c], celebrating b leaves [a, c] with a current; celebrating an id
                // not in the list leaves it unchanged.
                val updatedUncelebrated = currentState.uncelebratedAchievements.filter { it.id != achievementId }
                _uiState.update {
                    it.copy(
                        uncelebratedAchievements = updatedUncelebrated,
                        currentCelebration = updatedUncelebrated.firstOrNull(),
                        hasUncelebrated = updatedUncelebrated.isNotEmpty()
                    )
                }
            }
            try {
                // Then call API
                apiService.celebrateAchievement(achievementId)
            } catch (e: AppError) {
                // A failed API call does not put the removed achievement back into the list.
                lastFailedOperation = GameAchievementRetryableOperation.CELEBRATE
                _uiState.update { it.copy(error = e) }
            } catch (e: Exception) {
                lastFailedOperation = GameAchievementRetryableOperation.CELEBRATE
                _uiState.update {
                    it.copy(error = AppError.NetworkError("Failed to celebrate achievement: ${e.message}"))
                }
            }
        }
    }

    fun dismissCelebration() {
        // Returns when nothing is being celebrated; otherwise celebrating the current item
        // advances to the next one.
        val current = _uiState.value.currentCelebration ?: return
        celebrateAchievement(current.id)
    }

    fun clearError() {
        // Leaves lastFailedOperation untouched, so retry() still works after the error is
        // dismissed.
        _uiState.update { it.copy(error = null) }
    }

    fun refresh() {
        // Shares the loading guard, so a refresh made during a load is ignored.
        loadAchievements()
    }
}
