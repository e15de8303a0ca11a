/*
 * Releases the supplied audio player when its disposable effect ends; a null player makes disposal
 * do nothing.
 */
package com.belnenia.braroria.learning.response

import androidx.compose.runtime.DisposableEffectResult
import com.belnenia.braroria.audio.AudioPlayerService

class MatchingPairsResponseViewDispose(
    private val fallbackAudioPlayer: AudioPlayerService?,
) : DisposableEffectResult {
    override fun dispose() {
        fallbackAudioPlayer?.release()
    }
}
