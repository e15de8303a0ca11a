/*
 * Serializable bundle of a challenge round's id, number, game type, question count and time limit
 * in seconds.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class DailyChallengeGameRoute(
    val challengeId: String,
    val roundNumber: Int,
    val gameType: String,
    val questionCount: Int,
    val timeLimitSeconds: Int,
)
