/*
 * Submits the player's current guess. A locked check accepts it only when it fills the word
 * length, the game is still running and no other submit is pending, and then sets
 * isSubmittingGuess. The network call runs outside the lock. A second locked block then appends
 * the guess with its feedback, updates the keyboard colours, clears the input and copies attempts
 * and win or loss from the response. A finished game schedules submitGameResult after a delay. A
 * failure stores an error and clears the submitting flag, so the guard lets a later submit
 * through.
 */
package com.belnenia.braroria.presentation

import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.model.AppError
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import model.game.GuessTheWordGuessRequest

internal suspend fun GuessTheWordViewModel.submitGuessWork() {
        val shouldSubmit = stateMutex.withLock {
            val currentState = _uiState.value
            // For example, with wordLength 5, a four-letter guess makes this return false and
            // nothing is sent.
            if (currentState.currentGuess.length != currentState.wordLength) return@withLock false
            if (currentState.isGameComplete || currentState.isSubmittingGuess) return@withLock false
            // The flag is set inside the same lock as the check, so a concurrent call sees it and
            // returns false.
            _uiState.update { it.copy(error = null, isSubmittingGuess = true) }
            true
        }
        if (!shouldSubmit) return

        try {
            val currentState = _uiState.value
            // A missing session is thrown here and reaches the catch block, which wraps it as a
            // NetworkError with this message.
            val sessionId = currentState.session?.sessionId
                ?: throw IllegalStateException("No active session")

            // The guess is read once, so the request, the stored WordleGuess and the keyboard
            // update all use the same word.
            val guess = currentState.currentGuess
            val request = GuessTheWordGuessRequest(
                sessionId = sessionId,
                guess = guess
            )

            val response = apiService.submitWordleGuess(request)
            stateMutex.withLock {
                val wordleGuess = WordleGuess(
                    word = guess,
                    feedback = response.feedback
                )

                // Reads the keyboard states under the lock, so the new feedback is merged into the
                // latest colours.
                val updatedKeyboardStates = updateKeyboardStates(
                    currentStates = _uiState.value.keyboardStates,
                    guess = guess,
                    feedback = response.feedback
                )

                _uiState.update {
                    it.copy(
                        error = null,
                        guesses = it.guesses + wordleGuess,
                        currentGuess = "",
                        attemptsRemaining = response.attemptsRemaining,
                        isGameWon = response.gameWon,
                        isGameLost = response.gameLost,
                        correctWord = response.correctWord,
                        keyboardStates = updatedKeyboardStates,
                        isSubmittingGuess = false
                    )
                }

                // The launched coroutine returns at once, so the lock is released before the
                // delayed submitGameResult runs.
                if (response.gameWon || response.gameLost) {
                    // Small delay before submitting result
                    viewModelScope.launch {
                        delay(GuessTheWordViewModel.GAME_END_DELAY_MS)
                        submitGameResult()
                    }
                }
            }
        } catch (e: Exception) {
            stateMutex.withLock {
                // Exceptions that are not AppError, including the missing-session case, become a
                // NetworkError.
                val appError = if (e is AppError) e else AppError.NetworkError(e.message ?: "Failed to submit guess")
                _uiState.update {
                    it.copy(
                        error = appError,
                        isSubmittingGuess = false
                    )
                }
            }
        }
}
