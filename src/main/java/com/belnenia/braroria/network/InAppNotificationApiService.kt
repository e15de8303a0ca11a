package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.InAppNotificationListResponse
import com.belnenia.braroria.model.UnreadCountResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * API клиент для работы с in-app уведомлениями.
 * GET /notifications/inbox, GET /notifications/inbox/unread-count, PUT /notifications/inbox/{id}/read, PUT /notifications/inbox/read-all, DELETE /notifications/inbox/{id}
 */
class InAppNotificationApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {
    /**
     * Получить список in-app уведомлений с пагинацией.
     */
    suspend fun getNotifications(
        limit: Int = 50,
        offset: Int = 0,
        unreadOnly: Boolean = false
    ): InAppNotificationListResponse {
        return try {
            val response = httpClient.get("$baseUrl/notifications/inbox") {
                contentType(ContentType.Application.Json)
                parameter("limit", limit)
                parameter("offset", offset)
                if (unreadOnly) {
                    parameter("unreadOnly", true)
                }
            }

            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<InAppNotificationListResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Получить количество непрочитанных уведомлений.
     */
    suspend fun getUnreadCount(): UnreadCountResponse {
        return try {
            val response = httpClient.get("$baseUrl/notifications/inbox/unread-count") {
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<UnreadCountResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Отметить уведомление как прочитанное.
     */
    suspend fun markAsRead(notificationId: String) {
        try {
            val response = httpClient.put("$baseUrl/notifications/inbox/$notificationId/read") {
                contentType(ContentType.Application.Json)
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

    /**
     * Отметить все уведомления как прочитанные.
     */
    suspend fun markAllAsRead() {
        try {
            val response = httpClient.put("$baseUrl/notifications/inbox/read-all") {
                contentType(ContentType.Application.Json)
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

    /**
     * Удалить уведомление.
     */
    suspend fun deleteNotification(notificationId: String) {
        try {
            val response = httpClient.delete("$baseUrl/notifications/inbox/$notificationId") {
                contentType(ContentType.Application.Json)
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
