/*
 * Loads a new word-guessing session for a difficulty. Under stateMutex it blocks overlapping loads
 * and resets the UI state, then calls the API outside the lock, then locks again to store either
 * the session or an error. isInitializing is cleared on both paths; otherwise every later load
 * would return early.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import kotlin.time.TimeSource
import model.game.MiniGameDifficulty

internal suspend fun GuessTheWordViewModel.loadSessionWork(difficulty: MiniGameDifficulty) {
        stateMutex.withLock {
            // A call made while a load is still running returns here and leaves state untouched.
            if (isInitializing) return
            isInitializing = true
            // Replaces the whole state, so guesses and errors from any earlier session are
            // dropped.
            _uiState.update { GuessTheWordUiState(isLoading = true) }
        }

        try {
            val session = apiService.generateWordle(
                difficulty = difficulty,
                challengeId = globalChallengeId ?: challengeId
            )

            stateMutex.withLock {
                // The mark is taken after the network call returns, so the measured time excludes
                // the loading wait.
                sessionStartMark = TimeSource.Monotonic.markNow()
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = null,
                        session = session,
                        attemptsRemaining = session.maxAttempts,
                        isInitialized = true
                    )
                }
                isInitializing = false
                lastFailedOperation = null
            }

        } catch (e: Exception) {
            stateMutex.withLock {
                // Marks loading as the operation that failed.
                lastFailedOperation = GuessTheWordRetryableOperation.LOAD_SESSION
                // Exceptions that are not AppError are wrapped as a NetworkError, using their
                // message or a fallback text.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = if (e is AppError) e else AppError.NetworkError(e.message ?: "Failed to load game session")
                    )
                }
                isInitializing = false
            }
        }
}
