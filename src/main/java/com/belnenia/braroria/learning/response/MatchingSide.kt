/*
 * Distinguishes the two sides between which matching-pairs items are paired.
 */
package com.belnenia.braroria.learning.response

internal enum class MatchingSide {
    LEFT,
    RIGHT,
}
