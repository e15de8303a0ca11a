/*
 * A kotlinx.serialization data class of three strings; none has a default, so decoding fails when
 * any field is missing.
 */
package com.belnenia.braroria.settings

import kotlinx.serialization.Serializable

@Serializable
data class ProfilePictureUploadResponse(
    val uploadUrl: String,
    val publicUrl: String,
    val filePath: String,
)
