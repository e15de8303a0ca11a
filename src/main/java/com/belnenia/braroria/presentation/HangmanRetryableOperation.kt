/*
 * Enumerates two distinct operations: loading a session and submitting a result.
 */
package com.belnenia.braroria.presentation

enum class HangmanRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT
}
