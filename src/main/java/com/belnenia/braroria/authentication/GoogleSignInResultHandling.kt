/*
 * Finishes a Google sign-in along one of two paths, chosen by isFirebaseToken. When the result
 * already carries a Firebase token, the user details are stored directly, the photo URL goes into
 * UI state and the user record is created at once. Otherwise the Google ID token is exchanged with
 * Firebase, and the same storage and record creation run from the success callback inside
 * viewModelScope. Failures are logged, reported and mapped to an AuthError, with network errors
 * keeping their own type.
 */
package com.belnenia.braroria.authentication

import androidx.lifecycle.viewModelScope
import co.touchlab.kermit.Logger
import firebase.AuthResponse
import firebase.onCompletion
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import unnamed.UserProfile

private const val TAG_GOOGLE_SIGN_IN = "GoogleSignIn"

@Suppress("LongMethod", "CyclomaticComplexMethod")
internal suspend fun AuthenticationViewModel.handleGoogleSignInResult(
    result: GoogleSignInResult,
    completion: onCompletion<UserProfile>,
) {
    try {
        // With a Firebase token there is no exchange, so the result's userId and idToken are used
        // as they are; idToken fills both the fourth and sixth arguments of createUserInDatabase.
        if (result.isFirebaseToken) {
            storeUserDetailsFromPopup(result.idToken, result.email, result.userId)
            // The photo URL reaches UI state and the user record only on this path; the exchange
            // path passes null.
            _uiState.update { it.copy(userPhotoUrl = result.photoUrl) }
            // Without a display name, fall back to the local part of the e-mail address
            val resolvedName = result.displayName ?: result.email.substringBefore('@')
            createUserInDatabase(result.userId, resolvedName, result.email, result.idToken, completion, result.idToken, result.photoUrl)
        } else {
            firebaseAuth.signInWithIdToken(
                result.idToken,
                object : onCompletion<AuthResponse> {
                    override fun onSuccess(res: AuthResponse) {
                        // The profile work runs in a coroutine scoped to the view model, and its
                        // own catch turns failures into GoogleSignInFailed.
                        viewModelScope.launch(coroutineExceptionHandler) {
                            try {
                                storeUserDetails(res)
                                val email = res.email
                                val resolvedName = result.displayName ?: email.substringBefore('@')
                                createUserInDatabase(res.localId, resolvedName, email, res.idToken, completion, res.idToken, null)
                            } catch (e: Exception) {
                                Logger.e(TAG_GOOGLE_SIGN_IN, e) {
                                    "Failed to create user profile after Firebase token exchange"
                                }
                                completion.onError(
                                    com.belnenia.braroria.authentication.AuthError.GoogleSignInFailed("Failed to complete sign-in: ${e.message}"),
                                )
                            }
                        }
                    }

                    override fun onError(e: Exception) {
                        Logger.e(TAG_GOOGLE_SIGN_IN, e) { "Firebase token exchange failed" }
                        val ae = parseFirebaseError(e)
                        reportAuthError(e, "Google Sign-In Firebase token exchange failed", ae)
                        // NetworkError passes through unchanged, and anything else is wrapped in
                        // GoogleSignInFailed.
                        val authError = if (ae is com.belnenia.braroria.authentication.AuthError.NetworkError) {
                            ae
                        } else {
                            com.belnenia.braroria.authentication.AuthError.GoogleSignInFailed("Firebase authentication failed: ${e.message}")
                        }
                        completion.onError(authError)
                    }
                },
            )
        }
    } catch (e: Exception) {
        Logger.e(TAG_GOOGLE_SIGN_IN, e) { "Unexpected error processing sign-in result" }
        val ae = parseFirebaseError(e)
        reportAuthError(e, "Google Sign-In processing threw: ${e.message}", ae)
        val authError = if (ae is com.belnenia.braroria.authentication.AuthError.NetworkError) {
            ae
        } else {
            com.belnenia.braroria.authentication.AuthError.Unknown("An unexpected error occurred: ${e.message}")
        }
        completion.onError(authError)
    }
}
