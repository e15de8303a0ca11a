/*
 * Returns a finished daily-challenge round to the previous screen as JSON in that screen's
 * saved-state handle, then navigates back to it.
 */
package com.belnenia.braroria.games

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import model.game.DailyChallengeRoundResult

class MatchingPairsResultCollector(
    private val navController: NavHostController
) : FlowCollector<DailyChallengeRoundResult> {

    override suspend fun emit(value: DailyChallengeRoundResult) {
        navController.previousBackStackEntry?.savedStateHandle?.set(
            "daily_challenge_result",
            Json.encodeToString(DailyChallengeRoundResult.serializer(), value)
        )
        // Pops even when there is no previous entry to receive the result.
        navController.popBackStack()
    }
}
