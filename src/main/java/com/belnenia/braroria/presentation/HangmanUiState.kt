/*
 * Immutable snapshot of game, guess, submission and hint state whose derived properties recompute
 * on each read. Progress is held in revealedWord, where null marks a hidden letter, and in
 * wrongGuessCount measured against maxWrongGuesses.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.GameAchievement
import model.game.HangmanAnswer
import model.game.HangmanQuestion
import model.game.HangmanSession
import model.game.MiniGameResultResponse

data class HangmanUiState(
    val isInitializing: Boolean = false,
    val error: AppError? = null,
    val session: HangmanSession? = null,
    val question: HangmanQuestion? = null,
    val guessedLetters: Set<String> = emptySet(),
    val revealedWord: List<String?> = emptyList(),
    val wrongGuessCount: Int = 0,
    val maxWrongGuesses: Int = 8,
    val isComplete: Boolean = false,
    val won: Boolean = false,
    val resultMessage: String? = null,
    val isInitialized: Boolean = false,
    val result: MiniGameResultResponse? = null,
    val isSubmittingResult: Boolean = false,
    val answers: List<HangmanAnswer> = emptyList(),
    val unlockedAchievements: List<GameAchievement> = emptyList(),
    val hintText: String? = null,
    val hintXpCostPercent: Int = 50,
    val isFetchingHint: Boolean = false
) {
    /**
     * Reaching the limit counts as over, so with the default 8 the eighth wrong guess ends play.
     */
    val isGameOver: Boolean get() = wrongGuessCount >= maxWrongGuesses

    // A null entry marks a letter that has not been revealed yet
    val isWordComplete: Boolean get() = revealedWord.isNotEmpty() && revealedWord.all { it != null }
    /**
     * Clamped at zero, so 9 wrong against 8 yields 0, not -1.
     */
    val remainingGuesses: Int get() = (maxWrongGuesses - wrongGuessCount).coerceAtLeast(0)
    /**
     * Hidden letters render as underscores, so [c, null, t] shows "c _ t".
     */
    val displayWord: String get() = revealedWord.joinToString(" ") { it ?: "_" }
    /**
     * Only the query is lowercased, so entries must be stored lowercase to match.
     */
    fun isLetterGuessed(letter: String): Boolean = guessedLetters.contains(letter.lowercase())
    /**
     * False once the round is flagged complete, the limit is reached, or every letter is revealed.
     */
    val canGuess: Boolean get() = !isComplete && !isGameOver && !isWordComplete
}
