package com.belnenia.braroria.games

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import model.game.DailyChallengeRoundResult

/**
 * HangmanResultCollector collects the result of the Hangman game,
 * saves the Daily Challenge result as a JSON string into the savedStateHandle
 * of the previous back stack entry, and pops the back stack.
 */
class HangmanResultCollector(
    private val navController: NavHostController,
) : FlowCollector<DailyChallengeRoundResult> {
    override suspend fun emit(value: DailyChallengeRoundResult) {
        // Must run before popBackStack, which changes previousBackStackEntry. The
        // "daily_challenge_result" key must match the key the receiving screen reads.
        navController.previousBackStackEntry?.savedStateHandle?.set("daily_challenge_result", Json.encodeToString(value))
        navController.popBackStack()
    }
}
