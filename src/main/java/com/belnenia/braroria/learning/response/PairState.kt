/*
 * Holds one left item's matched right text, attempt count and nullable correctness.
 */
package com.belnenia.braroria.learning.response

internal data class PairState(
    val leftItemId: String,
    val matchedRightText: String? = null,
    val attempts: Int = 0,
    val isCorrect: Boolean? = null
)
