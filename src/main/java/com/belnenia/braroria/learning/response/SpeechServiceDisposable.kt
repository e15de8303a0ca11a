package com.belnenia.braroria.learning.response

import androidx.compose.runtime.DisposableEffectResult
import com.belnenia.braroria.speech.SpeechRecognitionService

/** A [DisposableEffectResult] that releases the [SpeechRecognitionService] when the composable leaves the composition. */
internal class SpeechServiceDisposable(
    private val speechService: SpeechRecognitionService,
) : DisposableEffectResult {
    /**
     * Called when the owning effect leaves composition or its keys change, so the recognizer is
     * released then.
     */
    override fun dispose() {
        speechService.release()
    }
}
