/*
 * Runs a map quiz in which the player sees a place name, taps the map where they think it lies,
 * and gets distance feedback, then a summary when the round ends. LocatePlaceScreen collects the
 * view model's uiState and shows exactly one of four views: loading, error, completion, or the
 * game content with its top bar. The screen never scores a guess itself; it passes each tap's
 * latitude and longitude to the view model and draws whatever feedback, progress and results the
 * state holds. The screen keeps its own exit-dialog flag, and the map keeps a tap lock, so nothing
 * it shows can change the view model's data. It starts the session once on entry, and clearing the
 * feedback after a delay is what opens the map to the next guess.
 */
package com.belnenia.braroria.games

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.components.GameTopBar
import com.belnenia.braroria.games.components.AdaptiveMapContainer
import com.belnenia.braroria.games.components.CorrectAnswerMarker
import com.belnenia.braroria.games.components.DistanceFeedback
import com.belnenia.braroria.games.components.GameCompleteAction
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.games.components.GameCompleteView
import com.belnenia.braroria.games.components.HintsRevealCard
import com.belnenia.braroria.games.components.TapMarker
import com.belnenia.braroria.games.components.formatDistance
import com.belnenia.braroria.games.components.mascotForAccuracy
import kotlinx.coroutines.delay
import model.game.LocatePlaceAnswer
import model.game.MiniGameDifficulty
import model.game.MiniGameResultResponse
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources
import resources.StringResources

@Composable
fun LocatePlaceScreen(navController: NavHostController, viewModel: LocatePlaceViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    var showExitDialog by remember { mutableStateOf(false) }


    // The system back gesture never leaves the game directly; it only opens the confirmation
    // dialog, which is shown below over whichever state is current.
    BackHandler { showExitDialog = true }

    // Keyed on Unit, so the session loads once each time this screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { viewModel.loadSession() }

    // Clear feedback after delay
    LaunchedEffect(uiState.feedback) {
        // Once the game is complete the feedback is left in place. Because the effect is keyed on
        // feedback, a new answer cancels the pending delay and restarts the 2000 ms
        // wait.
        if (uiState.feedback != null && !uiState.isComplete) {
            delay(LocatePlaceViewModel.FEEDBACK_DISPLAY_DELAY_MS)
            viewModel.clearFeedback()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.primaryBackground),
        contentAlignment = Alignment.Center
    ) {
        // Branch order matters: the spinner shows only before the first initialization, so later
        // loads keep the game visible; an error outranks completion; and if none match, only the
        // background is drawn.
        when {
            uiState.isLoading && !uiState.isInitialized -> {
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(48.dp),
                        color = themeColors.progressFill
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    Text(
                        text = strings.preparingGame,
                        color = themeColors.primaryText,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = strings.justAMoment,
                        color = themeColors.secondaryText,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            uiState.error != null -> {
                ErrorDisplay(
                    error = uiState.error!!,
                    onRetry = if (uiState.error!!.isRetryable) {{ viewModel.retry() }} else null,
                    onDismiss = { navController.popBackStack() }
                )
            }
            uiState.isComplete -> {
                LocatePlaceCompleteView(
                    questionsCorrect = uiState.questionsCorrect,
                    totalQuestions = uiState.totalQuestions,
                    answers = uiState.answers,
                    gameResult = uiState.gameResult,
                    isSubmittingResult = uiState.isSubmittingResult,
                    themeColors = themeColors,
                    onContinue = { navController.popBackStack() },
                    onPlayAgain = { viewModel.resetGame() }
                )
            }
            uiState.session != null && uiState.isInitialized -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    LocatePlaceTopBar(
                        currentQuestion = uiState.currentQuestionIndex + 1,
                        totalQuestions = uiState.totalQuestions,
                        progress = uiState.progress,
                        difficulty = uiState.session?.difficulty ?: MiniGameDifficulty.MEDIUM,
                        onCloseClicked = { showExitDialog = true },
                        themeColors = themeColors
                    )
                    LocatePlaceGameContent(
                        uiState = uiState,
                        onMapTap = { lat, lon -> viewModel.onMapTap(lat, lon) },
                        themeColors = themeColors
                    )
                }
            }
        }
    }

    // Placed outside the Box, so the dialog can overlay the loading, error, completion or game
    // view alike.
    if (showExitDialog) {
        GameExitConfirmationDialog(
            onConfirm = { showExitDialog = false; navController.popBackStack() },
            onDismiss = { showExitDialog = false }
        )
    }
}

