/*
 * Totals for one crossword game: word count, right and wrong counts, and accuracy.
 */
package com.belnenia.braroria.presentation

data class CrosswordGameStats(
    val totalWords: Int,
    val correctCount: Int,
    val incorrectCount: Int,
    val accuracy: Float,
)
