package com.belnenia.braroria.games

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.components.GameTopBar
import com.belnenia.braroria.games.components.HintButton
import com.belnenia.braroria.presentation.GuessTheWordViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources
import kotlin.ranges.coerceIn

@Composable
fun GuessTheWordScreen(navController: NavHostController, viewModel: GuessTheWordViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    val analytics = LocalAnalyticsService.current

    // State to control the custom exit confirmation dialog.
    var showExitDialog by remember { mutableStateOf(false) }

    // The back handler is registered disabled, so system back is not intercepted.
    BackHandler(enabled = false) {
        showExitDialog = true
    }

    // Keyed on Unit, so the event is logged once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        analytics.logEvent(AnalyticsEvent.MiniGamePlayed("guess_the_word"))
    }

    LaunchedEffect(Unit) {
        // Collects for as long as the screen is composed. Only a first completion navigates, and
        // the challenge screen is removed from the back stack so back skips it.
        viewModel.dailyChallengeResult.collect { result ->
            if (result.isFirstCompletion) {
                navController.navigate(
                    Screen.DailyChallengeRewardScreen(
                        xpAmount = result.xpAmount,
                        challengeDateEpochDays = result.day.toEpochDays(),
                    ),
                ) {
                    // Pops up to and including DailyChallengeScreen, so the reward screen replaces
                    // it.
                    popUpTo(Screen.DailyChallengeScreen) { inclusive = true }
                }
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.primaryBackground),
        contentAlignment = Alignment.Center
    ) {
        when {
            // The spinner shows only before the first initialization, so later loads keep the
            // current view. This branch comes before the error branch, so an error during the
            // first load stays hidden while isLoading is true.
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
                // A delegated property can't be smart-cast, so the checked value is read again
                // with !!.
                val appError = uiState.error!!
                ErrorDisplay(
                    error = appError,
                    onRetry = if (appError.isRetryable) {
                        { viewModel.retry() }
                    } else null,
                    onBack = { navController.popBackStack() }
                )
            }
            uiState.isGameComplete -> {
                GuessTheWordCompleteView(
                    isWon = uiState.isGameWon,
                    attemptsUsed = uiState.attemptsUsed,
                    correctWord = uiState.correctWord ?: "",
                    gameResult = uiState.gameResult,
                    isSubmittingResult = uiState.isSubmittingResult,
                    themeColors = themeColors,
                    onNavigateBack = { navController.popBackStack() },
                    onPlayAgain = { viewModel.playAgain() }
                )
            }
            uiState.session != null -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Fraction of attempts used, held to 0..1. With 3 of 6 used, progress is 0.5.
                    val progress = (uiState.attemptsUsed.toFloat() / uiState.maxAttempts).coerceIn(0f, 1f)
                    GameTopBar(
                        progress = progress,
                        onClose = { showExitDialog = true },
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                    )

                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .wrapContentWidth(Alignment.CenterHorizontally),
                    ) {
                        // Width is capped at 480 dp and centred by the outer Box. The column
                        // scrolls so the keyboard stays reachable on short screens.
                        Column(
                            modifier = Modifier
                                .widthIn(max = 480.dp)
                                .fillMaxWidth()
                                .verticalScroll(rememberScrollState())
                                .padding(horizontal = BraroriaSpacing.l)
                                .padding(bottom = BraroriaSpacing.l),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Top
                        ) {
                            Text(
                                text = "Attempt ${uiState.attemptsUsed} of ${uiState.maxAttempts}",
                                color = themeColors.secondaryText,
                                style = MaterialTheme.typography.labelMedium
                            )
                            Spacer(modifier = Modifier.height(BraroriaSpacing.m))

                            // The hint button appears only when the session has a lemmaId.
                            if (uiState.session?.lemmaId != null) {
                                HintButton(
                                    hintXpCostPercent = uiState.hintXpCostPercent,
                                    hintText = uiState.hintText,
                                    onClick = { scope.launch { requestHint(viewModel) } },
                                    isEnabled = !uiState.isFetchingHint && !uiState.isGameWon && !uiState.isGameLost,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.xs)
                                )
                            }

                            Spacer(modifier = Modifier.height(BraroriaSpacing.xl))
                            WordleGrid(
                                guesses = uiState.guesses,
                                currentGuess = uiState.currentGuess,
                                wordLength = uiState.wordLength,
                                maxAttempts = uiState.maxAttempts,
                                themeColors = themeColors
                            )

                            Spacer(modifier = Modifier.height(BraroriaSpacing.xl))

                            QwertyKeyboard(
                                keyboardStates = uiState.keyboardStates,
                                onKeyPress = { key ->
                                    when (key) {
                                        in 'A'..'Z' -> viewModel.addLetter(key)
                                        else -> Unit
                                    }
                                },
                                onBackspace = { viewModel.removeLetter() },
                                onEnter = { viewModel.submitGuess() },
                                isEnterEnabled = uiState.canSubmitGuess,
                                isSubmittingGuess = uiState.isSubmittingGuess,
                                themeColors = themeColors
                            )
                            Spacer(modifier = Modifier.height(32.dp))
                        }
                    }
                }
            }
            else -> {
                Text(
                    text = strings.preparingSession,
                    color = themeColors.primaryText,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    }

    // The dialog sits outside the state branches, so it can show over any of them. Confirm clears
    // the flag before leaving the screen.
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

@Composable
private fun WordleGrid(
    guesses: List<GuessTheWordGuess>,
    currentGuess: String,
    wordLength: Int,
    maxAttempts: Int,
    themeColors: BraroriaColorScheme
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Exactly maxAttempts rows are drawn. Guesses past that count are not shown.
        repeat(maxAttempts) { rowIndex ->
            val guess = guesses.getOrNull(rowIndex)

            val rowContent = when {
                guess != null -> guess.word
                // The first row after the submitted guesses shows the guess being typed, and later
                // rows stay blank. Once guesses reach maxAttempts, no row shows currentGuess.
                rowIndex == guesses.size -> currentGuess
                else -> ""
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Always wordLength cells per row. Shorter content leaves blank cells, and longer
                // content is cut off.
                repeat(wordLength) { colIndex ->
                    val char = rowContent.getOrNull(colIndex)
                    val displayChar = char?.uppercaseChar()?.toString() ?: ""
                    // The row being typed is the one right after the last submitted guess.
                    val isCurrentRow = rowIndex == guesses.size && guess == null
                    val backgroundColor = when {
                        // Each submitted guess needs at least wordLength entries in results, or
                        // this index throws.
                        guess != null -> when (guess.results[colIndex]) {
                            GuessTheWordLetterResult.CORRECT -> themeColors.correctAnswer
                            GuessTheWordLetterResult.PRESENT -> themeColors.warning
                            GuessTheWordLetterResult.ABSENT -> themeColors.gray
                        }
                        // The next free cell sits at currentGuess.length, so for a 5-letter word
                        // with "AB" typed, cell 2 is marked. A full guess marks no cell.
                        isCurrentRow && colIndex == currentGuess.length -> themeColors.cardBackground.copy(alpha = 0.6f)
                        else -> themeColors.cardBackground
                    }
                    val borderColor = when {
                        // A filled cell gets a border even after its guess is revealed.
                        char != null -> themeColors.orthodoxBlue
                        isCurrentRow && colIndex == currentGuess.length -> themeColors.orthodoxBlue
                        else -> Color.Transparent
                    }

                    // Revealed tiles pop in left to right, 60 ms apart. On a 5-letter row the last
                    // tile starts at 240 ms.
                    val animDelay = if (guess != null) colIndex * 60 else 0
                    // Keyed on char, so typing into a cell gives it a fresh Animatable. Unrevealed
                    // tiles keep the 0.85 scale, because only a submitted guess drives the
                    // animation.
                    val pop = remember(rowIndex, colIndex, char) { Animatable(0.85f) }

                    // Re-runs when this row's guess changes. A null guess leaves the tile at its
                    // resting scale, and a new guess snaps it to 0.7 and springs it to full size.
                    LaunchedEffect(guess) {
                        if (guess != null) {
                            delay(animDelay.toLong())
                            pop.snapTo(0.7f)
                            pop.animateTo(
                                targetValue = 1f,
                                animationSpec = spring(
                                    dampingRatio = Spring.DampingRatioMediumBouncy,
                                    stiffness = Spring.StiffnessMediumLow
                                )
                            )
                        }
                    }

                    Box(
                        modifier = Modifier
                            .padding(horizontal = 4.dp)
                            .size(48.dp)
                            .graphicsLayer {
                                scaleX = pop.value
                                scaleY = pop.value
                            }
                            .background(backgroundColor, RoundedCornerShape(8.dp))
                            .border(
                                width = 1.5.dp,
                                color = borderColor,
                                shape = RoundedCornerShape(8.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = displayChar,
                            style = MaterialTheme.typography.headlineSmall,
                            color = if (guess != null) Color.White else themeColors.primaryText
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun QwertyKeyboard(
    keyboardStates: Map<Char, GuessTheWordLetterResult>,
    onKeyPress: (Char) -> Unit,
    onBackspace: () -> Unit,
    onEnter: () -> Unit,
    isEnterEnabled: Boolean,
    isSubmittingGuess: Boolean,
    themeColors: BraroriaColorScheme
) {
    val keys = listOf(
        listOf('Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P'),
        listOf('A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L'),
        listOf('Z', 'X', 'C', 'V', 'B', 'N', 'M')
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        keys.forEachIndexed { rowIndex, rowKeys ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Row 2 is the Z–M row, and it is flanked by ENTER on the left and backspace on
                // the right.
                if (rowIndex == 2) {
                    KeyboardActionButton(
                        label = "ENTER",
                        modifier = Modifier.weight(1.3f),
                        onClick = onEnter,
                        enabled = isEnterEnabled,
                        isLoading = isSubmittingGuess,
                        themeColors = themeColors
                    )
                }

                rowKeys.forEach { key ->
                    KeyboardKey(
                        key = key,
                        state = keyboardStates[key],
                        onClick = { onKeyPress(key) },
                        themeColors = themeColors
                    )
                }

                if (rowIndex == 2) {
                    // Backspace stays enabled even while a guess is being submitted.
                    KeyboardActionButton(
                        label = "\u232B",
                        modifier = Modifier.weight(1.3f),
                        onClick = onBackspace,
                        enabled = true,
                        isLoading = false,
                        themeColors = themeColors
                    )
                }
            }
        }
    }
}
