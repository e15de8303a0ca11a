/*
 * Wraps the backend streak endpoints in suspend functions that each send one GET or POST with a
 * JSON content type to a path under baseUrl and decode the response body into a model type. Every
 * method shares one error path. A non-success status has its body read as text, or null if that
 * read fails, and the call throws what HttpErrorHandler.parseHttpError returns. An AppError passes
 * through unchanged, and any other exception is converted by parseNetworkError. Only getStreak
 * (404 becomes null) and useFreeze (400 becomes a result) turn a failure status into a normal
 * return. Nothing is stored between calls except the injected client and base URL.
 */
package network

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.DailyGoalData
import com.belnenia.braroria.model.RecordActivityRequest
import com.belnenia.braroria.model.StreakData
import com.belnenia.braroria.model.WeeklyProgressData
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.HttpErrorHandler
import com.belnenia.braroria.network.SERVER_URL
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * API service for streak-related endpoints.
 * Uses backend streak endpoints.
 */
class StreakApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {

    /**
     * Get streak data, or null if the server has none (404)
     */
    suspend fun getStreak(): StreakData? {
        // Decoding with body<StreakData>() happens inside this try, so a malformed success body
        // also ends up in parseNetworkError rather than escaping raw.
        return try {
            val response = httpClient.get("$baseUrl/streak") {
                contentType(ContentType.Application.Json)
            }
            when {
                response.status.isSuccess() -> response.body<StreakData>()
                // A 404 means the server holds no streak yet, so callers get null instead of an
                // exception and must handle that case.
                response.status == HttpStatusCode.NotFound -> null
                else -> {
                    // Reading the error text can itself fail; null still lets parseHttpError build
                    // an error from the response alone.
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }
            }
        } catch (e: AppError) {
            // An AppError raised inside the try, such as the one just thrown for a bad status, is
            // rethrown here. Because this clause sits ahead of the Exception clause, that AppError
            // is not handed to parseNetworkError a second time.
            throw e
        } catch (e: Exception) {
            // Connection failures, timeouts and body decoding errors all land here.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Record daily activity
     */
    suspend fun recordActivity(xpEarned: Int, isNewItem: Boolean): DailyGoalData {
        return try {
            // For example, recordActivity(20, true) posts RecordActivityRequest(20, true) as the
            // JSON body and returns the updated DailyGoalData.
            val request = RecordActivityRequest(xpEarned, isNewItem)

            val response = httpClient.post("$baseUrl/streak/activity") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (response.status.isSuccess()) {
                response.body<DailyGoalData>()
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
     * Use a streak freeze
     */
    suspend fun useFreeze(): UseFreezeResult {
        return try {
            val response = httpClient.post("$baseUrl/streak/freeze") {
                contentType(ContentType.Application.Json)
            }

            // Success decodes the same result type that the 400 branch tries, so callers inspect
            // the result rather than catching an exception for a refused freeze.
            if (response.status.isSuccess()) {
                response.body<UseFreezeResult>()
            } else if (response.status == HttpStatusCode.BadRequest) {
                // A 400 carries a result body; fall back to a failed result if it can't be read
                try {
                    // A decoding failure here is caught by the inner try. It never reaches
                    // parseNetworkError.
                    response.body<UseFreezeResult>()
                } catch (e: Exception) {
                    // This fixed message is used only when a 400 body cannot be decoded as
                    // UseFreezeResult.
                    UseFreezeResult(success = false, message = "No freezes available or tomorrow is already protected")
                }
            } else {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                // Statuses other than success and 400 still throw, so for example a 500 is not
                // reported as a plain failed freeze.
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Get the daily goal
     */
    suspend fun getDailyGoal(): DailyGoalData {
        return try {
            val response = httpClient.get("$baseUrl/streak/daily-goal") {
                contentType(ContentType.Application.Json)
            }

            if (response.status.isSuccess()) {
                // The response has the same DailyGoalData shape that recordActivity returns, so
                // either call can refresh the same goal state.
                response.body<DailyGoalData>()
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
     * Get weekly progress
     */
    suspend fun getWeeklyProgress(): WeeklyProgressData {
        return try {
            val response = httpClient.get("$baseUrl/streak/weekly-progress") {
                contentType(ContentType.Application.Json)
            }

            if (response.status.isSuccess()) {
                // Any decoding mismatch in WeeklyProgressData is reported through
                // parseNetworkError, not parseHttpError.
                response.body<WeeklyProgressData>()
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
     * Get milestones that haven't been celebrated yet
     */
    suspend fun getUncelebratedMilestones(): List<Int> {
        return try {
            val response = httpClient.get("$baseUrl/streak/milestones/uncelebrated") {
                contentType(ContentType.Application.Json)
            }

            if (response.status.isSuccess()) {
                // The server wraps the list in UncelebratedMilestonesResponse. Only its milestones
                // list is returned, so callers never see the wrapper.
                val result = response.body<UncelebratedMilestonesResponse>()
                result.milestones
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
     * Mark milestone as celebrated
     */
    suspend fun celebrateMilestone(milestone: Int): CelebrateMilestoneResult {
        return try {
            // The milestone value is placed straight into the path. For example, 7 posts to
            // "$baseUrl/streak/milestones/7/celebrate" with no request body.
            val response = httpClient.post("$baseUrl/streak/milestones/$milestone/celebrate") {
                contentType(ContentType.Application.Json)
            }

            if (response.status.isSuccess()) {
                response.body<CelebrateMilestoneResult>()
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
}
