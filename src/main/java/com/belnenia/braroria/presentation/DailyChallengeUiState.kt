/*
 * Holds one immutable snapshot of the daily-challenge screen: busy flags, the error, the challenge
 * and its current round, per-round results, the final result, history and unlocked achievements.
 * Every field has a default, so a no-argument instance is the empty starting state. Computed
 * properties derive the round count, progress and completion from the stored fields.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.DailyChallenge
import model.game.DailyChallengeHistoryEntry
import model.game.DailyChallengeResult
import model.game.DailyChallengeRound
import model.game.DailyChallengeRoundResult
import model.game.DailyChallengeStatus
import model.game.GameAchievement

data class DailyChallengeUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val challenge: DailyChallenge? = null,
    val currentRoundIndex: Int = 0,
    val currentRound: DailyChallengeRound? = null,
    val roundResults: List<DailyChallengeRoundResult> = emptyList(),
    val result: DailyChallengeResult? = null,
    val history: List<DailyChallengeHistoryEntry> = emptyList(),
    val alreadyCompleted: Boolean = false,
    val isSubmittingRound: Boolean = false,
    val isCompletingChallenge: Boolean = false,
    val isInitialized: Boolean = false,
    val unlockedAchievements: List<GameAchievement> = emptyList()
) {
    /**
     * Zero when there is no challenge, which keeps progress from dividing by zero.
     */
    val totalRounds: Int get() = challenge?.rounds?.size ?: 0
    /**
     * With index 2 of 5 rounds this gives 0.4.
     */
    val progress: Float get() = if (totalRounds > 0) currentRoundIndex.toFloat() / totalRounds else 0f
    /**
     * Read from the challenge status, apart from the stored alreadyCompleted flag.
     */
    val isAlreadyCompleted: Boolean get() = challenge?.status == DailyChallengeStatus.COMPLETED
    /**
     * Either count reaching the total is enough: 3 rounds, completedRoundCount 1 and 3 results
     * gives true.
     */
    val allRoundsCompleted: Boolean get() = totalRounds > 0 && ((challenge?.completedRoundCount ?: 0) >= totalRounds || roundResults.size >= totalRounds)
}
