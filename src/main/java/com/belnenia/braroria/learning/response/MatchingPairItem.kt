package com.belnenia.braroria.learning.response

import kotlinx.serialization.Serializable

/** Item shown in a matching-pairs response. */
@Serializable
data class MatchingPairItem(
    val id: String,
    val text: String,
    val audioUrl: String? = null,
)
