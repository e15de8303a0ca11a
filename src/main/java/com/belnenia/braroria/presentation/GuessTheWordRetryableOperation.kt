/*
 * Names the two retryable guess-the-word operations: loading a session and submitting a result.
 */
package com.belnenia.braroria.presentation

internal enum class GuessTheWordRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT
}
