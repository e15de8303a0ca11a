/*
 * Sends the result of a finished guess-the-word game to exactly one target, picked by which
 * challenge fields are set. A daily challenge round is emitted locally, a global or regular
 * challenge score is posted, and otherwise a plain session result is posted and stored as
 * gameResult. stateMutex guards the flag changes at the start and the end, while the network call
 * itself runs outside the lock. Any exception lands in one catch, which records SUBMIT_RESULT as
 * the operation to retry and shows an error.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.challenges.ChallengeAnswerMapper
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.SubmitChallengeScoreRequestData
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import model.game.DailyChallengeRoundResult
import model.game.GuessTheWordResultRequest
import model.game.MiniGameType

internal suspend fun GuessTheWordViewModel.submitGameResultWork() {
    // The check and the set happen under one lock, so two concurrent calls cannot both pass: the
    // second sees isSubmittingResult true and returns. Calls made before the game is complete do
    // nothing.
    stateMutex.withLock {
        val currentState = _uiState.value
        if (currentState.isGameComplete && !currentState.isSubmittingResult) {
            _uiState.update { it.copy(isSubmittingResult = true, error = null) }
        } else {
            return
        }
    }

    try {
        val state = _uiState.value
        // Every path needs a session, even the challenge paths that never use sessionId. A missing
        // session goes to the catch and is wrapped as a network error with this message.
        val sessionId = state.session?.sessionId ?: throw IllegalStateException("No active session")
        // Without a start mark, the time is reported as 0.
        val timeTakenMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

        when {
            // Branch order sets priority: a daily challenge wins over global and regular challenge
            // ids when several are set.
            dailyChallengeId != null && dailyChallengeRoundNumber != null -> {
                // Daily rounds are all-or-nothing: one question, scored 100 or 0.
                val roundResult = DailyChallengeRoundResult(
                    roundNumber = dailyChallengeRoundNumber,
                    gameType = MiniGameType.GUESS_THE_WORD,
                    score = if (state.isGameWon) 100 else 0,
                    correctAnswers = if (state.isGameWon) 1 else 0,
                    totalQuestions = 1,
                    timeTakenMs = timeTakenMs
                )
                _dailyChallengeResult.emit(roundResult)
            }

            globalChallengeId != null -> {
                // Fewer attempts give more points: with maxAttempts 6 and a win on attempt 2, (6 -
                // 2 + 1) * 100 = 500, and a win on the last attempt gives 100.
                val score = if (state.isGameWon) {
                    (state.maxAttempts - state.attemptsUsed + 1) * 100
                } else {
                    0
                }
                val answers = ChallengeAnswerMapper.fromGuessTheWord(
                    guesses = state.guesses,
                    correctWord = state.correctWord ?: "",
                    won = state.isGameWon,
                    attemptsUsed = state.attemptsUsed,
                    maxAttempts = state.maxAttempts,
                    hint = state.session?.hint ?: "",
                    totalTimeMs = timeTakenMs
                )
                // Failures are rethrown here, so they reach the outer catch, which sets an error
                // and records a retry operation.
                try {
                    globalChallengeApiService.submitScore(globalChallengeId, score, answers)
                } catch (e: Exception) {
                    // A failed score submission is passed on to the outer catch
                    throw e
                }
            }

            challengeId != null -> {
                val score = if (state.isGameWon) {
                    (state.maxAttempts - state.attemptsUsed + 1) * 100
                } else {
                    0
                }
                val answers = ChallengeAnswerMapper.fromGuessTheWord(
                    guesses = state.guesses,
                    correctWord = state.correctWord ?: "",
                    won = state.isGameWon,
                    attemptsUsed = state.attemptsUsed,
                    maxAttempts = state.maxAttempts,
                    hint = state.session?.hint ?: "",
                    totalTimeMs = timeTakenMs
                )
                try {
                    challengeApiService.submitChallengeScore(
                        challengeId,
                        SubmitChallengeScoreRequestData(score, answers)
                    )
                } catch (e: Exception) {
                    // A failed score submission is passed on to the outer catch
                    throw e
                }
            }

            else -> {
                val request = GuessTheWordResultRequest(
                    sessionId = sessionId,
                    isSuccess = state.isGameWon,
                    attemptsUsed = state.attemptsUsed,
                    hintUsed = if (state.hintText != null) 1 else 0,
                    timeTakenMs = timeTakenMs,
                    difficulty = state.session?.difficulty ?: difficulty
                )

                val response = apiService.submitWordleResult(request)
                // Only this path stores the server response and clears lastFailedOperation. It
                // returns early, so the shared flag reset below is skipped.
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isSubmittingResult = false,
                            error = null,
                            gameResult = response
                        )
                    }
                    lastFailedOperation = null
                }
                return
            }
        }

        // Reached by the three challenge paths. Only the flag is cleared here, and error stays
        // null from the start.
        stateMutex.withLock {
            _uiState.update {
                it.copy(
                    isSubmittingResult = false
                )
            }
        }
    } catch (e: Exception) {
        // An AppError is kept as it is. Any other exception is wrapped as a network error, with a
        // generic message when it has none.
        stateMutex.withLock {
            lastFailedOperation = GuessTheWordRetryableOperation.SUBMIT_RESULT
            _uiState.update {
                it.copy(
                    isSubmittingResult = false,
                    error = if (e is AppError) e
                    else AppError.NetworkError(e.message ?: "Failed to submit game result")
                )
            }
        }
    }
}
