/*
 * Runs a word-guessing game screen in Compose. The view model's UI state picks one view: a loading
 * view, an error view, a finished-game summary, the game board, or a fallback message. On the
 * board, a top progress bar, an attempt counter, an optional hint button, the guess grid and an
 * on-screen keyboard are stacked in a centred scrolling column. Key taps go to the view model's
 * add, remove and submit actions. The grid and keyboard cells are coloured from each letter's
 * LetterState. The system back button and the close button only raise an exit dialog, and the
 * screen pops the back stack only when that dialog is confirmed.
 */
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
import com.belnenia.braroria.presentation.WordleGuess
import model.game.LetterState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import resources.BraroriaColors
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.width
import androidx.compose.ui.hapticfeedback.HapticFeedback
import resources.StringResources
import com.belnenia.braroria.games.components.GameCompleteAction
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.games.components.GameCompleteView
import com.belnenia.braroria.games.components.mascotForWinLoss
import model.game.GuessTheWordResultResponse
import resources.localStringResources

/**
 * navController is used both to leave the screen and to build the daily-challenge collector;
 * viewModel supplies all state and receives every player action.
 */
@Composable
fun GuessTheWordScreen(navController: NavHostController, viewModel: GuessTheWordViewModel) {
    // Collecting the flow as Compose state makes each new UI state recompose the whole screen, and
    // every branch below reads from it.
    val uiState by viewModel.uiState.collectAsState()
    // This scope belongs to the composition, so a hint request launched in it is cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    val analytics = LocalAnalyticsService.current

    // State to control the custom exit confirmation dialog.
    var showExitDialog by remember { mutableStateOf(false) }

    // System back is intercepted to ask for confirmation before leaving the game.
    BackHandler(enabled = true) {
        // This only raises the dialog; the screen is left in the dialog's confirm handler, so a
        // back press by itself never navigates.
        showExitDialog = true
    }

    // Keyed on Unit, this runs once each time the screen enters composition, not on every
    // recomposition, so one MiniGamePlayed event is logged per showing.
    LaunchedEffect(Unit) {
        analytics.logEvent(AnalyticsEvent.MiniGamePlayed("guess_the_word"))
    }

    // A daily challenge round hands its result back to the challenge screen and returns there.
    LaunchedEffect(Unit) {
        // collect suspends for as long as the screen stays composed, passing every emitted result
        // to a collector built around navController.
        viewModel.dailyChallengeResult.collect(GuessTheWordResultCollector(navController))
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.primaryBackground),
        contentAlignment = Alignment.Center
    ) {
        // The branches are tried in order and the first match wins. The loading view appears only
        // before initialization, so a reload after initialization falls through and keeps the
        // board visible. Because the error branch comes before completion, an error hides even a
        // finished game.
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
                // uiState is a delegated property, so Kotlin cannot smart-cast error after the
                // null check above, hence the explicit !!.
                val appError = uiState.error!!
                // Retry is offered only for retryable errors; passing null for onRetry leaves no
                // retry action, and dismissing pops the back stack.
                ErrorDisplay(
                    error = appError,
                    onRetry = if (appError.isRetryable) {
                        { viewModel.retry() }
                    } else null,
                    onDismiss = { navController.popBackStack() }
                )
            }
            uiState.isGameComplete -> {
                // A missing correctWord is passed as an empty string, so the losing subtitle would
                // end right after "The word was ".
                GuessTheWordCompleteView(
                    won = uiState.isGameWon,
                    attempts = uiState.attemptsUsed,
                    correctWord = uiState.correctWord ?: "",
                    gameResult = uiState.gameResult,
                    isSubmittingResult = uiState.isSubmittingResult,
                    themeColors = themeColors,
                    onContinue = { navController.popBackStack() },
                    onPlayAgain = { viewModel.playAgain() }
                )
            }
            // The board needs a session; without one, and with no other branch matching, the
            // fallback text below is shown.
            uiState.session != null -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Example: 2 of 6 attempts used gives 2/6 ≈ 0.33. If attemptsUsed ever
                    // exceeded maxAttempts, coerceIn would hold the bar at 1.
                    val progress = (uiState.attemptsUsed.toFloat() / uiState.maxAttempts).coerceIn(0f, 1f)
                    GameTopBar(
                        progress = progress,
                        onCloseClicked = { showExitDialog = true },
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                    )

                    // wrapContentWidth centres the inner column once its width is capped at 480dp,
                    // so on wide screens the board sits in the middle instead of at the start.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .wrapContentWidth(Alignment.CenterHorizontally),
                    ) {
                        // widthIn comes before fillMaxWidth, so the fill is limited to 480dp.
                        // verticalScroll comes before the paddings, so the padding scrolls with
                        // the content.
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
                            // This shows attempts already used, not the number of the attempt in
                            // progress; before the first guess it reads "Attempt 0 of N".
                            Text(
                                text = "Attempt ${uiState.attemptsUsed} of ${uiState.maxAttempts}",
                                color = themeColors.secondaryText,
                                style = MaterialTheme.typography.labelMedium
                            )
                            Spacer(modifier = Modifier.height(BraroriaSpacing.m))

                            // The hint button appears only when the session carries a lemmaId.
                            if (uiState.session?.lemmaId != null) {
                                // A tap runs the hint command in the screen scope. The button is
                                // disabled while a hint is being fetched and once the game is won
                                // or lost, so repeated taps cannot start overlapping requests.
                                HintButton(
                                    xpCostPercent = uiState.hintXpCostPercent,
                                    hintText = uiState.hintText,
                                    onTap = { scope.launch { GuessTheWordUseHintCommand(viewModel).run() } },
                                    enabled = !uiState.isFetchingHint && !uiState.isGameWon && !uiState.isGameLost,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.xs)
                                )
                            }

                            Spacer(modifier = Modifier.height(BraroriaSpacing.xl))
                            // The grid gets the submitted guesses plus the partly typed word, and
                            // it draws maxAttempts rows of wordLength cells.
                            WordleGrid(
                                guesses = uiState.guesses,
                                currentGuess = uiState.currentGuess,
                                wordLength = uiState.wordLength,
                                maxAttempts = uiState.maxAttempts,
                                themeColors = themeColors
                            )

                            Spacer(modifier = Modifier.height(BraroriaSpacing.xl))

                            // Only A to Z are forwarded to addLetter; any other character is
                            // dropped. Backspace and submit go straight to the view model, and
                            // submit is gated by canSubmit and isSubmitting.
                            QwertyKeyboard(
                                keyboardStates = uiState.keyboardStates,
                                onLetterClick = { key ->
                                    when (key) {
                                        in 'A'..'Z' -> viewModel.addLetter(key)
                                        else -> Unit
                                    }
                                },
                                onBackspace = { viewModel.removeLetter() },
                                onSubmit = { viewModel.submitGuess() },
                                canSubmit = uiState.canSubmitGuess,
                                isSubmitting = uiState.isSubmittingGuess,
                                themeColors = themeColors
                            )
                            Spacer(modifier = Modifier.height(32.dp))
                        }
                    }
                }
            }
            else -> {
                // Reached when nothing above matches, for example while loading after
                // initialization with no session and no error.
                Text(
                    text = strings.preparingSession,
                    color = themeColors.primaryText,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    }

    // The dialog is drawn outside the Box, so it overlays whichever branch is showing, including
    // the loading and error views.
    if (showExitDialog) {
        // Confirm clears the flag before popping, so the dialog does not stay up if the screen is
        // still composed during navigation.
        GameExitConfirmationDialog(
            onConfirm = {
                showExitDialog = false
                navController.popBackStack()
            },
            onDismiss = { showExitDialog = false }
        )
    }
}

