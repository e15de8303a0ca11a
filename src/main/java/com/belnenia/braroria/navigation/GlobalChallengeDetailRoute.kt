/*
 * Serializable route that carries one challenge id, with no default, so every caller must pass it.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class GlobalChallengeDetailRoute(val challengeId: String)
