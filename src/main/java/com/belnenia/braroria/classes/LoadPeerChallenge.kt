/*
 * Fetches one challenge into shared Compose screen state, showing loading first, then either the
 * challenge or an error, with unknown exceptions wrapped as AppError.UnexpectedError.
 */
package com.belnenia.braroria.classes

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.PeerChallengeApiService

/**
 * Loads a peer challenge by its [challengeId] and updates the [screenState] accordingly.
 * Handles loading state and errors.
 */
suspend fun loadPeerChallenge(
    apiService: PeerChallengeApiService,
    challengeId: String,
    screenState: MutableState<PeerChallengeDetailState>
) {
    // Clearing error here keeps a retry from showing the previous failure while loading.
    screenState.value = screenState.value.copy(isLoading = true, error = null)
    try {
        val challenge = apiService.getChallenge(challengeId)
        // A fresh state is built from the challenge alone, so earlier results are not carried
        // over.
        screenState.value = PeerChallengeDetailState(challenge = challenge)
    } catch (e: AppError) {
        screenState.value = screenState.value.copy(
            isLoading = false,
            error = e
        )
    } catch (e: Exception) {
        // A null message falls back to the fixed text.
        screenState.value = screenState.value.copy(
            isLoading = false,
            error = AppError.UnexpectedError(e.message ?: "Failed to load challenge")
        )
    }
}
