/*
 * Holds a game's card totals, reviewed, known and unknown counts, plus a known rate, as one
 * immutable value.
 */
package com.belnenia.braroria.presentation

data class FlashcardGameStats(
    val totalCards: Int,
    val cardsReviewed: Int,
    val knownCount: Int,
    val unknownCount: Int,
    val knownRate: Float
)
