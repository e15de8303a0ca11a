/*
 * One user's progress on one learnable item: stage, streak, times seen, mastery flag, and optional
 * timestamps and device.
 */
package com.belnenia.braroria

data class UserProgress(
    val id: String,
    val userId: String,
    val learnableItemId: String,
    val currentStageIndex: Long,
    val lastAnsweredCorrectlyAt: Long?,
    val timesCorrectInARow: Long,
    val timesSeen: Long,
    val nextReviewAt: Long?,
    val isMastered: Long,
    val lastSyncedAt: Long?,
    val deviceId: String?
)
