/*
 * Lists three verb game operations: loading questions, submitting an answer and submitting a
 * result.
 */
package com.belnenia.braroria.presentation

enum class VerbGameRetryableOperation {
    LOAD_QUESTIONS,
    SUBMIT_ANSWER,
    SUBMIT_RESULT,
}
