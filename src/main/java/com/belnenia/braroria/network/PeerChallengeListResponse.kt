package com.belnenia.braroria.network

import com.belnenia.braroria.model.PeerChallengeData
import kotlinx.serialization.Serializable

/**
 * Challenges of one class, as returned by GET /api/classes/{classId}/challenges.
 */
@Serializable
data class PeerChallengeListResponse(
    val challenges: List<PeerChallengeData> = emptyList()
)
