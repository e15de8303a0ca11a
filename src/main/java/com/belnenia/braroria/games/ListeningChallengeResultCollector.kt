package com.belnenia.braroria.games

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import model.game.DailyChallengeRoundResult

/**
 * ListeningChallengeResultCollector collects the result of the Listening Challenge game,
 * saves the daily challenge result as a JSON string into the savedStateHandle
 * of the previous back stack entry, and pops the back stack.
 */
class ListeningChallengeResultCollector(
    private val navController: NavHostController,
) : FlowCollector<DailyChallengeRoundResult> {
    override suspend fun emit(value: DailyChallengeRoundResult) {
        // Set before popping, since afterwards previousBackStackEntry points one level further
        // back. With no previous entry the result is dropped but the pop still runs.
        navController.previousBackStackEntry?.savedStateHandle?.set("daily_challenge_result", Json.encodeToString(value))
        navController.popBackStack()
    }
}
