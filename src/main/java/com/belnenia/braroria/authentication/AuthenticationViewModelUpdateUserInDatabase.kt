package com.belnenia.braroria.authentication

import co.touchlab.kermit.Logger
import firebase.onCompletion
import unnamed.UserProfile

/**
 * Reads the user profile from the backend; failures are logged, reported and
 * passed to the completion as a network error.
 */
internal suspend fun AuthenticationViewModel.updateUserInDatabaseAsync(
    userService: UserService,
    uid: String,
    completion: onCompletion<UserProfile>
) {
    // Only exceptions thrown by readFromDatabase land here, and all become network errors. Errors
    // it passes to the completion itself reach the caller unchanged.
    try {
        userService.readFromDatabase(uid, completion)
    } catch (e: Exception) {
        Logger.e("Login", throwable = e) { "Failed to read user profile from backend" }
        reportAuthError(e, "Failed to read user profile from backend: ${e.message}")
        completion.onError(AuthError.NetworkError("Could not reach server: ${e.message}"))
    }
}
