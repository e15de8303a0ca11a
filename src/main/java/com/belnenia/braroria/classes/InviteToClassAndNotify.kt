/*
 * Sends an email invitation for a class and reports the result through a snackbar message. The
 * inviting flag is cleared on each path.
 */
package com.belnenia.braroria.classes

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.ClassApiService

// Sends an email invitation; on success the invite dialog closes, on failure it stays open.
internal suspend fun inviteToClassAndNotify(
    service: ClassApiService,
    classId: String,
    email: String,
    state: MutableState<ClassDetailState>,
    snackbarMessage: MutableState<String?>
) {
    try {
        service.inviteToClassByEmail(classId, email)
        state.value = state.value.copy(showInviteDialog = false, isInviting = false)
        snackbarMessage.value = "Invitation sent!"
    } catch (error: AppError) {
        state.value = state.value.copy(isInviting = false)
        snackbarMessage.value = error.userMessage
    } catch (_: Exception) {
        state.value = state.value.copy(isInviting = false)
        snackbarMessage.value = "Failed to send invitation. Please try again."
    }
}
