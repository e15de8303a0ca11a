/*
 * Wraps the dictionary-practice HTTP endpoints and turns their responses into model objects or
 * thrown AppError values. Each call switches to Dispatchers.Default and sends a JSON content type.
 * A successful body is decoded by Ktor's body() into the declared return type. A failing status
 * reads the body as text and passes it with the response to HttpErrorHandler.parseHttpError. Any
 * other exception is mapped through HttpErrorHandler.parseNetworkError. The sessionId taken by
 * getNextQuestion and submitAnswer is placed into the URL path, so a session has to be known
 * before those calls.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.AnswerProcessingResult
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.DictionaryPracticeProgressData
import com.belnenia.braroria.model.DictionaryPracticeSessionData
import com.belnenia.braroria.model.Question

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Сервіс для роботи з практикою словника через API
 */
class DictionaryPracticeApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {
    /**
     * Розпочинає нову сесію практики словника
     * 
     * @return DictionaryPracticeSessionData з даними сесії
     * @throws AppError при помилках мережі або сервера
     */
    suspend fun startSession(): DictionaryPracticeSessionData = withContext(Dispatchers.Default) {
        // The try covers both the request and the decoding, so a decode failure on a 2xx body also
        // reaches the generic Exception handler.
        try {
            val response = httpClient.post("$baseUrl/api/dictionary-practice/start") {
                contentType(ContentType.Application.Json)
            }
            
            if (response.status.isSuccess()) {
                response.body()
            } else {
                // Reading the error body can itself fail, and null then still lets parseHttpError
                // build an error from the status alone.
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
    
    /**
     * Отримує наступне питання в сесії
     * 
     * @param sessionId ID сесії
     * @return Question або null, якщо сесія завершена
     * @throws AppError при помилках мережі або сервера
     */
    suspend fun getNextQuestion(sessionId: String): Question? = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/dictionary-practice/session/$sessionId/next") {
                contentType(ContentType.Application.Json)
            }
            
            // Only exactly 200 takes the question path; any other status, including other 2xx
            // codes, goes to the error branch.
            when (response.status) {
                HttpStatusCode.OK -> {
                    // Перевіряємо, чи відповідь позначає завершену сесію
                    val responseText = response.bodyAsText()
                    // Completion is detected by two substring checks on the raw text, not by
                    // parsing JSON, and "true" may occur anywhere in the body. For example,
                    // {"complete":true} yields null, as does any body that holds both strings.
                    if (responseText.contains("\"complete\"") && responseText.contains("true")) {
                        null
                    } else {
                        // Тіло вже прочитане як текст, тому повторюємо запит, щоб отримати питання
                        val response2 = httpClient.get("$baseUrl/api/dictionary-practice/session/$sessionId/next") {
                            contentType(ContentType.Application.Json)
                        }
                        response2.body()
                    }
                }
                else -> {
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }
            }
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
    
    /**
     * Відправляє відповідь користувача
     * 
     * @param sessionId ID сесії
     * @param request Відповідь користувача
     * @return AnswerProcessingResult з результатом відповіді
     * @throws AppError при помилках мережі або сервера
     */
    suspend fun submitAnswer(
        sessionId: String,
        request: DictionaryPracticeAnswerRequest
    ): AnswerProcessingResult = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.post("$baseUrl/api/dictionary-practice/session/$sessionId/answer") {
                contentType(ContentType.Application.Json)
                // The answer object becomes the request body, sent under the JSON content type set
                // just above.
                setBody(request)
            }
            
            if (response.status.isSuccess()) {
                response.body()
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
    
    /**
     * Отримує загальний прогрес користувача
     * 
     * @return DictionaryPracticeProgressData
     * @throws AppError при помилках мережі або сервера
     */
    suspend fun getUserProgress(): DictionaryPracticeProgressData = withContext(Dispatchers.Default) {
        try {
            // Unlike the session calls, this endpoint takes no session id, so progress is
            // requested without starting a session.
            val response = httpClient.get("$baseUrl/api/dictionary-practice/progress") {
                contentType(ContentType.Application.Json)
            }
            
            if (response.status.isSuccess()) {
                response.body()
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
