package com.belnenia.braroria.authentication

/**
 * Result of Sign in with Apple; on desktop (JVM) sign-in is not supported.
 */
data class AppleSignInResult(
    val idToken: String,
    val rawNonce: String,
    val email: String?,
    val displayName: String?,
    val userId: String
)
