/*
 * Result of checking one answer: whether it was right, the expected answer and the points given.
 */
package com.belnenia.braroria.classes

data class AnswerFeedback(
    val isCorrect: Boolean,
    val correctAnswer: String,
    val pointsAwarded: Int
)
