/*
 * Immutable value holding total, correct and incorrect question counts plus an accuracy figure.
 */
package com.belnenia.braroria.presentation

data class ListeningChallengeGameStats(
    val totalQuestions: Int,
    val correctCount: Int,
    val incorrectCount: Int,
    val accuracy: Float
)
