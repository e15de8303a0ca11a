package com.belnenia.braroria.presentation

/**
 * Operations that can be retried.
 */
internal enum class FillInBlankRetryableOperation {
    /**
     * Private top-level, so only code in this file can name these values.
     */
    LOAD_SESSION,
    SUBMIT_RESULT
}
