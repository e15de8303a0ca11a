/*
 * Serializable payload holding a single integer, courseStreak, decoded from a server reply.
 */
package com.belnenia.braroria.network

import kotlinx.serialization.Serializable

@Serializable
data class SessionCompleteResponse(
    val courseStreak: Int
)
