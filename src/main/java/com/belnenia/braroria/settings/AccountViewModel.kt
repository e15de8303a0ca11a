/*
 * Holds the account-settings screen state as StateFlows and runs the profile, picture,
 * account-deletion and progress-reset requests against the backend. Each action sets its busy flag
 * and clears the error synchronously, then launches a coroutine in viewModelScope that calls the
 * shared HTTP client, turns non-success statuses into AppError through HttpErrorHandler, and
 * clears the busy flag in finally. Results reach callers through callbacks, while the UI observes
 * the flows. Name editing runs as a small cycle: enterEditMode seeds the name, updateEditedName
 * tracks typing, and saveProfile validates and posts it, leaving edit mode only on success.
 */
package com.belnenia.braroria.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.HttpErrorHandler
import com.belnenia.braroria.network.SERVER_URL

import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import unnamed.UserProfile

/**
 * ViewModel for the account settings.
 *
 * Manages edit mode state for display name, API calls for profile updates,
 * and account management operations (delete account, reset learning progress).
 */
class AccountViewModel : ViewModel() {

    /**
     * Every request in this class goes through this client, taken from HttpClientFactory when the
     * ViewModel is created.
     */
    internal val httpClient = HttpClientFactory.getInstance()
    /**
     * Prefix for all backend paths; the storage PUT in uploadProfilePicture uses the absolute
     * uploadUrl returned by the server instead.
     */
    internal val baseUrl = SERVER_URL

    /**
     * Both limits are checked in uploadProfilePicture before any network call. 5 * 1024 * 1024 =
     * 5,242,880 bytes, and the test is strictly greater-than, so an image of exactly that size
     * passes.
     */
    companion object {
        /** Maximum image size in bytes (5 MB) */
        private const val MAX_IMAGE_SIZE_BYTES = 5 * 1024 * 1024
        /** Permitted MIME types for profile pictures */
        private val ALLOWED_MIME_TYPES = setOf("image/jpeg", "image/png", "image/webp", "image/gif")
    }

