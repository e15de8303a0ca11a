/*
 * Finishes a Google sign-in on the view model. It derives a display name, stores the auth response
 * and publishes the photo URL to the UI state, then passes the user record and the caller's
 * completion to createUserInDatabase. An exception thrown before that handoff is logged and sent
 * to the completion as an unknown error.
 */
package com.belnenia.braroria.authentication

import co.touchlab.kermit.Logger
import firebase.AuthResponse
import firebase.onCompletion
import kotlinx.coroutines.flow.update
import unnamed.UserProfile

internal fun AuthenticationViewModel.completeGoogleSignIn(
    result: GoogleSignInResult,
    authResponse: AuthResponse,
    completion: onCompletion<UserProfile>
) {
    try {
        // When the name is absent, the email's part before '@' is used, so "ana@host" gives "ana";
        // an email without '@' is used whole.
        val displayName = result.displayName ?: result.email.substringBefore('@')

        // Store user details
        storeUserDetails(authResponse)

        _uiState.update {
            it.copy(
                userPhotoUrl = result.photoUrl
            )
        }

        // Create the user in the database
        createUserInDatabase(
            uid = authResponse.localId,
            name = displayName,
            email = result.email,
            idToken = authResponse.idToken,
            refreshToken = authResponse.refreshToken,
            completion = completion,
            photoUrl = result.photoUrl,
        )
    } catch (e: Exception) {
        Logger.e("GoogleSignIn", e) { "Failed to create user profile" }
        // A null exception message appears in the text as "null".
        completion.onError(AuthError.Unknown("Failed to complete sign-in: ${e.message}"))
    }
}
