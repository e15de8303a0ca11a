/*
 * Posts a hint-use request as JSON to the server's hint endpoint and decodes the reply, turning
 * every failure into null.
 */
package com.belnenia.braroria.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import model.hint.HintUseRequest
import model.hint.HintUseResponse

class HintApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {
    suspend fun useHint(request: HintUseRequest): HintUseResponse? {
        return try {
            val response: HttpResponse = httpClient.post("$baseUrl/api/hints/use") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            // A non-success status returns null without trying to decode the body.
            if (!response.status.isSuccess()) return null
            response.body<HintUseResponse>()
        } catch (e: Exception) {
            null
        }
    }
}
