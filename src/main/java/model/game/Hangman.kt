/*
 * Hangman wire types: the session carries one word question and the wrong-guess limit, and the
 * result request reports every letter guess, the win or loss, the wrong-guess count and the
 * duration.
 */
package model.game

import kotlinx.serialization.Serializable

@Serializable
data class HangmanSession(
    val sessionId: String,
    val question: HangmanQuestion,
    val maxWrongGuesses: Int = 8,
)

/**
 * When the server omits them, wordLength is taken from word.length and clue is empty.
 */
@Serializable
data class HangmanQuestion(
    val id: String,
    val word: String,
    val wordLength: Int = word.length,
    val clue: String = "",
    val lemmaId: String? = null,
)

/**
 * One guessed letter and the positions it revealed.
 */
@Serializable
data class HangmanAnswer(
    val letter: String,
    val correct: Boolean,
    val revealedPositions: List<Int>,
    val guessTimeMs: Long,
)

@Serializable
data class HangmanResultRequest(
    val sessionId: String,
    val answers: List<HangmanAnswer>,
    val won: Boolean,
    val wrongGuessCount: Int,
    val duration: Long,
    val difficulty: MiniGameDifficulty,
    val hintsUsed: Int = 0,
)
