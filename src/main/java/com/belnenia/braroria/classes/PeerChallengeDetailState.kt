/*
 * Immutable peer challenge detail state; callers change it by swapping in copy() results, as
 * declinePeerChallenge does for isDeclining.
 */
package com.belnenia.braroria.classes

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.ChallengeResultsResponse
import com.belnenia.braroria.model.PeerChallengeData

/**
 * Every field has a default, so the no-argument constructor gives an empty, idle state.
 */
data class PeerChallengeDetailState(
    val challenge: PeerChallengeData? = null,
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val isAccepting: Boolean = false,
    val isDeclining: Boolean = false,
    val results: ChallengeResultsResponse? = null,
    val isLoadingResults: Boolean = false
)
