/*
 * Lists two word scramble operations: loading a session and submitting a result.
 */
package com.belnenia.braroria.presentation

enum class WordScrambleRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT,
}
