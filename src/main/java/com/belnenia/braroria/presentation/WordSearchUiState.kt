/*
 * Holds one immutable snapshot of the word-search screen: loading and error flags, the session
 * with its grid and clues, the player's current selection and found words, the timer, hints and
 * the submitted result. Progress, the selected word and completion are not stored; they are
 * recomputed from these fields on every read.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.GameAchievement
import model.game.MiniGameDifficulty
import model.game.MiniGameResultResponse
import model.game.WordSearchAnswer
import model.game.WordSearchClue
import model.game.WordSearchSession

data class WordSearchUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val session: WordSearchSession? = null,
    val grid: List<List<Char>> = emptyList(),
    val gridSize: Int = 0,
    val clues: List<WordSearchClue> = emptyList(),
    val foundWords: Set<String> = emptySet(),
    val selectedCells: List<GridCell> = emptyList(),
    val isSelecting: Boolean = false,
    val feedback: String? = null,
    val isComplete: Boolean = false,
    val isLoaded: Boolean = false,
    val result: MiniGameResultResponse? = null,
    val isSubmitting: Boolean = false,
    val answers: List<WordSearchAnswer> = emptyList(),
    val newlyUnlockedAchievements: List<GameAchievement> = emptyList(),
    val timeRemainingSeconds: Int = 0,
    val isTimerExpired: Boolean = false,
    val foundWordCells: Set<GridCell> = emptySet(),
    val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    val hintTextByWord: Map<String, String> = emptyMap(),
    val isFetchingHint: Boolean = false,
) {
    val totalWords: Int get() = clues.size
    val wordsFound: Int get() = foundWords.size
    /**
     * The zero check avoids dividing by zero when there are no clues; for example, 3 of 4 words
     * found gives 0.75.
     */
    val progress: Float get() = if (totalWords > 0) wordsFound.toFloat() / totalWords else 0f

    // Cells outside the grid show as a space.
    val currentSelectionWord: String
        get() = selectedCells.map { cell ->
            grid.getOrNull(cell.row)?.getOrNull(cell.col) ?: ' '
        }.joinToString("")
    /**
     * Requiring at least one clue means an empty or unloaded game never counts as finished.
     */
    val allWordsFound: Boolean get() = totalWords > 0 && wordsFound >= totalWords
    /**
     * Falls back to 0 while no session is loaded.
     */
    val timeLimitSeconds: Int get() = session?.timeLimitSeconds ?: 0
}