@Composable
private fun LocatePlaceGameContent(
    uiState: LocatePlaceUiState,
    onMapTap: (Double, Double) -> Unit,
    themeColors: BraroriaColorScheme
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .wrapContentWidth(Alignment.CenterHorizontally),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 480.dp)
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(horizontal = BraroriaSpacing.m),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(BraroriaSpacing.s))

            // Place name prompt
            val strings = LocalStringResources.current
            // Nothing is drawn for the prompt when there is no current question, while the map
            // below still renders.
            uiState.currentQuestion?.let { question ->
                val isKw = strings.localeCode == "kw"
                // Each hint uses its kw text when the locale code is "kw" and that text is not
                // blank, otherwise its en text.
                val flatHints = question.hints.map { h ->
                    if (isKw && !h.kw.isNullOrBlank()) h.kw else h.en
                }
                PlaceNamePromptCard(
                    cornishName = question.cornishName,
                    englishName = question.englishName,
                    hints = flatHints,
                    region = question.region,
                    difficulty = uiState.session?.difficulty ?: MiniGameDifficulty.MEDIUM,
                    themeColors = themeColors
                )
            }

            Spacer(modifier = Modifier.height(BraroriaSpacing.s))

            // Map
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                val feedback = uiState.feedback
                // A session without a map style URL falls back to a fixed style address.
                val styleUrl = uiState.session?.mapStyleUrl
                    ?: "https://tiles.openfreemap.org/styles/liberty"

                // Track whether a tap has been submitted to prevent double-fire
                var tapProcessing by remember { mutableStateOf(false) }

                // Reset tapProcessing when feedback clears
                LaunchedEffect(feedback) {
                    // Follows the feedback: it stays locked while feedback is shown and unlocks
                    // once the feedback is cleared, which is the only place it becomes false.
                    tapProcessing = feedback != null
                }

                AdaptiveMapContainer(
                    modifier = Modifier.fillMaxSize(),
                    styleUrl = styleUrl,
                    onMapClick = { lat, lng ->
                        if (!tapProcessing) {
                            // Set before calling onMapTap, so a second tap arriving before the
                            // view model publishes feedback is ignored instead of sending another
                            // guess.
                            tapProcessing = true
                            onMapTap(lat, lng)

                        }
                    }
                ) {
                    // Feedback markers (only shown after answer)
                    feedback?.let { fb ->
                        CorrectAnswerMarker(
                            lat = fb.correctLat,
                            lng = fb.correctLng
                        )
                        TapMarker(
                            lat = fb.tappedLat,
                            lng = fb.tappedLng
                        )
                    }
                }

                // Distance feedback overlay - positioned inside Box after AdaptiveMapContainer
                androidx.compose.animation.AnimatedVisibility(
                    visible = feedback != null,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(BraroriaSpacing.m),
                    enter = slideInVertically(tween(300)) { it } + fadeIn(tween(300)),
                    exit = slideOutVertically(tween(200)) { it } + fadeOut(tween(200))
                ) {
                    // During the exit animation feedback is already null, so the panel's content
                    // is only built while feedback is present.
                    feedback?.let { fb ->
                        val isKw = strings.localeCode == "kw"
                        // Reads the question one before the current index, clamped at zero: index
                        // 3 reads question 2, while index 0 and index 1 both read question 0; a
                        // missing list or index gives null.
                        val question = uiState.session?.questions
                            ?.getOrNull((uiState.currentQuestionIndex - 1)
                                .coerceAtLeast(0))
                        // Uses the same locale rule as the hints: kw etymology when the locale
                        // code is "kw" and that text is not blank, else the default etymology,
                        // which may itself be null.
                        val localisedEtym = when {
                            isKw && !question?.etymologyKw.isNullOrBlank() -> question?.etymologyKw
                            else -> question?.etymology
                        }
                        DistanceFeedback(
                            distanceKm = fb.distanceKm,
                            isCorrect = fb.correct,
                            acceptanceRadiusKm = question?.acceptanceRadiusKm ?: 10.0,
                            cornishName = question?.cornishName,
                            etymology = localisedEtym,
                            wikipediaUrl = question?.wikipediaUrl
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(BraroriaSpacing.s))
        }
    }
}

