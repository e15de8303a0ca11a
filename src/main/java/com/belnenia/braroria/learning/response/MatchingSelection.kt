/*
 * Pairs a selected item id with the side it was picked from.
 */
package com.belnenia.braroria.learning.response

internal data class MatchingSelection(
    val id: String,
    val side: MatchingSide,
)
