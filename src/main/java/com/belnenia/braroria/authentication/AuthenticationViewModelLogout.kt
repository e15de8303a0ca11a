/*
 * Logs the user out in a fixed order. The uid is read first, then the server notification token is
 * removed, the current user is cleared, and the HTTP client and web session are reset. After that,
 * local user, progress and settings records are deleted and profile fields are cleared from the UI
 * state. Those fields are cleared even when a step fails.
 */
package com.belnenia.braroria.authentication

import co.touchlab.kermit.Logger
import com.belnenia.braroria.firebase.Firebase
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.SERVER_URL
import com.belnenia.braroria.notifications.NotificationManager
import io.ktor.client.request.delete
import kotlinx.coroutines.flow.update

/**
 * logoutSequence: Unregisters the notification token, clears the current user, resets the HTTP client
 * and clears local data.
 */
internal suspend fun AuthenticationViewModel.logoutSequence(
    notificationManager: NotificationManager?
) {
    try {
        // The uid is read here, before the current user is nulled below, because removeUser needs
        // it afterwards.
        val userId = Firebase.currentUser?.uid

        // Unregister the notification token on the server (best effort)
        try {
            val token = notificationManager?.clearLocalToken()
            // A null manager or a blank token sends the delete with no token query parameter.
            if (!token.isNullOrBlank()) {
                HttpClientFactory.instance.delete("${SERVER_URL}/notifications/token?token=$token")
            } else {
                HttpClientFactory.instance.delete("${SERVER_URL}/notifications/token")
            }
        } catch (e: Exception) {
            // This failure is only logged, so the rest of logout continues.
            Logger.w("Logout") { "Failed to unregister notification tokens: ${e.message}" }
        }

        firebase.currentUser = null

        // Reset the HTTP client
        HttpClientFactory.reset()
        WebSessionChecker().signOut()

        // The user record is removed only if someone was signed in. Progress and settings are
        // cleared either way.
        if (userId != null) {
            databaseQuery?.removeUser(userId)
        }

        databaseQuery?.removeAllUserProgress()
        databaseQuery?.removeAllUserSettings()

        // Reset state
        _uiState.update {
            it.copy(
                userProfile = null,
                userPhotoUrl = null,
                emailVerified = null
            )
        }
    } catch (e: Exception) {
        // An exception from any later step skips the steps after it, but the UI state is still
        // reset.
        Logger.e("Logout", e) { "Error during logout" }
        // Reset state anyway
        _uiState.update {
            it.copy(
                userProfile = null,
                userPhotoUrl = null,
                emailVerified = null
            )
        }
    }
}
