/*
 * Shows a timed word-guessing game in Compose, driven by the state that GuessTheWordViewModel
 * exposes through its uiState flow. GuessTheWordScreen collects that state once per composition
 * and picks one of three views: loading, game complete, or the playing view. The playing view
 * draws the guess grid from the submitted guesses plus the word being typed, and routes letters,
 * backspace, submit and pass back to the view model. The complete view turns win, attempt count
 * and the server result into a title, stats and actions. Whether back navigation is allowed is
 * computed from isGameOver or the RESULTS phase, in both the screen and the playing view.
 */
package com.belnenia.braroria.games

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import com.belnenia.braroria.games.components.GameCompleteAction
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.games.components.GameCompleteView
import com.belnenia.braroria.games.components.mascotForWinLoss
import com.belnenia.braroria.presentation.GuessTheWordUiState
import com.belnenia.braroria.presentation.GuessTheWordViewModel
import model.game.GuessTheWordResultResponse
import resources.BraroriaColorScheme
import resources.BraroriaColors
import resources.StringResources
import resources.localStringResources

@Composable
fun GuessTheWordScreen(
    navController: NavHostController,
    viewModel: GuessTheWordViewModel
) {
    // collectAsState recomposes the screen on every new state, so all branches below read one
    // consistent snapshot of uiState.
    val uiState by viewModel.uiState.collectAsState()
    val themeColors = LocalBraroriaColors.current
    val strings = localStringResources.current
    // remember keeps the exit-dialog flag across recompositions only; it is not rememberSaveable,
    // so a configuration change resets it to false.
    var showExitDialog by remember { mutableStateOf(false) }
    // Never allow back navigation on results or game over screens
    val shouldBlockNavigation =
        uiState.isGameOver || uiState.phase == GuessTheWordPhase.RESULTS

    // Auto-save game state when app is minimized
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is created once per lifecycleOwner, so it reads the blocking flag through
    // rememberUpdatedState. Without this, the lambda would keep the value from the first
    // composition and could call leaveGame after the game had ended.
    val currentShouldBlockNavigation by rememberUpdatedState(shouldBlockNavigation)
    // Keyed only on lifecycleOwner, so the observer is registered again only when the owner
    // changes, not on each state update.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                // On ON_STOP, leaveGame runs only while a game is in progress. Once the game is
                // over or results are showing, sending the app to the background leaves the state
                // untouched.
                if (!currentShouldBlockNavigation) {
                    viewModel.leaveGame()
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer when the effect is disposed stops later lifecycle events from
        // reaching the view model after the screen has left composition.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // While play is running, a system back press only sets the dialog flag. The header back button
    // instead goes through onShowExitDialog, which also calls pauseTimer first.
    BackHandler(enabled = !shouldBlockNavigation) {
        showExitDialog = true
    }

    // Leave clears the flag and then pops the back stack. Dismiss only clears the flag and calls
    // nothing on the view model.
    if (showExitDialog) {
        GameExitDialog(
            onLeave = {
                showExitDialog = false
                navController.popBackStack()
            },
            onDismiss = { showExitDialog = false }
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.background)
    ) {
        // The branches are checked in order: loading wins over everything, then results or game
        // over, then LISTENING. Any other phase with neither flag set draws only the background.
        when {
            uiState.isLoading -> LoadingView()
            // isGameOver alone is enough to reach the complete view, even while the phase is still
            // LISTENING.
            uiState.phase == GuessTheWordPhase.RESULTS || uiState.isGameOver -> {
                // attempts is the number of submitted guesses, so a win on the third row gives 3.
                // Play Again calls loadGame and stays on this screen; Leave pops the back stack.
                GuessTheWordCompleteView(
                    won = uiState.isWinner,
                    attempts = uiState.guesses.size,
                    correctWord = uiState.userPreviousWord,
                    gameResult = uiState.gameResult,
                    isSubmittingResult = uiState.isSubmittingResult,
                    themeColors = themeColors,
                    onContinue = { navController.popBackStack() },
                    onPlayAgain = {
                        viewModel.loadGame()
                    }
                )
            }
            uiState.phase == GuessTheWordPhase.LISTENING -> {
                // The callback pauses the timer before setting the flag, so the clock stops while
                // the dialog opened from the header is shown.
                GuessTheWordPlayingView(
                    uiState = uiState,
                    themeColors = themeColors,
                    strings = strings,
                    viewModel = viewModel,
                    navController = navController,
                    onShowExitDialog = { show -> viewModel.pauseTimer(); showExitDialog = show }
                )
            }
        }
    }
}

@Composable
private fun GuessTheWordPlayingView(
    uiState: GuessTheWordUiState,
    themeColors: BraroriaColorScheme,
    strings: StringResources,
    viewModel: GuessTheWordViewModel,
    navController: NavHostController,
    onShowExitDialog: (Boolean) -> Unit,
) {
    // Uses the same condition as the screen and is recomputed from uiState, because only the state
    // is passed in. Here it disables the header back button.
    val shouldBlockNavigation =
        uiState.isGameOver || uiState.phase == GuessTheWordPhase.RESULTS

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Header with back button and timer
        com.belnenia.braroria.components.GameHeader(
            totalSeconds = uiState.timer,
            onBack = { onShowExitDialog(true) },
            contentDescription = strings.back,
            enabled = !shouldBlockNavigation,
            themeColors = themeColors
        )

        // The title joins the localized game name with fixed English text, and the rules list
        // holds a single string.
        com.belnenia.braroria.components.HowToPlayDialog(
            title = strings.guessTheWord + " " + "How to Play",
            rules = listOf("Guess the word in 6 tries. Each correct letter shows as green, and letters in the wrong position turn gold."),
            themeColors = themeColors
        )

        // The grid below always uses five columns, while the row count comes from
        // uiState.maxGuesses.
        Spacer(modifier = Modifier.height(8.dp))

        // Wordle Grid (6 rows)
        WordleGrid(
            guesses = uiState.guesses,
            currentGuess = uiState.currentGuess,
            wordLength = 5,
            maxAttempts = uiState.maxGuesses,
            themeColors = themeColors
        )

        // Show keyboard only if player hasn't won/lost
        if (!uiState.isWinner && (uiState.guesses.isEmpty() || uiState.guesses.last().result != LetterState.CORRECT)) {
            // This input block is composed only when the player has not won and the last guess's
            // result is not CORRECT. With no guesses yet, it is always shown.
            Spacer(modifier = Modifier.height(12.dp))

            // Pronounce and Pass buttons
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Word clue tile
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(themeColors.cardBackground)
                        .padding(10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The clue pads currentGuess to five with '_', uppercases the typed letters
                    // and joins them with spaces, so "ab" becomes "A B _ _ _". padEnd never
                    // truncates, so a longer guess is shown in full.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // 5 underscores for 5 letters
                        Text(
                            text = if (uiState.currentGuess.isEmpty()) "_ _ _ _ _" else
                                uiState.currentGuess.padEnd(5, '_').toCharArray().joinToString(" ") { (it.takeIf { ch -> ch != '_' }?.uppercaseChar() ?: '_').toString() },
                            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                            color = themeColors.primaryText
                        )
                    }
                }

                // The divider separates the clue tile from the Pass button, which calls passWord
                // directly with no confirmation.
                HorizontalDivider(color = themeColors.secondaryText.copy(alpha = 0.5f), thickness = 1.dp, modifier = Modifier.padding(vertical = 8.dp))

                // Pass button
                Button(
                    onClick = { viewModel.passWord() },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = themeColors.primaryText),
                    border = BorderStroke(1.dp, themeColors.secondaryText)
                ) {
                    Text(text = strings.pass, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold))
                }
            }

            // Submit is enabled when the guess has exactly five letters, or is at least as long as
            // userPreviousWord. onSubmit sends the currentGuess captured at this composition.
            Spacer(modifier = Modifier.height(12.dp))

            // QWERTY Keyboard with color feedback - outside padded Column so edge padding is smaller
            BraroriaKeyboard(
                onKeyPress = { viewModel.addLetter(it) },
                onBackspace = { viewModel.removeLetter() },
                themeColors = themeColors,
                keyColorMap = uiState.keyboardColors.mapValues { (_, state) ->
                    when (state) {
                        // The when is used as an expression, so it must cover every LetterState
                        // case. A new case will not compile until it is mapped here. EMPTY is
                        // shown as an uncolored key.
                        LetterState.CORRECT -> BraroriaKeyState.CORRECT
                        LetterState.PRESENT -> BraroriaKeyState.PRESENT
                        LetterState.ABSENT -> BraroriaKeyState.ABSENT
                        LetterState.EMPTY -> BraroriaKeyState.DEFAULT
                    }
                },
                isSubmitEnabled = uiState.currentGuess.length == 5 || uiState.currentGuess.length >= uiState.userPreviousWord.length,
                onSubmit = { viewModel.submitGuess(uiState.currentGuess) },
                submitLabel = strings.enter,
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
            )
        }

        // Error display
        if (uiState.errorMessage != null) {
            // The error text appears below the grid and keyboard whenever errorMessage is
            // non-null, including after the keyboard has been hidden.
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = uiState.errorMessage,
                color = themeColors.error,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
        }
    }

    // Feedback overlay
    if (uiState.feedbackMessage.isNotEmpty()) {
        // The overlay is emitted after the Column into the screen's Box, so it is drawn on top of
        // the grid and keyboard whenever feedbackMessage is not empty.
        FeedbackOverlay(
            message = uiState.feedbackMessage,
            isCorrect = uiState.isFeedbackCorrect
        )
    }
}

