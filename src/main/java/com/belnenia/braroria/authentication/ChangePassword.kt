/*
 * Changes the password in a fixed order. Cheap local checks come first, and each stops at its own
 * completion.onError. Next, a fresh sign-in with the current password yields an idToken. Then one
 * accounts:update POST runs, and its returned tokens replace currentUser and the stored details.
 * Network, timeout and decoding failures land in the catch, which also reports them through
 * reportAuthError.
 */
package com.belnenia.braroria.authentication

import com.belnenia.braroria.config.PlatformConfig
import com.belnenia.braroria.firebase.Firebase
import com.belnenia.braroria.firebase.FirebaseUser
import firebase.AuthResponse
import firebase.onCompletion
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Changes the signed-in user's password (ChangePasswordScreen). The new password gets the sign-up
 * checks; the current one is checked by signing in again, then the sign-in service's
 * `accounts:update` sets the new one and the returned tokens replace the stored ones.
 */
suspend fun AuthenticationViewModel.changePassword(
    currentPassword: String,
    newPassword: String,
    confirmPassword: String,
    completion: onCompletion<Unit>
) {
    val email = Firebase.currentUser?.email
    if (email == null) {
        completion.onError(Exception("No current user"))
        return
    }
    if (currentPassword.isBlank()) {
        completion.onError(AuthError.Unknown("Password cannot be empty"))
        return
    }
    // Only length is checked here: "abc12" (5 characters) gives WeakPassword, while "abc123"
    // passes.
    if (newPassword.length < 6) {
        completion.onError(AuthError.WeakPassword())
        return
    }
    if (newPassword != confirmPassword) {
        completion.onError(AuthError.PasswordMismatch())
        return
    }
    try {
        var signedIn: AuthResponse? = null
        var failure: Exception? = null
        // The sign-in callbacks only record their outcome in signedIn or failure; the result is
        // read once login returns.
        firebaseAuth.login(email, currentPassword, object : onCompletion<AuthResponse> {
            override fun onSuccess(result: AuthResponse) { signedIn = result }
            override fun onError(e: Exception) { failure = e }
        })
        // No session means the sign-in with the current password failed; its error is parsed and
        // reported, with a generic one if neither callback ran.
        val session = signedIn ?: return completion.onError(parseFirebaseError(failure ?: Exception("Unknown error")))
        val response = passwordClient.post(
            "${PlatformConfig.firebaseAuthUrl ?: "https://identitytoolkit.googleapis.com"}/v1/accounts:update?key=${Firebase.APIKey}"
        ) {
            contentType(ContentType.Application.Json)
            setBody(UpdatePasswordRequest(idToken = session.idToken, password = newPassword))
        }
        val body = response.bodyAsText()
        // An error status turns the raw body into the exception message for parseFirebaseError;
        // this path returns without calling reportAuthError.
        if (response.status.value !in 200..299) {
            completion.onError(parseFirebaseError(Exception(body)))
            return
        }
        // ignoreUnknownKeys lets the decode accept response fields that AuthResponse does not
        // declare.
        val updated = Json { ignoreUnknownKeys = true }.decodeFromString<AuthResponse>(body)
        firebase.currentUser = FirebaseUser(email = updated.email, idToken = updated.idToken, localId = updated.localId)
        storeUserDetails(updated)
        completion.onSuccess(Unit)
    } catch (e: Exception) {
        val parsed = parseFirebaseError(e)
        reportAuthError(e, "Password change failed", parsed)
        completion.onError(parsed)
    }
}

/**
 * Shared by every call in this file: a request may take up to 30 s in total, with 15 s each for
 * connecting and between socket reads.
 */
private val passwordClient = HttpClient {
    install(ContentNegotiation) { json() }
    install(HttpTimeout) {
        requestTimeoutMillis = 30000
        connectTimeoutMillis = 15000
        socketTimeoutMillis = 15000
    }
}

/** Body of `accounts:update` for a password change; returnSecureToken asks for fresh tokens. */
@Serializable
private data class UpdatePasswordRequest(
    val idToken: String,
    val password: String,
    val returnSecureToken: Boolean = true
)
