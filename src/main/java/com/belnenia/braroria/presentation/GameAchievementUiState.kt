/*
 * Immutable state for the achievements screen: loading, any error, the full list, and achievements
 * still waiting to be celebrated.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.GameAchievement

data class GameAchievementUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val achievements: List<GameAchievement> = emptyList(),
    val uncelebratedAchievements: List<GameAchievement> = emptyList(),
    val currentCelebration: GameAchievement? = null,
    val isCelebrating: Boolean = false,
    val isLoaded: Boolean = false,
    val hasUncelebrated: Boolean = false
) {
    /**
     * Counts only entries with a non-null unlock time, so three achievements with one unlocked
     * give 1 here and 3 for totalCount.
     */
    val unlockedCount: Int get() = achievements.count { it.unlockedAt != null }
    val totalCount: Int get() = achievements.size
}