    /**
     * Passed to every launch in this class. It only sees throwables the try/catch blocks let
     * escape, which are those that are not Exceptions, since each block catches Exception. It
     * clears every busy flag and leaves edit mode, because it cannot tell which action failed.
     */
    private val coroutineExceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            _isEditing.update { false }
            _isSaving.update { false }
            _isUploadingPicture.update { false }
            _isDeleting.update { false }
            _isResettingProgress.update { false }
            // Non-Exception throwables are wrapped so that parseNetworkError, which takes an
            // Exception, can still map them.
            _error.update { HttpErrorHandler.parseNetworkError(throwable as? Exception ?: Exception(throwable)) }
        }

    /**
     * True from enterEditMode until cancelEditMode, a successful saveProfile, or the exception
     * handler.
     */
    internal val _isEditing = MutableStateFlow(false)
    val isEditing: StateFlow<Boolean> = _isEditing.asStateFlow()

    /**
     * Empty outside edit mode; saveProfile reads it, trimmed, as the name to send.
     */
    internal val _editedName = MutableStateFlow("")
    val editedName: StateFlow<String> = _editedName.asStateFlow()

    /**
     * Shared by saveProfile and updateProfilePicture, and the finally block of each sets it back
     * to false.
     */
    internal val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving.asStateFlow()

    /**
     * Raised by both getProfilePictureUploadUrl and uploadProfilePicture.
     */
    internal val _isUploadingPicture = MutableStateFlow(false)
    val isUploadingPicture: StateFlow<Boolean> = _isUploadingPicture.asStateFlow()

    internal val _isDeleting = MutableStateFlow(false)
    val isDeleting: StateFlow<Boolean> = _isDeleting.asStateFlow()

    internal val _isResettingProgress = MutableStateFlow(false)
    val isResettingProgress: StateFlow<Boolean> = _isResettingProgress.asStateFlow()

    // Error state holds structured AppError
    internal val _error = MutableStateFlow<AppError?>(null)
    /**
     * Null means no error. It is cleared at the start of each action, on entering or leaving edit
     * mode, and by clearError.
     */
    val error: StateFlow<AppError?> = _error.asStateFlow()

    /**
     * Set only after a successful save, picture update, upload or reset; deleteAccount sets none.
     * Nothing here clears it except clearSuccessMessage.
     */
    internal val _successMessage = MutableStateFlow<String?>(null)
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()

    /**
     * Enter edit mode and populate editedName with current name.
     */
    fun enterEditMode(currentName: String) {
        _editedName.update { currentName }
        _isEditing.update { true }
        // Drops any error left over from an earlier failed save, so the edit form opens clean.
        _error.update { null }
    }

    /**
     * Exit edit mode and reset editedName.
     */
    fun cancelEditMode() {
        _isEditing.update { false }
        // Reset so the next enterEditMode starts from the name it is given, not from leftover
        // text.
        _editedName.update { "" }
        _error.update { null }
    }

    /**
     * Update the edited name as the user types.
     */
    fun updateEditedName(name: String) {
        // No checks happen while typing; the blank and length rules are applied only in
        // saveProfile.
        _editedName.update { name }
    }

    /**
     * Save profile changes to backend.
     *
     * @param currentUser The current user profile
     * @param onSuccess Callback with updated user profile on success
     */
    fun saveProfile(
        currentUser: UserProfile,
        onSuccess: (UserProfile) -> Unit
    ) {
        // Validate name
        val newName = _editedName.value.trim()
        // The test runs on the trimmed text, so "   " becomes "" and is rejected, while "  Ann  "
        // is saved as "Ann". Returning here means no coroutine is launched and isSaving never
        // turns on.
        if (newName.isBlank()) {
            _error.update {
                AppError.ClientError(
                    code = 400,
                    message = "Name cannot be empty",
                    userMessage = "Name cannot be empty"
                )
            }
            return
        }

        // Name must be at most 50 characters
        if (newName.length > 50) {
            // Length counts UTF-16 chars of the trimmed name, so 50 passes and 51 fails. As with
            // the blank check, the error is set synchronously and no request is made.
            _error.update {
                AppError.ClientError(
                    code = 400,
                    message = "Name too long",
                    userMessage = "Name must be 50 characters or less"
                )
            }
            return
        }

        // Both updates happen before launch, so the UI shows the saving state at once.
        _isSaving.update { true }
        _error.update { null }

        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // The current googleId and picture URL are sent unchanged, so this request changes
                // only the display name.
                val request = UpdateProfileRequest(
                    googleId = currentUser.googleId,
                    displayName = newName,
                    profilePictureUrl = currentUser.profilePictureUrl
                )

                val response = httpClient.post("$baseUrl/profile/update") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }

                // On success the state leaves edit mode before onSuccess runs, so the callback
                // already sees the form closed.
                if (response.status.isSuccess()) {
                    val userDto = response.body<UserDto>()
                    val updatedProfile = UserProfile.fromDto(userDto)
                    _successMessage.update { "Profile updated successfully" }
                    _isEditing.update { false }
                    _editedName.update { "" }
                    onSuccess(updatedProfile)
                } else {
                    // If the error body cannot be read, null is passed on, so a read failure does
                    // not replace the HTTP status error.
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    // Thrown so that it lands in the AppError branch below and is stored
                    // unchanged, keeping error handling in one place.
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }
            } catch (e: AppError) {
                _error.update { e }
            } catch (e: Exception) {
                // Other failures, such as connection or body-parsing errors, are mapped by
                // parseNetworkError.
                _error.update { HttpErrorHandler.parseNetworkError(e) }
            } finally {
                // Runs on every path, including the throw above, so the saving flag cannot stay
                // stuck on.
                _isSaving.update { false }
            }
        }
    }

    /**
     * Request an upload URL for a profile picture.
     *
     * @param userId ID of the user.
     * @param contentType MIME type of the picture (e.g. "image/jpeg").
     * @param onSuccess Callback receiving uploadUrl, permanentUrl, and uploadToken.
     */
    fun getProfilePictureUploadUrl(
        userId: String,
        contentType: String,
        onSuccess: (uploadUrl: String, permanentUrl: String, uploadToken: String) -> Unit,
        onError: (String) -> Unit,
    ) {
        // Performs only the first upload step and hands the URLs and token to the caller. Unlike
        // the other actions, a failure is reported through both _error and onError.
        _isUploadingPicture.update { true }
        _error.update { null }

        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // Inside this block, contentType(...) is Ktor's header setter, while the bare
                // contentType argument on the next line is this method's MIME string parameter.
                val response = httpClient.post("$baseUrl/users/$userId/profile-picture/upload-url") {
                    contentType(ContentType.Application.Json)
                    setBody(GetUploadUrlRequest(contentType = contentType))
                }

                if (response.status.isSuccess()) {
                    val uploadUrlResp = response.body<UploadUrlResponse>()
                    onSuccess(uploadUrlResp.uploadUrl, uploadUrlResp.permanentUrl, uploadUrlResp.uploadToken)
                } else {
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    val error = HttpErrorHandler.parseHttpError(response, errorBody)
                    _error.update { error }
                    // The caller receives the same userMessage that is stored in _error.
                    onError(error.userMessage)
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Rethrown so that cancellation, for example when viewModelScope is cancelled,
                // ends the coroutine instead of reaching onError; it must stay ahead of the
                // Exception branch.
                throw e
            } catch (e: AppError) {
                _error.update { e }
                onError(e.userMessage)
            } catch (e: Exception) {
                val error = HttpErrorHandler.parseNetworkError(e)
                _error.update { error }
                onError(error.userMessage)
            } finally {
                _isUploadingPicture.update { false }
            }
        }
    }

    /**
     * Confirm a completed profile picture upload and update the backend profile.
     *
     * @param currentUser The current user profile to update.
     * @param profilePictureUrl The permanent URL returned from [getProfilePictureUploadUrl].
     * @param onSuccess Callback with the updated [UserProfile] on success.
     */
    fun updateProfilePicture(
        currentUser: UserProfile,
        profilePictureUrl: String,
        onSuccess: (UserProfile) -> Unit
    ) {
        // Mirror of saveProfile for the picture: the display name is kept and only
        // profilePictureUrl is replaced. It drives isSaving, not isUploadingPicture.
        _isSaving.update { true }
        _error.update { null }

        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val request = UpdateProfileRequest(
                    googleId = currentUser.googleId,
                    displayName = currentUser.displayName,
                    profilePictureUrl = profilePictureUrl
                )
                val response = httpClient.post("$baseUrl/profile/update") { contentType(ContentType.Application.Json); setBody(request) }
                if (response.status.isSuccess()) {
                    val userDto = response.body<UserDto>()
                    _successMessage.update { "Profile picture updated" }
                    // Posts to the same profile/update endpoint as saveProfile, but it does not
                    // touch edit mode.
                    onSuccess(UserProfile.fromDto(userDto))
                } else {
                    val errorBody = try {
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
                _isSaving.update { false }
            }
        }
    }

    /**
     * Upload a profile picture.
     *
     * Steps:
     *   1. Request an upload URL from the backend.
     *   2. PUT the image bytes directly to storage.
     *   3. Confirm the upload and update the backend profile.
     *
     * @param userId ID of the user.
     * @param imageData Image bytes. Must not exceed 5 MB.
     * @param mimeType MIME type of the image (e.g. "image/jpeg").
     * @param onSuccess Callback invoked with the permanent public URL on success.
     */
    fun uploadProfilePicture(
        userId: String,
        imageData: ByteArray,
        mimeType: String,
        onSuccess: (imageUrl: String) -> Unit,
    ) {
        // Validate before launching the coroutine so callers get a synchronous error path
        if (imageData.size > MAX_IMAGE_SIZE_BYTES) {
            // For example, a 6,000,000-byte image exceeds 5,242,880 and is rejected here. Nothing
            // is launched, and isUploadingPicture stays false.
            _error.update {
                AppError.ClientError(
                    code = 400,
                    message = "Image size ${imageData.size} exceeds $MAX_IMAGE_SIZE_BYTES bytes",
                    userMessage = "Image too large. Maximum size is 5 MB.",
                )
            }
            return
        }

        // Set membership is an exact, case-sensitive string match, so "image/JPEG" or "image/jpg"
        // is rejected.
        if (mimeType !in ALLOWED_MIME_TYPES) {
            _error.update {
                AppError.ClientError(
                    code = 400,
                    message = "Unsupported MIME type: $mimeType",
                    userMessage = "Unsupported image format. Please use JPEG, PNG, WebP, or GIF.",
                )
            }
            return
        }

        _isUploadingPicture.update { true }
        _error.update { null }

        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // Step 1: Request upload URL from backend
                val urlResponse = httpClient.post("$baseUrl/users/$userId/profile-picture/upload-url") {
                    // The three steps run in sequence. Any failure throws, so a later step never
                    // runs after an earlier one fails.
                    contentType(ContentType.Application.Json)
                    setBody(GetUploadUrlRequest(contentType = mimeType))
                }

                if (!urlResponse.status.isSuccess()) {
                    val errorBody = try {
                        urlResponse.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(urlResponse, errorBody)
                }

                // Supplies uploadUrl for step 2 and uploadToken for step 3. The permanentUrl field
                // goes unused here; the caller gets the URL from the confirm response instead.
                val uploadUrlResponse = urlResponse.body<UploadUrlResponse>()

                // Step 2: Upload image bytes directly to storage
                val storageResponse = httpClient.put(uploadUrlResponse.uploadUrl) {
                    // mimeType has already passed the allowed-set check, so parse receives one of
                    // four known strings, and the header matches the type declared in step 1.
                    contentType(ContentType.parse(mimeType))
                    setBody(imageData)
                }

                // The storage response body is not read. Its status goes into the error as is, so
                // a 403 from storage becomes NetworkError code 403.
                if (!storageResponse.status.isSuccess()) {
                    throw AppError.NetworkError(
                        code = storageResponse.status.value,
                        message = "Cloud Storage PUT failed: ${storageResponse.status}",
                        userMessage = "Failed to upload image to storage. Please try again.",
                    )
                }

                // Step 3: Confirm upload and update backend profile
                val confirmResponse = httpClient.post("$baseUrl/users/$userId/profile-picture/confirm-upload") {
                    // The token from step 1 ties this confirmation to the bytes uploaded in step
                    // 2.
                    contentType(ContentType.Application.Json)
                    setBody(ConfirmUploadRequest(uploadToken = uploadUrlResponse.uploadToken))
                }

                if (confirmResponse.status.isSuccess()) {
                    val confirmed = confirmResponse.body<ConfirmUploadResponse>()
                    _successMessage.update { "Profile picture updated successfully" }
                    // The callback receives the URL the server reports after confirmation, not the
                    // one from step 1.
                    onSuccess(confirmed.profilePictureUrl)
                } else {
                    val errorBody = try {
                        confirmResponse.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(confirmResponse, errorBody)
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Same cancellation rule as in getProfilePictureUploadUrl: rethrown before the
                // generic branch can swallow it.
                throw e
            } catch (e: AppError) {
                _error.update { e }
            } catch (e: Exception) {
                _error.update { HttpErrorHandler.parseNetworkError(e) }
            } finally {
                _isUploadingPicture.update { false }
            }
        }
    }

    /**
     * Delete the user account and all associated data.
     *
     * @param userId ID of the user to delete
     * @param onSuccess Callback invoked on successful deletion
     */
    fun deleteAccount(
        userId: String,
        onSuccess: () -> Unit
    ) {
        // No success message is set for deletion; the caller learns of success only through
        // onSuccess.
        _isDeleting.update { true }
        _error.update { null }

        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // A DELETE with no body; only the status decides between success and error.
                val response = httpClient.delete("$baseUrl/users/$userId")

                if (response.status.isSuccess()) {
                    onSuccess()
                } else {
                    val errorBody = try {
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
                _isDeleting.update { false }
            }
        }
    }

    /**
     * Reset all learning progress for the user.
     *
     * @param userId ID of the user whose progress should be reset
     * @param onSuccess Callback invoked on successful reset
     */
    fun resetProgress(
        userId: String,
        onSuccess: () -> Unit
    ) {
        _isResettingProgress.update { true }
        _error.update { null }

        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // The POST carries no body; the user is identified solely by the path.
                val response = httpClient.post("$baseUrl/users/$userId/reset-progress")

                if (response.status.isSuccess()) {
                    _successMessage.update { "Learning progress has been reset" }
                    onSuccess()
                } else {
                    val errorBody = try {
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
                _isResettingProgress.update { false }
            }
        }
    }

    /**
     * Clear error message.
     */
    fun clearError() {
        // Also cleared automatically at the start of each action and on entering or leaving edit
        // mode.
        _error.update { null }
    }

    /**
     * Clear success message.
     */
    fun clearSuccessMessage() {
        // The only way the success message is cleared, since no action resets it.
        _successMessage.update { null }
    }
}
