/*
 * Creates a challenge through the peer challenge service and writes the outcome into caller-owned
 * Compose state. It clears the creating flag whether creation succeeds or fails.
 */
package com.belnenia.braroria.classes

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.model.CreateChallengeRequestData
import com.belnenia.braroria.network.PeerChallengeApiService

// Creates a challenge, refreshes the class's challenge list (keeping the old one if that fails) and opens the new challenge.
internal suspend fun createChallengeAndOpen(
    service: PeerChallengeApiService,
    classId: String,
    challengedId: String,
    gameType: String,
    difficulty: String,
    onChallengeClick: (String) -> Unit,
    state: MutableState<ClassDetailState>,
    isCreatingChallenge: MutableState<Boolean>
) {
    try {
        val challenge = service.createChallenge(classId, CreateChallengeRequestData(challengedId, gameType, difficulty))
        // If the refresh fails, the current list is kept, so the new challenge is still opened.
        val freshChallenges = try { service.getChallenges(classId).challenges } catch (_: Exception) {
            state.value.challenges
        }
        state.value = state.value.copy(challenges = freshChallenges)
        // The flag is cleared before onChallengeClick runs, so it is already false when the new
        // challenge opens.
        isCreatingChallenge.value = false
        onChallengeClick(challenge.id)
    } catch (_: Exception) {
        isCreatingChallenge.value = false
    }
}
