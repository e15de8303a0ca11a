/*
 * Holds immutable screen state for a name-the-place quiz and derives the current question, mode,
 * score and progress from the session and recorded answers. The derived values read questions by
 * currentQuestionIndex, so each new copy should update the index and answers together.
 */
package com.belnenia.braroria.games

import com.belnenia.braroria.model.AppError
import model.game.GameAchievement
import model.game.MiniGameResultResponse
import model.game.NamePlaceAnswer
import model.game.NamePlaceQuestion
import model.game.NamePlaceSession

data class NamePlaceUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,

    // Session data
    val session: NamePlaceSession? = null,

    // User answers
    val currentQuestionIndex: Int = 0,
    val answers: List<NamePlaceAnswer> = emptyList(),
    val lastSelectedAnswer: Int? = null,
    val typedAnswer: String = "",

    // Feedback state
    val showFeedback: Boolean = false,

    // Game state
    val isComplete: Boolean = false,
    val finalScore: Int = 0,
    val xpEarned: Int = 0,
    val isNewHighScore: Boolean = false,
    val isInitialized: Boolean = false,

    // Results
    val gameResult: MiniGameResultResponse? = null,
    val isSubmittingResult: Boolean = false,
    val newlyUnlockedAchievements: List<GameAchievement> = emptyList(),

    // Last answer feedback and timing
    val lastAnswerCorrect: Boolean? = null,
    val correctAnswer: String? = null,
    val totalTimeMs: Long = 0
) {
    /**
     * getOrNull yields null rather than throwing when the index passes the end or there is no
     * session.
     */
    val currentQuestion: NamePlaceQuestion?
        get() = session?.questions?.getOrNull(currentQuestionIndex)

    val totalQuestions: Int
        get() = session?.questions?.size ?: 0

    /**
     * With 5 questions, index 3 gives true and index 4 false; with no session the bound is -1, so
     * false.
     */
    val hasNextQuestion: Boolean
        get() = currentQuestionIndex < totalQuestions - 1

    val isMcqMode: Boolean
        get() = session?.mode == "MCQ"

    val isTypedMode: Boolean
        get() = session?.mode == "TYPED"

    val questionsCorrect: Int
        get() = answers.count { it.correct }

    val progress: Float
        get() {
            val total = totalQuestions
            if (total <= 0) return 0f
            // Counts answers, not the index: 2 answers of 4 questions gives 0.5.
            val result = answers.size.toFloat() / total
            return if (result.isNaN() || result.isInfinite()) 0f else result.coerceIn(0f, 1f)
        }

    /**
     * Uses answered questions only: 3 correct of 4 gives 75.
     */
    val accuracyPercent: Int
        get() = if (answers.isNotEmpty()) {
            ((questionsCorrect.toFloat() / answers.size) * 100).toInt().coerceIn(0, 100)
        } else 0
}
