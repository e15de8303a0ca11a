package com.belnenia.braroria.network

import kotlinx.serialization.Serializable

/**
 * Message may be omitted and defaults to null.
 */
@Serializable
internal data class InviteToClassBody(
    val userId: String,
    val message: String? = null
)
