/*
 * Wraps the Firebase Auth REST endpoints for email/password sign-up and sign-in, token refresh,
 * email verification, account lookup and Google or Apple ID-token sign-in, all as POSTs through
 * one shared Ktor client. Results go to the caller's onCompletion callback, not a return value.
 * Each call builds its URL from a host getter plus the API key and posts a private serializable
 * body, or a form for token refresh. Any status outside 200..299 becomes onError with the raw
 * response text. Otherwise the body is decoded with a Json that ignores unknown keys. Only the two
 * IdP sign-ins catch exceptions; the other calls let network and decoding failures escape to the
 * caller.
 */
package com.belnenia.braroria.firebase

import co.touchlab.kermit.Logger
import com.belnenia.braroria.config.PlatformConfig
import firebase.AccountInfoResponse
import firebase.AuthResponse
import firebase.SendOobCodeResponse
import firebase.TokenResponse
import firebase.onCompletion
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class FirebaseAuth {
    /**
     * The key is read on the first request rather than at construction, then reused for the life
     * of this instance.
     */
    private val apiKey by lazy { Firebase.APIKey }

    /** Firebase Auth REST hosts; PlatformConfig.firebaseAuthUrl, when set, stands in for both. */
    private val identityToolkitUrl: String
        get() = PlatformConfig.firebaseAuthUrl ?: "https://identitytoolkit.googleapis.com"
    /**
     * Both host getters are re-evaluated on every access, so a change to
     * PlatformConfig.firebaseAuthUrl applies from the next request on.
     */
    private val secureTokenUrl: String
        get() = PlatformConfig.firebaseAuthUrl ?: "https://securetoken.googleapis.com"

    suspend fun signUpWithEmailAndPassword(
        email: String,
        password: String,
        onCompletion: onCompletion<AuthResponse>
    ) {
        // The JSON body is produced by the ContentNegotiation json() plugin on httpClient because
        // the content type is set to JSON first; EmailPasswordRequest always adds
        // returnSecureToken = true.
        val responseBody = httpClient.post("$identityToolkitUrl/v1/accounts:signUp?key=$apiKey") {
            contentType(ContentType.Application.Json)
            setBody(
                EmailPasswordRequest(
                    email = email,
                    password = password
                )
            )
        }
        // A 401 or 500, for example, calls onError once with the response text as the message, and
        // the return keeps the success path from also decoding that text.
        if (responseBody.status.value !in 200..299) {
            onCompletion.onError(Exception(responseBody.bodyAsText()))
            return
        }
        // A fresh lenient Json is built per call, so extra response fields never fail decoding; a
        // malformed body still throws out of this suspend function without reaching onError.
        val json = Json { ignoreUnknownKeys = true }
        val response = json.decodeFromString<AuthResponse>(responseBody.bodyAsText())
        onCompletion.onSuccess(response)
    }

    suspend fun login(
        email: String,
        password: String,
        onCompletion: onCompletion<AuthResponse>
    ) {
        // This has the same flow as signUpWithEmailAndPassword and differs only in the endpoint
        // path.
        val responseBody = httpClient.post("$identityToolkitUrl/v1/accounts:signInWithPassword?key=$apiKey") {
            contentType(ContentType.Application.Json)
            setBody(
                EmailPasswordRequest(
                    email = email,
                    password = password
                )
            )
        }
        if (responseBody.status.value !in 200..299) {
            onCompletion.onError(Exception(responseBody.bodyAsText()))
            return
        }
        val json = Json { ignoreUnknownKeys = true }
        val response = json.decodeFromString<AuthResponse>(responseBody.bodyAsText())
        onCompletion.onSuccess(response)
    }

    suspend fun getRefreshToken(
        refreshToken: String?,
        onCompletion: onCompletion<TokenResponse>
    ) {
        val responseBody = httpClient.post("$secureTokenUrl/v1/token?key=$apiKey") {
            // FormDataContent sends a URL-encoded form, so no explicit contentType is set here,
            // unlike the JSON calls.
            setBody(FormDataContent(Parameters.build {
                append("grant_type", "refresh_token")
                // A null refresh token is sent as an empty string, so the request still goes out
                // and the server's rejection arrives through the non-2xx onError branch.
                append("refresh_token", refreshToken ?: "")
            }))
        }

        if (responseBody.status.value !in 200..299) {
            onCompletion.onError(Exception(responseBody.bodyAsText()))
            return
        }

        val json = Json { ignoreUnknownKeys = true }
        val response = json.decodeFromString<TokenResponse>(responseBody.bodyAsText())
        onCompletion.onSuccess(response)
    }

    suspend fun sendEmailVerification(
        idToken: String,
        onCompletion: onCompletion<SendOobCodeResponse>
    ) {
        val responseBody = httpClient.post("$identityToolkitUrl/v1/accounts:sendOobCode?key=$apiKey") {
            contentType(ContentType.Application.Json)
            // VERIFY_EMAIL asks the service to mail a verification link to the account identified
            // by idToken.
            setBody(
                SendOobCodeRequest(
                    requestType = "VERIFY_EMAIL",
                    idToken = idToken
                )
            )
        }

        if (responseBody.status.value !in 200..299) {
            onCompletion.onError(Exception(responseBody.bodyAsText()))
            return
        }

        val json = Json { ignoreUnknownKeys = true }
        val response = json.decodeFromString<SendOobCodeResponse>(responseBody.bodyAsText())
        onCompletion.onSuccess(response)
    }

    suspend fun getAccountInfo(
        idToken: String,
        onCompletion: onCompletion<AccountInfoResponse>
    ) {
        val responseBody = httpClient.post("$identityToolkitUrl/v1/accounts:lookup?key=$apiKey") {
            contentType(ContentType.Application.Json)
            setBody(
                AccountLookupRequest(
                    idToken = idToken
                )
            )
        }

        if (responseBody.status.value !in 200..299) {
            onCompletion.onError(Exception(responseBody.bodyAsText()))
            return
        }

        val json = Json { ignoreUnknownKeys = true }
        val response = json.decodeFromString<AccountInfoResponse>(responseBody.bodyAsText())
        onCompletion.onSuccess(response)
    }

    suspend fun signInWithIdToken(
        idToken: String,
        onCompletion: onCompletion<AuthResponse>
    ) {
        val url = "$identityToolkitUrl/v1/accounts:signInWithIdp?key=$apiKey"
        // The try covers the request, the read and the decoding, so timeouts and bad JSON reach
        // onError instead of propagating.
        try {
            val responseBody = httpClient.post(url) {
                contentType(ContentType.Application.Json)
                // The Google token travels as a query-style postBody string inside the JSON, and
                // providerId selects google.com.
                setBody(
                    SignInWithIdpRequest(
                        postBody = "id_token=$idToken&providerId=google.com"
                    )
                )
            }

            // The body is read once before the status check so the same text serves the log, the
            // error and the decoding.
            val bodyText = responseBody.bodyAsText()

            if (responseBody.status.value !in 200..299) {
                // Only the status code is logged here, while the Apple variant also logs the
                // response text.
                Logger.e("FirebaseAuth") { "signInWithIdToken failed: ${responseBody.status.value}" }
                onCompletion.onError(Exception(bodyText))
                return
            }

            val json = Json { ignoreUnknownKeys = true }
            onCompletion.onSuccess(json.decodeFromString<AuthResponse>(bodyText))
        } catch (e: Exception) {
            Logger.e("FirebaseAuth", e) { "signInWithIdToken failed" }
            onCompletion.onError(e)
        }
    }

    suspend fun signInWithAppleIdToken(
        idToken: String,
        rawNonce: String,
        onCompletion: onCompletion<AuthResponse>
    ) {
        val url = "$identityToolkitUrl/v1/accounts:signInWithIdp?key=$apiKey"
        try {
            val responseBody = httpClient.post(url) {
                contentType(ContentType.Application.Json)
                // The rawNonce is appended as the nonce parameter next to providerId apple.com, in
                // the same query-style postBody.
                setBody(
                    SignInWithIdpRequest(
                        postBody = "id_token=$idToken&providerId=apple.com&nonce=$rawNonce"
                    )
                )
            }

            val bodyText = responseBody.bodyAsText()

            if (responseBody.status.value !in 200..299) {
                Logger.e("FirebaseAuth") {
                    "signInWithAppleIdToken failed: ${responseBody.status.value} $bodyText"
                }
                onCompletion.onError(Exception(bodyText))
                return
            }

            val json = Json { ignoreUnknownKeys = true }
            onCompletion.onSuccess(json.decodeFromString<AuthResponse>(bodyText))
        } catch (e: Exception) {
            Logger.e("FirebaseAuth", e) { "signInWithAppleIdToken failed" }
            onCompletion.onError(e)
        }
    }

    /**
     * Property initializers run at construction, so this client exists before any method runs even
     * though it is declared after them.
     */
    private val httpClient = HttpClient {
        install(ContentNegotiation) {
            json()
        }

        install(HttpTimeout) {
            // A request may take at most 30000 ms in total, while connecting and each gap between
            // socket reads are limited to 15000 ms.
            requestTimeoutMillis = 30000
            connectTimeoutMillis = 15000
            socketTimeoutMillis = 15000
        }
    }

    @Serializable
    private data class EmailPasswordRequest(
        val email: String,
        val password: String,
        val returnSecureToken: Boolean = true
    )

    @Serializable
    private data class SendOobCodeRequest(
        val requestType: String,
        val idToken: String
    )

    @Serializable
    private data class AccountLookupRequest(
        val idToken: String
    )

    /**
     * requestUri and returnSecureToken have defaults, so both IdP sign-ins pass only postBody.
     */
    @Serializable
    private data class SignInWithIdpRequest(
        val postBody: String,
        val requestUri: String = "http://localhost",
        val returnSecureToken: Boolean = true
    )
}
