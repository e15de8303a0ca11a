package network

import kotlinx.serialization.Serializable

/**
 * Result of POST /streak/freeze (also the body of its 400 answer)
 */
@Serializable
data class UseFreezeResult(
    val success: Boolean = false,
    val message: String? = null
)
