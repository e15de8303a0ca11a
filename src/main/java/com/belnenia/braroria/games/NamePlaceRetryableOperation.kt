/*
 * Enumerates the two retryable operations: session loading and result submission.
 */
package com.belnenia.braroria.games

enum class NamePlaceRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT,
}
