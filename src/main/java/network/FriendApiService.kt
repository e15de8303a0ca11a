package network

import com.belnenia.braroria.model.ActivityFeedResponse
import com.belnenia.braroria.model.AddFriendRequest
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.FriendListResponse
import com.belnenia.braroria.model.FriendRelationship
import com.belnenia.braroria.model.FriendStatus
import com.belnenia.braroria.model.UserLookupResult
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.HttpErrorHandler
import com.belnenia.braroria.network.SERVER_URL
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * API client for friend management operations.
 */
class FriendApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {

    /**
     * Send a friend request to a user by email.
     * @param friendEmail Email of the user to send friend request to
     * @return Friend relationship representing the sent request
     * @throws AppError if the request fails
     */
    suspend fun addFriend(friendEmail: String): FriendRelationship {
        return try {
            val request = AddFriendRequest(friendEmail)

            val response = httpClient.post("$baseUrl/friends") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            // Only 201 Created counts as success here. Any other status, including 200 or 204, is
            // reported as an HTTP error.
            if (response.status != HttpStatusCode.Created) {
                // Reading the error body can itself fail. A null body still lets parseHttpError
                // report the status instead of masking it with a read failure.
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                // parseHttpError returns the error rather than throwing it, so it is thrown here.
                // The catch for AppError below passes it on unchanged instead of letting the
                // generic catch turn it into a network error.
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // A body that fails to deserialize throws inside the try, so it surfaces through
            // parseNetworkError, not parseHttpError.
            response.body<FriendRelationship>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            // Any other failure, such as connection, timeout or body decoding, is converted so
            // callers only ever see AppError.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Send a friend request to a user by ID.
     * @param friendId ID of the user to send friend request to
     * @return Friend relationship representing the sent request
     * @throws AppError if the request fails
     */
    suspend fun addFriendById(friendId: String): FriendRelationship {
        return try {
            val response = httpClient.post("$baseUrl/friends/by-id/$friendId") {
                contentType(ContentType.Application.Json)
            }

            // As in addFriend, only 201 Created is accepted. Every other listing or update call
            // below accepts any 2xx status.
            if (response.status != HttpStatusCode.Created) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<FriendRelationship>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Get list of friends.
     * @return Friend list response
     * @throws AppError if the request fails
     */
    suspend fun listFriends(): FriendListResponse {
        return try {
            val response = httpClient.get("$baseUrl/friends") {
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

            response.body<FriendListResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Get activity feed of friends.
     * @return Activity feed response
     * @throws AppError if the request fails
     */
    suspend fun getActivityFeed(): ActivityFeedResponse {
        return try {
            val response = httpClient.get("$baseUrl/friends/activity") {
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

            response.body<ActivityFeedResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Get list of pending friend requests.
     * @return Friend list response containing pending requests
     * @throws AppError if the request fails
     */
    suspend fun getPendingRequests(): FriendListResponse {
        return try {
            val response = httpClient.get("$baseUrl/friends/pending") {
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

            response.body<FriendListResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Accept a friend request.
     * @param friendId ID of the user to accept
     * @return Updated friend relationship
     * @throws AppError if the request fails
     */
    suspend fun acceptFriendRequest(friendId: String): FriendRelationship {
        return try {
            // The id that accepts the request is the other user's id, taken from the pending list,
            // placed into the path as given.
            val response = httpClient.put("$baseUrl/friends/$friendId/accept") {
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

            response.body<FriendRelationship>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Remove a friend.
     * @param friendId ID of the user to remove
     * @return True if successful
     * @throws AppError if the request fails
     */
    suspend fun removeFriend(friendId: String): Boolean {
        return try {
            // Removal goes through the same path pattern as accept, so friendId must likewise be a
            // valid path segment.
            val response = httpClient.delete("$baseUrl/friends/$friendId") {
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

            // The response body is never read. This method either returns true or throws, and
            // never returns false.
            true
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Lookup user by email.
     * @param email Email to search for
     * @return User lookup result
     * @throws AppError if the request fails
     */
    suspend fun lookupUserByEmail(email: String): UserLookupResult {
        return try {
            val response = httpClient.get("$baseUrl/friends/lookup") {
                contentType(ContentType.Application.Json)
                // Ktor URL-encodes the email into the query string, so characters such as '+'
                // reach the server intact.
                parameter("email", email)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<UserLookupResult>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Get friend status with a specific user.
     * @param userId ID of the user to check
     * @return Current friend status
     * @throws AppError if the request fails
     */
    suspend fun getFriendStatus(userId: String): FriendStatus {
        return try {
            val response = httpClient.get("$baseUrl/friends/status/$userId") {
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

            val statusResponse = response.body<FriendStatusResponse>()
            try {
                // valueOf matches enum constant names exactly and is case-sensitive. A server
                // value with no matching constant, or different casing, falls back to NONE instead
                // of failing the call.
                FriendStatus.valueOf(statusResponse.status)
            } catch (e: IllegalArgumentException) {
                FriendStatus.NONE
            }
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
