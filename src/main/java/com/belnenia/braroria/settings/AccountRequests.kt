package com.belnenia.braroria.settings

import kotlinx.serialization.Serializable

/** Body of `POST /profile/update`. */
@Serializable
data class UpdateProfileRequest(
    val googleId: String?,
    val displayName: String,
    val profilePictureUrl: String?,
)

/** Body of `POST /users/{id}/profile-picture/upload-url`. */
@Serializable
data class GetUploadUrlRequest(
    val contentType: String,
)

/** Answer of `POST /users/{id}/profile-picture/upload-url`: where to PUT the bytes and the token to confirm with. */
@Serializable
data class UploadUrlResponse(
    val uploadUrl: String,
    val permanentUrl: String,
    val uploadToken: String,
)

/** Body of `POST /users/{id}/profile-picture/confirm-upload`. */
@Serializable
data class ConfirmUploadRequest(
    val uploadToken: String,
)

/** Answer of `POST /users/{id}/profile-picture/confirm-upload`. */
@Serializable
data class ConfirmUploadResponse(
    val profilePictureUrl: String,
)
