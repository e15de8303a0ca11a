/*
 * Defines the throwable errors of the authentication flow; each subclass has a default message
 * that a caller can replace by passing its own text.
 */
package com.belnenia.braroria.authentication

/**
 * Sealed, so a when expression over AuthError can list every subclass and needs no else branch.
 */
sealed class AuthError : Exception() {
    class InvalidCredentials(override val message: String = "Invalid email or password") : AuthError()
    class NetworkError(override val message: String = "Network connection issue") : AuthError()
    class ServerError(override val message: String = "Server error occurred") : AuthError()
    class UserExists(override val message: String = "User already exists") : AuthError()
    class WeakPassword(override val message: String = "Password is too weak") : AuthError()
    class PasswordMismatch(override val message: String = "Passwords don't match") : AuthError()
    /**
     * Google and Apple sign-in each have a failed class and a cancelled class, so a user backing
     * out is kept apart from a real error.
     */
    class GoogleSignInFailed(override val message: String = "Google Sign-In failed") : AuthError()
    class GoogleSignInCancelled(override val message: String = "Google Sign-In was cancelled") : AuthError()
    class AppleSignInFailed(override val message: String = "Sign in with Apple failed") : AuthError()
    class AppleSignInCancelled(override val message: String = "Sign in with Apple was cancelled") : AuthError()
    class Unknown(override val message: String = "An unknown error occurred") : AuthError()
}
