/*
 * Serializable auth result with no defaults, so any missing field fails decoding.
 */
package firebase

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val idToken: String,
    val email: String,
    val refreshToken: String,
    val expiresIn: Int,
    val localId: String
)
