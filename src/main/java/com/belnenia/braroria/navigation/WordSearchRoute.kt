package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

/**
 * Serializable navigation route.
 */
@Serializable
data class WordSearchRoute(val difficulty: String = "MEDIUM")
