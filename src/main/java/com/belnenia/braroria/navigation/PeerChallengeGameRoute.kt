package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

/**
 * Route for a game played as part of a peer challenge.
 */
@Serializable
data class PeerChallengeGameRoute(
    val challengeId: String,
    val gameType: String
)
