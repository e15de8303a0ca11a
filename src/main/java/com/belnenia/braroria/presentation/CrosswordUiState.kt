/*
 * An immutable snapshot of one crossword round's screen state, with derived values computed on
 * demand from the grid and the player's letters. Letters are stored in userInputs under cellKey
 * strings of the form "row:col". A clue's cells are walked from its start cell, to the right for
 * ACROSS and downward otherwise, both for counting filled words and for highlighting the selected
 * clue. totalWords, completedWords, progress and canSubmit are recalculated on every read, so they
 * follow any copy that replaces grid or userInputs.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.CrosswordAnswer
import model.game.CrosswordClue
import model.game.CrosswordDirection
import model.game.CrosswordGrid
import model.game.CrosswordSession
import model.game.GameAchievement
import model.game.MiniGameResultResponse

data class CrosswordUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,

    val session: CrosswordSession? = null,
    val grid: CrosswordGrid? = null,

    val userInputs: Map<String, String> = emptyMap(),
    val selectedClueNumber: Int? = null,
    val selectedDirection: CrosswordDirection? = null,

    val correctWords: Set<Int> = emptySet(),
    val incorrectWords: Set<Int> = emptySet(),
    val isComplete: Boolean = false,
    val isInitialized: Boolean = false,

    val gameResult: MiniGameResultResponse? = null,
    val isSubmitting: Boolean = false,

    val answers: List<CrosswordAnswer> = emptyList(),
    val unlockedAchievements: List<GameAchievement> = emptyList(),
    val timeRemainingSeconds: Int? = null,
    val isTimedOut: Boolean = false,
) {
    /**
     * Counts every clue in both directions. With no grid it is 0, which makes progress fall back
     * to 0f instead of dividing by zero.
     */
    val totalWords: Int get() = grid?.clues?.size ?: 0

    val completedWords: Int
        get() {
            val g = grid ?: return 0
            // A word counts once all its cells are filled, whether or not the letters are right.
            // Only pre-filled cells may be left empty.
            return g.clues.count { clue -> isClueFullyFilled(clue, g) }
        }

    val progress: Float
        get() = if (totalWords > 0) completedWords.toFloat() / totalWords else 0f

    /**
     * This needs at least one fully filled word, so a round with only partial entries cannot be
     * submitted by the player.
     */
    val canSubmit: Boolean
        get() = isInitialized && !isLoading && !isComplete && completedWords > 0

    val acrossClues: List<CrosswordClue>
        get() = grid?.clues
            ?.filter { it.direction == CrosswordDirection.ACROSS }
            ?.sortedBy { it.number } ?: emptyList()

    val downClues: List<CrosswordClue>
        get() = grid?.clues
            ?.filter { it.direction == CrosswordDirection.DOWN }
            ?.sortedBy { it.number } ?: emptyList()

    fun getUserInput(row: Int, col: Int): String =
        userInputs[cellKey(row, col)] ?: ""

    fun isCellInSelectedClue(row: Int, col: Int): Boolean {
        // If the clue number or the direction is unset, or the pair matches no clue in the grid,
        // no cell is highlighted.
        if (selectedClueNumber == null || selectedDirection == null) return false
        val g = grid ?: return false
        val clue = g.clues.find {
            it.number == selectedClueNumber && it.direction == selectedDirection
        } ?: return false
        return isCellInClue(row, col, clue)
    }

    /**
     * For example, an ACROSS clue at (2,3) with length 4 checks (2,3) to (2,6). A cell that
     * grid.cells does not list counts as editable, so it must have a non-blank entry.
     */
    private fun isClueFullyFilled(clue: CrosswordClue, g: CrosswordGrid): Boolean {
        for (i in 0 until clue.length) {
            val row = if (clue.direction == CrosswordDirection.ACROSS) clue.startRow else clue.startRow + i
            val col = if (clue.direction == CrosswordDirection.ACROSS) clue.startCol + i else clue.startCol

            val cell = g.cells.find { it.row == row && it.col == col }
            if (cell?.isPreFilled == true) continue

            val input = userInputs[cellKey(row, col)]
            if (input.isNullOrBlank()) return false
        }
        return true
    }

    /**
     * For example, a DOWN clue at (1,5) with length 3 covers (1,5), (2,5) and (3,5), so (2,5)
     * matches and (2,6) does not.
     */
    private fun isCellInClue(row: Int, col: Int, clue: CrosswordClue): Boolean {
        for (i in 0 until clue.length) {
            val r = if (clue.direction == CrosswordDirection.ACROSS) clue.startRow else clue.startRow + i
            val c = if (clue.direction == CrosswordDirection.ACROSS) clue.startCol + i else clue.startCol
            if (r == row && c == col) return true
        }
        return false
    }
}
