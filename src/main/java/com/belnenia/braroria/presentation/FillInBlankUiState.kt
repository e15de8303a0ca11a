/*
 * Immutable snapshot of a fill-in-the-blank game screen: loading and error status, the question
 * list with the current position and typed answer, running tallies, result submission data and a
 * countdown timer. The computed getters derive their values from these fields, so every copy stays
 * consistent without storing them.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.FillInBlankAnswer
import model.game.FillInBlankQuestion
import model.game.FillInBlankSession
import model.game.GameAchievement
import model.game.MiniGameResultResponse

data class FillInBlankUiState(
    // Common
    val isLoading: Boolean = false,
    val error: AppError? = null,

    // Game Data
    val session: FillInBlankSession? = null,
    val questions: List<FillInBlankQuestion> = emptyList(),
    val currentQuestionIndex: Int = 0,
    val currentQuestion: FillInBlankQuestion? = null,
    val currentAnswer: String = "",
    val isAnswerSubmitted: Boolean = false,
    val isCorrect: Boolean = false,
    val correctCount: Int = 0,
    val incorrectCount: Int = 0,
    val isComplete: Boolean = false,
    val feedbackMessage: String? = null,
    val isInitialized: Boolean = false,
    val hintUsed: Boolean = false,

    val gameResult: MiniGameResultResponse? = null,
    val isSubmittingResult: Boolean = false,
    val answers: List<FillInBlankAnswer> = emptyList(),
    val unlockedAchievements: List<GameAchievement> = emptyList(),

    // Timer state
    val timeRemainingSeconds: Int = 60,
    val timeLimitSeconds: Int = 60,
    val isTimerRunning: Boolean = false,
    val isTimedOut: Boolean = false
) {
    val totalQuestions: Int get() = questions.size
    /**
     * Fraction of questions passed, based on the current index; for example, index 3 of 10
     * questions gives 0.3. An empty list returns 0 instead of dividing by zero.
     */
    val progress: Float get() = if (totalQuestions > 0) currentQuestionIndex.toFloat() / totalQuestions else 0f
    /**
     * Remaining-time fraction; for example, 45 of 60 seconds gives 0.75. A zero or negative limit
     * yields 1f, so the display reads as full.
     */
    val timerProgress: Float get() = if (timeLimitSeconds > 0) timeRemainingSeconds.toFloat() / timeLimitSeconds else 1f
    /**
     * Answers made only of whitespace count as blank. Submission is also blocked once an answer
     * has been submitted or the timer has run out.
     */
    val canSubmit: Boolean get() = currentAnswer.isNotBlank() && !isAnswerSubmitted && !isTimedOut
}
