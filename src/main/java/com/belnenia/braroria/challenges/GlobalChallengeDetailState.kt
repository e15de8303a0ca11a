/*
 * Immutable state for the global challenge detail screen, replaced through copy by updaters such
 * as declineGlobalChallenge.
 */
package com.belnenia.braroria.challenges

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.ChallengeResultsResponse
import com.belnenia.braroria.model.GlobalChallengeData

/**
 * Every field has a default, so the no-argument form is the blank initial state.
 */
internal data class GlobalChallengeDetailState(
    val challenge: GlobalChallengeData? = null,
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val isAccepting: Boolean = false,
    val isDeclining: Boolean = false,
    val results: ChallengeResultsResponse? = null,
    val isLoadingResults: Boolean = false
)
