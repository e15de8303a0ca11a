/*
 * Turns failed HTTP responses and thrown network exceptions into AppError values, so callers
 * handle a single error type. parseHttpError picks the subtype from the status code and uses the
 * status description when no body text is passed. For 4xx responses it also asks extractJsonError
 * for an error field from a JSON body. parseNetworkError sorts exceptions by the text of their
 * message and returns a NetworkError, except for cancellation, which it rethrows.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.CancellationException

/**
 * Утилиты для обработки HTTP ошибок
 */
object HttpErrorHandler {
    
    /**
     * Преобразует HTTP ответ в AppError
     */
    fun parseHttpError(response: HttpResponse, body: String? = null): AppError {
        return when (response.status.value) {
            // This branch sits before the 400..499 range because when takes the first match. For
            // example, a 429 with "Retry-After: 120" yields retryAfterSeconds = 120, while an
            // HTTP-date value fails toIntOrNull and yields null.
            429 -> {
                // Rate limiting
                val retryAfter = response.headers["Retry-After"]?.toIntOrNull()
                AppError.RateLimitError(
                    message = "Rate limit exceeded. ${body ?: response.status.description}",
                    retryAfterSeconds = retryAfter
                )
            }
            in 400..499 -> {
                // Client errors
                AppError.ClientError(
                    code = response.status.value,
                    message = body ?: response.status.description,
                    details = extractJsonError(body)
                )
            }
            in 500..599 -> {
                // Server errors
                AppError.ServerError(
                    code = response.status.value,
                    message = body ?: response.status.description
                )
            }
            else -> {
                // Unexpected status codes
                AppError.UnexpectedError(
                    "Unexpected HTTP status: ${response.status.value} - ${body ?: response.status.description}"
                )
            }
        }
    }
    
    /**
     * Извлекает JSON ошибку из тела ответа
     */
    private fun extractJsonError(body: String?): String? {
        return try {
            if (body != null) {
                // For example, the body {"error":"bad id"} gives "bad id". A JSON array, a
                // non-JSON body, or an "error" value that is an object makes a parse or cast
                // throw, and the catch turns that into null.
                val jsonElement = Json.parseToJsonElement(body)
                jsonElement.jsonObject["error"]?.jsonPrimitive?.content
            } else null
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Обрабатывает сетевые ошибки
     */
    fun parseNetworkError(exception: Exception): AppError {
        // Не перехватываем корутинную отмену - она не является ошибкой сети
        if (exception is CancellationException) {
            // Rethrowing lets coroutine cancellation propagate instead of being reported as a
            // NetworkError.
            throw exception
        }
        
        val message = exception.message ?: "Unknown network error"
        
        val detailedMessage = when {
            // The timeout check comes first, so a message that matches both groups is labelled a
            // timeout. For example, "Read timed out" becomes "Request timed out: Read timed out".
            message.contains("timeout", ignoreCase = true) || 
            message.contains("timed out", ignoreCase = true) -> {
                "Request timed out: $message"
            }
            message.contains("unknown host", ignoreCase = true) ||
            message.contains("no internet", ignoreCase = true) ||
            message.contains("connection refused", ignoreCase = true) ||
            message.contains("network unreachable", ignoreCase = true) -> {
                "No internet connection: $message"
            }
            else -> {
                // Messages that match no keyword pass through unchanged.
                message
            }
        }
        
        return AppError.NetworkError(detailedMessage)
    }
}
