/*
 * Wraps the server's class endpoints: listing, joining and inspecting classes, reading
 * assignments, progress and leaderboards, and sending, answering and managing invitations and
 * members. Every method moves its work to Dispatchers.Default, builds a URL from baseUrl and sends
 * a request with a JSON content type through the shared HttpClient. Most methods turn a non-2xx
 * status into an exception via HttpErrorHandler.parseHttpError and any other failure via
 * parseNetworkError. getTeachingClasses and getPendingInvitations instead return an empty list on
 * any failure. The class holds no state besides its two constructor values, so its methods can be
 * called in any order.
 */
package com.belnenia.braroria.network

import androidx.compose.runtime.internal.StabilityInferred
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.AssignmentListData
import com.belnenia.braroria.model.AssignmentSummaryData
import com.belnenia.braroria.model.ClassData
import com.belnenia.braroria.model.ClassInvitationData
import com.belnenia.braroria.model.ClassInvitationListData
import com.belnenia.braroria.model.ClassListResponseData
import com.belnenia.braroria.model.ClassMemberData
import com.belnenia.braroria.model.ClassMemberListData
import com.belnenia.braroria.model.ClassSummaryData
import com.belnenia.braroria.model.LeaderboardResponse
import com.belnenia.braroria.model.MyAssignmentProgressData
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both constructor values are internal, so code in the same module can read them or pass its own.
 * By default the client comes from HttpClientFactory.getInstance() and the base URL from
 * SERVER_URL.
 */
