/*
 * Declines a global challenge through the API while the shared detail state shows it as declining,
 * then leaves the screen on success.
 */
package com.belnenia.braroria.challenges

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.network.GlobalChallengeApiService

internal suspend fun declineGlobalChallenge(
    apiService: GlobalChallengeApiService,
    challengeId: String,
    onNavigateBack: () -> Unit,
    state: MutableState<GlobalChallengeDetailState>
) {
    state.value = state.value.copy(isDeclining = true)
    try {
        apiService.declineChallenge(challengeId)
        // Challenge declined successfully — leave the screen
        onNavigateBack()
    } catch (e: Exception) {
        // On any exception only the declining flag is cleared and the error field is left as it
        // was.
        state.value = state.value.copy(isDeclining = false)
    }
}
