/*
 * Outcome of a share attempt, with a message that is optional and defaults to null.
 */
package com.belnenia.braroria.sharing

data class ShareResult(
    val success: Boolean,
    val message: String? = null
)
