/*
 * Runs one timed Word Search session. The view model owns the grid, the selection, the found words
 * and the hints. The screen draws them and turns pointer drags into start, over and end calls with
 * grid coordinates. Drags are detected once on the whole grid column, and each pointer position is
 * converted to a cell by dividing by the cell size in pixels. For that to work, cells must be laid
 * out at exactly that size with no gaps. The clue list crosses out found words and offers a
 * per-word hint, launched in a coroutine scope tied to the screen.
 */
package com.belnenia.braroria.games

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.presentation.GridCell
import com.belnenia.braroria.presentation.WordSearchUiState
import com.belnenia.braroria.presentation.WordSearchViewModel
import kotlinx.coroutines.launch
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Used both to size each grid cell and to map pointer positions back to cells. The mapping assumes
 * every cell is exactly this size with no spacing between cells, so both uses must change
 * together.
 */
private val WordSearchCellSize = 36.dp

/**
 * Word Search: drag across the grid, in a straight line either way, to find the listed words
 * before the time runs out.
 */
@Composable
fun WordSearchScreen(navController: NavHostController, viewModel: WordSearchViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val analytics = LocalAnalyticsService.current
    // Tied to the screen's composition, so hint requests launched from clue buttons are cancelled
    // when the screen leaves.
    val scope = rememberCoroutineScope()
    var showExitDialog by remember { mutableStateOf(false) }

    // These are one-shot effects on separate coroutines, because the collect suspends for as long
    // as the screen is shown.
    LaunchedEffect(Unit) { analytics.logEvent(AnalyticsEvent.MiniGamePlayed("word_search")) }
    LaunchedEffect(Unit) { viewModel.loadSession() }
    LaunchedEffect(Unit) { viewModel.dailyChallengeResult.collect(WordSearchResultCollector(navController)) }

    Box(Modifier.fillMaxSize().background(colors.primaryBackground), contentAlignment = Alignment.Center) {
        when {
            // The preparing view covers only the first load. Once isLoaded is true, a reload falls
            // through to the later branches.
            uiState.isLoading && !uiState.isLoaded -> GamePreparingView()
            uiState.error != null -> {
                // The delegated uiState can't be smart-cast, so error is read again with !!.
                val error = uiState.error!!
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) viewModel::retry else null,
                    onDismiss = { navController.popBackStack() }
                )
            }
            // Words found stand in for correct answers. The subtitle is a literal shown only when
            // the timer expired.
            uiState.isComplete -> MiniGameCompleteView(
                correctCount = uiState.wordsFound,
                totalCount = uiState.totalWords,
                gameResult = uiState.result,
                isSubmittingResult = uiState.isSubmitting,
                onPlayAgain = { viewModel.resetGame() },
                onLeave = { navController.popBackStack() },
                subtitle = if (uiState.isTimerExpired) "Time's up!" else null
            )
            // The playing view is chosen by a non-empty grid, not by a current question.
            uiState.grid.isNotEmpty() -> GamePlayColumn(uiState.progress, onClose = { showExitDialog = true }) {
                // Found count, total and remaining seconds share one label, e.g. 3 found of 8 with
                // 42 seconds left reads "3 / 8  |  42s".
                Text(
                    "${uiState.wordsFound} / ${uiState.totalWords}  |  ${uiState.timeRemainingSeconds}s",
                    color = colors.secondaryText,
                    style = MaterialTheme.typography.labelMedium
                )
                LetterGrid(uiState, viewModel)
                // Feedback, when present, replaces the upper-cased letters of the current
                // selection and is drawn in the accent color.
                Text(
                    uiState.feedback ?: uiState.currentSelectionWord.uppercase(),
                    color = if (uiState.feedback != null) colors.accent else colors.primaryText,
                    style = MaterialTheme.typography.titleMedium
                )
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    uiState.clues.forEach { clue ->
                        val found = clue.word in uiState.foundWords
                        // Hints are keyed by the trimmed, lower-cased word, so " Word " and "word"
                        // share one hint.
                        val hintText = uiState.hintTextByWord[clue.word.trim().lowercase()]
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                clue.clue ?: clue.word,
                                color = if (found) colors.success else colors.primaryText,
                                textDecoration = if (found) TextDecoration.LineThrough else null,
                                style = MaterialTheme.typography.bodyLarge,
                                modifier = Modifier.weight(1f)
                            )
                            // The hint button is offered only for unfound words that have a lemma
                            // id and no hint yet. Once hint text arrives, the button gives way to
                            // the text below the row.
                            if (!found && clue.lemmaId != null && hintText == null) {
                                TextButton(
                                    onClick = { scope.launch { useWordSearchHint(viewModel, clue.word) } },
                                    enabled = !uiState.isFetchingHint
                                ) { Text(strings.hint) }
                            }
                        }
                        // The hint sits beneath its clue row and stays visible after the word is
                        // found.
                        hintText?.let { Text(it, color = colors.secondaryText, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }
            else -> Text(strings.preparingSession, color = colors.primaryText, style = MaterialTheme.typography.bodyLarge)
        }
    }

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

/**
 * Draws the letter grid and turns each pointer gesture into a selection reported cell by cell to
 * the view model.
 */
@Composable
private fun LetterGrid(uiState: WordSearchUiState, viewModel: WordSearchViewModel) {
    val colors = LocalBraroriaColors.current
    // The cell size is converted to pixels at the current density, the same unit pointer positions
    // arrive in.
    val cellPx = with(LocalDensity.current) { WordSearchCellSize.toPx() }
    // Maps a pointer offset to a row and column by whole-cell division. With 36 dp at density 2,
    // cellPx is 72, so a point at x = 100, y = 150 gives row 2 and column 1. There is no clamping
    // here: toInt truncates toward zero, so points within one cell above or left of the grid give
    // 0, and points past the right or bottom edge give indices at or beyond the grid size.
    fun cellAt(offset: Offset) = GridCell((offset.y / cellPx).toInt(), (offset.x / cellPx).toInt())
    // Built as a set so each cell's membership test during drawing is a hash lookup.
    val selected = uiState.selectedCells.toSet()
    Column(
        // The press picks the first cell; the selection then follows the pointer until release.
        Modifier.pointerInput(uiState.gridSize) {
            // Handles one gesture at a time. The press starts the selection, and every move event
            // reports the cell under the pointer, even when it is the same cell as before. drag
            // returns when the pointer lifts or the gesture is cancelled, and onCellDragEnd runs
            // in both cases.
            awaitEachGesture {
                val down = awaitFirstDown()
                cellAt(down.position).let { c -> viewModel.onCellDragStart(c.row, c.col) }
                drag(down.id) { change -> cellAt(change.position).let { c -> viewModel.onCellDragOver(c.row, c.col) } }
                viewModel.onCellDragEnd()
            }
        }
    ) {
        uiState.grid.forEachIndexed { row, letters ->
            Row {
                letters.forEachIndexed { col, letter ->
                    val cell = GridCell(row, col)
                    Box(
                        Modifier
                            .size(WordSearchCellSize)
                            .background(
                                when (cell) {
                                    in selected -> colors.accent.copy(alpha = 0.5f)
                                    in uiState.foundWordCells -> colors.success.copy(alpha = 0.35f)
                                    else -> colors.cardBackground
                                },
                                RoundedCornerShape(4.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Letters are upper-cased for display only. The grid data is unchanged.
                        Text(letter.uppercase(), color = colors.primaryText, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
