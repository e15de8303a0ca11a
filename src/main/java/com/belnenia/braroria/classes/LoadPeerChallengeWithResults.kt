package com.belnenia.braroria.classes

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.PeerChallengeApiService

/**
 * Loads a peer challenge and, if its status is "COMPLETED", silently loads the results as well.
 */
suspend fun loadPeerChallengeWithResults(
    apiService: PeerChallengeApiService,
    challengeId: String,
    screenState: MutableState<PeerChallengeDetailState>
) {
    // Keeps the current challenge on screen while reloading and clears any earlier error.
    screenState.value = screenState.value.copy(isLoading = true, error = null)
    try {
        val challenge = apiService.getChallenge(challengeId)
        // Builds a fresh state from the challenge alone, so earlier results and flags go back to
        // their defaults.
        screenState.value = PeerChallengeDetailState(challenge = challenge)

        // If completed, silently load results without clearing the challenge view
        if (challenge.status == "COMPLETED") {
            // Copies the state just set, so the challenge stays visible while results load.
            screenState.value = screenState.value.copy(isLoadingResults = true)
            try {
                val results = apiService.getChallengeResults(challengeId)
                screenState.value = screenState.value.copy(
                    results = results,
                    isLoadingResults = false
                )
            } catch (e: Exception) {
                // Silent failure: don't break the flow if results can't be fetched
                screenState.value = screenState.value.copy(isLoadingResults = false)
            }
        }
    } catch (e: AppError) {
        // AppError is caught first so it keeps its own type. Other exceptions are wrapped below.
        screenState.value = screenState.value.copy(
            isLoading = false,
            error = e
        )
    } catch (e: Exception) {
        screenState.value = screenState.value.copy(
            isLoading = false,
            error = AppError.UnexpectedError(e.message ?: "Failed to load challenge")
        )
    }
}
