/*
 * Saves a new display name by sending a PUT of the current profile with only the name replaced,
 * then resets the edit state and passes the server's returned user to the callback. HTTP, parsing
 * and network failures are stored in the error state, and the saving flag is cleared on every
 * exit.
 */
package com.belnenia.braroria.settings

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.HttpErrorHandler

import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.coroutines.flow.update

import unnamed.UserProfile

/**
 * Sends a PUT request to save the updated profile name to the server.
 * On success, passes the user returned by the server to [onSuccess].
 */
private suspend fun AccountViewModel.saveProfileRequest(
    currentUser: UserProfile,
    newName: String,
    onSuccess: (UserProfile) -> Unit
) {
    try {
        // The copy keeps every other profile field unchanged, so the request body is the full
        // profile.
        val updatedUser = currentUser.copy(displayName = newName)

        val response: HttpResponse = httpClient.put("$baseUrl/users/${currentUser.id}") {
            contentType(ContentType.Application.Json)
            setBody(updatedUser)
        }

        if (response.status.isSuccess()) {
            val resultUser: UserProfile = response.body()
            _isEditing.update { false }
            _editedName.update { "" }
            _successMessage.update { "Profile updated successfully" }
            // The callback gets the server's decoded user, not the local copy.
            onSuccess(resultUser)
        } else {
            // Try to get detailed error message from response body
            val errorBody = try {
                // A failed body read becomes null, so error mapping still runs without the detail
                // text.
                response.bodyAsText()
            } catch (e: Exception) {
                null
            }
            throw HttpErrorHandler.parseHttpError(response, errorBody)
        }
    } catch (e: AppError) {
        _error.update { e }
    } catch (e: Exception) {
        _error.update { HttpErrorHandler.parseNetworkError(e) }
    } finally {
        // This runs on success, on caught errors and on cancellation, so the saving flag never
        // stays set.
        _isSaving.update { false }
    }
}
