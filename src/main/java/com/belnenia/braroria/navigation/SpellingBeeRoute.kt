/*
 * Serializable navigation route that carries a single difficulty string.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

/**
 * Any string is accepted; an omitted difficulty defaults to MEDIUM.
 */
@Serializable
data class SpellingBeeRoute(val difficulty: String = "MEDIUM")
