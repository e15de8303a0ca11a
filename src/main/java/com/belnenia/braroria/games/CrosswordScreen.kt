/*
 * Hosts the crossword game. It collects one UI state from the view model and picks a single view
 * from it: preparing, error, complete, board or a waiting text. The board is made of editable
 * cells and two clue lists that share the selected clue. Focusing a cell or tapping a clue selects
 * that clue, and the selected clue's cells are tinted. Entry side effects run once per
 * composition: logging the game, loading the session, and forwarding daily-challenge results to
 * navigation.
 */
package com.belnenia.braroria.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Button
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.presentation.CrosswordUiState
import com.belnenia.braroria.presentation.CrosswordViewModel
import model.game.CrosswordClue
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Crossword: fill the grid from the across and down clues, then check. Picking a clue marks its
 * cells; the timer, when the puzzle has one, checks the grid as it stands when it runs out.
 */
@Composable
fun CrosswordScreen(navController: NavHostController, viewModel: CrosswordViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val analytics = LocalAnalyticsService.current
    var showExitDialog by remember { mutableStateOf(false) }

    // Each Unit-keyed effect runs once when the screen enters composition. The
    // dailyChallengeResult collection keeps running as long as the screen stays composed.
    LaunchedEffect(Unit) { analytics.logEvent(AnalyticsEvent.MiniGamePlayed("crossword")) }
    LaunchedEffect(Unit) { viewModel.loadSession() }
    LaunchedEffect(Unit) { viewModel.dailyChallengeResult.collect { returnDailyChallengeResult(navController, it) } }

    Box(Modifier.fillMaxSize().background(colors.primaryBackground), contentAlignment = Alignment.Center) {
        // The order of these branches matters. The preparing view shows only before the first
        // initialisation, so later loads keep the board. An error takes priority over completion,
        // and completion takes priority over the board.
        when {
            uiState.isLoading && !uiState.isInitialized -> GamePreparingView()
            uiState.error != null -> {
                // uiState is a delegated local, so the compiler cannot smart-cast uiState.error.
                // The branch condition above already checked it for null.
                val error = uiState.error!!
                // Retry is offered only for retryable errors. Dismissing leaves the screen.
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) viewModel::retry else null,
                    onDismiss = { navController.popBackStack() }
                )
            }
            // The score is the number of correct words out of totalWords. A timed-out finish adds
            // a "Time's up!" subtitle.
            uiState.isComplete -> MiniGameCompleteView(
                correctCount = uiState.correctWords.size,
                totalCount = uiState.totalWords,
                gameResult = uiState.gameResult,
                isSubmittingResult = uiState.isSubmitting,
                onPlayAgain = { viewModel.resetGame() },
                onLeave = { navController.popBackStack() },
                subtitle = if (uiState.isTimedOut) "Time's up!" else null
            )
            uiState.grid != null -> GamePlayColumn(uiState.progress, onClose = { showExitDialog = true }) {
                // The countdown text appears only for puzzles that have a timer.
                uiState.timeRemainingSeconds?.let {
                    Text("${it}s", color = colors.warning, style = MaterialTheme.typography.titleMedium)
                }
                CrosswordGridView(uiState, viewModel)
                ClueList(strings.across, uiState.acrossClues, uiState, viewModel)
                ClueList(strings.down, uiState.downClues, uiState, viewModel)
                Button(onClick = viewModel::checkAndSubmitAnswers, enabled = uiState.canSubmit) { Text(strings.checkAnswers) }
            }
            else -> Text(strings.preparingSession, color = colors.primaryText, style = MaterialTheme.typography.bodyLarge)
        }
    }

    // Confirming closes the dialog and leaves the game. Cancelling just hides the dialog.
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
private fun CrosswordGridView(uiState: CrosswordUiState, viewModel: CrosswordViewModel) {
    val colors = LocalBraroriaColors.current
    // Without a grid, nothing is drawn.
    val grid = uiState.grid ?: return
    val cells = grid.cells.associateBy { it.row to it.col }
    // The size comes from the highest indices plus one. For example, cells reaching row 4 and
    // column 6 give a 5 by 7 board. With no cells, the result is 0 by 0.
    val rows = (grid.cells.maxOfOrNull { it.row } ?: -1) + 1
    val cols = (grid.cells.maxOfOrNull { it.col } ?: -1) + 1
    Column {
        repeat(rows) { row ->
            Row {
                repeat(cols) { col ->
                    val cell = cells[row to col]
                    // Coordinates with no cell become blank 36 dp spacers so the columns stay
                    // aligned.
                    if (cell == null) {
                        Box(Modifier.size(36.dp))
                    } else {
                        val selected = uiState.isCellInSelectedClue(row, col)
                        // Pre-filled cells are disabled and greyed. For example, typing "B" into a
                        // cell holding "A" gives "AB", and the cell keeps "B"; deleting gives an
                        // empty string.
                        BasicTextField(
                            value = uiState.getUserInput(row, col),
                            // Only the newest typed character counts; the view model keeps one letter.
                            onValueChange = { viewModel.onCellInput(row, col, it.lastOrNull()?.toString() ?: "") },
                            enabled = !cell.isPreFilled,
                            singleLine = true,
                            textStyle = TextStyle(
                                color = if (cell.isPreFilled) colors.secondaryText else colors.primaryText,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            ),
                            modifier = Modifier
                                .size(36.dp)
                                .background(if (selected) colors.accent.copy(alpha = 0.25f) else colors.cardBackground)
                                .border(1.dp, colors.divider)
                                .padding(top = 6.dp)
                                .onFocusChanged { focus ->
                                    if (focus.isFocused && !selected) {
                                        // Focusing a cell outside the current selection picks the
                                        // first clue in grid.clues that covers it, so at a
                                        // crossing the list order decides the direction. Focus
                                        // inside the selected clue changes nothing.
                                        grid.clues.firstOrNull { clueCovers(it, row, col) }
                                            ?.let { viewModel.selectClue(it.number, it.direction) }
                                    }
                                }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Walks the clue's cells: ACROSS steps through columns, and any other direction steps through
 * rows. For example, an across clue at (2,3) with length 4 covers (2,3) through (2,6), so (2,7) is
 * false.
 */
private fun clueCovers(clue: CrosswordClue, row: Int, col: Int): Boolean =
    (0 until clue.length).any { i ->
        val r = if (clue.direction == model.game.CrosswordDirection.ACROSS) clue.startRow else clue.startRow + i
        val c = if (clue.direction == model.game.CrosswordDirection.ACROSS) clue.startCol + i else clue.startCol
        r == row && c == col
    }

@Composable
private fun ClueList(title: String, clues: List<CrosswordClue>, uiState: CrosswordUiState, viewModel: CrosswordViewModel) {
    val colors = LocalBraroriaColors.current
    // An empty list draws nothing at all, not even its title.
    if (clues.isEmpty()) return
    Column(Modifier.fillMaxWidth()) {
        Text(title, color = colors.primaryText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        clues.forEach { clue ->
            val selected = uiState.selectedClueNumber == clue.number && uiState.selectedDirection == clue.direction
            Text(
                "${clue.number}. ${clue.clue} (${clue.length})",
                color = if (selected) colors.accent else colors.primaryText,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (selected) colors.accent.copy(alpha = 0.1f) else Color.Transparent)
                    .clickable {
                        // Tapping the selected clue clears the selection, and tapping any other
                        // clue selects it.
                        if (selected) viewModel.clearClueSelection() else viewModel.selectClue(clue.number, clue.direction)
                    }
                    .padding(vertical = 4.dp)
            )
        }
    }
}
