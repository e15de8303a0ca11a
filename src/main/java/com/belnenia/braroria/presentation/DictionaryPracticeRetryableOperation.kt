/*
 * Lists the four dictionary-practice actions: starting, answering, fetching questions and word
 * lookup.
 */
package com.belnenia.braroria.presentation

internal enum class DictionaryPracticeRetryableOperation {
    START_SESSION,
    SUBMIT_ANSWER,
    FETCH_NEXT_QUESTION,
    LOOKUP_WORD
}
