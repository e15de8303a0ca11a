/*
 * Picture-match operations that can be retried: session loading and result submission.
 */
package com.belnenia.braroria.presentation

internal enum class PictureMatchRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT,
}
