/*
 * Serializable route that pairs a challenge id with a game type string; both are required, with no
 * defaults.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class GlobalChallengeGameRoute(
    val challengeId: String,
    val gameType: String
)
