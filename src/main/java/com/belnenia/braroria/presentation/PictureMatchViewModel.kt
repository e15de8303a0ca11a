package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.SubmitChallengeScoreRequestData
import com.belnenia.braroria.network.GlobalChallengeApiService
import com.belnenia.braroria.network.MiniGameApiService
import com.belnenia.braroria.network.PeerChallengeApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.time.TimeSource
import model.game.DailyChallengeRoundResult
import model.game.MiniGameResultResponse
import model.game.MiniGameType
import model.game.PictureMatchResultRequest

/**
 * ViewModel for managing the Picture Match game state and logic.
 *
 * Submits finished games to the backend API, either as standalone sessions,
 * as peer or global challenge scores, or as a round of a daily challenge.
 *
 * @param apiService Service for game-related API calls
 * @param challengeApiService Service for challenge-related operations
 * @param globalChallengeApiService Service for global challenge operations
 * @param challengeId Optional ID for a specific challenge to play
 * @param globalChallengeId Optional ID for a global challenge
 * @param dailyChallengeId Optional ID for daily challenge mode
 * @param dailyChallengeRoundNumber Round number within a daily challenge
 */
class PictureMatchViewModel(
    private val apiService: MiniGameApiService,
    private val challengeApiService: PeerChallengeApiService,
    private val globalChallengeApiService: GlobalChallengeApiService,
    private val challengeId: String? = null,
    private val globalChallengeId: String? = null,
    private val dailyChallengeId: String? = null,
    private val dailyChallengeRoundNumber: Int? = null
) {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope and the later
     * submissions launched in it.
     */
    private val viewModelScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var sessionStartMark: TimeSource.Monotonic.ValueTimeMark? = null
    private val stateMutex = Mutex()
    private val _uiState = MutableStateFlow(PictureMatchUiState())
    private val _dailyChallengeResult = MutableSharedFlow<DailyChallengeRoundResult>()
    /**
     * Set to SUBMIT_RESULT when a submission fails and cleared on every successful path, so it
     * always reflects the latest attempt.
     */
    private var lastFailedOperation: PictureMatchRetryableOperation? = null

    /**
     * Submits the completed game results to the backend API.
     *
     * Calculates final statistics and sends game data to the server for recording.
     * If in daily challenge mode, emits the result for processing. If in global
     * challenge mode, submits directly to that endpoint. If in a peer challenge,
     * submits the challenge score. Otherwise, submits as standalone game session
     * and checks for new achievements.
     *
     * Sets isSubmittingResult to true during submission and handles errors by
     * storing the failed operation for potential retry.
     */
    private fun submitGameResult() {
        viewModelScope.launch {
            stateMutex.withLock {
                // The check and the flag update share one lock, so a second call made while a
                // submission is in flight returns without sending.
                if (_uiState.value.isSubmittingResult) return@launch
                // A missing session is reported as an error without raising isSubmittingResult.
                if (_uiState.value.session == null) {
                    _uiState.update { it.copy(error = AppError.ClientError(400, "No active session to submit")) }
                    return@launch
                }
                // The lock is released before the network call, so other state updates are not
                // blocked while waiting on the server.
                _uiState.update { it.copy(error = null, isSubmittingResult = true) }
            }
            try {
                val currentState = _uiState.value
                // Falls back to 0 ms when no start mark was recorded.
                val totalTimeMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
                // Built up front but only sent in standalone mode.
                val request = PictureMatchResultRequest(currentState.session!!.sessionId, currentState.answers, totalTimeMs)
                // Modes are tried in order: daily, global, peer, standalone. Daily mode needs both
                // the id and the round number.
                if (dailyChallengeId != null && dailyChallengeRoundNumber != null) {
                    // Each correct answer is worth 100 points, e.g. 7 correct gives 700.
                    val roundResult = DailyChallengeRoundResult(
                        roundNumber = dailyChallengeRoundNumber,
                        gameType = MiniGameType.PICTURE_MATCH,
                        scorePoints = currentState.correctCount * 100,
                        correctAnswers = currentState.correctCount,
                        totalQuestions = currentState.totalQuestions,
                        timeTakenMs = totalTimeMs
                    )
                    // With no replay or buffer, emit waits for active collectors and the result is
                    // dropped if none are collecting.
                    _dailyChallengeResult.emit(roundResult)
                    stateMutex.withLock { _uiState.update { it.copy(isSubmittingResult = false) }; lastFailedOperation = null }
                    return@launch
                }
                if (globalChallengeId != null) {
                    val finalScore = currentState.correctCount * 100
                    // Failures submitting a global challenge score are ignored
                    try { globalChallengeApiService.submitScore(globalChallengeId, finalScore) } catch (e: Exception) {}
                    // This is reached even when the score upload fails, so global mode never
                    // records a retry.
                    stateMutex.withLock { _uiState.update { it.copy(isSubmittingResult = false) }; lastFailedOperation = null }
                    return@launch
                }
                if (challengeId != null) {
                    val finalScore = currentState.correctCount * 100
                    // A failure here falls through to the catch blocks and marks the submission as
                    // retryable.
                    challengeApiService.submitChallengeScore(challengeId, SubmitChallengeScoreRequestData(finalScore))
                    stateMutex.withLock { _uiState.update { it.copy(isSubmittingResult = false) }; lastFailedOperation = null }
                    return@launch
                }
                val response: MiniGameResultResponse = apiService.submitPictureMatchResult(request)
                stateMutex.withLock { _uiState.update { it.copy(error = null, isSubmittingResult = false, result = response) }; lastFailedOperation = null }
                checkForUnlockedAchievements()
            } catch (e: AppError) {
                stateMutex.withLock { lastFailedOperation = PictureMatchRetryableOperation.SUBMIT_RESULT; _uiState.update { it.copy(isSubmittingResult = false, error = e) } }
            } catch (e: Exception) {
                // Non-AppError failures are wrapped as NetworkError with the original message.
                stateMutex.withLock { lastFailedOperation = PictureMatchRetryableOperation.SUBMIT_RESULT; _uiState.update { it.copy(isSubmittingResult = false, error = AppError.NetworkError("Failed to submit game results: ${e.message}")) } }
            }
        }
    }

    private fun checkForUnlockedAchievements() {
    }
}
