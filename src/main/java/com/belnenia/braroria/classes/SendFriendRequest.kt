/*
 * Sends a friend request to the selected class member and marks it as pending in the state. The
 * sending flag is cleared whether the call succeeds or fails, and the snackbar reports the
 * outcome.
 */
package com.belnenia.braroria.classes

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.FriendStatus
import network.FriendApiService

internal suspend fun sendFriendRequest(
    friendApiService: FriendApiService,
    state: MutableState<ClassDetailState>,
    snackbarMessage: MutableState<String?>
) {
    try {
        // With no member selected, the !! throws, so the status stays unchanged and the generic
        // failure message is shown.
        val memberId = state.value.selectedMember!!.userId
        friendApiService.addFriendById(memberId)
        state.value = state.value.copy(
            isSendingFriendRequest = false,
            friendRequestStatus = FriendStatus.PENDING
        )
        snackbarMessage.value = "Friend request sent!"
    } catch (e: AppError) {
        state.value = state.value.copy(isSendingFriendRequest = false)
        snackbarMessage.value = e.userMessage
    } catch (e: Exception) {
        state.value = state.value.copy(isSendingFriendRequest = false)
        snackbarMessage.value = "Failed to send friend request. Please try again."
    }
}
