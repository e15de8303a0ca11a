package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.game.LocatePlaceSession
import model.game.MiniGameDifficulty

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    /**
     * Generate a filtered Locate the Place session.
     */
    suspend fun generateLocatePlace(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM
    ): LocatePlaceSession = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/mini-games/locate-place/generate") {
                parameter("count", count)
                parameter("difficulty", difficulty.name)
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                // If the error body cannot be read, errorText stays null and the status error is
                // still thrown.
                val errorText = try { 
                    response.bodyAsText() 
                } catch (e: Exception) { 
                    null 
                }
                throw HttpErrorHandler.parseHttpError(response, errorText)
            }

            // A body that fails to deserialize is reported through parseNetworkError.
            response.body<LocatePlaceSession>()
        } catch (e: AppError) {
            // Errors already mapped, such as the one from parseHttpError, are rethrown unchanged
            // so the generic handler below does not wrap them a second time.
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

}
