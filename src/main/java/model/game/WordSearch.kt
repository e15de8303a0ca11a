/*
 * Word-search wire types: the session sends the letter grid as rows of Char with its size, the
 * words to find and a time limit, and the result reports whether each word was found and when.
 */
package model.game

import kotlinx.serialization.Serializable

@Serializable
data class WordSearchSession(
    val sessionId: String,
    val grid: List<List<Char>>,
    val gridSize: Int,
    val words: List<WordSearchClue> = emptyList(),
    val timeLimitSeconds: Int,
)

/**
 * A word hidden in the grid, with its clue.
 */
@Serializable
data class WordSearchClue(
    val word: String,
    val clue: String? = null,
    val lemmaId: String? = null,
)

@Serializable
data class WordSearchAnswer(
    val word: String,
    val found: Boolean,
    val timeMs: Long,
) {
    /**
     * correct reads found and is not serialized.
     */
    val correct: Boolean get() = found
}

@Serializable
data class WordSearchResultRequest(
    val sessionId: String,
    val answers: List<WordSearchAnswer>,
    val totalTimeMs: Long,
    val hintsUsed: Int = 0,
)
