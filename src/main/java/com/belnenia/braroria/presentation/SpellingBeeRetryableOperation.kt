/*
 * Identifies the two spelling bee operations that can be retried: loading a session and submitting
 * a result.
 */
package com.belnenia.braroria.presentation

enum class SpellingBeeRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT
}
