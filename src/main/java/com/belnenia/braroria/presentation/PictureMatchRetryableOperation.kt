package com.belnenia.braroria.presentation

/**
 * Private, so only code in this file can use these values.
 */
internal enum class PictureMatchRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT,
}
