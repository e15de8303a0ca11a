package com.belnenia.braroria.presentation

/**
 * Private, so these values can be named only within this file.
 */
internal enum class GuessTheWordRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT
}
