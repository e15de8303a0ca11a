/*
 * Tells whether one question was answered right; a wrong result carries the correct text, which
 * may be null.
 */
package com.belnenia.braroria.presentation

sealed class AnswerFeedback {
    abstract val questionId: String

    data class Correct(override val questionId: String) : AnswerFeedback()
    data class Incorrect(
        override val questionId: String,
        val correctAnswerText: String?,
    ) : AnswerFeedback()
}
