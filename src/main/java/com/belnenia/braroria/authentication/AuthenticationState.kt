/*
 * Holds an immutable authentication snapshot that starts as loading, with no profile and an
 * unknown verification status.
 */
package com.belnenia.braroria.authentication

import unnamed.UserProfile

data class AuthenticationState(
    val loading: Boolean = true,
    val userProfile: UserProfile? = null,
    val userPhotoUrl: String? = null,
    val emailVerified: Boolean? = null,
    val initialVerificationEmailError: VerificationEmailSendError? = null,
)
