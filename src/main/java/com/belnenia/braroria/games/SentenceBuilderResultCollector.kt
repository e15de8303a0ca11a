package com.belnenia.braroria.games

import androidx.navigation.NavHostController
import model.game.DailyChallengeRoundResult

/**
 * FlowCollector that stores a DailyChallengeRoundResult in the previous back stack entry and navigates back
 */
internal class SentenceBuilderResultCollector(
    private val navController: NavHostController
) : kotlinx.coroutines.flow.FlowCollector<DailyChallengeRoundResult> {
    override suspend fun emit(result: DailyChallengeRoundResult) {
        // Written before popping, while the previous entry is reachable; with no previous entry
        // the result is dropped, but popBackStack still runs.
        navController.previousBackStackEntry?.savedStateHandle?.set(
            "daily_challenge_result",
            kotlinx.serialization.json.Json.encodeToString(DailyChallengeRoundResult.serializer(), result)
        )
        navController.popBackStack()
    }
}
