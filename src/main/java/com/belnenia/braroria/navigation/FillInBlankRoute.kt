/*
 * Serializable route argument that carries a difficulty string, which defaults to "MEDIUM" when
 * the caller omits it.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class FillInBlankRoute(val difficulty: String = "MEDIUM")
