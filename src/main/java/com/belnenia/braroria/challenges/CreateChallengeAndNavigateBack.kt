/*
 * Creates a challenge against an opponent using another challenge's game type and difficulty, then
 * navigates back.
 */
package com.belnenia.braroria.challenges

import com.belnenia.braroria.model.GlobalChallengeData
import com.belnenia.braroria.network.GlobalChallengeApiService

internal suspend fun createChallengeAndNavigateBack(
    apiService: GlobalChallengeApiService,
    opponentId: String,
    challenge: GlobalChallengeData,
    onNavigateBack: () -> Unit,
) {
    try {
        // A null difficulty falls back to "MEDIUM".
        apiService.createChallenge(opponentId, challenge.gameType, challenge.difficulty ?: "MEDIUM")
        // Reached only on success, because the empty catch keeps the user on the screen.
        onNavigateBack()
    } catch (_: Exception) {
    }
}
