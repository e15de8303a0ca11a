package com.belnenia.braroria.presentation

/**
 * Data class representing statistics for a Fill in the Blank game session.
 */
data class FillInBlankGameStats(
    val totalQuestions: Int,
    val correctCount: Int,
    val incorrectCount: Int,
    val accuracy: Float
)
