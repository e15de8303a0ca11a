/*
 * Models a crossword round. The server sends a session holding a grid of clues and cells; the
 * player's per-clue answers are then posted back in CrosswordResultRequest, together with the
 * total time, difficulty and error count.
 */
package model.game

import kotlinx.serialization.Serializable

@Serializable
data class CrosswordSession(
    val sessionId: String,
    val grid: CrosswordGrid,
    val timeLimitSeconds: Int? = null,
)

@Serializable
data class CrosswordGrid(
    val clues: List<CrosswordClue> = emptyList(),
    val cells: List<CrosswordCell> = emptyList(),
)

@Serializable
enum class CrosswordDirection { ACROSS, DOWN }

/**
 * A clue covers `answer.length` cells from (startRow, startCol) in its direction.
 */
@Serializable
data class CrosswordClue(
    val number: Int,
    val direction: CrosswordDirection,
    val startRow: Int,
    val startCol: Int,
    val answer: String,
    val clue: String,
) {
    /**
     * Derived from the answer, so "ABCD" spans four cells; it has no backing field and is never
     * serialized.
     */
    val length: Int get() = answer.length
}

@Serializable
data class CrosswordCell(
    val row: Int,
    val col: Int,
    val letter: String,
    val isPreFilled: Boolean = false,
)

@Serializable
data class CrosswordAnswer(
    val clueNumber: Int,
    val userAnswer: String,
    val isCorrect: Boolean,
    val timeTakenMillis: Long,
) {
    /**
     * These aliases read the same three values under other names; as getters without backing
     * fields they add nothing to the JSON.
     */
    val submittedWord: String get() = userAnswer
    val correct: Boolean get() = isCorrect
    val timeMs: Long get() = timeTakenMillis
}

@Serializable
data class CrosswordResultRequest(
    val sessionId: String,
    val answers: List<CrosswordAnswer>,
    val totalTimeMillis: Long,
    val difficulty: MiniGameDifficulty,
    val numberOfErrors: Int = 0,
)
