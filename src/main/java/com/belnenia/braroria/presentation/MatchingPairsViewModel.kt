package com.belnenia.braroria.presentation

import com.belnenia.braroria.challenges.ChallengeAnswerMapper
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.SubmitChallengeScoreRequestData
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import model.game.DailyChallengeRoundResult
import model.game.MatchingPairsAnswer
import model.game.MatchingPairsResultRequest
import model.game.MiniGameType

/**
 * Submits the finished game: a daily challenge round is emitted locally, global and peer
 * challenges post a score (failures there are ignored), otherwise the result is sent to the
 * mini-game API.
 */
private suspend fun MatchingPairsViewModel.submitGameResult() {
    // The flag is checked and set under the same lock, so concurrent calls cannot both submit. The
    // network calls below run outside the lock.
    stateMutex.withLock {
        val currentState = _uiState.value
        if (currentState.isSubmittingResult) return
        if (currentState.session == null) {
            _uiState.update {
                it.copy(
                    error = AppError.ClientError(400, "No active session to submit")
                )
            }
            return
        }
        _uiState.update { it.copy(error = null, isSubmittingResult = true) }
    }

    try {
        // The session was non-null when checked under the lock, which the later `!!` uses rely on.
        val state = _uiState.value

        // With no start mark the time falls back to 0 instead of failing the submission.
        val timeTakenMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

        // The daily challenge path takes precedence over the global and peer paths and sends
        // nothing to a server. It only emits the round locally.
        if (dailyChallengeId != null && dailyChallengeRoundNumber != null) {
            // A pair counts as correct if it had fewer than two misses, matched or not. For
            // example, 6 pairs with one pair missed twice gives 5 correct and a score of 500.
            val correctMatches = state.pairs.count { (state.incorrectAttempts[it.id] ?: 0) < 2 }
            val roundResult = DailyChallengeRoundResult(
                roundNumber = dailyChallengeRoundNumber,
                miniGameType = MiniGameType.MATCHING_PAIRS,
                score = correctMatches * 100,
                correctAnswers = correctMatches,
                totalQuestions = state.totalPairs,
                timeTakenMs = timeTakenMs
            )
            _dailyChallengeResult.emit(roundResult)

            stateMutex.withLock {
                _uiState.update { it.copy(isSubmittingResult = false) }
            }
            return
        }

        if (globalChallengeId != null) {
            // For example, 4 matched pairs give a score of 400.
            val score = state.matchedCount * 100
            val answers = state.pairs.map { pair ->
                val pairTimeMs =
                    pairStartMarks[pair.id]?.elapsedNow()?.inWholeMilliseconds ?: 0L
                MatchingPairsAnswer(
                    questionId = pair.id,
                    incorrectAttempts = state.incorrectAttempts[pair.id] ?: 0,
                    timeTakenMs = pairTimeMs
                )
            }
            val answerData = ChallengeAnswerMapper.fromMatchingPairs(
                pairAnswers = answers,
                questions = state.session!!.questions,
                globalTimeTakenMs = timeTakenMs
            )
            // On failure no error is shown and no retry is recorded, so the game still ends
            // normally.
            try {
                globalChallengeApiService.submitScore(globalChallengeId, score, answerData)
            } catch (_: Exception) {
                // Global challenge score submission failed
            }

            stateMutex.withLock {
                _uiState.update { it.copy(isSubmittingResult = false) }
            }
            return
        }

        if (challengeId != null) {
            val score = state.matchedCount * 100
            val answers = state.pairs.map { pair ->
                val pairTimeMs =
                    pairStartMarks[pair.id]?.elapsedNow()?.inWholeMilliseconds ?: 0L
                MatchingPairsAnswer(
                    questionId = pair.id,
                    incorrectAttempts = state.incorrectAttempts[pair.id] ?: 0,
                    timeTakenMs = pairTimeMs
                )
            }
            val answerData = ChallengeAnswerMapper.fromMatchingPairs(
                pairAnswers = answers,
                questions = state.session!!.questions,
                globalTimeTakenMs = timeTakenMs
            )
            try {
                challengeApiService.submitChallengeScore(
                    challengeId,
                    SubmitChallengeScoreRequestData(
                        score = score,
                        answerData = answerData
                    )
                )
            } catch (_: Exception) {
                // Challenge score submission failed
            }

            stateMutex.withLock {
                _uiState.update { it.copy(isSubmittingResult = false) }
            }
            return
        }

        val answers = state.pairs.map { pair ->
            val pairTimeMs =
                pairStartMarks[pair.id]?.elapsedNow()?.inWholeMilliseconds ?: 0L
            MatchingPairsAnswer(
                questionId = pair.id,
                incorrectAttempts = state.incorrectAttempts[pair.id] ?: 0,
                timeTakenMs = pairTimeMs
            )
        }

        val result = apiService.submitMatchingPairsResult(
            MatchingPairsResultRequest(
                sessionId = state.session!!.sessionId,
                answers = answers,
                timeTakenMs = timeTakenMs,
                moves = state.currentMoves,
                difficulty = state.session!!.difficulty,
                totalPairs = state.totalPairs
            )
        )

        stateMutex.withLock {
            _uiState.update {
                it.copy(
                    error = null,
                    result = result,
                    isSubmittingResult = false
                )
            }
            // A successful submit clears any pending retry.
            lastFailedOperation = null
        }
        // Achievements are checked only after a server result, never on the challenge paths.
        checkForUnlockedAchievements()

    } catch (e: AppError) {
        stateMutex.withLock {
            // Recording the operation lets a retry call this submission again.
            lastFailedOperation = MatchingPairsRetryableOperation.SUBMIT_RESULT
            _uiState.update { it.copy(error = e, isSubmittingResult = false) }
        }
    } catch (e: Exception) {
        stateMutex.withLock {
            lastFailedOperation = MatchingPairsRetryableOperation.SUBMIT_RESULT
            _uiState.update {
                it.copy(
                    error = AppError.NetworkError("Failed to submit game results: ${e.message}"),
                    isSubmittingResult = false
                )
            }
        }
    }
}
