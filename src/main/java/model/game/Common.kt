/*
 * Defines types shared by the mini-games: difficulty, game kind, the server's reply to a posted
 * result and a high-score entry. Enums serialize by constant name, so renaming a constant changes
 * what is sent, while reordering changes only menu order. Result fields missing from a reply
 * decode as zero or false.
 */
package model.game

import kotlinx.serialization.Serializable

/**
 * Sent by name (`EASY|MEDIUM|HARD`); menus list the constants in this order.
 */
@Serializable
enum class MiniGameDifficulty { EASY, MEDIUM, HARD }

/**
 * The mini-games; the name is what goes on the wire.
 */
@Serializable
enum class MiniGameType {
    WORD_SCRAMBLE,
    FLASHCARD_SPRINT,
    SENTENCE_BUILDER,
    CROSSWORD,
    WORD_SEARCH,
    HANGMAN,
    PICTURE_MATCH,
    GUESS_THE_WORD,
    LISTENING_CHALLENGE,
    FILL_IN_BLANK,
    MATCHING_PAIRS,
    SPELLING_BEE,
    VERB_GAME,
}

/**
 * What the server returns for every posted mini-game result.
 */
@Serializable
data class MiniGameResultResponse(
    val score: Int = 0,
    val xpEarned: Int = 0,
    val isNewHighScore: Boolean = false,
) {
    /** The locate-place screen reads the flag under this name. */
    val newHighScore: Boolean get() = isNewHighScore
}

/**
 * One entry of `GET /api/mini-games/high-scores` (no field is read yet).
 */
@Serializable
class MiniGameHighScore
