package model

import kotlinx.serialization.Serializable

/**
 * Body of `GET /api/recommendations`; the app only holds it (no field is read yet).
 */
@Serializable
class RecommendationResponse
