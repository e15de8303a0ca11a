/*
 * Request body reporting one dictionary practice answer and whether it was correct; timeSpentMs is
 * optional and defaults to null.
 */
package com.belnenia.braroria.network

import kotlinx.serialization.Serializable

@Serializable
data class DictionaryPracticeAnswerRequest(
    val questionId: String,
    val userAnswer: String,
    val wasCorrect: Boolean,
    val timeSpentMs: Long? = null
)
