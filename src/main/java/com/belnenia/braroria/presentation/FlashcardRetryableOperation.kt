package com.belnenia.braroria.presentation

/**
 * Names the operation to repeat on retry; private, so visible only in this file.
 */
private enum class FlashcardRetryableOperation {
    LOAD_SESSION, SUBMIT_RESULT
}
