/*
 * Lists the operations whose failure can be retried.
 */
package com.belnenia.braroria.presentation

enum class RetryableOperation {
    START_SESSION,
    SUBMIT_ANSWER,
    FETCH_NEXT_QUESTION,
    LOOKUP_WORD,
    COMPLETE_SESSION
}
