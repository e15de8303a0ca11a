package com.belnenia.braroria.authentication

/**
 * Result from checking for web authentication session.
 */
sealed class WebSessionResult {
    /**
     * Session found with authenticated user data
     * @property uid User ID
     * @property email User's email address
     * @property displayName User's display name (may be null)
     * @property photoUrl User's profile photo URL (may be null)
     * @property idToken ID token of the session
     */
    data class Found(
        val uid: String,
        val email: String,
        val displayName: String?,
        val photoUrl: String?,
        val idToken: String
    ) : WebSessionResult()

    /**
     * No web authentication session exists
     */
    data object NotFound : WebSessionResult()

    /**
     * Error occurred while checking for session
     * @property exception The exception that occurred
     */
    data class Error(val exception: Exception) : WebSessionResult()
}
