/*
 * Holds an immutable snapshot of a verb conjugation game: loading and error state, the questions
 * with a current index and question, the answer being entered, running counts and finish flags.
 * Derived values are recomputed from these fields on every read.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.GovynVerbConjugation
import model.game.InputMode
import model.game.VerbGameConfig

data class VerbGameUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val config: VerbGameConfig? = null,

    // Questions
    val questions: List<GovynVerbConjugation> = emptyList(),
    val currentQuestionIndex: Int = 0,
    val currentQuestion: GovynVerbConjugation? = null,

    // Answer state
    val userAnswer: String = "",
    val selectedOption: String? = null,
    val isAnswerSubmitted: Boolean = false,
    val isCorrect: Boolean = false,

    // Stats
    val correctCount: Int = 0,
    val incorrectCount: Int = 0,

    // Session state
    val isFinished: Boolean = false,
    val feedback: String? = null,

    // Internal flag to track whether the game was initialized
    val isReady: Boolean = false,
) {
    val totalQuestions: Int get() = questions.size

    val progress: Float
        get() = if (totalQuestions > 0) {
            // Index 2 of 5 questions gives 0.4; an empty list gives 0 rather than dividing by
            // zero.
            currentQuestionIndex.toFloat() / totalQuestions
        } else {
            0f
        }

    /**
     * This flag and isTypedInput are both false when there is no current question.
     */
    val isMultipleChoice: Boolean
        get() = currentQuestion?.inputMode == InputMode.MULTIPLE_CHOICE

    val isTypedInput: Boolean
        get() = currentQuestion?.inputMode == InputMode.TYPED
}
