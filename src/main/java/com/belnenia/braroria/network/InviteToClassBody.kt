package com.belnenia.braroria.network

import kotlinx.serialization.Serializable

/**
 * Visible only in this file; message may be omitted and defaults to null.
 */
@Serializable
internal data class InviteToClassBody(
    val userId: String,
    val message: String? = null
)
