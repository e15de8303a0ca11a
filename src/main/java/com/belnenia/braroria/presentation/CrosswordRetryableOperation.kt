/*
 * Names the two retryable crossword operations: loading a session and submitting a result.
 */
package com.belnenia.braroria.presentation

enum class CrosswordRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT,
}