@StabilityInferred(parameters = 0)
class ClassApiService(
    internal val httpClient: HttpClient = HttpClientFactory.getInstance(),
    internal val baseUrl: String = SERVER_URL,
) {

    // ── Class queries ─────────────────────────────────────────────────────────

    suspend fun getEnrolledClasses(): List<ClassSummaryData> = withContext(Dispatchers.Default) {
        // All failure handling for this call stays inside this try, so callers see either the
        // class list or a thrown error.
        try {
            // The JSON content type is set even on GETs that send no body, and every other method
            // does the same.
            val response = httpClient.get("$baseUrl/api/classes/enrolled") {
                contentType(ContentType.Application.Json)
            }
            // Any status outside 2xx is treated as failure, so neither a redirect nor an error
            // status reaches the decoding step.
            if (!response.status.isSuccess()) {
                // The error text is read for the error parser, but a failed read only makes it
                // null, so parseHttpError still runs on the status alone.
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                // If this value is an AppError, the catch below passes it on unchanged. Otherwise
                // the general catch wraps it again.
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            // The server wraps the list in a ClassListResponseData, and only its classes field is
            // returned.
            response.body<ClassListResponseData>().classes
        } catch (e: AppError) {
            // This catch must come before the Exception catch. Otherwise an AppError (if it
            // extends Exception) would be turned into a network error and lose its HTTP detail.
            throw e
        } catch (e: Exception) {
            // Connection failures, timeouts and body-decoding errors all end up here and are
            // mapped into one error type.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Joins a class by code. The returned ClassData is the server's view of the class after
     * joining.
     */
    suspend fun joinClass(joinCode: String): ClassData = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.post("$baseUrl/api/classes/join") {
                contentType(ContentType.Application.Json)
                // The code is sent as a one-key map, so the request body holds just a joinCode
                // field.
                setBody(mapOf("joinCode" to joinCode))
            }
            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            // The decode type here is inferred from the declared return type, ClassData.
            response.body()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    suspend fun getClassDetail(classId: String): ClassData = withContext(Dispatchers.Default) {
        try {
            // classId goes into the path as given, and nothing here encodes it.
            val response = httpClient.get("$baseUrl/api/classes/$classId") {
                contentType(ContentType.Application.Json)
            }
            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            response.body()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    suspend fun getClassMembers(classId: String): List<ClassMemberData> = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/classes/$classId/members") {
                contentType(ContentType.Application.Json)
            }
            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            // Members arrive wrapped in ClassMemberListData, and only the list is returned.
            response.body<ClassMemberListData>().members
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * This lists the class's assignments from the plain assignments endpoint.
     * getStudentAssignments below differs only by its /student suffix.
     */
    suspend fun getClassAssignments(classId: String): List<AssignmentSummaryData> = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/classes/$classId/assignments") {
                contentType(ContentType.Application.Json)
            }
            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            // Returns the assignments list, unwrapped from AssignmentListData.
            response.body<AssignmentListData>().assignments
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    suspend fun getStudentAssignments(classId: String): List<AssignmentSummaryData> = withContext(Dispatchers.Default) {
        try {
            // Same unwrapping as getClassAssignments, but from the student-specific path.
            val response = httpClient.get("$baseUrl/api/classes/$classId/assignments/student") {
                contentType(ContentType.Application.Json)
            }
            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            response.body<AssignmentListData>().assignments
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    suspend fun getMyAssignmentProgress(assignmentId: String): MyAssignmentProgressData = withContext(Dispatchers.Default) {
        try {
            // Progress is looked up by assignment id alone under /api/assignments, not under a
            // class path.
            val response = httpClient.get("$baseUrl/api/assignments/$assignmentId/my-progress") {
                contentType(ContentType.Application.Json)
            }
            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            response.body()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    suspend fun getClassLeaderboard(classId: String): LeaderboardResponse = withContext(Dispatchers.Default) {
        try {
            // Unlike the list calls, the whole LeaderboardResponse is returned without unwrapping.
            val response = httpClient.get("$baseUrl/api/classes/$classId/leaderboard") {
                contentType(ContentType.Application.Json)
            }
            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            response.body()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    // ── Teaching helpers ──────────────────────────────────────────────────────

    suspend fun getTeachingClasses(): List<ClassSummaryData> = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/classes/teaching") {
                contentType(ContentType.Application.Json)
            }
            // A non-2xx status gives an empty list with no error read, so callers cannot tell a
            // failed call from having no teaching classes.
            if (!response.status.isSuccess()) return@withContext emptyList()
            response.body<ClassListResponseData>().classes
        } catch (_: Exception) {
            // Every exception, decoding errors included, is also turned into an empty list here.
            emptyList()
        }
    }

    suspend fun inviteToClass(
        classId: String,
        userId: String,
        message: String? = null,
    ): ClassInvitationData = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.post("$baseUrl/api/classes/$classId/invitations") {
                contentType(ContentType.Application.Json)
                // InviteToClassBody takes the user id and optional message in that order. message
                // defaults to null.
                setBody(InviteToClassBody(userId, message))
            }
            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            response.body()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    suspend fun inviteToClassByEmail(
        classId: String,
        email: String,
        message: String? = null,
    ): ClassInvitationData = withContext(Dispatchers.Default) {
        try {
            // Targets the by-email invitation endpoint, with the same error handling as
            // inviteToClass.
            val response = httpClient.post("$baseUrl/api/classes/$classId/invitations/by-email") {
                contentType(ContentType.Application.Json)
                // Named arguments fill InviteToClassByEmailBody. A null message is passed through
                // as is.
                setBody(InviteToClassByEmailBody(email = email, message = message))
            }
            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            response.body()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    suspend fun getPendingInvitations(): List<ClassInvitationData> = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/classes/invitations/pending") {
                contentType(ContentType.Application.Json)
            }
            // As with getTeachingClasses, a failed status yields an empty list rather than an
            // error.
            if (!response.status.isSuccess()) return@withContext emptyList()
            // Invitations arrive wrapped in ClassInvitationListData, and only the list is
            // returned.
            response.body<ClassInvitationListData>().invitations
        } catch (_: Exception) {
            // Any exception also yields an empty list, so pending invitations never surface an
            // error.
            emptyList()
        }
    }

    /**
     * Returns Unit, and the response body is never read. Success means only that the PUT got a 2xx
     * status.
     */
    suspend fun acceptInvitation(invitationId: String) {
        withContext(Dispatchers.Default) {
            try {
                // Accepting is a PUT with no request body, with the invitation id placed in the
                // path.
                val response = httpClient.put("$baseUrl/api/classes/invitations/$invitationId/accept") {
                    contentType(ContentType.Application.Json)
                }
                if (!response.status.isSuccess()) {
                    val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
    }

    /**
     * Mirrors acceptInvitation, but sends the PUT to the decline path.
     */
    suspend fun declineInvitation(invitationId: String) {
        withContext(Dispatchers.Default) {
            try {
                // Only the /decline path segment differs from acceptInvitation's request.
                val response = httpClient.put("$baseUrl/api/classes/invitations/$invitationId/decline") {
                    contentType(ContentType.Application.Json)
                }
                if (!response.status.isSuccess()) {
                    val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
    }

    /**
     * Removes one member by putting both ids in the path and sending a DELETE. Success is judged
     * by status alone.
     */
    suspend fun removeMember(classId: String, userId: String) {
        withContext(Dispatchers.Default) {
            try {
                val response = httpClient.delete("$baseUrl/api/classes/$classId/members/$userId") {
                    contentType(ContentType.Application.Json)
                }
                // A non-2xx status is thrown as a parsed HTTP error, so a failed removal is never
                // silently ignored.
                if (!response.status.isSuccess()) {
                    val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
    }

}
