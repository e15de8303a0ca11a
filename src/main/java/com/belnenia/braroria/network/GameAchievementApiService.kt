/*
 * Calls three game-achievement endpoints of the server as suspend functions that run on the
 * default dispatcher. Each request is sent as JSON, and any non-success status becomes an error
 * built by HttpErrorHandler.parseHttpError from the response and its body text. AppError passes
 * through unchanged, while any other exception is mapped by parseNetworkError. Celebrating treats
 * a 404 as an unsuccessful result rather than an error.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.game.GameAchievement
import model.game.UnlockedAchievementResponse

/**
 * The shared client from HttpClientFactory and SERVER_URL are defaults that can be replaced
 * through the constructor.
 */
class GameAchievementApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {
    suspend fun getAchievements(): List<GameAchievement> = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/achievements/games") {
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                // Reading the body can itself fail. In that case null is passed on, so the HTTP
                // error is still thrown instead of the read failure.
                val errorMsg = try {
                    response.bodyAsText()
                } catch (_: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorMsg)
            }

            // The list arrives wrapped in GameAchievementsResponse, and only its achievements
            // field is returned.
            response.body<GameAchievementsResponse>().achievements
        } catch (e: AppError) {
            // This rethrow keeps an AppError from parseHttpError from being rewrapped by the
            // generic catch below.
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    suspend fun getUncelebratedAchievements(): UnlockedAchievementResponse = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/achievements/games/uncelebrated") {
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                val errorMsg = try {
                    response.bodyAsText()
                } catch (_: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorMsg)
            }

            response.body()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    suspend fun celebrateAchievement(achievementId: String): CelebrateAchievementResult = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.post("$baseUrl/achievements/games/$achievementId/celebrate") {
                contentType(ContentType.Application.Json)
            }

            when {
                // This is checked before isSuccess, so an unknown or already celebrated id returns
                // success = false instead of throwing.
                response.status == HttpStatusCode.NotFound -> {
                    CelebrateAchievementResult(
                        success = false,
                        message = "Achievement not found or already celebrated"
                    )
                }
                response.status.isSuccess() -> response.body()
                else -> {
                    throw HttpErrorHandler.parseHttpError(response, try {
                        response.bodyAsText()
                    } catch (_: Exception) {
                        null
                    })
                }
            }
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
