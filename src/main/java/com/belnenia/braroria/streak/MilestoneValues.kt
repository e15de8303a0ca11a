package com.belnenia.braroria.streak

/**
 * Streak day counts that count as milestones
 */
object MilestoneValues {
    val values = listOf(7, 30, 100, 365)
    /**
     * Exact match only: a streak of 8 days is not a milestone.
     */
    fun isMilestone(streakDays: Int) = streakDays in values
}
