/*
 * Wraps a Ktor HttpClient in suspend calls to the grammar endpoints under baseUrl: a filtered,
 * paged rule list, one rule's detail, a lesson's tips and rules, user progress, and posting an
 * exercise answer. Every method switches to Dispatchers.Default, sends one request and decodes the
 * JSON body into its model type when the status is 2xx. Otherwise HttpErrorHandler.parseHttpError
 * builds the error from the response and its text. Other exceptions go through parseNetworkError,
 * while an AppError is rethrown as it is. The class keeps no state besides the client and the URL,
 * so calls can run in any order.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.GrammarCategory
import com.belnenia.braroria.model.GrammarExerciseResult
import com.belnenia.braroria.model.GrammarExerciseSubmitRequest
import com.belnenia.braroria.model.GrammarProgressData
import com.belnenia.braroria.model.GrammarRuleData
import com.belnenia.braroria.model.GrammarRuleDetailResponse
import com.belnenia.braroria.model.GrammarTipData
import com.belnenia.braroria.model.PaginatedGrammarRulesResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every path is built as baseUrl plus a fixed route, so passing another client or baseUrl
 * redirects all six calls at once.
 */
class GrammarApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {

    /**
     * Получает список грамматических правил с пагинацией и опциональной фильтрацией
     */
    suspend fun getGrammarRules(
        category: GrammarCategory? = null,
        difficulty: Int? = null,
        page: Int = 0,
        pageSize: Int = 20
    ): PaginatedGrammarRulesResponse = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/grammar/rules") {
                contentType(ContentType.Application.Json)
                // The filter is sent as the enum constant's name; with a null category the
                // parameter is left out entirely.
                category?.let { parameter("category", it.name) }
                // The server-side name is difficultyLevel, not difficulty; a null value omits it.
                difficulty?.let { parameter("difficultyLevel", it) }
                // Paging is zero-based by default, and pageSize goes out as limit: page=2 with the
                // default pageSize yields ?page=2&limit=20.
                parameter("page", page)
                parameter("limit", pageSize)
            }

            if (!response.status.isSuccess()) {
                // Reading the error body can fail too; null is passed then, so an error is still
                // built from the status alone.
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // A body that does not match the type makes body() throw, which the generic clause
            // below turns into a network error.
            response.body<PaginatedGrammarRulesResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            // Connection failures, timeouts and decoding failures all end up here.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Получает детальную информацию о грамматическом правиле
     */
    suspend fun getGrammarRuleDetail(ruleId: String): GrammarRuleDetailResponse = withContext(Dispatchers.Default) {
        try {
            // ruleId goes straight into the path, so it must be a single path segment.
            val response = httpClient.get("$baseUrl/api/grammar/rules/$ruleId") {
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<GrammarRuleDetailResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Получает грамматические подсказки для урока
     */
    suspend fun getLessonTips(lessonId: String): List<GrammarTipData> = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/grammar/lessons/$lessonId/tips") {
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // The endpoint returns a JSON array; an empty array yields an empty list, not an
            // error.
            response.body<List<GrammarTipData>>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Получает грамматические правила для урока
     */
    suspend fun getLessonRules(lessonId: String): List<GrammarRuleData> = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/grammar/lessons/$lessonId/rules") {
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<List<GrammarRuleData>>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Отправляет ответ на грамматическое упражнение
     */
    suspend fun submitExerciseAnswer(request: GrammarExerciseSubmitRequest): GrammarExerciseResult = withContext(Dispatchers.Default) {
        try {
            // The only POST in this class; the answer travels in the body rather than in the URL.
            val response = httpClient.post("$baseUrl/api/grammar/exercises/submit") {
                contentType(ContentType.Application.Json)
                // The request object is the body; the JSON content type set just above decides how
                // it is encoded.
                setBody(request)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<GrammarExerciseResult>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Получает прогресс пользователя по грамматике
     */
    suspend fun getGrammarProgress(): List<GrammarProgressData> = withContext(Dispatchers.Default) {
        try {
            // The URL carries no user identifier, so which user's progress comes back is not
            // decided by this method.
            val response = httpClient.get("$baseUrl/api/grammar/progress") {
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // Each list element is one progress entry.
            response.body<List<GrammarProgressData>>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
