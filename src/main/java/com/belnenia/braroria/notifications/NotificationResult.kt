/*
 * Holds a success flag plus an optional message and token, both defaulting to null.
 */
package com.belnenia.braroria.notifications

data class NotificationResult(
    val success: Boolean,
    val message: String? = null,
    val token: String? = null
)
