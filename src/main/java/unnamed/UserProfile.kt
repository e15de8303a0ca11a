/*
 * Describes the user profile that is serialized to and from the backend and carried in the view
 * models' state. Every field after email has a default, so a stored record may leave them out.
 */
package unnamed

import com.belnenia.braroria.settings.UserDto
import kotlinx.serialization.Serializable

/**
 * The signed-in user's profile as the backend stores it under `/users/{id}`; [id] is the Firebase
 * uid. [isBasicProfile] marks a profile built locally when the stored one could not be read.
 */
@Serializable
data class UserProfile(
    val id: String,
    val displayName: String,
    val email: String,
    val userPreferences: Map<String, String> = emptyMap(),
    val created: Long = 0,
    val profilePictureUrl: String? = null,
    val googleId: String? = null,
    val onboardingCompleted: Boolean = false,
    val isBasicProfile: Boolean = false
) {
    /**
     * fromDto copies only the fields the update answer carries, so preferences stay empty, created
     * stays 0 and isBasicProfile stays false.
     */
    companion object {
        /** Profile from the `/profile/update` answer. */
        fun fromDto(dto: UserDto): UserProfile = UserProfile(
            id = dto.id,
            displayName = dto.displayName,
            email = dto.email,
            profilePictureUrl = dto.profilePictureUrl,
            googleId = dto.googleId,
            onboardingCompleted = dto.onboardingCompleted
        )
    }
}
