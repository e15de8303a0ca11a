package com.belnenia.braroria.speech

/**
 * State holder for microphone permission
 */
data class MicrophonePermissionState(
    val isGranted: Boolean,
    val shouldShowRationale: Boolean,
    val requestPermission: () -> Unit
)
