/*
 * Sends crash reports from a desktop JVM app to a server. `initialize` installs a process-wide
 * default uncaught-exception handler that passes the throwable to `logException`, then blocks
 * until the latest report job ends before rethrowing. `logException` posts a JSON `CrashReport` to
 * the crash-reports endpoint on an IO coroutine and only logs the outcome. The report carries the
 * current user id, a fixed version and OS properties. Custom keys and messages go only to the
 * local log.
 */
package com.belnenia.braroria.crash

import co.touchlab.kermit.Logger
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.SERVER_URL
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable

class CrashReportingManager {
    private val httpClient: HttpClient = HttpClientFactory.instance
    private val baseUrl = SERVER_URL
    private var currentUserId: String? = null

    /**
     * This is written by whichever thread calls `logException` and read on the crashing thread.
     * Only the newest job is kept, so an earlier report still in flight is not waited on.
     */
    @Volatile
    private var lastReportJob: Job? = null

    /**
     * Initialize crash reporting
     */
    fun initialize() {
        Logger.d("CrashReportingManager") { "=== DESKTOP: Initializing crash reporting ===" }

        // Set up desktop-specific uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Logger.e("CrashReportingManager") { "=== DESKTOP: Uncaught exception on thread ${thread.name} ===" }
            logException(throwable)
            // This blocks the crashing thread until the report launched just above completes,
            // whether it succeeds or fails. That gives the POST a chance to finish before the
            // throwable propagates.
            runBlocking { lastReportJob?.join() }

            // Re-throw the exception after reporting it
            throw throwable
        }
        Logger.d("CrashReportingManager") { "=== DESKTOP: Crash reporting initialized successfully ===" }
    }

    /**
     * Log an exception
     */
    fun logException(exception: Throwable) {
        Logger.d("CrashReportingManager") { "=== DESKTOP: Logging exception ===" }
        Logger.d("CrashReportingManager") { "  - exception: ${exception.message}" }

        // A new scope is started on each call and this returns before the report is sent. The
        // uncaught-exception handler waits on the job before the exception is rethrown.
        lastReportJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                // `currentUserId` is read when the coroutine runs, not when `logException` was
                // called, so a `setUserId` in between changes which id is sent.
                val crashReport =
                    CrashReport(
                        platform = "desktop",
                        error = exception.toString(),
                        stackTrace = exception.stackTraceToString(),
                        timestamp = System.currentTimeMillis(),
                        userId = currentUserId,
                        appVersion = getAppVersion(),
                        deviceInfo = getDeviceInfo(),
                    )

                // Any failure of the request, such as a network error, is caught below and only
                // logged, so the job always completes normally and the handler's join returns.
                val response =
                    httpClient.post("$baseUrl/crash-reports") {
                        contentType(ContentType.Application.Json)
                        setBody(crashReport)
                    }

                // A non-2xx status is logged as a warning and the report is not retried.
                if (response.status.isSuccess()) {
                    Logger.d("CrashReportingManager") { "=== DESKTOP: Crash report sent successfully ===" }
                } else {
                    Logger.w("CrashReportingManager") { "=== DESKTOP: Failed to send crash report: ${response.status} ===" }
                }
            } catch (e: Exception) {
                Logger.e("CrashReportingManager") { "=== DESKTOP: Error sending crash report: ${e.message} ===" }
            }
        }
    }

    /**
     * Set user ID for crash reporting
     */
    fun setUserId(userId: String?) {
        Logger.d("CrashReportingManager") { "=== DESKTOP: Setting user ID ===" }
        // Only the first 8 characters are logged: "abcdef123456" shows as "abcdef12...", and null
        // shows as "null...".
        Logger.d("CrashReportingManager") { "  - userId: ${userId?.take(8)}..." }
        currentUserId = userId
    }

    /**
     * Log custom key-value pair
     */
    fun logCustomKey(
        key: String,
        value: String,
    ) {
        Logger.d("CrashReportingManager") { "=== DESKTOP: Custom key: $key=$value ===" }
    }

    /**
     * Log a message
     */
    fun log(message: String) {
        Logger.d("CrashReportingManager") { "=== DESKTOP: Log: $message ===" }
    }

    private fun getAppVersion(): String {
        // Fixed version string on desktop
        return "1.0.0"
    }

    private fun getDeviceInfo(): String {
        // A missing property falls back to "Unknown", so the result might read "Desktop: Linux 6.1
        // (amd64)" or "Desktop: Unknown Unknown (Unknown)".
        val osName = System.getProperty("os.name") ?: "Unknown"
        val osVersion = System.getProperty("os.version") ?: "Unknown"
        val osArch = System.getProperty("os.arch") ?: "Unknown"

        return "Desktop: $osName $osVersion ($osArch)"
    }

    /**
     * `CrashReport` is built only in `logException`, which never sets `additionalContext`, so that
     * field is always null in sent reports.
     */
    @Serializable
    private data class CrashReport(
        val platform: String,
        val error: String,
        val stackTrace: String?,
        val timestamp: Long,
        val userId: String?,
        val appVersion: String?,
        val deviceInfo: String?,
        val additionalContext: Map<String, String>? = null,
    )
}
