package com.belnenia.braroria.speech

import androidx.compose.runtime.remember

/**
 * Desktop implementation - speech recognition not supported
 */
@androidx.compose.runtime.Composable
fun rememberMicrophonePermissionState(): MicrophonePermissionState {
    // Remembering the no-op keeps the same lambda across recompositions, so the state compares
    // equal.
    return MicrophonePermissionState(
        isGranted = false,
        shouldShowRationale = false,
        requestPermission = remember { { /* No-op on desktop */ } }
    )
}
