/*
 * A kotlinx.serialization data class holding one contentType string, encoded under the property's
 * own name since no @SerialName is given.
 */
package com.belnenia.braroria.settings

import kotlinx.serialization.Serializable

@Serializable
data class ProfilePictureUploadRequest(
    val contentType: String,
)
