/*
 * Wire types for the word-guessing game. The client opens a session, posts each guess and reads
 * per-letter LetterState feedback with the attempts left. When the game ends it posts a result
 * request and gets back XP and the new win streak.
 */
package model.game

import kotlinx.serialization.Serializable

/**
 * Feedback for one letter of a guess.
 */
@Serializable
enum class LetterState { CORRECT, PRESENT, ABSENT }

/**
 * The hidden word stays on the server; the client knows only its length.
 */
@Serializable
data class GuessTheWordSession(
    val sessionId: String,
    val wordLength: Int = 5,
    val maxAttempts: Int = 6,
    val hint: String? = null,
    val lemmaId: String? = null,
    val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
)

@Serializable
data class GuessTheWordGuessRequest(
    val sessionId: String,
    val guess: String,
)

/**
 * The server's judgement of one guess; `correctWord` is given once the game is over.
 */
@Serializable
data class GuessTheWordGuessResponse(
    val feedback: List<LetterState>,
    val gameWon: Boolean = false,
    val gameLost: Boolean = false,
    val attemptsRemaining: Int,
    val correctWord: String? = null,
)

/**
 * hintUsed is a count of hints, not a flag, and it is zero when the client sends none.
 */
@Serializable
data class GuessTheWordResultRequest(
    val sessionId: String,
    val isSuccess: Boolean,
    val attemptsUsed: Int,
    val hintUsed: Int = 0,
    val timeTakenMs: Long,
    val difficulty: MiniGameDifficulty,
)

@Serializable
data class GuessTheWordResultResponse(
    val xpAwarded: Int = 0,
    val newWinStreak: Int = 0,
)
