/*
 * Sends a copy of the user's profile with a new picture URL to the server as a PUT, then reports
 * the result through the view model's success, error and saving state. Any HTTP or network failure
 * is stored as the error value, and the saving flag is cleared once the call ends.
 */
package com.belnenia.braroria.settings

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.HttpErrorHandler
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import unnamed.UserProfile

private suspend fun AccountViewModel.updateProfilePictureRequest(
    currentUser: UserProfile,
    profilePictureUrl: String,
    onSuccess: (UserProfile) -> Unit
) {
    try {
        val updatedUser = currentUser.copy(profilePictureUrl = profilePictureUrl)
        val response = httpClient.put("$baseUrl/users/${currentUser.id}") {
            contentType(ContentType.Application.Json)
            setBody(updatedUser)
        }

        if (response.status.isSuccess()) {
            val resultUser: UserProfile = response.body()
            _successMessage.value = "Profile picture updated successfully"
            // The profile passed on is the one parsed from the response, not the local copy.
            onSuccess(resultUser)
        } else {
            // The error body is optional; a failure to read it is not fatal
            val errorBody = try {
                response.bodyAsText()
            } catch (e: Exception) {
                null
            }
            // Throwing sends the parsed error to the catch clauses below. If it is an AppError, it
            // is stored as it is instead of going through parseNetworkError.
            throw HttpErrorHandler.parseHttpError(response, errorBody)
        }
    } catch (e: AppError) {
        _error.value = e
    } catch (e: Exception) {
        _error.value = HttpErrorHandler.parseNetworkError(e)
    } finally {
        _isSaving.value = false
    }
}
