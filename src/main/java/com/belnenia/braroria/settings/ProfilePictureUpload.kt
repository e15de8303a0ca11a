/*
 * Asks the backend for a profile-picture upload location and hands the upload URL, public URL and
 * file path to onSuccess. Each failure path stores an AppError in the view model's error state and
 * passes its user message to onError. The finally block clears the uploading flag whatever the
 * outcome.
 */
package com.belnenia.braroria.settings

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.HttpErrorHandler
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.update

suspend fun AccountViewModel.getProfilePictureUploadUrl(
    contentType: String,
    userId: String,
    onSuccess: (uploadUrl: String, publicUrl: String, filePath: String) -> Unit,
    onError: (String) -> Unit
) {
    try {
        // The requested content type travels in a JSON body built from
        // ProfilePictureUploadRequest.
        val response = httpClient.post("$baseUrl/users/$userId/profile-picture-url") {
            contentType(ContentType.Application.Json)
            setBody(ProfilePictureUploadRequest(contentType = contentType))
        }

        if (!response.status.isSuccess()) {
            // Reading the error body can itself fail, so null is passed on and the error parser
            // still runs.
            val errorBody = try {
                response.bodyAsText()
            } catch (e: Exception) {
                null
            }
            val appError = HttpErrorHandler.parseHttpError(response, errorBody)
            _error.update { appError }
            onError(appError.userMessage)
            // Returning here skips decoding, but the finally block still resets the uploading
            // flag.
            return
        }

        // If the body fails to decode, the exception is caught by the generic Exception branch
        // below and converted there.
        val result: ProfilePictureUploadResponse = response.body()
        onSuccess(result.uploadUrl, result.publicUrl, result.filePath)
    } catch (e: AppError) {
        // If it's already an AppError, use it directly
        _error.update { e }
        onError(e.userMessage)
    } catch (e: Exception) {
        // Convert raw exception to user-friendly error
        val appError = HttpErrorHandler.parseNetworkError(e)
        _error.update { appError }
        onError(appError.userMessage)
    } finally {
        _isUploadingPicture.update { false }
    }
}