/**
 * Draws the same grid as WordleGrid, but each cell scales in with a bounce, staggered by column,
 * whenever its row's submitted guess changes.
 */
@Composable
private fun AnimatedWordleGrid(
    guesses: List<WordleGuess>,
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
        repeat(maxAttempts) { rowIndex ->
            val guess = guesses.getOrNull(rowIndex)

            // Rows before guesses.size show their submitted word, the row at guesses.size shows
            // the word being typed, and later rows stay blank. Example: with 2 guesses and "CA"
            // typed, row 2 shows CA and rows 3 onward are empty.
            val rowContent = when {
                guess != null -> guess.word
                rowIndex == guesses.size -> currentGuess
                else -> ""
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                repeat(wordLength) { colIndex ->
                    val char = rowContent.getOrNull(colIndex)
                    // A cell past the end of the row's text gets an empty string, so it is drawn
                    // blank.
                    val displayChar = char?.uppercaseChar()?.toString() ?: ""
                    val isCurrentRow = rowIndex == guesses.size && guess == null
                    val backgroundColor = when {
                        // feedback is indexed directly by column, so every submitted guess needs
                        // at least wordLength feedback entries.
                        guess != null -> when (guess.feedback[colIndex]) {
                            LetterState.CORRECT -> themeColors.success
                            LetterState.PRESENT -> themeColors.warning
                            LetterState.ABSENT -> themeColors.tertiaryText
                        }
                        // The next cell to fill sits at index currentGuess.length. Example: with
                        // "CA" typed, column 2 of the current row gets the dimmed background and
                        // the info border.
                        isCurrentRow && colIndex == currentGuess.length -> themeColors.cardBackground.copy(alpha = 0.6f)
                        else -> themeColors.cardBackground
                    }
                    val borderColor = when {
                        char != null -> BraroriaColors.info
                        isCurrentRow && colIndex == currentGuess.length -> BraroriaColors.info
                        else -> Color.Transparent
                    }

                    // Submitted cells start 60ms apart. Example: in a 5-letter row, column 4
                    // starts after 240ms, which gives a left-to-right reveal.
                    val animDelay = if (guess != null) colIndex * 60 else 0
                    // The Animatable is recreated when the cell's letter changes and starts at
                    // 0.85. Only submitted guesses animate it, so typed and empty cells keep that
                    // smaller scale.
                    val pop = remember(rowIndex, colIndex, char) { Animatable(0.85f) }

                    // Keyed on guess, the effect restarts when the row's guess object changes and
                    // does nothing for rows without a guess.
                    LaunchedEffect(guess) {
                        if (guess != null) {
                            delay(animDelay.toLong())
                            // Snapping down to 0.7 and springing up to 1 produces the pop; the
                            // medium-bouncy damping makes the cell overshoot slightly before
                            // settling.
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

/**
 * Lays out three fixed letter rows. The bottom row adds an ENTER button on the left and a
 * backspace button on the right, each weighted 1.3. The letter keys have no weight, so they keep
 * only their content width.
 */
@Composable
private fun CompactQwertyKeyboard(
    keyboardStates: Map<Char, LetterState>,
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
                // rowIndex 2 is the Z to M row, the only row that gets action buttons.
                if (rowIndex == 2) {
                    // ENTER shows "..." and is disabled while a guess is being submitted, and it
                    // is also disabled whenever isEnterEnabled is false.
                    KeyboardActionButton(
                        text = if (isSubmittingGuess) "..." else "ENTER",
                        modifier = Modifier.weight(1.3f),
                        onClick = onEnter,
                        enabled = isEnterEnabled && !isSubmittingGuess,
                        themeColors = themeColors
                    )
                }

                rowKeys.forEach { key ->
                    KeyboardKey(
                        letter = key,
                        state = keyboardStates[key],
                        onClick = { onKeyPress(key) },
                        themeColors = themeColors
                    )
                }

                if (rowIndex == 2) {
                    // Backspace is always enabled, whatever the submit state.
                    KeyboardActionButton(
                        text = "\u232B",
                        modifier = Modifier.weight(1.3f),
                        onClick = onBackspace,
                        enabled = true,
                        themeColors = themeColors
                    )
                }
            }
        }
    }
}

/**
 * Draws maxAttempts rows through WordleGridRow. A row counts as current only when it follows the
 * last submitted guess and the typed word is not empty.
 */
@Composable
private fun WordleGrid(
    guesses: List<WordleGuess>,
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
        repeat(maxAttempts) { row ->
            val guess = guesses.getOrNull(row)
            // The row right after the submitted guesses shows the word being typed.
            val isCurrentRow = row == guesses.size && currentGuess.isNotEmpty()

            val wordToDisplay = when {
                guess != null -> guess.word
                isCurrentRow -> currentGuess
                else -> ""
            }

            // Only submitted rows carry feedback; the current and empty rows get null, so their
            // cells show no state colour.
            val feedback = guess?.feedback

            WordleGridRow(
                word = wordToDisplay,
                feedback = feedback,
                wordLength = wordLength,
                isCurrentRow = isCurrentRow,
                themeColors = themeColors
            )
        }
    }
}

/**
 * Builds one row of wordLength cells. Missing letters or feedback entries come back null from
 * getOrNull, which leaves those cells blank or uncoloured. Letters beyond wordLength are never
 * shown.
 */
@Composable
private fun WordleGridRow(
    word: String,
    feedback: List<LetterState>?,
    wordLength: Int,
    isCurrentRow: Boolean,
    themeColors: BraroriaColorScheme
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top
    ) {
        repeat(wordLength) { col ->
            val letter = word.getOrNull(col)
            val state = feedback?.getOrNull(col)

            WordleCell(
                letter = letter,
                state = state,
                isActive = isCurrentRow,
                themeColors = themeColors
            )
        }
    }
}

// Draws one letter cell of the word grid, coloured by the state of its letter and whether the cell is active.
@Composable
private fun WordleCell(
    letter: Char?,
    state: LetterState?,
    isActive: Boolean,
    themeColors: BraroriaColorScheme
) {
    // A null state covers both typed and empty cells, which stay transparent and show only their
    // border.
    val backgroundColor = when (state) {
        LetterState.CORRECT -> themeColors.success
        // PRESENT takes a fixed colour from BraroriaColors, so it does not follow the theme.
        LetterState.PRESENT -> BraroriaColors.warning
        LetterState.ABSENT -> themeColors.secondaryText.copy(alpha = 0.3f)
        null -> Color.Transparent
    }

    // Order matters here. Scored cells get no border, a letter in the active row gets the accent
    // border, any other letter gets a stronger outline, and an empty cell gets the faintest
    // outline.
    val borderColor = when {
        state != null -> Color.Transparent
        isActive && letter != null -> themeColors.accent
        letter != null -> themeColors.secondaryText.copy(alpha = 0.5f)
        else -> themeColors.secondaryText.copy(alpha = 0.3f)
    }

    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(backgroundColor)
            .border(2.dp, borderColor, RoundedCornerShape(4.dp)),
        contentAlignment = Alignment.Center
    ) {
        // An empty cell draws no Text at all; a letter is shown uppercase, in white once it has a
        // state.
        if (letter != null) {
            Text(
                text = letter.uppercase(),
                color = if (state != null) Color.White else themeColors.primaryText,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
            )
        }
    }
}

