/*
 * Holds the screen state of a matching-pairs game, from loading and errors through selections,
 * matches and move counts to the submitted result. Counts and progress are derived from pairs and
 * matchedPairs rather than stored.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.GameAchievement
import model.game.MatchingPairsQuestion
import model.game.MatchingPairsSession
import model.game.MiniGameResultResponse

data class MatchingPairsUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val session: MatchingPairsSession? = null,
    val pairs: List<MatchingPairsQuestion> = emptyList(),
    val rightOptions: List<MatchingPairsQuestion> = emptyList(),
    val selectedLeftId: String? = null,
    val selectedRightId: String? = null,
    val matchedPairs: Map<String, String> = emptyMap(),
    val incorrectAttempts: Map<String, Int> = emptyMap(),
    val currentMoves: Int = 0,
    val isCompleted: Boolean = false,
    val result: MiniGameResultResponse? = null,
    val isSubmittingResult: Boolean = false,
    val isReady: Boolean = false,
    val lastWrongRightId: String? = null,
    // New achievements unlocked
    val achievements: List<GameAchievement> = emptyList()
) {
    val totalPairs: Int get() = pairs.size
    val matchedCount: Int get() = matchedPairs.size
    /**
     * Fraction of pairs matched, e.g. 3 of 4 gives 0.75; with no pairs it returns 0f instead of
     * dividing by zero.
     */
    val progress: Float get() = if (totalPairs > 0) matchedPairs.size.toFloat() / totalPairs else 0f
}
