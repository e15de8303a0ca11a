package network

import kotlinx.serialization.Serializable

/**
 * Response carrying a friend status
 */
@Serializable
data class FriendStatusResponse(
    val status: String
)