// ==================== Helper Composable for Keyboard ====================

/**
 * QWERTY keyboard with color-coded letters.
 * Themed to match the game screen style.
 */
@Composable
private fun QwertyKeyboard(
    keyboardStates: Map<Char, LetterState>,
    onLetterClick: (Char) -> Unit,
    onBackspace: () -> Unit,
    onSubmit: () -> Unit,
    canSubmit: Boolean,
    isSubmitting: Boolean,
    themeColors: BraroriaColorScheme
) {
    // Every key below, letters and actions alike, triggers a LongPress haptic before calling its
    // callback.
    val hapticFeedback = LocalHapticFeedback.current
    val strings = LocalStringResources.current
    // Each row is a string, and its characters are iterated to build the keys, so these strings
    // also fix the key order.
    val keyboardRows = listOf(
        "QWERTYUIOP",
        "ASDFGHJKL",
        // Bottom row has BACK at start and ENTER at end
        "ZXCVBNM"
    )

    // The first two rows reuse KeyboardRow, while the bottom row is built inline so the action
    // buttons can sit around the letters.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // First two rows (QWERTYUIOP and ASDFGHJKL)
        KeyboardRow(
            letters = keyboardRows[0],
            keyboardStates = keyboardStates,
            onLetterClick = { letter ->
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                onLetterClick(letter)
            },
            themeColors = themeColors
        )

        // Because keys share the row width equally, the nine keys of this row come out slightly
        // wider than the ten of the top row.
        KeyboardRow(
            letters = keyboardRows[1],
            keyboardStates = keyboardStates,
            onLetterClick = { letter ->
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                onLetterClick(letter)
            },
            themeColors = themeColors
        )

        // Third row with BACK and ENTER
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top
        ) {
            // BACK button
            KeyboardActionButton(
                text = "⌫",
                onClick = {
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    onBackspace()
                },
                themeColors = themeColors,
                modifier = Modifier.weight(1.5f)
            )

            // Z X C V B N M letters
            keyboardRows[2].forEach { letter ->
                KeyboardKey(
                    letter = letter,
                    state = keyboardStates[letter],
                    onClick = {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLetterClick(letter)
                    },
                    themeColors = themeColors,
                    modifier = Modifier.weight(1f)
                )
            }

            // ENTER button
            KeyboardActionButton(
                text = if (isSubmitting) "..." else strings.enterKey,
                onClick = {
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    onSubmit()
                },
                themeColors = themeColors,
                modifier = Modifier.weight(1.8f),
                enabled = canSubmit && !isSubmitting,
                accent = true
            )
        }
    }
}

