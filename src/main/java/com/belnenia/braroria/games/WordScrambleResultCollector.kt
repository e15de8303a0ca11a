/*
 * Serializes each emitted round result to JSON, stores it on the previous back-stack entry, then
 * pops back to that screen.
 */
package com.belnenia.braroria.games

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import model.game.DailyChallengeRoundResult

class WordScrambleResultCollector(
    private val navController: NavHostController
) : FlowCollector<DailyChallengeRoundResult> {
    override suspend fun emit(result: DailyChallengeRoundResult) {
        // Set before popping, while that screen is still the previous entry; if there is none, the
        // result is dropped but the pop still runs.
        navController.previousBackStackEntry?.savedStateHandle?.set(
            "daily_challenge_result",
            Json.encodeToString(DailyChallengeRoundResult.serializer(), result)
        )
        navController.popBackStack()
    }
}
