/*
 * Fetches a user's onboarding preferences as JSON through a shared Ktor client, returning null on
 * a 404 response and throwing errors built by HttpErrorHandler for any other failure.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess

class UserApiService(
    private val httpClient: io.ktor.client.HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {
    suspend fun getOnboardingPreferences(userId: String): OnboardingPreferences? {
        try {
            val response = httpClient.get("$baseUrl/users/$userId/onboarding") {
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                // A 404 counts as "no preferences" and yields null rather than an error.
                if (response.status == HttpStatusCode.NotFound) return null
                // Reading the body can itself fail, so a failed read passes null to the parser
                // instead of hiding the status.
                throw HttpErrorHandler.parseHttpError(
                    response,
                    try { response.bodyAsText() } catch (e: Exception) { null }
                )
            }

            return response.body<OnboardingPreferences>()
        } catch (e: AppError) {
            // AppError values pass through unchanged so the generic handler below doesn't rewrap
            // them.
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
