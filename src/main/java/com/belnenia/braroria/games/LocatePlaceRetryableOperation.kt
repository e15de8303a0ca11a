package com.belnenia.braroria.games

/**
 * Private to this file, so only code declared here can use these values.
 */
internal enum class LocatePlaceRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT,
}
