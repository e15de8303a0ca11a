package network

import kotlinx.serialization.Serializable

/**
 * Result from celebrating a milestone
 */
@Serializable
data class CelebrateMilestoneResult(
    val success: Boolean = false,
    val message: String? = null
)