@Composable
private fun LocatePlaceTopBar(
    currentQuestion: Int,
    totalQuestions: Int,
    progress: Float,
    difficulty: MiniGameDifficulty,
    onCloseClicked: () -> Unit,
    themeColors: BraroriaColorScheme
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GameTopBar(
            progress = progress,
            onCloseClicked = onCloseClicked
        )
        Spacer(modifier = Modifier.height(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = difficulty.name,
                color = themeColors.secondaryText,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
            Text(
                text = "$currentQuestion/$totalQuestions",
                color = themeColors.secondaryText,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

@Composable
private fun PlaceNamePromptCard(
    cornishName: String,
    englishName: String,
    hints: List<String>,
    region: String?,
    difficulty: MiniGameDifficulty,
    themeColors: BraroriaColorScheme
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BraroriaSpacing.m),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Find this place on the map",
                color = themeColors.secondaryText,
                style = MaterialTheme.typography.labelMedium
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = cornishName,
                color = themeColors.primaryText,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall
            )
            // Only EASY shows the English name in brackets under the Cornish name.
            if (difficulty == MiniGameDifficulty.EASY) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "($englishName)",
                    color = themeColors.secondaryText,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // Region is hidden on HARD and also whenever the question has none.
            if (difficulty != MiniGameDifficulty.HARD && region != null) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "Region: $region",
                    color = themeColors.tertiaryText,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // Hints - shown when hints are available, except HARD
            if (hints.isNotEmpty() && difficulty != MiniGameDifficulty.HARD) {
                Spacer(modifier = Modifier.height(4.dp))
                HintsRevealCard(
                    hints = hints,
                    difficulty = difficulty
                )
            }
        }
    }
}

@Composable
private fun LocatePlaceCompleteView(
    questionsCorrect: Int,
    totalQuestions: Int,
    answers: List<LocatePlaceAnswer>,
    gameResult: MiniGameResultResponse?,
    isSubmittingResult: Boolean,
    themeColors: BraroriaColorScheme,
    onContinue: () -> Unit,
    onPlayAgain: () -> Unit
) {
    val strings = LocalStringResources.current
    // Truncates, not rounds: 7 of 9 is 77.77 percent and shows as 77; zero questions gives 0 and
    // avoids dividing by zero.
    val accuracyPercent = (if (totalQuestions > 0) questionsCorrect.toFloat() / totalQuestions * 100f else 0f).toInt()
    // The mean over all recorded answers, correct or not: distances 2.0, 4.0 and 9.0 give 5.0;
    // with no answers it is 0.0.
    val avgDistance = if (answers.isNotEmpty()) answers.sumOf { it.distanceKm } / answers.size else 0.0

    // Checked from the highest threshold down, so 90 or more gives "Outstanding!", 77 gives "Great
    // job!", 50 gives "Good effort!" and 49 gives "Keep exploring!".
    val adjective = when {
        accuracyPercent >= 90 -> "Outstanding!"
        accuracyPercent >= 70 -> "Great job!"
        accuracyPercent >= 50 -> "Good effort!"
        else -> "Keep exploring!"
    }

    val primaryStats = listOf(
        GameCompleteStat("Accuracy", "$accuracyPercent%", themeColors.accent),
        GameCompleteStat("Correct", "$questionsCorrect/$totalQuestions", themeColors.success),
        GameCompleteStat("Avg Distance", formatDistance(avgDistance), themeColors.primaryText)
    )

    // Score and XP appear only once the server result has arrived; until then this list is empty.
    val secondaryStats = gameResult?.let {
        listOf(
            GameCompleteStat("Score", "${it.score}", themeColors.primaryText),
            GameCompleteStat("XP Earned", "+${it.xpEarned}", themeColors.success)
        )
    } ?: emptyList()

    GameCompleteView(
        mascot = mascotForAccuracy(accuracyPercent / 100f),
        title = adjective,
        primaryStats = primaryStats,
        themeColors = themeColors,
        actions = listOf(
            GameCompleteAction(
                label = strings.playAgain,
                onClick = onPlayAgain,
                isPrimary = true
            ),
            GameCompleteAction(
                label = strings.continueAction,
                onClick = onContinue
            )
        ),
        subtitle = "You've completed the map challenge!",
        secondaryStats = secondaryStats,
        isNewHighScore = gameResult?.newHighScore ?: false,
        newHighScoreLabel = strings.newHighScore,
        extraContent = if (gameResult == null && isSubmittingResult) {
            {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = themeColors.progressFill,
                        strokeWidth = 2.dp
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = strings.submittingResults,
                        color = themeColors.secondaryText,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        } else null
    )
}
