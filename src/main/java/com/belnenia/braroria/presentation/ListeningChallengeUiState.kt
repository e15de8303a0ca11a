/*
 * Holds one immutable snapshot of the listening challenge screen: loading and error status, the
 * question list and current position, the player's answer input, scoring counts, replay limits and
 * the final result. Its derived properties compute question count, difficulty, progress, submit
 * eligibility and audio permission purely from the stored fields.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.GameAchievement
import model.game.ListeningChallengeAnswer
import model.game.ListeningChallengeQuestion
import model.game.ListeningChallengeSession
import model.game.MiniGameDifficulty
import model.game.MiniGameResultResponse

data class ListeningChallengeUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val session: ListeningChallengeSession? = null,
    val questions: List<ListeningChallengeQuestion> = emptyList(),
    val currentQuestionIndex: Int = 0,
    val currentQuestion: ListeningChallengeQuestion? = null,
    val selectedAnswer: String? = null,
    val textAnswer: String = "",
    val isAnswerSubmitted: Boolean = false,
    val isCorrect: Boolean = false,
    val correctCount: Int = 0,
    val incorrectCount: Int = 0,
    val isComplete: Boolean = false,
    val feedbackMessage: String? = null,
    val gameStarted: Boolean = false,
    val gameResult: MiniGameResultResponse? = null,
    val isSubmitting: Boolean = false,
    val answers: List<ListeningChallengeAnswer> = emptyList(),
    val replaysRemaining: Int? = null,
    val replaysUsedForCurrentQuestion: Int = 0,
    val isAudioPlaying: Boolean = false,
    val unlockedAchievements: List<GameAchievement> = emptyList()
) {
    val totalQuestions: Int get() = questions.size
    /**
     * Falls back to MEDIUM while no session is loaded.
     */
    val difficulty: MiniGameDifficulty get() = session?.difficulty ?: MiniGameDifficulty.MEDIUM

    /**
     * Fraction of questions already passed: index 2 of 5 gives 0.4. An empty question list yields
     * 0 instead of dividing by zero.
     */
    val progress: Float
        get() = if (totalQuestions > 0) currentQuestionIndex.toFloat() / totalQuestions.toFloat() else 0f

    // Hard mode expects a typed answer; other modes expect a selected option.
    val canSubmit: Boolean
        get() {
            // Reads the session directly, so with no session the selected-option rule applies,
            // which matches the MEDIUM fallback in difficulty.
            val diff = session?.difficulty
            return if (diff == MiniGameDifficulty.HARD) {
                textAnswer.isNotBlank() && !isAnswerSubmitted
            } else {
                selectedAnswer != null && !isAnswerSubmitted
            }
        }

    // A null replay count means unlimited replays.
    val canPlayAudio: Boolean
        get() = replaysRemaining == null || replaysRemaining > 0
}
