package com.belnenia.braroria.challenges

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.GlobalChallengeApiService

internal suspend fun refreshGlobalChallenge(
    apiService: GlobalChallengeApiService,
    challengeId: String,
    state: MutableState<GlobalChallengeDetailState>,
) {
    state.value = state.value.copy(isLoading = true, error = null)
    try {
        val challenge = apiService.getChallenge(challengeId)
        // Unlike the detail load, results are never refetched, so this copy keeps any
        // loaded earlier for a completed challenge after refresh.
        state.value = state.value.copy(challenge = challenge, isLoading = false, error = null)
    } catch (e: AppError) {
        state.value = state.value.copy(isLoading = false, error = e)
    } catch (e: Exception) {
        state.value = state.value.copy(isLoading = false, error = AppError.UnexpectedError(e.message ?: "Failed to load challenge"))
    }
}
