package com.belnenia.braroria.authentication

/**
 * Represents the result of a Google Sign-In attempt.
 */
data class GoogleSignInResult(
    val idToken: String,
    val email: String,
    val displayName: String?,
    val userId: String,
    val isFirebaseToken: Boolean = false, // True if this is a Firebase ID token
    val photoUrl: String? = null // Profile photo URL (if available)
)
