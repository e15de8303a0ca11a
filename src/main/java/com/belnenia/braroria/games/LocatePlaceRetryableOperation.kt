/*
 * Lists two operation kinds, one per constant, visible only within this module.
 */
package com.belnenia.braroria.games

internal enum class LocatePlaceRetryableOperation {
    LOAD_SESSION,
    SUBMIT_RESULT,
}
