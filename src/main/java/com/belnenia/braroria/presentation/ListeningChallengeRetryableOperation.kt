/*
 * Enum with two values, LOAD_SESSION and SUBMIT_RESULT, naming operations that can be retried.
 */
package com.belnenia.braroria.presentation

enum class ListeningChallengeRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT
}
