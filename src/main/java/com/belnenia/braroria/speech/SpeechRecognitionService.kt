package com.belnenia.braroria.speech

import co.touchlab.kermit.Logger

/**
 * Desktop implementation - speech recognition not supported
 */
class SpeechRecognitionService {
    
    /**
     * Constant: no method here changes it, so callers always see NOT_AVAILABLE.
     */
    val currentState: SpeechRecognitionState = SpeechRecognitionState.NOT_AVAILABLE
    
    /**
     * Starts speech recognition (not supported on desktop)
     */
    fun start(
        languageCode: String,
        onResult: (SpeechRecognitionResult) -> Unit,
        onStateChange: (SpeechRecognitionState) -> Unit
    ) {
        Logger.w("SpeechRecognitionService", message = {
            "=== DESKTOP: Speech recognition is not available on Desktop platform ==="
        })
        // Reported before start returns; onResult is never called here.
        onStateChange(SpeechRecognitionState.NOT_AVAILABLE)
    }
    
    /**
     * Stops speech recognition (no-op on desktop)
     */
    fun stop() {
        // Only logs, so stop and release may be called in any order or repeatedly.
        Logger.d("SpeechRecognitionService", message = {
            "=== DESKTOP: stop() called (no-op, speech recognition not available) ==="
        })
    }
    
    /**
     * Releases the recognizer (no-op on desktop)
     */
    fun release() {
        Logger.d("SpeechRecognitionService", message = {
            "=== DESKTOP: release() called (no-op, speech recognition not available) ==="
        })
    }
}
