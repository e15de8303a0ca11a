/*
 * Serializable request body holding an invitee email and an optional message, null by default.
 */
package com.belnenia.braroria.network

import kotlinx.serialization.Serializable

@Serializable
internal data class InviteToClassByEmailBody(
    val email: String,
    val message: String? = null
)
