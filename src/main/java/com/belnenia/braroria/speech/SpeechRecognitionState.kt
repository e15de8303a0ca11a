package com.belnenia.braroria.speech

/**
 * Represents the state of speech recognition
 */
enum class SpeechRecognitionState {
    IDLE,
    LISTENING,
    PROCESSING,
    ERROR,
    /**
     * NOT_AVAILABLE is the only state the desktop service ever reports.
     */
    NOT_AVAILABLE
}
