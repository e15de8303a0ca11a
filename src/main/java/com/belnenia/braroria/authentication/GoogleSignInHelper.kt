/*
 * Exposes sign-in and sign-out as suspend functions that both fail at once, before any suspension,
 * by throwing NotImplementedError. That type extends Error rather than Exception, so a caller that
 * only catches Exception will not intercept it.
 */
package com.belnenia.braroria.authentication

import kotlin.NotImplementedError

/**
 * Desktop implementation of Google Sign-In.
 *
 * Not implemented yet: signing in and out both throw [NotImplementedError].
 */
class GoogleSignInHelper {
    
    companion object {
        // Placeholders for the desktop OAuth client credentials
        private const val DESKTOP_CLIENT_ID = "YOUR_DESKTOP_CLIENT_ID_HERE"
        private const val DESKTOP_CLIENT_SECRET = "YOUR_DESKTOP_CLIENT_SECRET_HERE"
        private const val OAUTH_CALLBACK_PORT = 8080
    }
    
    /**
     * Throws on every call, so no GoogleSignInResult is ever returned; the message lists the OAuth
     * setup steps, which is what a caller sees in the thrown error.
     */
    suspend fun signIn(): GoogleSignInResult {
        throw NotImplementedError(
            "Desktop Google Sign-In requires OAuth 2.0 browser flow implementation. " +
            "Please complete the following steps:\n" +
            "1. Add Ktor server and client dependencies to build.gradle.kts\n" +
            "2. Implement OAuth 2.0 authorization code flow with PKCE\n" +
            "3. Set up local HTTP server to receive OAuth callbacks\n" +
            "4. Configure Desktop OAuth 2.0 client credentials in Google Cloud Console\n" +
            "5. Add http://localhost:PORT/callback to Authorized redirect URIs\n\n" +
            "See the TODO comments in this file for detailed implementation guidance."
        )
    }
    
    /**
     * Also throws on every call, so callers cannot treat sign-out as a no-op.
     */
    suspend fun signOut() {
        throw NotImplementedError(
            "Desktop Google Sign-Out requires OAuth 2.0 implementation. " +
            "This should clear cached credentials and optionally revoke tokens."
        )
    }
}
