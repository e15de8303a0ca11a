package com.belnenia.braroria.classes

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.network.PeerChallengeApiService

/**
 * Accepts the challenge identified by [challengeId] and updates [screenState] with the
 * accepted challenge data. Silently ignores errors.
 */
suspend fun acceptPeerChallenge(
    apiService: PeerChallengeApiService,
    challengeId: String,
    screenState: MutableState<PeerChallengeDetailState>
) {
    // Set before the call and cleared on both paths, so the flag never stays on.
    screenState.value = screenState.value.copy(isAccepting = true)
    try {
        val updatedChallenge = apiService.acceptChallenge(challengeId)
        screenState.value = screenState.value.copy(
            challenge = updatedChallenge,
            isAccepting = false
        )
    } catch (e: Exception) {
        // The challenge is left unchanged, so the user can try accepting again.
        screenState.value = screenState.value.copy(isAccepting = false)
        // Silent failure
    }
}
