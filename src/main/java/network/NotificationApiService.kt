/*
 * Reads and writes the user's notification preferences over HTTP with a Ktor client, defaulting to
 * the shared one from HttpClientFactory. Both methods use the same endpoint: a GET reads the
 * preferences, and a PUT sends a JSON request to change them. Each method then unwraps the
 * preferences object from a NotificationPreferenceResponse. A non-success status becomes whatever
 * HttpErrorHandler.parseHttpError returns, other exceptions go through parseNetworkError, and
 * AppError instances are rethrown unchanged.
 */
package network

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.NotificationPreference
import com.belnenia.braroria.model.UpdatePreferencesRequest
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.HttpErrorHandler
import com.belnenia.braroria.network.SERVER_URL
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.datetime.TimeZone

/**
 * API service for notification preferences using Ktor
 */
class NotificationApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {
    /**
     * A successful response whose preferences field is null counts as a failure, so callers either
     * get a non-null NotificationPreference or an exception.
     */
    suspend fun getNotificationPreferences(): NotificationPreference {
        return try {
            val response = httpClient.get("$baseUrl/notifications/preferences")

            if (response.status.isSuccess()) {
                val notificationResponse = response.body<com.belnenia.braroria.model.NotificationPreferenceResponse>()
                notificationResponse.preferences
                    ?: throw AppError.UnexpectedError("Notification preferences response missing preferences data")
            } else {
                // If the error body can't be read, null is passed on so parseHttpError still gets
                // the response itself.
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
        } catch (e: AppError) {
            // This rethrow lets the UnexpectedError raised above pass through as it is, instead of
            // being caught by the general Exception handler below and rewrapped by
            // parseNetworkError.
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Every preference parameter defaults to null, so a caller can name only the fields it wants
     * to send. timeZone is the exception: it defaults to the device's current zone id (for example
     * "Europe/Berlin"), so it is included unless the caller passes null explicitly.
     */
    suspend fun updateNotificationPreferences(
        dailyReminderEnabled: Boolean? = null,
        dailyReminderTime: String? = null,
        streakWarningsEnabled: Boolean? = null,
        achievementNotificationsEnabled: Boolean? = null,
        challengeNotificationsEnabled: Boolean? = null,
        dailyGoalNotificationsEnabled: Boolean? = null,
        socialNotificationsEnabled: Boolean? = null,
        weeklySummaryEnabled: Boolean? = null,
        timeZone: String? = TimeZone.currentSystemDefault().id
    ): NotificationPreference {
        return try {
            val request = UpdatePreferencesRequest(
                dailyReminderEnabled = dailyReminderEnabled,
                dailyReminderTime = dailyReminderTime,
                streakWarningsEnabled = streakWarningsEnabled,
                achievementNotificationsEnabled = achievementNotificationsEnabled,
                challengeNotificationsEnabled = challengeNotificationsEnabled,
                dailyGoalNotificationsEnabled = dailyGoalNotificationsEnabled,
                socialNotificationsEnabled = socialNotificationsEnabled,
                weeklySummaryEnabled = weeklySummaryEnabled,
                timeZone = timeZone
            )

            val response = httpClient.put("$baseUrl/notifications/preferences") {
                // The body is a typed object, so it is serialized through the client's content
                // negotiation as JSON rather than sent as plain text.
                contentType(io.ktor.http.ContentType.Application.Json)
                setBody(request)
            }

            if (response.status.isSuccess()) {
                val notificationResponse = response.body<com.belnenia.braroria.model.NotificationPreferenceResponse>()
                // This unwrapping and the error handling below mirror getNotificationPreferences,
                // so the update returns the preferences exactly as the server sends them back.
                notificationResponse.preferences
                    ?: throw AppError.UnexpectedError("Notification preferences response missing preferences data")
            } else {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
