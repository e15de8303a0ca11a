package com.belnenia.braroria.presentation

/**
 * Names the operation to repeat on retry; private, so visible only in this file.
 */
internal enum class FlashcardRetryableOperation {
    LOAD_SESSION, SUBMIT_RESULT
}
