package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import kotlin.time.TimeSource
import model.game.MiniGameDifficulty

/**
 * Every path (success, empty session or failure) ends with isInitializing set back to false.
 */
private suspend fun FillInBlankViewModel.loadSessionCoroutine(count: Int, difficulty: MiniGameDifficulty) {
    // Reset the state only if no initialization is already in progress; the session is loaded either way.
    stateMutex.withLock {
        if (isInitializing) {
            return@withLock
        }
        isInitializing = true
        // Stop any running countdown so it cannot keep writing timeRemaining into the new session.
        timerJob?.cancel()
        timerJob = null
        _uiState.update { FillInBlankUiState(isLoading = true) }
    }

    try {
        // Use global challengeId if available, otherwise use challengeId
        val effectiveChallengeId = globalChallengeId ?: challengeId
        // Runs outside the mutex, so other locked state changes are not held up during the
        // request.
        val session = apiService.generateFillInBlankSession(count, difficulty, effectiveChallengeId)
        stateMutex.withLock {
            // A session without questions counts as a failed load
            if (session.questions.isEmpty()) {
                lastFailedOperation = FillInBlankRetryableOperation.LOAD_SESSION
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = AppError.ServerError(code = 404, message = "No fill in the blank questions available. Please try again later."),
                        isGameActive = false
                    )
                }
                // Reset to allow future retry
                isInitializing = false
                // withLock is inline, so this returns from the whole function; the mutex is still
                // released.
                return
            }

            // Start both session and question timers
            sessionStartMark = TimeSource.Monotonic.markNow()
            questionStartMark = TimeSource.Monotonic.markNow()
            // Initialize per-question fields
            lastFailedOperation = null
            // A new state rather than a copy, so earlier errors and answers are dropped; without a
            // time limit 60 is shown but no timer starts.
            _uiState.update {
                FillInBlankUiState(
                    isLoading = false,
                    session = session,
                    questions = session.questions,
                    currentQuestionIndex = 0,
                    currentQuestion = session.questions.firstOrNull(),
                    selectedAnswer = "",
                    isGameActive = true,
                    totalTime = session.timeLimitSeconds ?: 60,
                    timeRemaining = session.timeLimitSeconds ?: 60,
                    isTimed = session.timeLimitSeconds != null
                )
            }
            // Initialization is complete after state is set
            isInitializing = false
            session.timeLimitSeconds?.let { startTimer(it) }
        }
    } catch (e: Exception) {
        stateMutex.withLock {
            lastFailedOperation = FillInBlankRetryableOperation.LOAD_SESSION
            // An AppError is kept as it is; any other exception becomes a NetworkError.
            val appError = e as? AppError ?: AppError.NetworkError(
                message = e.message ?: "Failed to load game session"
            )
            _uiState.update {
                it.copy(
                    isLoading = false,
                    error = appError,
                    isGameActive = false
                )
            }
            // Reset initialization flag so retry can restart
            isInitializing = false
        }
    }
}
