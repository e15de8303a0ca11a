/*
 * Runs a crossword round. loadSession fetches a puzzle, seeds the pre-filled letters and may start
 * a countdown. onCellInput and the clue-selection methods edit the shared CrosswordUiState.
 * checkAndSubmitAnswers grades every clue and then hands off to submitGameResult, which picks a
 * mode from the constructor ids. With a daily challenge id and round number it emits a
 * DailyChallengeRoundResult, with a global or peer challenge id it posts a score, and otherwise it
 * calls the normal result endpoint and then fetches achievements. A mutex guards the loading flag,
 * and lastFailedOperation lets retry repeat whichever of loading or submitting failed last.
 */
package com.belnenia.braroria.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.challenges.ChallengeAnswerMapper
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.SubmitChallengeScoreRequestData
import com.belnenia.braroria.network.GameAchievementApiService
import com.belnenia.braroria.network.GlobalChallengeApiService
import com.belnenia.braroria.network.MiniGameApiService
import com.belnenia.braroria.network.PeerChallengeApiService
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import model.game.CrosswordAnswer
import model.game.CrosswordClue
import model.game.CrosswordDirection
import model.game.CrosswordGrid
import model.game.CrosswordResultRequest
import model.game.DailyChallengeRoundResult
import model.game.MiniGameDifficulty
import model.game.MiniGameType
import unnamed.BraroriaScreen
import kotlin.time.TimeSource

/**
 * For example, row 3 and column 12 give "3:12". The separator keeps (1,23) and (12,3) apart.
 * CrosswordUiState reads keys through this same function, so writers and readers must keep using
 * it.
 */
fun cellKey(row: Int, col: Int): String = "$row:$col"

/**
 * CrosswordViewModel - ViewModel for the Crossword game following MVVM + UDF pattern
 * Handles crossword puzzle with grid-based input, clue navigation, and state management
 */
