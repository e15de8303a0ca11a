/*
 * Serializable route value that identifies a single peer challenge by its required string id.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class PeerChallengeDetailRoute(val challengeId: String)
