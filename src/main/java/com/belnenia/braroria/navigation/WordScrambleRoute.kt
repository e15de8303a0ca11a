/*
 * Serializable navigation route holding one difficulty string.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

/**
 * Difficulty is plain text, defaulting to MEDIUM when omitted.
 */
@Serializable
data class WordScrambleRoute(val difficulty: String = "MEDIUM")
