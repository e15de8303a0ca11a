/*
 * Runs Google sign-in through the helper and passes a successful result to
 * processGoogleSignInResult. If the helper throws, the error is sorted into an AuthError by
 * keywords in its message, reported, and sent to the completion. Exceptions thrown later go
 * through parseFirebaseError and reach the completion as a network error or a generic unknown
 * error.
 */
package com.belnenia.braroria.authentication

import co.touchlab.kermit.Logger
import firebase.onCompletion
import unnamed.UserProfile

internal suspend fun AuthenticationViewModel.signInWithGoogleFlow(
    googleSignInHelper: GoogleSignInHelper,
    completion: onCompletion<UserProfile>
) {
    try {
        val result = try {
            googleSignInHelper.signIn()
        } catch (e: Exception) {
            Logger.e("GoogleSignIn", throwable = e) { "Google Sign-In failed" }
            val authError = when {
                // Checks run in order, so a message containing both "cancel" and "network" becomes
                // GoogleSignInCancelled. A null message falls through to
                // GoogleSignInFailed("Unknown error").
                e.message?.contains("cancel", ignoreCase = true) == true ->
                    AuthError.GoogleSignInCancelled()
                e.message?.contains("popup", ignoreCase = true) == true ->
                    AuthError.GoogleSignInCancelled("Sign-in popup was closed")
                e.message?.contains("network", ignoreCase = true) == true ->
                    AuthError.NetworkError()
                else ->
                    AuthError.GoogleSignInFailed(e.message ?: "Unknown error")
            }
            reportAuthError(e, "Google Sign-In helper failed: ${authError.message}", authError)
            completion.onError(authError)
            // Returning exits the whole function, so no result is processed and the completion is
            // not called again.
            return
        }
        processGoogleSignInResult(result, completion)
    } catch (e: Exception) {
        // Anything not raised by the helper itself is reported as unexpected
        Logger.e("GoogleSignIn", throwable = e) { "Unexpected error during Google Sign-In" }
        val parsed = parseFirebaseError(e)
        reportAuthError(e, "Google Sign-In threw: ${e.message}", parsed)
        completion.onError(
            if (parsed is AuthError.NetworkError) parsed
            else AuthError.Unknown("An unexpected error occurred during Google Sign-In")
        )
    }
}
