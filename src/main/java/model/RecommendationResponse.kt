package model

import kotlinx.serialization.Serializable

/**
 * Body of `GET /api/recommendations`: what to do next, shown on the home screen.
 */
@Serializable
data class RecommendationResponse(
    val recommendations: List<RecommendationItem> = emptyList()
)

/** One suggestion, such as the next lesson or words due for review, in the course [courseId]. */
@Serializable
data class RecommendationItem(
    val id: String,
    val courseId: String,
    val title: String,
    val reason: String? = null
)
