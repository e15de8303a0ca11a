/*
 * Holds a composable lambda that shows the game-complete screen with empty callbacks and five of
 * ten answers correct.
 */
package zenvivan

import androidx.compose.runtime.Composable

object `ComposableSingletons$GameCompleteScreenKt` {
    internal val `lambda$-1585479965`: @Composable () -> Unit = {
        GameCompleteScreen(
            exitGame = {},
            toStatsScreen = {},
            correctAnswers = 5,
            gameLength = 10,
        )
    }
}
