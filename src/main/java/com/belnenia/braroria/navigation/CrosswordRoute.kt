/*
 * Serializable navigation route carrying a difficulty string that defaults to MEDIUM when none is
 * given.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class CrosswordRoute(
    val difficulty: String = "MEDIUM",
)
