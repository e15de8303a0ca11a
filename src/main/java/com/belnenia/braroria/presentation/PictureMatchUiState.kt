/*
 * Holds the immutable screen state for a picture-matching quiz: the loaded session and questions,
 * the player's pending answer, running tallies, and flags for loading, completion and result
 * submission. Derived properties compute progress, the answer to send and whether sending is
 * allowed, all from the stored fields.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.GameAchievement
import model.game.MiniGameResultResponse
import model.game.PictureMatchAnswer
import model.game.PictureMatchQuestion
import model.game.PictureMatchSession

data class PictureMatchUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val session: PictureMatchSession? = null,
    val questions: List<PictureMatchQuestion> = emptyList(),
    val currentQuestionIndex: Int = 0,
    val currentQuestion: PictureMatchQuestion? = null,
    val selectedOption: String? = null,
    val typedAnswer: String = "",
    val isAnswerSubmitted: Boolean = false,
    val isCorrect: Boolean = false,
    val correctCount: Int = 0,
    val incorrectCount: Int = 0,
    val isCompleted: Boolean = false,
    val feedbackMessage: String? = null,
    val isInitialized: Boolean = false,
    val hintUsed: Boolean = false,
    val result: MiniGameResultResponse? = null,
    val isSubmittingResult: Boolean = false,
    val answers: List<PictureMatchAnswer> = emptyList(),
    val unlockedAchievements: List<GameAchievement> = emptyList()
) {
    val totalQuestions: Int
        get() = questions.size

    /**
     * Progress counts the questions already passed: index 3 of 10 gives 0.3. An empty question
     * list yields 0 instead of dividing by zero.
     */
    val progress: Float
        get() = if (totalQuestions > 0) currentQuestionIndex.toFloat() / totalQuestions else 0f

    /**
     * A chosen option wins over typed text, and blank typed text falls back to an empty string.
     */
    val currentAnswer: String
        get() = selectedOption ?: typedAnswer.takeIf { it.isNotBlank() } ?: ""

    val canSubmit: Boolean
        get() = currentAnswer.isNotBlank() && !isAnswerSubmitted

    fun isFreeTextMode(): Boolean {
        return currentQuestion?.options == null
    }
}
