/*
 * Wraps a Ktor HttpClient to fetch the active course list and to start, complete or abandon a
 * learning session for one course at the configured base URL. Each call switches to
 * Dispatchers.Default and then checks the status. A non-success response has its body read as text
 * where possible and is turned into an error by HttpErrorHandler.parseHttpError. Other exceptions
 * go through parseNetworkError. The service keeps no state between calls, so nothing here makes a
 * start come before a complete or an abandon.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.ActiveCourseItem
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.PaginatedResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both dependencies have defaults but can be passed in, for example to point the service at
 * another server or client.
 */
class ActiveCoursesApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {

    /**
     * The language tag goes out as the Accept-Language header and defaults to "en".
     */
    suspend fun getActiveCourses(language: String = "en"): List<ActiveCourseItem> {
        return withContext(Dispatchers.Default) {
            try {
                val response = httpClient.get("$baseUrl/api/browse/active-courses") {
                    contentType(ContentType.Application.Json)
                    header("Accept-Language", language)
                }
                if (!response.status.isSuccess()) {
                    // The error body is optional; a failure to read it is not fatal
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    // Whatever parseHttpError returns is thrown; if it is an AppError, the first
                    // catch below rethrows it unchanged.
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }
                // Only the data list of the paginated envelope is returned; any other fields in
                // that envelope are dropped here.
                response.body<PaginatedResponse<ActiveCourseItem>>().data
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                // Connection failures and body deserialization errors both end up here.
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
    }

    /**
     * On success nothing is read from the response, so any 2xx status counts as a started session.
     */
    suspend fun startSession(courseId: String) {
        return withContext(Dispatchers.Default) {
            try {
                val response = httpClient.post("$baseUrl/learning-session/start") {
                    contentType(ContentType.Application.Json)
                    setBody(SessionRequest(courseId))
                }
                if (!response.status.isSuccess()) {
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

    /**
     * Returns the course streak that the server reports after completion; a body that fails to
     * deserialize becomes a network error.
     */
    suspend fun completeSession(courseId: String): Int {
        return withContext(Dispatchers.Default) {
            try {
                val response = httpClient.post("$baseUrl/learning-session/complete") {
                    contentType(ContentType.Application.Json)
                    setBody(SessionRequest(courseId))
                }
                if (!response.status.isSuccess()) {
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }
                val body: SessionCompleteResponse = response.body()
                body.courseStreak
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
    }

    /**
     * Sends the same SessionRequest as start and complete; the response body is ignored on
     * success.
     */
    suspend fun abandonSession(courseId: String) {
        return withContext(Dispatchers.Default) {
            try {
                val response = httpClient.post("$baseUrl/learning-session/abandon") {
                    contentType(ContentType.Application.Json)
                    setBody(SessionRequest(courseId))
                }
                if (!response.status.isSuccess()) {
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
}
