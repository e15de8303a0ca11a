/*
 * Wraps four calls to the sync server: GET and POST on /sync/progress and /sync/settings, each URL
 * built from baseUrl and each call run on Dispatchers.Default through the injected HttpClient. The
 * GET methods pull deltas, optionally limited by a since value, and report any failure by
 * throwing. The POST methods push a request body and report failure as a SyncResult with
 * success=false instead of throwing. Every step and error is logged with println, and calls keep
 * no state of their own between them, so they can be made in any order.
 */
package network

import com.belnenia.braroria.model.ProgressDelta
import com.belnenia.braroria.model.SettingsDelta
import com.belnenia.braroria.model.SyncProgressRequest
import com.belnenia.braroria.model.SyncResult
import com.belnenia.braroria.model.SyncSettingsRequest
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.SERVER_URL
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
 * Both constructor parameters have defaults, so callers usually pass none. Each endpoint path
 * begins with a slash and is appended directly to baseUrl, so a baseUrl ending in a slash yields a
 * double slash in every request URL.
 */
class SyncApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {
    /**
     * Get progress changes since a given timestamp.
     * If since is null, no "since" parameter is sent.
     */
    suspend fun getProgressDelta(since: Long? = null): ProgressDelta = withContext(Dispatchers.Default) {
        println("SyncApiService: Fetching progress delta, since=$since")
        try {
            val response = httpClient.get("$baseUrl/sync/progress") {
                // When since is null the let block is skipped and no query is added; since = 1500
                // yields /sync/progress?since=1500.
                since?.let { parameter("since", it) }
                contentType(ContentType.Application.Json)
            }
            println("SyncApiService: Response status: ${response.status}")
            // isSuccess accepts status codes 200 through 299; any other status that reaches here
            // takes the error branch.
            if (response.status.isSuccess()) {
                // If the body cannot be read as ProgressDelta this call throws, and the catch
                // below handles it like a network failure.
                val result = response.body<ProgressDelta>()
                println("SyncApiService: Received ${result.items.size} progress items, timestamp=${result.timestamp}")
                result
            } else {
                // Reading the error body can itself fail, so a fixed placeholder keeps the log
                // line intact.
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    "Could not read error body."
                }
                val errorMsg = "Server error: ${response.status.value} ${response.status.description}. Body: $errorBody"
                println("SyncApiService: Error response - $errorMsg")
                // This throw is caught by the enclosing catch and wrapped again, so a 404 reaches
                // the caller as "Network error: Failed to fetch progress delta: Not Found". The
                // body text appears only in the log.
                throw Exception("Failed to fetch progress delta: ${response.status.description}")
            }
        } catch (e: Exception) {
            println("SyncApiService: EXCEPTION during getProgressDelta: ${e.message}")
            println("SyncApiService: Exception type: ${e::class.simpleName}")
            e.printStackTrace()
            // Callers receive a plain Exception carrying only the message; the original exception
            // is not attached as its cause, so its type is visible only in the log above.
            throw Exception("Network error: ${e.message}")
        }
    }

    /**
     * Sync local progress changes to server.
     */
    suspend fun syncProgress(request: SyncProgressRequest): SyncResult = withContext(Dispatchers.Default) {
        println("SyncApiService: Syncing ${request.items.size} progress items, deviceId=${request.deviceId}")
        try {
            val response = httpClient.post("$baseUrl/sync/progress") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            println("SyncApiService: Response status: ${response.status}")
            if (response.status.isSuccess()) {
                val result = response.body<SyncResult>()
                println("SyncApiService: Sync result - success=${result.success}, updated=${result.itemsUpdated}, conflicted=${result.itemsConflicted}")
                result
            } else {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    "Could not read error body."
                }
                val errorMsg = "Server error: ${response.status.value} ${response.status.description}. Body: $errorBody"
                println("SyncApiService: Error response - $errorMsg")
                // Unlike the GET methods, a non-2xx status comes back as a failed SyncResult
                // rather than an exception. Fields not named here take SyncResult's defaults.
                SyncResult(
                    success = false,
                    error = "Failed to sync progress: ${response.status.description}"
                )
            }
        } catch (e: Exception) {
            println("SyncApiService: EXCEPTION during syncProgress: ${e.message}")
            println("SyncApiService: Exception type: ${e::class.simpleName}")
            e.printStackTrace()
            // Transport and parsing failures also become a failed SyncResult, so callers must
            // check success instead of catching.
            SyncResult(
                success = false,
                error = "Network error: ${e.message}"
            )
        }
    }

    /**
     * Get settings changes since a given timestamp.
     */
    suspend fun getSettingsDelta(since: Long? = null): SettingsDelta = withContext(Dispatchers.Default) {
        println("SyncApiService: Fetching settings delta, since=$since")
        try {
            val response = httpClient.get("$baseUrl/sync/settings") {
                // Same optional since query as the progress fetch: null sends no parameter.
                since?.let { parameter("since", it) }
                contentType(ContentType.Application.Json)
            }
            println("SyncApiService: Response status: ${response.status}")
            if (response.status.isSuccess()) {
                val result = response.body<SettingsDelta>()
                // A delta may carry no settings at all; the log shows this as hasSettings=false.
                println("SyncApiService: Received settings, hasSettings=${result.settings != null}, timestamp=${result.timestamp}")
                result
            } else {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    "Could not read error body."
                }
                val errorMsg = "Server error: ${response.status.value} ${response.status.description}. Body: $errorBody"
                println("SyncApiService: Error response - $errorMsg")
                // Caught and wrapped by the catch below, so callers see "Network error: Failed to
                // fetch settings delta: " followed by the status description.
                throw Exception("Failed to fetch settings delta: ${response.status.description}")
            }
        } catch (e: Exception) {
            println("SyncApiService: EXCEPTION during getSettingsDelta: ${e.message}")
            println("SyncApiService: Exception type: ${e::class.simpleName}")
            e.printStackTrace()
            throw Exception("Network error: ${e.message}")
        }
    }

    /**
     * Sync local settings to server.
     */
    suspend fun syncSettings(request: SyncSettingsRequest): SyncResult = withContext(Dispatchers.Default) {
        println("SyncApiService: Syncing settings, deviceId=${request.deviceId}")
        try {
            val response = httpClient.post("$baseUrl/sync/settings") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            println("SyncApiService: Response status: ${response.status}")
            if (response.status.isSuccess()) {
                val result = response.body<SyncResult>()
                // Only itemsUpdated is logged for settings, while the progress sync also logs
                // itemsConflicted.
                println("SyncApiService: Sync result - success=${result.success}, updated=${result.itemsUpdated}")
                result
            } else {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    "Could not read error body."
                }
                val errorMsg = "Server error: ${response.status.value} ${response.status.description}. Body: $errorBody"
                println("SyncApiService: Error response - $errorMsg")
                SyncResult(
                    success = false,
                    error = "Failed to sync settings: ${response.status.description}"
                )
            }
        } catch (e: Exception) {
            println("SyncApiService: EXCEPTION during syncSettings: ${e.message}")
            println("SyncApiService: Exception type: ${e::class.simpleName}")
            e.printStackTrace()
            // As with progress, any exception here is turned into success=false with the message
            // prefixed by "Network error: ".
            SyncResult(
                success = false,
                error = "Network error: ${e.message}"
            )
        }
    }
}
