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
import model.game.MiniGameHighScore
import model.game.MiniGameType

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    suspend fun getHighScores(gameType: MiniGameType? = null): List<MiniGameHighScore> =
        withContext(Dispatchers.Default) {
            try {
                val response = httpClient.get("$baseUrl/api/mini-games/high-scores") {
                    // With a null game type the filter is left off; otherwise the enum name is
                    // sent.
                    gameType?.let { parameter("gameType", it.name) }
                    contentType(ContentType.Application.Json)
                }

                if (!response.status.isSuccess()) {
                    // An unreadable error body is passed on as null
                    val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }

                // A body that cannot be decoded into the list is handled by the generic catch
                // below.
                response.body()
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
}
