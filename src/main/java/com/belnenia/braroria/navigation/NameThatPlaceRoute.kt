/*
 * Serializable route value carrying a difficulty string, which defaults to "MEDIUM" when omitted.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class NameThatPlaceRoute(val difficulty: String = "MEDIUM")
