/*
 * Posts the join code as JSON to the class-join endpoint and returns the class from the response.
 * Non-success statuses, and replies without success or class info, are thrown as errors; other
 * exceptions go through the network error parser.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.ClassData
import com.belnenia.braroria.model.JoinClassResponseData

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

internal suspend fun ClassApiService.joinClass(joinCode: String): ClassData {
    return try {
        val response = httpClient.post("$baseUrl/api/classes/join") {
            contentType(ContentType.Application.Json)
            setBody(mapOf("joinCode" to joinCode))
        }

        if (!response.status.isSuccess()) {
            // Reading the body is best-effort, so a failed read still yields an HTTP error, just
            // with null text.
            throw HttpErrorHandler.parseHttpError(response, try { response.bodyAsText() } catch (e: Exception) { null })
        }

        val joinResponse: JoinClassResponseData = response.body()

        if (joinResponse.success && joinResponse.classInfo != null) {
            joinResponse.classInfo
        } else {
            throw AppError.ClientError(
                400,
                joinResponse.error ?: "Join failed",
                joinResponse.error
            )
        }
    } catch (e: AppError) {
        // Rethrows AppErrors raised above unchanged, so the generic handler below does not rewrap
        // them.
        throw e
    } catch (e: Exception) {
        throw HttpErrorHandler.parseNetworkError(e)
    }
}
