/*
 * Sends create, read, update and delete requests for user profiles to the REST server at
 * SERVER_URL through one shared Ktor client, attaching the current Firebase user's ID token as a
 * bearer header on every request. Each method turns a 2xx status into a decoded body passed to the
 * callback's onSuccess, and turns any other status into an Exception carrying the request URL and
 * response text passed to onError. Only the read and create methods catch thrown exceptions, log
 * them and forward them to onError; update and delete let them propagate to the caller.
 */
package com.belnenia.braroria.authentication

import co.touchlab.kermit.Logger
import com.belnenia.braroria.firebase.FirebaseUser
import com.belnenia.braroria.network.SERVER_URL
import firebase.onCompletion
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.header
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.HttpMethod
import io.ktor.serialization.kotlinx.json.json
import unnamed.UserProfile

class UserService(val currentUser: FirebaseUser) {

    /**
     * One client is built per UserService instance and reused by all four methods;
     * ContentNegotiation with json() lets setBody serialize a UserProfile and lets body() decode
     * one.
     */
    private val httpClient = HttpClient {
        install(ContentNegotiation) {
            json()
        }
        install(WebSockets)
        // Caps a whole request at 30 seconds, connection setup at 15 seconds and silence between
        // data packets at 15 seconds; exceeding one throws, which only read and create turn into
        // an onError call.
        install(HttpTimeout) {
            requestTimeoutMillis = 30_000
            connectTimeoutMillis = 15_000
            socketTimeoutMillis = 15_000
        }
    }

    suspend fun readFromDatabase(id: String, callback: onCompletion<UserProfile>) {
        try {
            val idToken = currentUser.idToken
            val request: HttpStatement = httpClient.prepareRequest("${SERVER_URL}/users/$id") {
                method = HttpMethod.Get
                header("Authorization", "Bearer $idToken")
                header("Content-Type", "application/json")
            }
            val response: HttpResponse = request.execute()
            // Any status from 200 to 299 takes the success branch, for example 201 or 204; a 404
            // instead goes to onError with the URL and the server's text.
            when (response.status.value) {
                in 200..299 -> callback.onSuccess(response.body<UserProfile>())
                else -> callback.onError(Exception("${response.request.url} ${response.bodyAsText()}"))
            }
        } catch (e: Exception) {
            Logger.e("UserService", throwable = e) { "readFromDatabase failed for user $id" }
            callback.onError(e)
        }
    }

    suspend fun createInDatabase(user: UserProfile, callback: onCompletion<UserProfile>) {
        // A failure while fetching the token is not reported through the callback
        val idToken = currentUser.idToken
        try {
            val request: HttpStatement = httpClient.prepareRequest("${SERVER_URL}/users") {
                method = HttpMethod.Post
                header("Authorization", "Bearer $idToken")
                header("Content-Type", "application/json")
                setBody(user)
            }
            val response: HttpResponse = request.execute()
            when (response.status.value) {
                in 200..299 -> callback.onSuccess(response.body<UserProfile>())
                else -> {
                    // The body is read once into a variable so the same text goes to both the log
                    // line and the exception.
                    val body = response.bodyAsText()
                    Logger.e("UserService") { "createInDatabase failed: ${response.status.value} $body" }
                    callback.onError(Exception("${response.request.url} $body"))
                }
            }
        } catch (e: Exception) {
            Logger.e("UserService", throwable = e) { "createInDatabase failed" }
            callback.onError(e)
        }
    }

    suspend fun updateDatabase(user: UserProfile, callback: onCompletion<UserProfile>) {
        val idToken = currentUser.idToken
        val request: HttpStatement = httpClient.prepareRequest("${SERVER_URL}/users/${user.id}/") {
            method = HttpMethod.Put
            header("Authorization", "Bearer $idToken")
            header("Content-Type", "application/json")
            setBody(user)
        }
        val response: HttpResponse = request.execute()
        when (response.status.value) {
            in 200..299 -> callback.onSuccess(response.body<UserProfile>())
            else -> callback.onError(Exception("${response.request.url} ${response.bodyAsText()}"))
        }
    }

    suspend fun deleteFromDatabase(id: String, callback: onCompletion<String>) {
        val idToken = currentUser.idToken
        val request: HttpStatement = httpClient.prepareRequest("${SERVER_URL}/users/$id") {
            method = HttpMethod.Delete
            header("Authorization", "Bearer $idToken")
            header("Content-Type", "application/json")
        }
        val response: HttpResponse = request.execute()
        // On success body<String>() hands the raw response text to onSuccess rather than a decoded
        // profile.
        when (response.status.value) {
            in 200..299 -> callback.onSuccess(response.body<String>())
            else -> callback.onError(Exception("${response.request.url} ${response.bodyAsText()}"))
        }
    }
}
