/*
 * Plays a single Hangman word. After the session loads, the screen shows the figure, the masked
 * word, its clue and a letter keyboard, and each key tap sends guessLetter to the view model. When
 * the state turns complete, an effect calls submitGameResult and a summary shows the word and the
 * wrong-guess count. A hint button appears only for words with a lemmaId and runs
 * HangmanUseHintCommand on a coroutine scope tied to this composition. Daily Challenge results go
 * back through HangmanResultCollector.
 */
package com.belnenia.braroria.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.components.HangmanIllustration
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.games.components.HintButton
import com.belnenia.braroria.presentation.HangmanViewModel
import kotlinx.coroutines.launch
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Hangman: guess the word letter by letter before the figure is complete. The screen sends the
 * result once the round is over.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HangmanGameScreen(navController: NavHostController, viewModel: HangmanViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val analytics = LocalAnalyticsService.current
    // Tied to this composition, so a hint request still running is cancelled when the screen
    // leaves.
    val scope = rememberCoroutineScope()
    var showExitDialog by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) { analytics.logEvent(AnalyticsEvent.MiniGamePlayed("hangman")) }
    LaunchedEffect(Unit) { viewModel.loadSession() }
    // Collects while the screen is composed, handing each emitted result to
    // HangmanResultCollector.
    LaunchedEffect(Unit) { viewModel.dailyChallengeResult.collect(HangmanResultCollector(navController)) }
    // The view model leaves sending the result to its caller once the round ends.
    LaunchedEffect(uiState.isComplete) {
        // Each change of isComplete restarts the effect, and it submits only when the new value is
        // true, so each finished round is sent once.
        if (uiState.isComplete) viewModel.submitGameResult()
    }

    Box(Modifier.fillMaxSize().background(colors.primaryBackground), contentAlignment = Alignment.Center) {
        val question = uiState.question
        when {
            // The preparing view shows only during the first initialization; once isInitialized is
            // set, a later initializing state falls through to the branches below.
            uiState.isInitializing && !uiState.isInitialized -> GamePreparingView()
            uiState.error != null -> {
                val error = uiState.error!!
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) viewModel::retry else null,
                    onDismiss = { navController.popBackStack() }
                )
            }
            // A round is a single word, so the summary counts 1 of 1 when won and 0 of 1
            // otherwise, and reveals the word in upper case.
            uiState.isComplete -> MiniGameCompleteView(
                correctCount = if (uiState.won) 1 else 0,
                totalCount = 1,
                gameResult = uiState.result,
                isSubmittingResult = uiState.isSubmittingResult,
                onPlayAgain = viewModel::resetGame,
                onLeave = { navController.popBackStack() },
                title = uiState.resultMessage,
                subtitle = question?.word?.uppercase(),
                extraStats = listOf(GameCompleteStat(strings.wrongGuesses, "${uiState.wrongGuessCount}/${uiState.maxWrongGuesses}", colors.error))
            )
            // Progress is the share of allowed wrong guesses used, e.g. 3 of 6 gives 0.5.
            // coerceAtLeast(1) keeps the divisor at least one, so a maxWrongGuesses of 0 yields 0
            // rather than a division by zero.
            question != null -> GamePlayColumn(
                progress = uiState.wrongGuessCount / uiState.maxWrongGuesses.coerceAtLeast(1).toFloat(),
                onClose = { showExitDialog = true }
            ) {
                HangmanIllustration(wrongGuessCount = uiState.wrongGuessCount, size = 180.dp)
                Text(
                    "${strings.wrongGuesses}: ${uiState.wrongGuessCount} / ${uiState.maxWrongGuesses}",
                    color = colors.secondaryText,
                    style = MaterialTheme.typography.labelMedium
                )
                Text(uiState.displayWord.uppercase(), color = colors.primaryText, fontWeight = FontWeight.Bold, fontSize = 32.sp, letterSpacing = 4.sp, textAlign = TextAlign.Center)
                // A blank clue is not shown at all.
                if (question.clue.isNotBlank()) {
                    Text(question.clue, color = colors.secondaryText, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
                }
                // Hints are offered only for words with a lemmaId. The button is disabled while a
                // hint is being fetched or while guessing is closed.
                if (question.lemmaId != null) {
                    HintButton(
                        xpCostPercent = uiState.hintXpCostPercent,
                        hintText = uiState.hintText,
                        onTap = { scope.launch { HangmanUseHintCommand(viewModel).run() } },
                        enabled = !uiState.isFetchingHint && uiState.canGuess,
                    )
                }
                // Plain a-z, plus any other letter the word uses (such as an accented vowel).
                val keys = ('a'..'z').map { it.toString() } +
                    question.word.lowercase().filter { it.isLetter() && it !in 'a'..'z' }.map { it.toString() }.distinct()
                // For example, a word containing 'é' gives 27 keys: a to z, then é. distinct keeps
                // a non-ASCII letter that appears twice to a single key.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    keys.forEach { key ->
                        val guessed = uiState.isLetterGuessed(key)
                        // A key turns green only when it has been guessed and appears in the
                        // lowercased word. A guessed miss is greyed out, and every guessed key is
                        // disabled.
                        val inWord = guessed && question.word.lowercase().contains(key)
                        Surface(
                            onClick = { viewModel.guessLetter(key) },
                            enabled = !guessed && uiState.canGuess,
                            shape = RoundedCornerShape(8.dp),
                            color = when {
                                inWord -> colors.success
                                guessed -> colors.tertiaryText.copy(alpha = 0.3f)
                                else -> colors.cardBackground
                            },
                            modifier = Modifier.size(40.dp)
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                Text(key.uppercase(), color = colors.primaryText, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
            else -> Text(strings.preparingSession, color = colors.primaryText, style = MaterialTheme.typography.bodyLarge)
        }
    }

    // There is no timer here to pause or resume, so dismissing only hides the dialog.
    if (showExitDialog) {
        GameExitConfirmationDialog(
            onConfirm = {
                showExitDialog = false
                navController.popBackStack()
            },
            onDismiss = { showExitDialog = false }
        )
    }
}
