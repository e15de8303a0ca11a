package com.belnenia.braroria.classes

import com.belnenia.braroria.model.CreateChallengeRequestData
import com.belnenia.braroria.model.PeerChallengeData
import com.belnenia.braroria.network.PeerChallengeApiService

/**
 * Creates a new peer challenge using the settings from the [challenge] and then
 * navigates back. Silent failure — if the re-challenge cannot be sent, nothing happens.
 */
suspend fun createPeerChallengeAndNavigateBack(
    apiService: PeerChallengeApiService,
    challenge: PeerChallengeData,
    opponentId: String,
    onNavigateBack: () -> Unit
) {
    try {
        val classId = challenge.classId
        val gameType = challenge.gameType
        // A challenge with no difficulty is sent as "MEDIUM".
        val difficulty = challenge.difficulty ?: "MEDIUM"
        val data = CreateChallengeRequestData(opponentId, gameType, difficulty)
        // Any failure returns before navigating, so the user stays on the screen.
        apiService.createChallenge(classId, data)
    } catch (e: Exception) {
        // Silent failure - stay on the screen
        return
    }
    // Runs only after createChallenge returned, and the callback's exceptions are swallowed on
    // their own.
    try {
        onNavigateBack()
    } catch (e: Exception) {
        // Ignore failures from the navigation callback
    }
}
