/*
 * Turns a finished lesson's counts into a mascot choice, two stat rows and two buttons, all drawn
 * by the shared GameCompleteView. Only the back-home button touches the view model.
 */
package zenvivan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.belnenia.braroria.components.Mascot
import com.belnenia.braroria.games.components.GameCompleteAction
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.games.components.GameCompleteView
import resources.LocalBraroriaColors
import resources.LocalStringResources
import unnamed.BraroriaViewModel

/**
 * Lesson-complete summary: correct out of answered and the accuracy. exitGame goes back home,
 * toStatsScreen starts the next session of the course. The shared view model, when given, refreshes
 * the home data on the way out.
 */
@Composable
fun GameCompleteScreen(
    exitGame: () -> Unit,
    toStatsScreen: () -> Unit,
    correctAnswers: Int,
    gameLength: Int,
    viewModel: BraroriaViewModel? = null,
) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // For example 15 of 20 gives 75; an empty session gives 0 rather than dividing by zero.
    val accuracy = if (gameLength > 0) correctAnswers * 100 / gameLength else 0

    GameCompleteView(
        mascot = when {
            // A full score is checked first, as in 20 of 20. The gameLength check keeps an empty
            // session (0 of 0) from counting as perfect.
            gameLength > 0 && correctAnswers == gameLength -> Mascot.PERFECT
            // Accuracy is truncated by integer division, so 10 of 20 gives 50 and CORRECT, while 9
            // of 20 gives 45 and ALMOST. An empty session gives 0 and ALMOST.
            accuracy >= 50 -> Mascot.CORRECT
            else -> Mascot.ALMOST
        },
        title = strings.lessonComplete,
        primaryStats = listOf(
            GameCompleteStat(strings.correct, "$correctAnswers/$gameLength", themeColors.success),
            GameCompleteStat(strings.accuracy, "$accuracy%")
        ),
        themeColors = themeColors,
        actions = listOf(
            GameCompleteAction(strings.continueLearning, toStatsScreen, isPrimary = true),
            GameCompleteAction(strings.backToHome, {
                // The request is emitted before leaving, and the trigger's replay keeps it until
                // home collects, so home shows this lesson's results.
                viewModel?.refreshHomeData()
                exitGame()
            })
        ),
        modifier = Modifier.fillMaxSize().background(themeColors.primaryBackground)
    )
}
