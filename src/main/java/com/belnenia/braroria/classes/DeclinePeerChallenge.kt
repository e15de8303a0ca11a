/*
 * Declines a peer challenge through the API while marking the shared detail state as declining; on
 * success it navigates back.
 */
package com.belnenia.braroria.classes

import androidx.compose.runtime.MutableState

import com.belnenia.braroria.network.PeerChallengeApiService

suspend fun MutableState<PeerChallengeDetailState>.declinePeerChallenge(
    apiService: PeerChallengeApiService,
    challengeId: String,
    onNavigateBack: () -> Unit
) {
    value = value.copy(isDeclining = true)
    try {
        apiService.declineChallenge(challengeId)
        onNavigateBack()
    } catch (e: Exception) {
        // On failure only the flag is cleared; the error field stays unchanged and the exception
        // is swallowed.
        value = value.copy(isDeclining = false)
    }
}
