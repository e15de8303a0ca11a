package network

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.PrivacySettingsData
import com.belnenia.braroria.model.UpdatePrivacyRequest
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.HttpErrorHandler
import com.belnenia.braroria.network.SERVER_URL
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * API service for privacy settings operations.
 */
class PrivacyApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {
    /**
     * Get the current privacy settings.
     * @return Current privacy settings
     * @throws AppError if the request fails
     */
    suspend fun getPrivacySettings(): PrivacySettingsData {
        return try {
            val response = httpClient.get("$baseUrl/privacy")
            // Checked before body(), since a failed response is not expected to hold
            // PrivacySettingsData.
            if (!response.status.isSuccess()) {
                // Reading the error body can itself fail; null lets parseHttpError still build an
                // error from the response alone.
                val errorBody = try { response.bodyAsText() } catch (_: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            response.body<PrivacySettingsData>()
        } catch (e: AppError) {
            // AppError from the status check is rethrown as is; this catch must stay above the
            // Exception one, or that catch would re-wrap it as a network error.
            throw e
        } catch (e: Exception) {
            // Other failures, including a success body that fails to deserialize, go through
            // parseNetworkError.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Update privacy settings. Only provide the fields you want to change.
     * @param optOutOfLeaderboards Whether user opts out of leaderboards
     * @param showActivityToFriends Whether to show activity to friends
     * @param allowProgressSharing Whether to allow progress sharing
     * @return Updated privacy settings
     * @throws AppError if the request fails
     */
    suspend fun updatePrivacySettings(
        optOutOfLeaderboards: Boolean? = null,
        showActivityToFriends: Boolean? = null,
        allowProgressSharing: Boolean? = null
    ): PrivacySettingsData {
        return try {
            val response = httpClient.put("$baseUrl/privacy") {
                contentType(ContentType.Application.Json)
                // Null arguments are sent as null and mark fields left unchanged.
                setBody(UpdatePrivacyRequest(
                    optOutOfLeaderboards = optOutOfLeaderboards,
                    showActivityToFriends = showActivityToFriends,
                    allowProgressSharing = allowProgressSharing
                ))
            }
            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (_: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            response.body<PrivacySettingsData>()
        } catch (e: AppError) {
            // Same ordering as in getPrivacySettings: keep the parsed HTTP error intact.
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
