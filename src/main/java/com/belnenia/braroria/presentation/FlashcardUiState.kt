/*
 * Holds one immutable snapshot of the flashcard game screen: session and questions, the current
 * card and its flip state, known/unknown tallies, result submission, a countdown timer and
 * unlocked achievements. The derived properties are recomputed from these fields on each read.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.FlashcardAnswer
import model.game.FlashcardQuestion
import model.game.FlashcardSession
import model.game.GameAchievement
import model.game.MiniGameResultResponse

/**
 * Data class cho Flashcard UI State
 */
data class FlashcardUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val session: FlashcardSession? = null,
    val questions: List<FlashcardQuestion> = emptyList(),
    val currentQuestionIndex: Int = 0,
    val currentQuestion: FlashcardQuestion? = null,
    val isFlipped: Boolean = false,
    val knownCount: Int = 0,
    val unknownCount: Int = 0,
    val isComplete: Boolean = false,
    val canRetry: Boolean = false,
    val result: MiniGameResultResponse? = null,
    val isSubmittingResult: Boolean = false,
    val answers: List<FlashcardAnswer> = emptyList(),
    // Timer state
    val timeRemainingSeconds: Int = 60,
    val totalTimeSeconds: Int = 60,
    val isTimerRunning: Boolean = false,
    val isTimedOut: Boolean = false,
    // Idempotency guard - prevents duplicate responses while processing
    val isProcessingResponse: Boolean = false,
    // Unlocked achievements for celebration
    val unlockedAchievements: List<GameAchievement> = emptyList()
) {
    val totalQuestions: Int get() = questions.size
    /**
     * Counts only cards tallied as known or unknown; it is not derived from answers or
     * currentQuestionIndex.
     */
    val cardsReviewed: Int get() = knownCount + unknownCount
    /**
     * Fraction of questions passed by index, e.g. index 3 of 12 gives 0.25; an empty question list
     * gives 0 instead of dividing by zero.
     */
    val progress: Float get() = if (totalQuestions > 0) {
        currentQuestionIndex.toFloat() / totalQuestions
    } else 0f
    /**
     * Fraction of time left, e.g. 45 of 60 seconds gives 0.75; a zero total reports 1 instead of
     * dividing by zero.
     */
    val timerProgress: Float get() = if (totalTimeSeconds > 0) {
        timeRemainingSeconds.toFloat() / totalTimeSeconds
    } else 1f
    /** Can respond to flashcard: isFlipped, not complete, not timed out, not already processing */
    val canRespond: Boolean get() = isFlipped && !isComplete && !isTimedOut && !isProcessingResponse
}
