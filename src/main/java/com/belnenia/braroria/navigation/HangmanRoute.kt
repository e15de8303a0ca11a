/*
 * Serializable route holding a difficulty string; leaving it out gives "MEDIUM".
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class HangmanRoute(val difficulty: String = "MEDIUM")
