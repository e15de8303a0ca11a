package com.belnenia.braroria.presentation

/**
 * Operations that can be retried.
 */
internal enum class FillInBlankRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT
}
