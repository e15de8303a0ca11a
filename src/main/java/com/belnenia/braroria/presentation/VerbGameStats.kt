/*
 * Holds a verb game's question total, correct and incorrect counts, and accuracy.
 */
package com.belnenia.braroria.presentation

data class VerbGameStats(
    val totalQuestions: Int,
    val correctCount: Int,
    val incorrectCount: Int,
    val accuracy: Float,
)
