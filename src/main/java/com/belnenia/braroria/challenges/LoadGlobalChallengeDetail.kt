/*
 * Loads one challenge into the shared detail state, then fetches its results in a second request
 * only when its status is "COMPLETED".
 */
package com.belnenia.braroria.challenges

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.GlobalChallengeApiService

internal suspend fun loadGlobalChallengeDetail(
    apiService: GlobalChallengeApiService,
    challengeId: String,
    state: MutableState<GlobalChallengeDetailState>,
) {
    state.value = state.value.copy(isLoading = true, error = null)
    try {
        val challenge = apiService.getChallenge(challengeId)
        // Replaces the whole state with one built from just the challenge, so every other field
        // takes its constructor default instead of keeping earlier values.
        state.value = GlobalChallengeDetailState(challenge = challenge)

        if (challenge.status == "COMPLETED") {
            state.value = state.value.copy(isLoadingResults = true)
            try {
                val results = apiService.getChallengeResults(challengeId)
                state.value = state.value.copy(results = results, isLoadingResults = false)
            } catch (_: Exception) {
                // A failed results request is not stored as an error, so the loaded challenge
                // stays shown.
                state.value = state.value.copy(isLoadingResults = false)
            }
        }
    } catch (e: AppError) {
        state.value = state.value.copy(isLoading = false, error = e)
    } catch (e: Exception) {
        // Exceptions that are not AppError are wrapped, so the error field only ever holds an
        // AppError.
        state.value = state.value.copy(isLoading = false, error = AppError.UnexpectedError(e.message ?: "Failed to load challenge"))
    }
}
