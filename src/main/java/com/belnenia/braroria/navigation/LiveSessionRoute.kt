/*
 * Serializable route holding one required session ID, which has no default.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class LiveSessionRoute(val sessionId: String)
