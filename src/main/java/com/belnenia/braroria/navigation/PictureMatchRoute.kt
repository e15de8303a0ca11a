/*
 * Serializable navigation route for picture matching, carrying a difficulty string that defaults
 * to "MEDIUM".
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class PictureMatchRoute(
    val difficulty: String = "MEDIUM"
)
