package com.belnenia.braroria.authentication

/**
 * Desktop (JVM) stub. Sign in with Apple is iOS-only.
 */
class AppleSignInHelper {
    /**
     * Always throws; this desktop build has no Sign in with Apple.
     */
    suspend fun signIn(): AppleSignInResult {
        throw UnsupportedOperationException("Sign in with Apple is iOS-only")
    }
}
