/*
 * Sends a challenge to the member selected in the class detail state, then clears that selection
 * and the friend request status and shows a snackbar naming the member; on failure the selection
 * stays and the snackbar shows the error text instead.
 */
package com.belnenia.braroria.classes

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.components.ChallengeGameType
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.GlobalChallengeApiService
import model.game.MiniGameDifficulty

internal suspend fun createClassChallenge(
    globalChallengeApiService: GlobalChallengeApiService,
    gameType: ChallengeGameType,
    difficulty: MiniGameDifficulty,
    state: MutableState<ClassDetailState>,
    snackbarMessage: MutableState<String?>
) {
    try {
        // If no member is selected, the !! throws and the general catch shows the generic failure
        // message.
        val memberId = state.value.selectedMember!!.userId
        val memberName = state.value.selectedMember?.displayName
        globalChallengeApiService.createChallenge(memberId, gameType.name, difficulty.name)
        state.value = state.value.copy(
            selectedMember = null,
            friendRequestStatus = null
        )
        snackbarMessage.value = "Challenge sent to ${memberName ?: "member"}!"
    } catch (e: AppError) {
        snackbarMessage.value = e.userMessage
    } catch (e: Exception) {
        snackbarMessage.value = "Failed to create challenge. Please try again."
    }
}
