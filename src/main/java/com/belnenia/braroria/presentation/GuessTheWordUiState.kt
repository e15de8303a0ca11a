/*
 * Holds the immutable screen state for a word-guessing game: loading and error flags, the session,
 * past guesses, typed input, hint and result data. Derived properties read limits from the session
 * and fall back to 6 attempts and 5 letters when none is loaded.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.GuessTheWordResultResponse
import model.game.GuessTheWordSession
import model.game.LetterState

data class GuessTheWordUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,
    
    // Session data
    val session: GuessTheWordSession? = null,
    
    // Guesses made so far
    val guesses: List<WordleGuess> = emptyList(),
    
    // Current guess being typed
    val currentGuess: String = "",
    
    // Progress tracking
    val isGameWon: Boolean = false,
    val isGameLost: Boolean = false,
    val correctWord: String? = null,
    val attemptsRemaining: Int = 6,
    
    // Keyboard letter states
    val keyboardStates: Map<Char, LetterState> = emptyMap(),
    
    // Hint state
    val hintText: String? = null,
    val hintXpCostPercent: Int = 50,
    val isFetchingHint: Boolean = false,
    
    // Submission states
    val isSubmittingGuess: Boolean = false,
    val isSubmittingResult: Boolean = false,
    
    // Result state
    val gameResult: GuessTheWordResultResponse? = null,
    
    // Initialization state
    val isInitialized: Boolean = false
) {
    val maxAttempts: Int
        get() = session?.maxAttempts ?: 6

    /**
     * Counted from the guesses list, not from the separately stored attemptsRemaining field.
     */
    val attemptsUsed: Int
        get() = guesses.size

    val wordLength: Int
        get() = session?.wordLength ?: 5

    /**
     * For example, with wordLength 5, "CRAN" gives false, and so does any full guess while a
     * submission is pending or the game has ended.
     */
    val canSubmitGuess: Boolean
        get() = currentGuess.length == wordLength && 
                !isSubmittingGuess && 
                !isGameWon && 
                !isGameLost

    val isGameComplete: Boolean
        get() = isGameWon || isGameLost

    /**
     * Comes from the session, not from the hintText field.
     */
    val hint: String?
        get() = session?.hint
}
