/*
 * Serializable navigation route for sentence building, carrying a difficulty string that defaults
 * to "MEDIUM".
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class SentenceBuilderRoute(
    val difficulty: String = "MEDIUM"
)