/**
 * Draws maxAttempts rows. A row whose index is below guesses.size shows that guess and its letter
 * states; the row equal to guesses.size shows the word being typed with no states; later rows are
 * blank. With two guesses and six attempts, rows 0 and 1 are filled, row 2 holds the typing and
 * rows 3 to 5 are empty. Once guesses.size reaches maxAttempts, no row is current.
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
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        repeat(maxAttempts) { rowIndex ->
            val isCurrentRow = rowIndex == guesses.size
            val rowContent = if (rowIndex < guesses.size) {
                guesses[rowIndex].word
            } else if (isCurrentRow) {
                currentGuess
            } else {
                ""
            }

            val feedback = if (rowIndex < guesses.size) {
                guesses[rowIndex].letterStates
            } else {
                emptyList()
            }

            WordleGridRow(
                word = rowContent,
                feedback = feedback,
                wordLength = wordLength,
                isCurrentRow = isCurrentRow,
                themeColors = themeColors
            )
        }
    }
}

/**
 * Draws wordLength tiles, and the word is uppercased one letter at a time. Tiles past the end of
 * the word are blank, and letters past wordLength are not drawn. The border is full strength only
 * on tiles of the current row that hold a letter; every other tile gets a faded border.
 */
@Composable
private fun WordleGridRow(
    word: String,
    feedback: List<LetterState>,
    wordLength: Int,
    isCurrentRow: Boolean,
    themeColors: BraroriaColorScheme
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        repeat(wordLength) { index ->
            val letter = if (index < word.length) word[index].uppercaseChar() else null
            val letterFeedback = feedback.getOrNull(index)

            Box(
                modifier = Modifier
                    .padding(4.dp)
                    .size(48.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(themeColors.cardBackground)
                    .border(
                        width = 1.dp,
                        color = if (isCurrentRow && letter != null) {
                            themeColors.secondaryText
                        } else {
                            themeColors.secondaryText.copy(alpha = 0.3f)
                        },
                        shape = RoundedCornerShape(4.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = letter?.toString() ?: "",
                    color = themeColors.primaryText,
                    style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold)
                )
            }
        }
    }
}

