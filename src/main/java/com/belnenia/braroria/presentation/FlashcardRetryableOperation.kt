package com.belnenia.braroria.presentation

/**
 * Names the operation to repeat on retry.
 */
internal enum class FlashcardRetryableOperation {
    LOAD_SESSION, SUBMIT_RESULT
}
