package com.belnenia.braroria.presentation

/**
 * File-private, so these constants cannot be referenced outside this file.
 */
internal enum class DictionaryPracticeRetryableOperation {
    START_SESSION,
    SUBMIT_ANSWER,
    FETCH_NEXT_QUESTION,
    LOOKUP_WORD
}
