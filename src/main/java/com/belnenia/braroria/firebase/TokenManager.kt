/*
 * Refreshes the Firebase ID token using the refresh token of the first user stored in the shared
 * SQLDelight database. initialize must be called first with the queries; while they are null,
 * refreshToken returns null. On success the new token becomes the shared Firebase current user and
 * is written back to the database. getCurrentToken then reads that token from Firebase.
 */
package com.belnenia.braroria.firebase

import app.cash.sqldelight.async.coroutines.awaitAsList
import co.touchlab.kermit.Logger
import com.belnenia.braroria.DatabaseQueries
import firebase.TokenResponse
import firebase.onCompletion
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// TokenManager that handles Firebase token refresh using the shared database
object TokenManager {
    private var databaseQueries: DatabaseQueries? = null
    private val firebaseAuth = FirebaseAuth()

    fun initialize(queries: DatabaseQueries?) {
        databaseQueries = queries
        Logger.d("TokenManager") { "Initialized with database queries: ${queries != null}" }
    }

    suspend fun refreshToken(): String? {
        val queries = databaseQueries ?: run {
            Logger.d("TokenManager") { "No database queries available (web platform?)" }
            return null
        }
        
        // Get refresh token from shared database
        val user = queries.selectAllUsers().awaitAsList().firstOrNull()
        // Only the first row is used; an empty table ends the refresh with null.
        if (user == null) {
            Logger.w("TokenManager") { "No user found in database for token refresh" }
            return null
        }
        val refreshToken = user.refreshToken

        if (refreshToken == null) {
            Logger.w("TokenManager") { "No refresh token found for user" }
            return null
        }

        Logger.d("TokenManager") { "Attempting token refresh for user: ${user.email}" }

        // Turns the callback API into a suspend call. The coroutine resumes with the response from
        // onSuccess. An error from onError, or one thrown by getRefreshToken itself, is rethrown
        // here, so failures reach the caller instead of returning null.
        val response = suspendCoroutine<TokenResponse> { continuation ->
            GlobalScope.launch(Dispatchers.Default) {
                try {
                    firebaseAuth.getRefreshToken(refreshToken, object : onCompletion<TokenResponse> {
                        override fun onSuccess(res: TokenResponse) {
                            continuation.resume(res)
                        }
                        override fun onError(e: Exception) {
                            Logger.e("TokenManager", e) { "Token refresh failed" }
                            continuation.resumeWithException(e)
                        }
                    })
                } catch (e: Throwable) {
                    Logger.e("TokenManager", e) { "Token refresh threw" }
                    continuation.resumeWithException(e)
                }
            }
        }

        // Update Firebase.currentUser with the response data
        val updatedUser = com.belnenia.braroria.firebase.FirebaseUser(
            user.email,
            response.id_token,
            response.user_id
        )
        // A throwaway instance writes the companion-held user, so Firebase.currentUser now carries
        // the new token. The email stays the stored one, while localId comes from the response's
        // user_id.
        com.belnenia.braroria.firebase.Firebase().setCurrentUser(updatedUser)

        // Update SQLDelight database with the response data
        user.localId?.let { localId ->
            queries.updateUserToken(
                response.id_token,
                localId
            )
        }

        // Return the new id_token
        Logger.d("TokenManager") { "Token refresh successful" }
        // The database is updated first, only when the stored localId is non-null; otherwise it
        // keeps the old token.
        return response.id_token
    }

    fun getCurrentToken(): String? {
        return Firebase.currentUser?.idToken
    }
}
