/*
 * Value holder for guess counts, a win flag and word length.
 */
package com.belnenia.braroria.presentation

data class HangmanGameStats(
    val totalGuesses: Int,
    val correctGuesses: Int,
    val wrongGuesses: Int,
    val won: Boolean,
    val wordLength: Int
)
