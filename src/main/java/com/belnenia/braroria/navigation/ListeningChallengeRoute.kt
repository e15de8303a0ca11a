/*
 * Serializable route whose only field is a difficulty string, defaulting to "MEDIUM" when omitted;
 * no other value is checked.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class ListeningChallengeRoute(val difficulty: String = "MEDIUM")
