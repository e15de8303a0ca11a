/*
 * Lists the four daily-challenge actions: loading, round submission, completion and history
 * loading.
 */
package com.belnenia.braroria.presentation

internal enum class DailyChallengeRetryableOperation {
    LOAD_CHALLENGE,
    SUBMIT_ROUND,
    COMPLETE_CHALLENGE,
    LOAD_HISTORY
}