/**
 * Draws one row of letter keys with weight 1 each, so the keys split the full row width evenly
 * around 4dp gaps.
 */
@Composable
private fun KeyboardRow(
    letters: String,
    keyboardStates: Map<Char, LetterState>,
    onLetterClick: (Char) -> Unit,
    themeColors: BraroriaColorScheme
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally)
    ) {
        // Each key looks up its own state in keyboardStates; a letter not yet guessed has no entry
        // and gets the neutral look.
        letters.forEach { letter ->
            KeyboardKey(
                letter = letter,
                state = keyboardStates[letter],
                onClick = { onLetterClick(letter) },
                themeColors = themeColors,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Draws one letter key coloured by the best-known state of that letter, using the same colours as
 * WordleCell for CORRECT, PRESENT and ABSENT.
 */
@Composable
private fun KeyboardKey(
    letter: Char,
    state: LetterState?,
    onClick: () -> Unit,
    themeColors: BraroriaColorScheme,
    modifier: Modifier = Modifier
) {
    val backgroundColor = when (state) {
        LetterState.CORRECT -> themeColors.success
        LetterState.PRESENT -> BraroriaColors.warning
        LetterState.ABSENT -> themeColors.secondaryText.copy(alpha = 0.3f)
        null -> themeColors.cardBackground
    }

    // ABSENT keys use muted secondary text on a faded background, so letters already ruled out
    // recede visually.
    val textColor = when (state) {
        LetterState.CORRECT, LetterState.PRESENT -> Color.White
        LetterState.ABSENT -> themeColors.secondaryText
        null -> themeColors.primaryText
    }

    Box(
        modifier = modifier
            .height(48.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(backgroundColor)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = letter.toString(),
            color = textColor,
            style = MaterialTheme.typography.titleMedium.copy(
                fontWeight = FontWeight.Bold
            )
        )
    }
}

/**
 * Draws a non-letter key. The enabled and accent flags together choose the colours, and enabled
 * also decides whether taps register.
 */
@Composable
private fun KeyboardActionButton(
    text: String,
    onClick: () -> Unit,
    themeColors: BraroriaColorScheme,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    accent: Boolean = false,
) {
    // The order of checks matters. Example: ENTER while a guess is submitting is disabled and
    // accented, so it gets a faded success colour instead of the plain disabled card colour.
    val bgColor = when {
        !enabled && accent -> themeColors.success.copy(alpha = 0.4f)
        !enabled -> themeColors.cardBackground.copy(alpha = 0.5f)
        accent -> themeColors.success
        else -> themeColors.cardBackground
    }
    val textColor = when {
        !enabled -> themeColors.secondaryText.copy(alpha = 0.5f)
        accent -> Color.White
        else -> themeColors.primaryText
    }
    Box(
        modifier = modifier
            .height(48.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(bgColor)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        )
    }
}

/**
 * Builds the end-of-game summary. The title and subtitle come from the outcome, the attempt count
 * is the main stat, and XP and win streak are added only once a result response is present.
 */
@Composable
private fun GuessTheWordCompleteView(
    won: Boolean,
    attempts: Int,
    correctWord: String,
    gameResult: GuessTheWordResultResponse?,
    isSubmittingResult: Boolean,
    themeColors: BraroriaColorScheme,
    onContinue: () -> Unit,
    onPlayAgain: () -> Unit,
) {
    val s = localStringResources.current

    // A win in 1 to 3 attempts gets its own title, while 4 or more get "Great job!". Any loss gets
    // "Nice try!" whatever the count.
    val titleText = if (won) {
        when (attempts) {
            1 -> "Incredible! First try!"
            2 -> "Amazing! Two guesses!"
            3 -> "Excellent! Three guesses!"
            else -> "Great job!"
        }
    } else {
        "Nice try!"
    }

    // Only a loss reveals the answer, shown uppercase.
    val subtitleText = if (won) "You guessed the word correctly!" else "The word was ${correctWord.uppercase()}"

    val primaryStats = listOf(
        GameCompleteStat("Attempts", attempts.toString(), themeColors.accent),
    )

    // Before gameResult arrives this list is empty; once it is present, XP and the new win streak
    // are added together.
    val secondaryStats = buildList {
        gameResult?.let {
            add(GameCompleteStat(s.xpEarned, "+${it.xpAwarded}", themeColors.success))
            add(GameCompleteStat("Win Streak", "${it.newWinStreak}", BraroriaColors.warning))
        }
    }

    GameCompleteView(
        mascot = mascotForWinLoss(won),
        title = titleText,
        subtitle = subtitleText,
        primaryStats = primaryStats,
        secondaryStats = secondaryStats,
        themeColors = themeColors,
        actions = listOf(
            GameCompleteAction(label = s.playAgain, onClick = onPlayAgain, isPrimary = true),
            GameCompleteAction(label = s.leave, onClick = onContinue),
        ),
        extraContent = if (gameResult == null && isSubmittingResult) {
            {
                androidx.compose.material3.CircularProgressIndicator(
                    color = themeColors.primaryText,
                    strokeWidth = 2.dp,
                    modifier = Modifier.size(16.dp)
                )
            }
        } else null,
    )
}

// Letter key handler of the QWERTY keyboard rows: long-press haptic, then forward the letter
private fun handleLetterClick(hapticFeedback: HapticFeedback, onLetterClick: (Char) -> Unit, letter: Char) {
    // The haptic fires before the letter is forwarded, the same order the inline key handlers in
    // QwertyKeyboard use.
    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
    onLetterClick(letter)
}

// Progress row shown while the game result is being submitted
@Composable
private fun guessTheWordCompleteViewContent(themeColors: BraroriaColorScheme, strings: StringResources) {
    // The row centres a small spinner and a label vertically, so the two line up at any text size.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp,
            color = themeColors.progressFill,
        )
        // The 8dp gap keeps the label from touching the 16dp spinner.
        Spacer(modifier = Modifier.width(8.dp))
        // The label comes from the passed StringResources rather than the composition local, so
        // the caller chooses which strings it shows.
        Text(
            text = strings.submittingResults,
            style = MaterialTheme.typography.bodySmall,
            color = themeColors.secondaryText,
        )
    }
}