/**
 * The background is chosen by the first matching case, so a disabled accent key gets a faded
 * success color and a disabled plain key a faded card color. Disabled text is faded secondary
 * whether or not accent is set. clickable with enabled false ignores taps, so no separate guard is
 * needed.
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
 * The title depends on attempts only when the player won: one, two and three guesses get their own
 * lines, and four or more share one. A loss always shows the same title and reveals correctWord in
 * upper case.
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

    // The subtitle uses correctWord only on a loss. A win shows fixed text, whatever the word was.
    val subtitleText = if (won) "You guessed the word correctly!" else "The word was ${correctWord.uppercase()}"

    val primaryStats = listOf(
        GameCompleteStat("Attempts", attempts.toString(), themeColors.accent),
    )

    // XP and win streak are added only once gameResult is non-null, so this list stays empty until
    // the result arrives.
    val secondaryStats = buildList {
        gameResult?.let {
            add(GameCompleteStat(s.xpEarned, "+${it.xpAwarded}", themeColors.success))
            add(GameCompleteStat("Win Streak", "${it.newWinStreak}", BraroriaColors.warning))
        }
    }

    GameCompleteView(
        mascot = mascotForWinLoss(won),
        titleText = titleText,
        subtitleText = subtitleText,
        primaryStats = primaryStats,
        secondaryStats = secondaryStats,
        themeColors = themeColors,
        actions = listOf(
            GameCompleteAction(text = s.playAgain, onClick = onPlayAgain, isPrimary = true),
            GameCompleteAction(text = s.leave, onClick = onContinue),
        ),
        extraContent = if (gameResult == null && isSubmittingResult) {
            {
                // The small spinner is shown only while a result is being submitted and none has
                // arrived yet. Once gameResult is set, extraContent is null even if
                // isSubmittingResult is still true.
                androidx.compose.material3.CircularProgressIndicator(
                    color = themeColors.primaryText,
                    strokeWidth = 2.dp,
                    modifier = Modifier.size(16.dp)
                )
            }
        } else null,
    )
}
