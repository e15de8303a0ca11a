/*
 * Enumerates the two word-search operations that can be retried: loading a session and submitting
 * a result.
 */
package com.belnenia.braroria.presentation

enum class WordSearchRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT,
}
