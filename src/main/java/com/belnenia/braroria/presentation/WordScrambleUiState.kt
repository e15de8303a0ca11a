/*
 * Holds one immutable snapshot of a word scramble screen: loading and error flags, the questions
 * with the current one, letter tiles split into all, available and selected, answer tallies, hints
 * and the final result. Derived properties compute count, progress, typed answer and submit
 * eligibility from these fields.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.MiniGameResultResponse
import model.game.WordScrambleQuestion
import model.game.WordScrambleSession

data class WordScrambleUiState(
    // Loading states
    val isLoadingSession: Boolean = false,
    val error: AppError? = null,
    
    // Game data
    val session: WordScrambleSession? = null,
    val questions: List<WordScrambleQuestion> = emptyList(),
    val currentQuestionIndex: Int = 0,
    val currentQuestion: WordScrambleQuestion? = null,
    
    // Letters for current question
    val allLetters: List<IndexedLetter> = emptyList(),
    val availableLetters: List<IndexedLetter> = emptyList(),
    val selectedLetters: List<IndexedLetter> = emptyList(),
    
    // Answer state
    val isAnswerSubmitted: Boolean = false,
    val isAnswerCorrect: Boolean = false,
    val correctCount: Int = 0,
    val incorrectCount: Int = 0,
    
    // Game state
    val isGameComplete: Boolean = false,
    val feedbackMessage: String? = null,
    val hasAttemptedLoad: Boolean = false,
    
    // Game result
    val gameResult: MiniGameResultResponse? = null,
    val isSubmittingResults: Boolean = false,
    val answers: List<model.game.WordScrambleAnswer> = emptyList(),
    val newAchievements: List<model.game.GameAchievement> = emptyList(),

    // Hint state
    val hintTextByQuestionId: Map<String, String> = emptyMap(), // questionId → hint text shown
    val hintXpCostPercent: Int = 50,
    val isFetchingHint: Boolean = false
) {
    val totalQuestions: Int
        get() = questions.size
        
    /**
     * Index 2 of 5 questions gives 0.4; an empty question list gives 0 rather than dividing by
     * zero.
     */
    val progress: Float
        get() = if (totalQuestions > 0) currentQuestionIndex.toFloat() / totalQuestions else 0f
        
    /**
     * Letters join in selection order with no separator.
     */
    val currentAnswer: String
        get() = selectedLetters.joinToString("") { it.letter }
        
    /**
     * Needs at least one selected letter and no answer already submitted.
     */
    val canSubmit: Boolean
        get() = selectedLetters.isNotEmpty() && !isAnswerSubmitted
}
