/*
 * Serializable result of celebrating an achievement; defaults make both fields optional.
 */
package com.belnenia.braroria.network

import kotlinx.serialization.Serializable

@Serializable
data class CelebrateAchievementResult(
    val success: Boolean = false,
    val message: String? = null,
)
