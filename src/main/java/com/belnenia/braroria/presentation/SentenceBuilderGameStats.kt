/*
 * Summarises a sentence-builder round as question counts plus an accuracy value.
 */
package com.belnenia.braroria.presentation

data class SentenceBuilderGameStats(
    val totalQuestions: Int,
    val correctCount: Int,
    val incorrectCount: Int,
    val accuracy: Float
)
