/*
 * Accepts a challenge through the API service, setting isAccepting in the shared Compose state
 * before the call and clearing it once the call returns or fails.
 */
package com.belnenia.braroria.challenges

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.network.GlobalChallengeApiService

internal suspend fun acceptGlobalChallenge(
    apiService: GlobalChallengeApiService,
    challengeId: String,
    state: MutableState<GlobalChallengeDetailState>,
) {
    state.value = state.value.copy(isAccepting = true)
    try {
        val updated = apiService.acceptChallenge(challengeId)
        state.value = state.value.copy(challenge = updated, isAccepting = false)
    } catch (e: Exception) {
        // A failure only clears the flag, so the earlier challenge stays shown and no error is
        // recorded.
        state.value = state.value.copy(isAccepting = false)
    }
}
