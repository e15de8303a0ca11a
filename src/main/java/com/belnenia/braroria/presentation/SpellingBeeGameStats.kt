/*
 * Bundles a spelling-bee round's counts, accuracy and elapsed milliseconds as immutable values.
 */
package com.belnenia.braroria.presentation

data class SpellingBeeGameStats(
    val totalQuestions: Int,
    val correctCount: Int,
    val incorrectCount: Int,
    val accuracy: Float,
    val totalTimeMs: Long
)
