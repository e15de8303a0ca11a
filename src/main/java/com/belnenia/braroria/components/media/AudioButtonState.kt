package com.belnenia.braroria.components.media

/**
 * Exactly one of these applies to a button at a time.
 */
enum class AudioButtonState {
    IDLE,
    LOADING,
    PLAYING
}
