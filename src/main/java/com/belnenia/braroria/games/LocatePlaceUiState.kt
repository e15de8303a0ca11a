/*
 * Holds the locate-place game screen's state: loading and error flags, the fetched session,
 * question position, answers, scoring totals, result submission and answer feedback. The computed
 * properties derive the current question, question count, and progress from the session and the
 * answers list.
 */
package com.belnenia.braroria.games

import com.belnenia.braroria.model.AppError
import model.game.GameAchievement
import model.game.LocatePlaceAnswer
import model.game.LocatePlaceQuestion
import model.game.LocatePlaceSession
import model.game.MiniGameResultResponse

data class LocatePlaceUiState(
    // Loading states
    val isLoading: Boolean = false,
    val error: AppError? = null,

    // Session data
    val session: LocatePlaceSession? = null,

    // Game progress
    val currentQuestionIndex: Int = 0,
    val answers: List<LocatePlaceAnswer> = emptyList(),

    val isComplete: Boolean = false,
    val score: Int = 0,
    val xpEarned: Int = 0,
    val isNewHighScore: Boolean = false,
    val totalTimeMs: Long = 0,
    val questionsCorrect: Int = 0,

    val isInitialized: Boolean = false,

    // Completion data
    val gameResult: MiniGameResultResponse? = null,
    val isSubmittingResult: Boolean = false,
    val unlockedAchievements: List<GameAchievement> = emptyList(),

    // Answer feedback
    val feedback: AnswerFeedback? = null
) {
    // Computed properties
    val currentQuestion: LocatePlaceQuestion?
        get() = session?.questions?.getOrNull(currentQuestionIndex)

    /**
     * Zero while no session is loaded, which makes hasNextQuestion false and progress zero.
     */
    val totalQuestions: Int
        get() = session?.questions?.size ?: 0

    /**
     * With 5 questions, index 3 gives true and index 4 gives false.
     */
    val hasNextQuestion: Boolean
        get() = currentQuestionIndex < totalQuestions - 1

    // Share of answered questions, clamped to 0..1
    val progress: Float
        get() = if (totalQuestions > 0) {
            // Counts answers rather than the index, so 2 answered out of 4 gives 0.5.
            val ratio = answers.size.toFloat() / totalQuestions
            if (ratio.isFinite()) ratio.coerceIn(0f, 1f) else 0f
        } else 0f
}
