package network

import kotlinx.serialization.Serializable

/**
 * Result data class for RemoveFriend operations
 */
@Serializable
data class RemoveFriendResult(
    val success: Boolean = false,
    val message: String? = null,
    val error: String? = null
)
