/*
 * Signs a user in with Apple in two stages: the helper first obtains an Apple identity token and
 * raw nonce, then Firebase exchanges them for a session. Each stage logs its failure, reports it
 * through reportAuthError, maps it to an AuthError and passes it to completion.onError. On
 * success, the Firebase callback moves into viewModelScope, stores the response and hands
 * completion on to createUserInDatabase along with a resolved name and email.
 */
package com.belnenia.braroria.authentication

import androidx.lifecycle.viewModelScope
import co.touchlab.kermit.Logger
import firebase.AuthResponse
import firebase.onCompletion
import kotlinx.coroutines.launch
import unnamed.UserProfile

private const val TAG_APPLE_SIGN_IN = "AppleSignIn"

/**
 * Suspends only while the helper's signIn runs; the Firebase outcome arrives later through the
 * callback object, after this function may already have returned.
 */
internal suspend fun AuthenticationViewModel.handleAppleSignIn(
    appleSignInHelper: AppleSignInHelper,
    completion: onCompletion<UserProfile>,
) {
    val appleResult: AppleSignInResult =
        try {
            appleSignInHelper.signIn()
        } catch (e: Exception) {
            Logger.e(TAG_APPLE_SIGN_IN, e) { "Sign in with Apple failed" }
            val authError =
                when {
                    // Errors are classified by substring of the message, and "cancel" is checked
                    // first. For example, "User cancelled (network idle)" becomes
                    // AppleSignInCancelled, and a null message becomes AppleSignInFailed("Unknown
                    // error").
                    e.message?.contains("cancel", ignoreCase = true) == true ->
                        com.belnenia.braroria.authentication.AuthError
                            .AppleSignInCancelled()

                    e.message?.contains("network", ignoreCase = true) == true ->
                        com.belnenia.braroria.authentication.AuthError
                            .NetworkError()

                    else ->
                        com.belnenia.braroria.authentication.AuthError.AppleSignInFailed(
                            e.message ?: "Unknown error",
                        )
                }
            reportAuthError(e, "Apple Sign-In helper failed: ${authError.message}", authError)
            completion.onError(authError)
            // Returning here skips the token exchange, which cannot run without appleResult.
            return
        }

    try {
        firebaseAuth.signInWithAppleIdToken(
            idToken = appleResult.idToken,
            rawNonce = appleResult.rawNonce,
            onCompletion =
                object : onCompletion<AuthResponse> {
                    override fun onSuccess(res: AuthResponse) {
                        // The callback is a plain function, so the profile work is launched in a
                        // coroutine tied to the view model; failures inside it are caught below
                        // and become AppleSignInFailed.
                        viewModelScope.launch(coroutineExceptionHandler) {
                            try {
                                val userEmail = appleResult.email ?: res.email
                                val resolvedName =
                                    appleResult.displayName
                                        ?: userEmail.takeIf { it.isNotBlank() }?.substringBefore('@')
                                        ?: "Apple user"

                                storeUserDetails(res)
                                // Arguments are positional: the refresh token goes fourth, the
                                // Firebase ID token sixth, and no photo URL is passed.
                                createUserInDatabase(
                                    res.localId,
                                    resolvedName,
                                    userEmail,
                                    res.refreshToken,
                                    completion,
                                    res.idToken,
                                    null,
                                )
                            } catch (e: Exception) {
                                Logger.e(TAG_APPLE_SIGN_IN, e) { "Failed to create user profile" }
                                completion.onError(
                                    com.belnenia.braroria.authentication.AuthError.AppleSignInFailed("Failed to complete sign-in: ${e.message}"),
                                )
                            }
                        }
                    }

                    override fun onError(e: Exception) {
                        Logger.e(TAG_APPLE_SIGN_IN, e) { "Firebase token exchange failed" }
                        val ae = parseFirebaseError(e)
                        reportAuthError(e, "Apple Sign-In Firebase token exchange failed", ae)
                        // Only a parsed NetworkError keeps its type; every other Firebase failure
                        // is wrapped in AppleSignInFailed with the exception's message.
                        val authError =
                            if (ae is com.belnenia.braroria.authentication.AuthError.NetworkError) {
                                ae
                            } else {
                                com.belnenia.braroria.authentication.AuthError.AppleSignInFailed("Firebase authentication failed: ${e.message}")
                            }
                        completion.onError(authError)
                    }
                },
        )
    } catch (e: Exception) {
        Logger.e(TAG_APPLE_SIGN_IN, e) { "Unexpected error during Apple Sign-In" }
        val ae = parseFirebaseError(e)
        reportAuthError(e, "Apple Sign-In threw: ${e.message}", ae)
        val authError =
            if (ae is com.belnenia.braroria.authentication.AuthError.NetworkError) {
                ae
            } else {
                com.belnenia.braroria.authentication.AuthError.Unknown("An unexpected error occurred during Apple Sign-In")
            }
        completion.onError(authError)
    }
}
