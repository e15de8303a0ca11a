package network

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.LeaderboardPeriod
import com.belnenia.braroria.model.LeaderboardResponse
import com.belnenia.braroria.model.LeaderboardScope
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.HttpErrorHandler
import com.belnenia.braroria.network.SERVER_URL
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * Leaderboard API service.
 * Fetches leaderboard data from the server.
 */
class LeaderboardApiService(private val httpClient: HttpClient = HttpClientFactory.getInstance(), private val baseUrl: String = SERVER_URL) {

    /**
     * Fetch the leaderboard for a given scope and period.
     * All parameters are optional — the defaults are GLOBAL + WEEKLY.
     *
     * @param scope  the leaderboard scope, sent lowercased
     * @param period the leaderboard period, sent lowercased
     * @return LeaderboardResponse containing the ranked entries
     * @throws AppError if the request fails or the server returns an error response
     */
    suspend fun getLeaderboard(scope: LeaderboardScope = LeaderboardScope.GLOBAL, period: LeaderboardPeriod = LeaderboardPeriod.WEEKLY): LeaderboardResponse {
        return try {
            val response = httpClient.get("$baseUrl/leaderboard") {
                contentType(ContentType.Application.Json)
                // Enum names go out lowercased, e.g. GLOBAL becomes "global".
                parameter("scope", scope.name.lowercase())
                parameter("period", period.name.lowercase())
            }

            // Checked before deserializing, so an error body is never parsed as
            // LeaderboardResponse.
            if (!response.status.isSuccess()) {
                // A failed body read yields null, so the HTTP status error is still raised rather
                // than the read failure.
                val errorBody = try { response.bodyAsText() } catch (_: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<LeaderboardResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            // Any other failure, including deserialization, becomes a network error.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
