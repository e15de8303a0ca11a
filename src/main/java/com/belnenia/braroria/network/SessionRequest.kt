/*
 * Serializable request body carrying one course identifier for a session.
 */
package com.belnenia.braroria.network

import kotlinx.serialization.Serializable

@Serializable
data class SessionRequest(val courseId: String)
