package com.belnenia.braroria.authentication

/**
 * Desktop implementation - web sessions are not supported, so no session is ever found.
 */
class WebSessionChecker {
    suspend fun checkWebSession(): WebSessionResult {
        // Always NotFound and never null, so desktop always has no web session.
        return WebSessionResult.NotFound
    }
    
    suspend fun signOut() {
        // No-op for desktop
    }
}
