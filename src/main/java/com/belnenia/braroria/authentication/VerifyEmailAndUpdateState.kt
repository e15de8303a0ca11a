/*
 * Asks the view model for the email-verification status, then writes the given profile into the UI
 * state and clears loading. An already set photo URL is kept; the profile's URL fills it only when
 * that field is null.
 */
package com.belnenia.braroria.authentication

import com.belnenia.braroria.firebase.FirebaseUser

import firebase.onCompletion

import kotlinx.coroutines.flow.update

import unnamed.UserProfile

internal suspend fun AuthenticationViewModel.verifyEmailAndUpdateState(
    currentUser: Pair<FirebaseUser, UserProfile>
) {
    checkEmailVerification(object : onCompletion<Boolean> {
        override fun onSuccess(verified: Boolean) {
            _uiState.update {
                it.copy(
                    loading = false,
                    userProfile = currentUser.second,
                    userPhotoUrl = it.userPhotoUrl ?: currentUser.second.profilePictureUrl,
                    emailVerified = verified
                )
            }
        }

        // A failed check counts as unverified, so the screen still leaves its loading state with
        // the profile shown.
        override fun onError(e: Exception) {
            _uiState.update {
                it.copy(
                    loading = false,
                    userProfile = currentUser.second,
                    userPhotoUrl = it.userPhotoUrl ?: currentUser.second.profilePictureUrl,
                    emailVerified = false
                )
            }
        }
    })
}
