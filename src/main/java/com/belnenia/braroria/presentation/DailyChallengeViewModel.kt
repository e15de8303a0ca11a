/*
 * Runs the daily challenge screen: it loads today's challenge, resumes at the round the server
 * reports as next, submits each round result, then completes the challenge and refreshes
 * achievements and history. All screen data lives in one state flow that every method changes
 * through copy updates, and the mutex guards the load check and the updates applied after network
 * calls. Submitting and completing do nothing until a load has stored a challenge. Each failure
 * records its operation kind so that retry can repeat it.
 */
package com.belnenia.braroria.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.DailyChallengeApiService
import com.belnenia.braroria.network.GameAchievementApiService
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import model.game.DailyChallengeRoundResult
import model.game.DailyChallengeStatus
import unnamed.BraroriaScreen

/**
 * The default arguments build their own service instances when none are passed in.
 */
class DailyChallengeViewModel(
    private val apiService: DailyChallengeApiService = DailyChallengeApiService(),
    private val achievementApiService: GameAchievementApiService = GameAchievementApiService()
) : ViewModel() {

    /**
     * Single source of screen state; every method replaces it with a copied value and never
     * mutates it in place.
     */
    private val _uiState = MutableStateFlow(DailyChallengeUiState())
    val uiState: StateFlow<DailyChallengeUiState> = _uiState.asStateFlow()

    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo = _navigateTo.asSharedFlow()

    // Mutex to ensure atomic state updates
    private val stateMutex = Mutex()

    // Flag to prevent concurrent challenge loads
    private var isLoadingChallenge = false

    // Tracks which operation failed for retry functionality
    private var lastFailedOperation: DailyChallengeRetryableOperation? = null

    // Store the last round result for retry
    private var lastRoundResult: DailyChallengeRoundResult? = null

    /**
     * Retries the last failed operation.
     */
    fun retry() {
        // lastFailedOperation is never reset after a success, so this repeats the most recently
        // failed operation even if something else succeeded since.
        when (lastFailedOperation) {
            DailyChallengeRetryableOperation.LOAD_CHALLENGE -> {
                // This is a no-op once a load has succeeded, because loadTodaysChallenge returns
                // early when isInitialized is true.
                loadTodaysChallenge()
            }
            DailyChallengeRetryableOperation.SUBMIT_ROUND -> {
                // Resends the stored round result; if no round was ever submitted, nothing
                // happens.
                lastRoundResult?.let { submitRoundResult(it) }
            }
            DailyChallengeRetryableOperation.COMPLETE_CHALLENGE -> {
                completeChallenge()
            }
            DailyChallengeRetryableOperation.LOAD_HISTORY -> {
                loadHistory()
            }
            null -> {
                // No operation to retry
            }
        }
    }

    fun loadTodaysChallenge() {
        viewModelScope.launch {
            // The check and the setting of isLoadingChallenge happen under one lock, so two
            // overlapping calls cannot both start a load.
            stateMutex.withLock {
                // Once isInitialized is set by a successful load, later calls return
                // without loading. Returning from inside withLock still releases the mutex.
                if (isLoadingChallenge || _uiState.value.isInitialized) return@launch
                // This flag is cleared on every exit path below; if it were left set, every later
                // load would return early.
                isLoadingChallenge = true
                // Reset the challenge progress, keeping history and unlocked achievements
                _uiState.update {
                    it.copy(
                        isLoading = true,
                        error = null,
                        challenge = null,
                        currentRoundIndex = 0,
                        currentRound = null,
                        roundResults = emptyList(),
                        result = null,
                        alreadyCompleted = false,
                        isSubmittingRound = false,
                        isCompletingChallenge = false,
                        isInitialized = false
                    )
                }
            }

            // The network call runs outside the lock, so other locked updates are not held up
            // while it waits.
            try {
                val challenge = apiService.getTodaysChallenge()
                stateMutex.withLock {
                    // completedRoundCount is used as the next index. For example, 2 means rounds 0
                    // and 1 are done and play resumes at rounds[2]. With 3 rounds all done,
                    // getOrNull(3) yields a null currentRound.
                    val resumeRoundIndex = challenge.completedRoundCount
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = null,
                            challenge = challenge,
                            currentRoundIndex = resumeRoundIndex,
                            currentRound = challenge.rounds.getOrNull(resumeRoundIndex),
                            alreadyCompleted = challenge.status == DailyChallengeStatus.COMPLETED,
                            isInitialized = true
                        )
                    }
                    isLoadingChallenge = false
                }
            } catch (e: AppError) {
                // A failed load records itself for retry and keeps isInitialized false, so a later
                // call is allowed to load again.
                lastFailedOperation = DailyChallengeRetryableOperation.LOAD_CHALLENGE
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(isLoading = false, error = e, isInitialized = false)
                    }
                    isLoadingChallenge = false
                }
            } catch (e: Exception) {
                // Exceptions that are not AppError are wrapped in a NetworkError whose message
                // includes the original one.
                lastFailedOperation = DailyChallengeRetryableOperation.LOAD_CHALLENGE
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = AppError.NetworkError("Failed to load daily challenge: ${e.message}"),
                            isInitialized = false
                        )
                    }
                    isLoadingChallenge = false
                }
            }
        }
    }

    fun submitRoundResult(roundResult: DailyChallengeRoundResult) {
        viewModelScope.launch {
            // This snapshot is used for the guards and as the base for the accumulated results
            // below.
            val currentState = _uiState.value
            // Without a loaded challenge there is no id to submit against, so the call returns.
            val challengeId = currentState.challenge?.id ?: return@launch

            if (currentState.isSubmittingRound) return@launch

            // Store for retry
            lastRoundResult = roundResult

            // Marks the submission as in flight, so a later call that reads this state returns at
            // the guard above.
            _uiState.update { it.copy(isSubmittingRound = true) }

            try {
                val updatedChallenge = apiService.submitRoundResult(challengeId, roundResult)

                stateMutex.withLock {
                    // Accumulate round results locally
                    val updatedRoundResults = currentState.roundResults + roundResult
                    val newChallenge = updatedChallenge ?: currentState.challenge
                    // The next round comes from the server's completedRoundCount. For example, a
                    // count of 3 selects rounds[3], and an index past the end gives a null
                    // currentRound.
                    val nextRoundIndex = newChallenge?.completedRoundCount ?: (currentState.currentRoundIndex + 1)

                    _uiState.update {
                        it.copy(
                            isSubmittingRound = false,
                            challenge = newChallenge,
                            currentRound = newChallenge?.rounds?.getOrNull(nextRoundIndex),
                            currentRoundIndex = nextRoundIndex,
                            roundResults = updatedRoundResults
                        )
                    }
                }

            } catch (e: AppError) {
                // On failure, roundResults and the round index stay unchanged, so retry resends
                // lastRoundResult against the same state.
                lastFailedOperation = DailyChallengeRetryableOperation.SUBMIT_ROUND
                _uiState.update {
                    it.copy(isSubmittingRound = false, error = e)
                }
            } catch (e: Exception) {
                lastFailedOperation = DailyChallengeRetryableOperation.SUBMIT_ROUND
                _uiState.update {
                    it.copy(
                        isSubmittingRound = false,
                        error = AppError.NetworkError("Failed to submit round result: ${e.message}")
                    )
                }
            }
        }
    }

    fun completeChallenge() {
        viewModelScope.launch {
            val currentState = _uiState.value
            val challengeId = currentState.challenge?.id ?: return@launch

            // Prevents a second completion request while one is in flight.
            if (currentState.isCompletingChallenge) return@launch

            _uiState.update { it.copy(isCompletingChallenge = true) }

            try {
                // On success, the returned result is stored and alreadyCompleted is set to true.
                val result = apiService.completeChallenge(challengeId)
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isCompletingChallenge = false,
                            result = result,
                            alreadyCompleted = true
                        )
                    }
                }

                // Check for newly unlocked achievements, and reload the history with today's total
                checkForUnlockedAchievements()
                // Both calls launch their own coroutines and return at once, so the achievement
                // check and the history load run concurrently and are not awaited here. Their
                // errors are handled inside them and never reach the catch blocks below.
                loadHistory()

            } catch (e: AppError) {
                // Only isCompletingChallenge is reset here, so the challenge and round state stay
                // as they were for a retry.
                lastFailedOperation = DailyChallengeRetryableOperation.COMPLETE_CHALLENGE
                _uiState.update {
                    it.copy(isCompletingChallenge = false, error = e)
                }
            } catch (e: Exception) {
                lastFailedOperation = DailyChallengeRetryableOperation.COMPLETE_CHALLENGE
                _uiState.update {
                    it.copy(
                        isCompletingChallenge = false,
                        error = AppError.NetworkError("Failed to complete challenge: ${e.message}")
                    )
                }
            }
        }
    }

    /**
     * Fetches up to limit entries, seven by default. A failure overwrites lastFailedOperation,
     * which can replace an earlier failed submit or completion as the retry target.
     */
    fun loadHistory(limit: Int = 7) {
        viewModelScope.launch {
            try {
                val history = apiService.getHistory(limit)
                _uiState.update { it.copy(history = history) }
            } catch (e: AppError) {
                lastFailedOperation = DailyChallengeRetryableOperation.LOAD_HISTORY
                _uiState.update { it.copy(error = e) }
            } catch (e: Exception) {
                lastFailedOperation = DailyChallengeRetryableOperation.LOAD_HISTORY
                _uiState.update {
                    it.copy(error = AppError.NetworkError("Failed to load challenge history: ${e.message}"))
                }
            }
        }
    }

    private fun checkForUnlockedAchievements() {
        viewModelScope.launch {
            try {
                // Errors here are swallowed and do not set lastFailedOperation, so retry never
                // repeats this check.
                val response = achievementApiService.getUncelebratedAchievements()
                // An empty response leaves any earlier unlocked list in place instead of clearing
                // it.
                if (response.achievements.isNotEmpty()) {
                    _uiState.update {
                        it.copy(unlockedAchievements = response.achievements)
                    }
                }
            } catch (e: Exception) {
                // Ignore errors
            }
        }
    }

    fun clearError() {
        // Only the error is cleared; lastFailedOperation stays, so retry still works after the
        // message is dismissed.
        _uiState.update { it.copy(error = null) }
    }

    fun resetChallenge() {
        // Because loadTodaysChallenge returns early once isInitialized is true, this reloads only
        // when no load has succeeded yet.
        loadTodaysChallenge()
    }
}
