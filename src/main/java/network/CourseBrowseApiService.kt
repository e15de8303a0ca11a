/*
 * Fetches course-browse data over HTTP with a shared Ktor client: a filtered, paged course list,
 * an optional featured course, and the creator list. Each call moves to Dispatchers.Default and
 * sends an Accept-Language header. A non-2xx status is turned into an error by
 * HttpErrorHandler.parseHttpError, which is given the response body text when it can be read.
 * AppError exceptions pass through unchanged, and any other exception is mapped by
 * parseNetworkError, so callers get a decoded body or a thrown error.
 */
package network

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.CourseBrowseItem
import com.belnenia.braroria.model.CreatorsResponse
import com.belnenia.braroria.model.PaginatedResponse
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.HttpErrorHandler
import com.belnenia.braroria.network.SERVER_URL
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Defaults to the shared client from HttpClientFactory and SERVER_URL, so tests can inject a
 * different client or host.
 */
class CourseBrowseApiService(
    private val httpClient: HttpClient = HttpClientFactory.instance,
    private val baseUrl: String = SERVER_URL
) {

    suspend fun getBrowseCourses(
        creatorId: String? = null,
        searchQuery: String? = null,
        sortBy: String? = null,
        inProgressOnly: Boolean? = null,
        language: String = "en",
        page: Int = 1,
        limit: Int = 20
    ): PaginatedResponse<CourseBrowseItem> = withContext(Dispatchers.Default) {
        try {
            // Each nullable filter adds its query parameter only when non-null, while page and
            // limit are always sent; creatorId "c1" with page 2 yields
            // creatorId=c1&page=2&limit=20.
            val response = httpClient.get("$baseUrl/api/browse/courses") {
                contentType(ContentType.Application.Json)
                header("Accept-Language", language)
                creatorId?.let { parameter("creatorId", it) }
                searchQuery?.let { parameter("search", it) }
                sortBy?.let { parameter("sort", it) }
                inProgressOnly?.let { parameter("inProgress", it) }
                parameter("page", page)
                parameter("limit", limit)
            }

            if (!response.status.isSuccess()) {
                throw HttpErrorHandler.parseHttpError(
                    response,
                    try {
                        // If reading the error body itself fails, null is passed instead, so the
                        // status-based error is still raised.
                        response.bodyAsText()
                    } catch (_: Exception) {
                        null
                    }
                )
            }

            // Reached only on a 2xx status; decoding failures land in the generic catch below.
            response.body<PaginatedResponse<CourseBrowseItem>>()
        } catch (e: AppError) {
            // Rethrown as is, so the generic branch does not wrap an already-mapped error a second
            // time.
            throw e
        } catch (e: Exception) {
            // Timeouts, connection failures and decoding errors are all mapped here.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    suspend fun getFeaturedCourse(language: String = "en"): CourseBrowseItem? =
        withContext(Dispatchers.Default) {
            try {
                val response = httpClient.get("$baseUrl/api/browse/featured") {
                    contentType(ContentType.Application.Json)
                    header("Accept-Language", language)
                }

                when {
                    // 204 counts as success, so it must be checked before the success test;
                    // otherwise the empty body would be decoded as a course.
                    response.status == HttpStatusCode.NoContent -> null
                    !response.status.isSuccess() -> throw HttpErrorHandler.parseHttpError(
                        response,
                        try {
                            response.bodyAsText()
                        } catch (_: Exception) {
                            null
                        }
                    )

                    else -> response.body<CourseBrowseItem>()
                }
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }

    /**
     * Uses the same status check and error mapping as getBrowseCourses, with no query parameters.
     */
    suspend fun getCreators(language: String = "en"): CreatorsResponse =
        withContext(Dispatchers.Default) {
            try {
                val response = httpClient.get("$baseUrl/api/creators") {
                    contentType(ContentType.Application.Json)
                    header("Accept-Language", language)
                }

                if (!response.status.isSuccess()) {
                    throw HttpErrorHandler.parseHttpError(
                        response,
                        try {
                            response.bodyAsText()
                        } catch (_: Exception) {
                            null
                        }
                    )
                }

                response.body<CreatorsResponse>()
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
}
