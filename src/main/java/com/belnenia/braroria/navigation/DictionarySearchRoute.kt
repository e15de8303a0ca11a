/*
 * Serializable pair of a search query and a language, which defaults to "kw" when omitted.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class DictionarySearchRoute(
    val query: String,
    val language: String = "kw"
)
