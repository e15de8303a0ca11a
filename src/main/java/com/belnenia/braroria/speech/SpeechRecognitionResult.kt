package com.belnenia.braroria.speech

/**
 * Represents the result of speech recognition
 */
data class SpeechRecognitionResult(
    val recognizedText: String,
    val confidence: Float,
    val isPartial: Boolean,
    val alternativeTexts: List<String> = emptyList()
)
