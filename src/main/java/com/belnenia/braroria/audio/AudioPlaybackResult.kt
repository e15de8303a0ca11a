/*
 * Holds a playback outcome: a success flag and an optional message.
 */
package com.belnenia.braroria.audio

data class AudioPlaybackResult(
    val success: Boolean,
    val message: String? = null
)
