/*
 * Names the two sentence-builder steps that can be retried after failing.
 */
package com.belnenia.braroria.presentation

enum class SentenceBuilderRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT
}
