package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.game.MiniGameResultResponse
import model.game.PictureMatchResultRequest

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    /**
     * Отправить результат игры "Угадай по фото"
     * POST /api/mini-games/picture-match/result
     * 
     * @param request Результат игры
     * @return MiniGameResultResponse
     */
    suspend fun submitPictureMatchResult(request: PictureMatchResultRequest): MiniGameResultResponse {
        return withContext(Dispatchers.Default) {
            try {
                val response = httpClient.post("$baseUrl/api/mini-games/picture-match/result") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }
                
                // Only a 2xx status is deserialized. Any other status becomes an error built from
                // the response and its body.
                if (response.status.isSuccess()) {
                    response.body<MiniGameResultResponse>()
                } else {
                    // A failure to read the error body must not hide the HTTP error itself
                    val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }
            } catch (e: AppError) {
                // AppError is rethrown unchanged, because the generic catch below would otherwise
                // convert it into a network error.
                throw e
            } catch (e: Exception) {
                // Every other exception is reported through parseNetworkError, including a success
                // body that fails to deserialize as MiniGameResultResponse.
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
    }

}
