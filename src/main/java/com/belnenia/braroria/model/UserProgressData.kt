package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

/**
 * Spaced-repetition progress of one user on one learnable item (local table UserProgress and
 * the server's `newProgress`). Times are epoch milliseconds.
 */
@Serializable
data class UserProgressData(
    val id: String,
    val userId: String,
    val learnableItemId: String,
    val currentStageIndex: Int = 0,
    val lastAnsweredCorrectlyAt: Long? = null,
    val timesCorrectInARow: Int = 0,
    val timesSeen: Int = 0,
    val nextReviewAt: Long? = null,
    val isMastered: Boolean = false,
    val lastSyncedAt: Long? = null,
    val deviceId: String? = null
)
