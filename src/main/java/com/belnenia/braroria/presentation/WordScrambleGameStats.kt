package com.belnenia.braroria.presentation

/**
 * Percentage is stored as given, not derived from the counts.
 */
data class WordScrambleGameStats(
    val totalQuestions: Int,
    val correctCount: Int,
    val incorrectCount: Int,
    val percentage: Float,
)
