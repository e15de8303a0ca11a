/*
 * Serializable route carrying a difficulty string, which defaults to "MEDIUM" when omitted.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class GuessTheWordRoute(val difficulty: String = "MEDIUM")
