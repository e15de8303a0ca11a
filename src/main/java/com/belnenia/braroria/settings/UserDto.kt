package com.belnenia.braroria.settings

import kotlinx.serialization.Serializable

/**
 * The profile as `/profile/update` answers it; [unnamed.UserProfile.fromDto] reads it.
 */
@Serializable
data class UserDto(
    val id: String,
    val displayName: String,
    val email: String,
    val profilePictureUrl: String? = null,
    val googleId: String? = null,
    val onboardingCompleted: Boolean = false,
)