class CrosswordViewModel(
    private val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    private val apiService: MiniGameApiService = MiniGameApiService(),
    private val achievementApiService: GameAchievementApiService = GameAchievementApiService(),
    val challengeId: String? = null,
    private val challengeApiService: PeerChallengeApiService = PeerChallengeApiService(),
    private val dailyChallengeId: String? = null,
    private val dailyChallengeRoundNumber: Int? = null,
    private val globalChallengeId: String? = null,
    private val globalChallengeApiService: GlobalChallengeApiService = GlobalChallengeApiService()
) : ViewModel() {

    // StateFlow for UI state
    private val _uiState = MutableStateFlow(CrosswordUiState())
    val uiState: StateFlow<CrosswordUiState> = _uiState.asStateFlow()

    // Navigation events
    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    // Daily challenge result
    private val _dailyChallengeResult = MutableSharedFlow<DailyChallengeRoundResult>()
    /**
     * The flow has no replay, so a result emitted while nothing is collecting is not delivered
     * later.
     */
    val dailyChallengeResult: SharedFlow<DailyChallengeRoundResult> = _dailyChallengeResult.asSharedFlow()

    // Thread safety
    private val stateMutex = Mutex()
    /**
     * Read and written only while stateMutex is held. It is set when a load begins and cleared on
     * every exit path of loadSession.
     */
    private var isInitializing = false
    private var lastFailedOperation: CrosswordRetryableOperation? = null

    /**
     * Retry the last failed operation
     */
    fun retry() {
        // When nothing has failed yet, the value is null and retry does nothing.
        when (lastFailedOperation) {
            CrosswordRetryableOperation.LOAD_SESSION -> loadSession()
            CrosswordRetryableOperation.SUBMIT_RESULT -> submitGameResult()
            null -> { }
        }
    }

    // Session tracking
    private var sessionStartMark: TimeSource.Monotonic.ValueTimeMark? = null
    /**
     * Records the difficulty the current puzzle was actually loaded with. After resetGame with a
     * new difficulty this can differ from the constructor value, and the normal-mode result
     * request reports this field.
     */
    private var sessionDifficulty: MiniGameDifficulty = difficulty
    private var timerJob: Job? = null

    /**
     * Load a new crossword puzzle session
     */
    fun loadSession(difficulty: MiniGameDifficulty = this.difficulty) {
        viewModelScope.launch {
            stateMutex.withLock {
                // A second loadSession that starts while one is still loading skips this reset but
                // still makes its own request. The reset replaces the whole state, so inputs,
                // selection, grading, results and the timeout flag from an earlier round are all
                // cleared.
                if (!isInitializing) {
                    isInitializing = true
                    _uiState.update { CrosswordUiState(isLoading = true) }
                }
            }

            try {
                // The id sent is the global challenge id if there is one, else the peer
                // challengeId, else null.
                val session = apiService.generateCrossword(
                    difficulty,
                    globalChallengeId ?: challengeId
                )

                stateMutex.withLock {
                    // Validate grid has content
                    if (session.grid.clues.isEmpty()) {
                        // An empty clue list is shown as a 404 server error and marked as a
                        // retryable load. isInitialized is still set, so the screen leaves its
                        // loading state.
                        lastFailedOperation = CrosswordRetryableOperation.LOAD_SESSION
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = AppError.ServerError(
                                    404,
                                    "No crossword puzzle available. Please try again later."
                                ),
                                isInitialized = true
                            )
                        }
                    } else {
                        // The round clock starts only after a usable puzzle arrives, so request
                        // time is not counted in timeTakenMillis.
                        sessionStartMark = TimeSource.Monotonic.markNow()
                        sessionDifficulty = difficulty

                        // Initialize pre-filled inputs
                        val initialInputs = mutableMapOf<String, String>()
                        // Pre-filled letters are copied into userInputs so getUserInput shows
                        // them. onCellInput refuses to overwrite these cells.
                        session.grid.cells.filter { it.isPreFilled }.forEach { cell ->
                            val key = cellKey(cell.row, cell.col)
                            initialInputs[key] = cell.letter
                        }

                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = null,
                                session = session,
                                grid = session.grid,
                                userInputs = initialInputs,
                                isInitialized = true,
                                timeRemainingSeconds = session.timeLimitSeconds
                            )
                        }

                        // Start timer for time-limited mode
                        session.timeLimitSeconds?.let { timeLimit ->
                            startTimer(timeLimit)
                        }
                    }
                    // The flag is cleared under the same lock as the state update, so another
                    // loadSession cannot see it cleared before the new state is in place.
                    isInitializing = false
                }
            } catch (e: AppError) {
                // AppError is caught first so its own type reaches the UI. Any other exception is
                // wrapped below in a NetworkError that carries its message.
                lastFailedOperation = CrosswordRetryableOperation.LOAD_SESSION
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = e,
                            isInitialized = true
                        )
                    }
                    isInitializing = false
                }
            } catch (e: Exception) {
                lastFailedOperation = CrosswordRetryableOperation.LOAD_SESSION
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = AppError.NetworkError("Failed to load crossword puzzle: ${e.message}"),
                            isInitialized = true
                        )
                    }
                    isInitializing = false
                }
            }
        }
    }

    /**
     * Handle cell input from user
     */
    fun onCellInput(row: Int, col: Int, letter: String) {
        // This snapshot is used only for the guards. The edit itself runs inside update against
        // the latest state.
        val currentState = _uiState.value

        // Don't allow input if game is complete or timed out
        if (currentState.isComplete || currentState.isTimedOut) {
            return
        }

        // Don't allow editing pre-filled cells
        val cell = currentState.grid?.cells?.find { it.row == row && it.col == col }
        if (cell?.isPreFilled == true) {
            return
        }

        // Sanitize input - keep only the first character, uppercased
        val sanitizedInput = letter.take(1).uppercase()

        // For example, "ab" is stored as "A". An empty string or a space is blank and removes the
        // cell's entry, so a completed word counts as unfilled again.
        _uiState.update { state ->
            val newInputs = state.userInputs.toMutableMap()
            if (sanitizedInput.isBlank()) {
                newInputs.remove(cellKey(row, col))
            } else {
                newInputs[cellKey(row, col)] = sanitizedInput
            }
            state.copy(userInputs = newInputs)
        }
    }

    /**
     * Select a clue to highlight its corresponding cells
     */
    fun selectClue(clueNumber: Int, direction: CrosswordDirection) {
        // The number and direction are not checked against the grid. An unknown pair just leaves
        // every cell unhighlighted.
        _uiState.update { state ->
            state.copy(
                selectedClueNumber = clueNumber,
                selectedDirection = direction
            )
        }
    }

    /**
     * Clear the selected clue
     */
    fun clearClueSelection() {
        _uiState.update { state ->
            state.copy(
                selectedClueNumber = null,
                selectedDirection = null
            )
        }
    }

    /**
     * Check answers and submit
     */
    fun checkAndSubmitAnswers() {
        viewModelScope.launch {
            val currentState = _uiState.value
            val grid = currentState.grid ?: return@launch

            // Once a round has been graded, later calls stop here. This covers a player tap after
            // the timer has already auto-submitted.
            if (currentState.isComplete) {
                return@launch
            }

            // Time is measured from when the puzzle loaded, or 0 if no puzzle loaded. Every answer
            // carries this same whole-round time, not a per-word time.
            val totalTimeMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
            val correctNumbers = mutableSetOf<Int>()
            val incorrectNumbers = mutableSetOf<Int>()
            val answers = mutableListOf<CrosswordAnswer>()

            // Check each clue
            grid.clues.forEach { clue ->
                val userAnswer = buildWordFromGrid(clue, grid, currentState.userInputs)
                // The comparison ignores case. Empty cells add nothing to the built word. For
                // example, with answer "TREE" and the third cell blank, the word is "TRE" and the
                // clue is marked incorrect.
                val isCorrect = userAnswer.equals(clue.answer, ignoreCase = true)

                if (isCorrect) {
                    correctNumbers.add(clue.number)
                } else {
                    incorrectNumbers.add(clue.number)
                }

                answers.add(
                    CrosswordAnswer(
                        clueNumber = clue.number,
                        userAnswer = userAnswer,
                        isCorrect = isCorrect,
                        timeTakenMillis = totalTimeMs
                    )
                )
            }

            // Setting isComplete stops further cell input and turns canSubmit off.
            _uiState.update { state ->
                state.copy(
                    correctWords = correctNumbers,
                    incorrectWords = incorrectNumbers,
                    isComplete = true,
                    answers = answers
                )
            }

            // Stop timer
            timerJob?.cancel()

            // Submit the results
            submitGameResult()
        }
    }

    /**
     * Submit game results to the server
     */
    private fun submitGameResult() {
        viewModelScope.launch {
            val currentState = _uiState.value
            // Without a session nothing is sent and isSubmitting is never set.
            val session = currentState.session ?: return@launch

            _uiState.update { it.copy(isSubmitting = true, error = null) }

            // Time is measured again here. A retried submission therefore reports a longer time
            // than the one stored in answers.
            val totalTimeMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

            try {
                // The branches are checked in order, so a daily challenge takes precedence over a
                // global one, and a global one over a peer challengeId.
                when {
                    // Daily Challenge mode
                    dailyChallengeId != null && dailyChallengeRoundNumber != null -> {
                        // Each correct word is worth 100 points. For example, 7 correct out of 10
                        // clues gives score 700, correctAnswers 7 and totalQuestions 10.
                        val result = DailyChallengeRoundResult(
                            roundNumber = dailyChallengeRoundNumber,
                            gameType = MiniGameType.CROSSWORD,
                            score = currentState.correctWords.size * 100,
                            correctAnswers = currentState.correctWords.size,
                            totalQuestions = currentState.totalWords,
                            timeTakenMillis = totalTimeMs
                        )
                        _dailyChallengeResult.emit(result)
                    }
                    // Global Challenge mode
                    globalChallengeId != null -> {
                        // This branch is scored like the daily one. ChallengeAnswerMapper packs
                        // the graded answers together with the clues.
                        val score = currentState.correctWords.size * 100
                        val challengeAnswerData = ChallengeAnswerMapper.fromCrossword(
                            answers = currentState.answers,
                            clues = currentState.session.grid.clues,
                            totalTimeMs = totalTimeMs
                        )
                        try {
                            globalChallengeApiService.submitScore(
                                challengeId = globalChallengeId,
                                score = score,
                                answers = challengeAnswerData
                            )
                        } catch (e: Exception) {
                            // A failed global challenge submission is passed to the outer handler
                            throw e
                        }
                    }
                    // Peer Challenge mode
                    challengeId != null -> {
                        val score = currentState.correctWords.size * 100
                        val challengeAnswerData = ChallengeAnswerMapper.fromCrossword(
                            answers = currentState.answers,
                            clues = currentState.session.grid.clues,
                            totalTimeMs = totalTimeMs
                        )
                        // The peer challenge branch sends the same score and answer data, wrapped
                        // in a SubmitChallengeScoreRequestData.
                        challengeApiService.submitChallengeScore(
                            challengeId = challengeId,
                            request = SubmitChallengeScoreRequestData(
                                score = score,
                                answerData = challengeAnswerData
                            )
                        )
                    }
                    // Normal crossword mode
                    else -> {
                        val request = CrosswordResultRequest(
                            sessionId = session.sessionId,
                            answers = currentState.answers,
                            totalTimeMillis = totalTimeMs,
                            difficulty = sessionDifficulty,
                            numberOfErrors = 0
                        )

                        // Only this branch stores a server result in gameResult. It returns early
                        // after clearing isSubmitting itself.
                        val result = apiService.submitCrosswordResult(request)

                        _uiState.update {
                            it.copy(
                                isSubmitting = false,
                                gameResult = result
                            )
                        }

                        // Check for achievements
                        checkForUnlockedAchievements()
                        return@launch
                    }
                }

                // This line is reached only by the daily, global and peer branches.
                _uiState.update { it.copy(isSubmitting = false) }

            } catch (e: AppError) {
                // Recording SUBMIT_RESULT lets retry send the result again. isComplete stays true,
                // so retry does not grade the answers a second time.
                lastFailedOperation = CrosswordRetryableOperation.SUBMIT_RESULT
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        error = e
                    )
                }
            } catch (e: Exception) {
                lastFailedOperation = CrosswordRetryableOperation.SUBMIT_RESULT
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        error = AppError.NetworkError("Failed to submit crossword results: ${e.message}")
                    )
                }
            }
        }
    }

    /**
     * Check if in challenge mode
     */
    fun isInChallengeMode(): Boolean = challengeId != null

    /**
     * Check for newly unlocked achievements
     */
    private fun checkForUnlockedAchievements() {
        // This runs in its own coroutine after a normal-mode result. Any failure is swallowed so
        // it never sets error. An empty response leaves any earlier unlockedAchievements in place.
        viewModelScope.launch {
            try {
                val response = achievementApiService.getUncelebratedAchievements()
                if (response.achievements.isNotEmpty()) {
                    _uiState.update {
                        it.copy(unlockedAchievements = response.achievements)
                    }
                }
            } catch (e: Exception) {
                // Errors are ignored
            }
        }
    }

    /**
     * Reset the game to start a new session
     */
    fun resetGame(newDifficulty: MiniGameDifficulty? = null) {
        // The old countdown is cancelled first so it cannot auto-submit during the new load.
        // startTimer would cancel it too, but only after the new puzzle arrives.
        timerJob?.cancel()
        loadSession(newDifficulty ?: difficulty)
    }

    /**
     * Clear error state
     */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Get current game statistics
     */
    fun getStats(): CrosswordGameStats {
        // Accuracy is measured over graded words. Before grading both sets are empty, so it is 0f.
        // For example, 6 correct and 2 incorrect give 0.75.
        val state = _uiState.value
        val total = state.correctWords.size + state.incorrectWords.size
        return CrosswordGameStats(
            totalWords = state.totalWords,
            correctCount = state.correctWords.size,
            incorrectCount = state.incorrectWords.size,
            accuracy = if (total > 0) state.correctWords.size.toFloat() / total else 0f
        )
    }

    /**
     * Build the word from the grid for a specific clue
     */
    private fun buildWordFromGrid(
        clue: CrosswordClue,
        grid: CrosswordGrid,
        userInputs: Map<String, String>
    ): String {
        val word = StringBuilder()
        for (i in 0 until clue.length) {
            val row = if (clue.direction == CrosswordDirection.ACROSS) clue.startRow else clue.startRow + i
            val col = if (clue.direction == CrosswordDirection.ACROSS) clue.startCol + i else clue.startCol
            val key = cellKey(row, col)

            // Check if cell is pre-filled
            val cell = grid.cells.find { it.row == row && it.col == col }
            // Pre-filled cells take their letter from the grid rather than from userInputs.
            if (cell?.isPreFilled == true) {
                word.append(cell.letter)
            } else {
                word.append(userInputs[key] ?: "")
            }
        }
        return word.toString()
    }

    /**
     * Start the timer for time-limited mode
     */
    private fun startTimer(timeLimitSeconds: Int) {
        // Cancelling any earlier countdown keeps two timers from ticking down and auto-submitting
        // the same round.
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            var remaining = timeLimitSeconds
            // For a limit of 60 the display shows 60 down to 1, one second each. It then sets 0
            // and isTimedOut, which also blocks further input.
            while (remaining > 0) {
                _uiState.update { it.copy(timeRemainingSeconds = remaining) }
                kotlinx.coroutines.delay(1000)
                remaining--
            }

            // Time's up - auto-submit
            _uiState.update {
                it.copy(
                    timeRemainingSeconds = 0,
                    isTimedOut = true
                )
            }
            // Auto-submit goes through the normal grading path. If the round was already graded,
            // that call returns at once.
            checkAndSubmitAnswers()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The countdown is stopped when the ViewModel is cleared, so it cannot tick or auto-submit
        // afterwards.
        timerJob?.cancel()
    }
}
