/*
 * Describes streaks, the daily XP goal and weekly progress, plus the request that records one
 * activity. Every field that is read defaults to zero, false or empty, so a sparse server body
 * still decodes. WeeklyProgressData's totals are sent beside its per-day breakdown rather than
 * summed from it.
 */
package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

@Serializable
data class StreakData(
    val currentStreak: Int = 0,
    val freezeCount: Int = 0
)

/** Today's XP goal and what was done towards it. */
@Serializable
data class DailyGoalData(
    val currentXp: Int = 0,
    val targetXp: Int = 0,
    val itemsLearned: Int = 0,
    val itemsReviewed: Int = 0,
    val isCompleted: Boolean = false
)

/** Activity on one day of the week; [date] is the day's start in epoch milliseconds. */
@Serializable
data class DailyProgressEntry(
    val date: Long,
    val xpEarned: Int = 0,
    val itemsLearned: Int = 0,
    val itemsReviewed: Int = 0,
    val goalCompleted: Boolean = false
)

/** The last seven days: totals and one [dailyBreakdown] entry per day. */
@Serializable
data class WeeklyProgressData(
    val daysActive: Int = 0,
    val totalXpEarned: Int = 0,
    val totalItemsLearned: Int = 0,
    val totalItemsReviewed: Int = 0,
    val dailyBreakdown: List<DailyProgressEntry> = emptyList()
)

/**
 * Neither field has a default, so both are always encoded.
 */
@Serializable
data class RecordActivityRequest(
    val xpEarned: Int,
    val isNewItem: Boolean
)
