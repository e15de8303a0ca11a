/*
 * Wraps three onboarding checklist endpoints, each keyed by a user id, and turns every response
 * into either an OnboardingChecklistState or a thrown error. Each method follows the same steps:
 * build the URL from baseUrl, send a JSON request through the shared HttpClient, and check the
 * status. A non-success status is turned into an error by HttpErrorHandler.parseHttpError. Other
 * exceptions are mapped by parseNetworkError. No state is kept between calls, so the methods can
 * be called in any order.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.OnboardingChecklistState
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * Service for managing the onboarding checklist.
 *
 * Endpoints:
 * - GET  /users/{id}/onboarding-checklist           — fetch current checklist state
 * - POST /users/{id}/onboarding-checklist/complete  — mark an item as completed
 * - POST /users/{id}/onboarding-checklist/dismiss   — dismiss the checklist
 */
class OnboardingChecklistApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL,
) {
    /** Fetches the current checklist state for the given user. */
    suspend fun getChecklistState(userId: String): OnboardingChecklistState {
        return try {
            val url = "$baseUrl/users/$userId/onboarding-checklist"
            val response = httpClient.get(url) {
                contentType(ContentType.Application.Json)
            }
            if (!response.status.isSuccess()) {
                // The error body is read in its own try, so a failed read gives null instead of
                // hiding the HTTP status error.
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            // The body is deserialized into the function's return type, OnboardingChecklistState;
            // a failure here falls through to the generic catch.
            response.body()
        } catch (e: AppError) {
            // An AppError is rethrown as is, so the generic catch below does not wrap it again
            // through parseNetworkError.
            throw e
        } catch (e: Exception) {
            // Any other Exception, such as a connection failure or a failed body() parse, is
            // mapped to a network error.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /** Marks a specific checklist item as completed. */
    suspend fun completeChecklistItem(userId: String, itemId: String): OnboardingChecklistState {
        return try {
            val url = "$baseUrl/users/$userId/onboarding-checklist/complete"
            val response = httpClient.post(url) {
                contentType(ContentType.Application.Json)
                // The item id travels in a CompleteChecklistItemRequest body, sent as JSON because
                // of the content type set above.
                setBody(CompleteChecklistItemRequest(itemId))
            }
            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            response.body()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /** Dismisses the checklist entirely for the given user. */
    suspend fun dismissChecklist(userId: String): OnboardingChecklistState {
        return try {
            val url = "$baseUrl/users/$userId/onboarding-checklist/dismiss"
            // This POST sends no body; only the path tells the server to dismiss the checklist.
            val response = httpClient.post(url) {
                contentType(ContentType.Application.Json)
            }
            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            response.body()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
