package com.belnenia.braroria.presentation

/**
 * File-private, so these constants cannot be referenced outside this file.
 */
internal enum class DailyChallengeRetryableOperation {
    LOAD_CHALLENGE,
    SUBMIT_ROUND,
    COMPLETE_CHALLENGE,
    LOAD_HISTORY
}
