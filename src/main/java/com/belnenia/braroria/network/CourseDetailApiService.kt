/*
 * Fetches course, lesson and item detail, and the first incomplete lesson of a course, from an
 * HTTP server with Ktor, each call sending the caller's language as Accept-Language. Every method
 * runs on Dispatchers.Default and checks the status. On success it decodes the JSON body;
 * otherwise it reads the body as text and hands it, with the response, to
 * HttpErrorHandler.parseHttpError. AppError exceptions pass through unchanged, and any other
 * exception goes to parseNetworkError.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.CourseDetailResponse
import com.belnenia.braroria.model.ItemDetailResponse
import com.belnenia.braroria.model.LessonDetailResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The client defaults to the shared HttpClientFactory.instance and the URL to SERVER_URL; both can
 * be replaced through the constructor.
 */
class CourseDetailApiService(
    private val httpClient: HttpClient = HttpClientFactory.instance,
    private val baseUrl: String = SERVER_URL
) {
    
    suspend fun getCourseDetail(courseId: String, language: String = "en"): CourseDetailResponse = withContext(Dispatchers.Default) {
        try {
            // The id goes into the path as given, so courseId "c1" requests
            // $baseUrl/api/courses/c1/detail.
            val response = httpClient.get("$baseUrl/api/courses/$courseId/detail") {
                contentType(ContentType.Application.Json)
                header("Accept-Language", language)
            }
            
            if (response.status.isSuccess()) {
                response.body<CourseDetailResponse>()
            } else {
                // Reading the error body can fail too; null is passed instead, so the error still
                // comes from the status rather than from the failed read.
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
            // Other failures, such as connection errors or a body that cannot be decoded, are
            // mapped by parseNetworkError.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
    
    /**
     * Uses the same request and error flow as getCourseDetail, with the lesson nested under its
     * course in the path.
     */
    suspend fun getLessonDetail(
        courseId: String,
        lessonId: String,
        language: String = "en"
    ): LessonDetailResponse = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/courses/$courseId/lessons/$lessonId/detail") {
                contentType(ContentType.Application.Json)
                header("Accept-Language", language)
            }
            
            if (response.status.isSuccess()) {
                response.body<LessonDetailResponse>()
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
     * Items are addressed by id alone, not under a course.
     */
    suspend fun getItemDetail(
        itemId: String,
        language: String = "en"
    ): ItemDetailResponse = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/items/$itemId/detail") {
                contentType(ContentType.Application.Json)
                header("Accept-Language", language)
            }
            
            if (response.status.isSuccess()) {
                response.body<ItemDetailResponse>()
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
     * Returns null in two cases: a 404 response, or a successful body with no "lessonId" key.
     */
    suspend fun getFirstIncompleteLessonId(
        courseId: String,
        language: String = "en"
    ): String? = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/courses/$courseId/first-incomplete-lesson") {
                contentType(ContentType.Application.Json)
                header("Accept-Language", language)
            }
            
            when {
                response.status.isSuccess() -> {
                    // The body is decoded as a flat string map, so {"lessonId":"l3"} yields "l3".
                    val body = response.body<Map<String, String>>()
                    body["lessonId"]
                }
                // A 404 is treated as having no incomplete lesson, not as an error.
                response.status == HttpStatusCode.NotFound -> null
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
}
