/*
 * Lists the two retryable matching-pairs operations: loading a session and submitting a result.
 */
package com.belnenia.braroria.presentation

internal enum class MatchingPairsRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT
}
