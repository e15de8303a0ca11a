/*
 * Runs a timed word-search puzzle. It loads a session from the mini-game service, counts down once
 * per second, turns drag gestures into straight-line cell selections and matches them against the
 * clues, forwards or backwards. All UI-facing data lives in one immutable state object held in a
 * StateFlow and replaced through copy; a mutex serializes session loading and timer expiry, while
 * the drag handlers read and update the flow directly. When play ends, the outcome takes one of
 * four routes chosen by which challenge ids are set, and a failed load or submit is remembered so
 * retry() can repeat it.
 */
package com.belnenia.braroria.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.challenges.ChallengeAnswerMapper
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.SubmitChallengeScoreRequestData
import com.belnenia.braroria.network.GameAchievementApiService
import com.belnenia.braroria.network.GlobalChallengeApiService
import com.belnenia.braroria.network.HintApiService
import com.belnenia.braroria.network.MiniGameApiService
import com.belnenia.braroria.network.PeerChallengeApiService
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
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
import model.game.DailyChallengeRoundResult
import model.game.MiniGameDifficulty
import model.game.MiniGameType
import model.game.WordSearchAnswer
import model.game.WordSearchClue
import model.game.WordSearchResultRequest
import model.hint.HintUseRequest
import unnamed.BraroriaScreen
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource
import kotlin.time.TimeSource.Monotonic.ValueTimeMark

/**
 * The constructor values act as defaults for loading and reset. A daily-challenge result is
 * produced only when both dailyChallengeId and dailyChallengeRoundNumber are non-null. When both
 * globalChallengeId and challengeId are given, globalChallengeId takes precedence in both loading
 * and submission.
 */
@OptIn(ExperimentalTime::class)
class WordSearchViewModel(
    private val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    private val wordCount: Int = 8,
    private val apiService: MiniGameApiService = MiniGameApiService(),
    private val achievementApiService: GameAchievementApiService = GameAchievementApiService(),
    private val hintApiService: HintApiService = HintApiService(),
    val challengeId: String? = null,
    private val challengeApiService: PeerChallengeApiService = PeerChallengeApiService(),
    private val dailyChallengeId: String? = null,
    private val dailyChallengeRoundNumber: Int? = null,
    private val globalChallengeId: String? = null,
    private val globalChallengeApiService: GlobalChallengeApiService = GlobalChallengeApiService()
) : ViewModel() {

    /**
     * Single source of truth for the screen; every change is a copy of the previous value, except
     * the full reset at the start of loadSession.
     */
    private val _uiState = MutableStateFlow(WordSearchUiState())
    val uiState: StateFlow<WordSearchUiState> = _uiState.asStateFlow()

    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    // Daily Challenge: emit round result instead of submitting
    private val _dailyChallengeResult = MutableSharedFlow<DailyChallengeRoundResult>()
    val dailyChallengeResult: SharedFlow<DailyChallengeRoundResult> = _dailyChallengeResult.asSharedFlow()

    /**
     * Guards isInitializing and the load and timer-expiry state transitions; withLock releases it
     * even when the block exits early through return@launch.
     */
    private val stateMutex = Mutex()
    /**
     * Set while a load is in flight so that overlapping loadSession calls return immediately
     * instead of starting a second request.
     */
    private var isInitializing = false
    /**
     * Written on each load or submit failure and read by retry() to choose which operation to
     * repeat.
     */
    private var lastFailedOperation: WordSearchRetryableOperation? = null
    /**
     * Monotonic marks are immune to wall-clock changes; the session mark feeds the total time, and
     * the word mark feeds each found word's time.
     */
    private var sessionStartMark: ValueTimeMark? = null
    private var wordStartMark: ValueTimeMark? = null
    private var timerJob: Job? = null

    companion object {
        private const val FEEDBACK_DISPLAY_MS = 1000L
        private const val TIMER_TICK_MS = 1000L
    }

    /**
     * With no recorded failure this does nothing.
     */
    fun retry() {
        when (lastFailedOperation) {
            WordSearchRetryableOperation.LOAD_SESSION -> loadSession()
            WordSearchRetryableOperation.SUBMIT_RESULT -> submitGameResult()
            null -> {}
        }
    }

    /**
     * Parameters default to the constructor values, so resetGame can override either one
     * independently.
     */
    fun loadSession(
        difficulty: MiniGameDifficulty = this.difficulty,
        count: Int = wordCount
    ) {
        viewModelScope.launch {
            stateMutex.withLock {
                if (isInitializing) return@launch
                isInitializing = true
                // Stops the previous countdown before the state is wiped, so an old tick cannot
                // decrement the new session's time.
                timerJob?.cancel()
                // Replaces the whole state instead of copying it, which drops found words,
                // answers, hints and results from any earlier session.
                _uiState.update { WordSearchUiState(isLoading = true) }
            }

            try {
                val session = apiService.generateWordSearch(
                    wordCount = count,
                    difficulty = difficulty,
                    challengeId = globalChallengeId ?: challengeId
                )

                stateMutex.withLock {
                    // An empty word list is treated as a retriable failure with a 404-style server
                    // error, and no timer is started.
                    if (session.words.isEmpty()) {
                        lastFailedOperation = WordSearchRetryableOperation.LOAD_SESSION
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = AppError.ServerError(404, "No word search puzzles available. Please try again later."),
                                isLoaded = true
                            )
                        }
                    } else {
                        // Both marks share one instant, so the first word's time is measured from
                        // the start of the session.
                        val now = TimeSource.Monotonic.markNow()
                        sessionStartMark = now
                        wordStartMark = now

                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = null,
                                session = session,
                                grid = session.grid,
                                gridSize = session.gridSize,
                                clues = session.words,
                                isLoaded = true,
                                timeRemainingSeconds = session.timeLimitSeconds,
                                difficulty = difficulty
                            )
                        }
                        // Starting the timer only launches a coroutine, so calling it while
                        // holding the lock does not block.
                        startTimer(session.timeLimitSeconds)
                    }
                    // isInitializing is cleared on every exit path (success, empty session and
                    // both catch blocks) so a later load is not locked out.
                    isInitializing = false
                }
            } catch (e: AppError) {
                lastFailedOperation = WordSearchRetryableOperation.LOAD_SESSION
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(isLoading = false, error = e, isLoaded = true)
                    }
                    isInitializing = false
                }
            } catch (e: Exception) {
                lastFailedOperation = WordSearchRetryableOperation.LOAD_SESSION
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = AppError.NetworkError("Failed to load word search: ${e.message}"),
                            isLoaded = true
                        )
                    }
                    isInitializing = false
                }
            }
        }
    }

    /**
     * Countdown timer. Ticks every second, reading the current
     * _uiState.value.timeRemainingSeconds.
     */
    private fun startTimer(totalSeconds: Int) {
        // Each call replaces any running countdown. The loop reads the remaining time from state
        // rather than from the argument: with 3 seconds left, ticks write 2 and then 1, and the
        // third tick computes 0 and hands off to onTimerExpired without writing 0.
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            while (true) {
                delay(TIMER_TICK_MS)
                val currentState = _uiState.value
                // The loop ends once the game completes, expires, or a reload has started.
                if (currentState.isComplete || currentState.isTimerExpired || currentState.isLoading) return@launch
                val newRemaining = currentState.timeRemainingSeconds - 1
                if (newRemaining <= 0) {
                    onTimerExpired()
                    return@launch
                }
                _uiState.update { it.copy(timeRemainingSeconds = newRemaining) }
            }
        }
    }

    /**
     * Called when the timer reaches zero. Marks the game as complete and
     * submits the result with the partial score.
     */
    private fun onTimerExpired() {
        // The flag is re-checked under the mutex because the last word may have completed the game
        // between the timer's check and this point.
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                if (currentState.isComplete) return@launch
                _uiState.update {
                    it.copy(
                        selectedCells = emptyList(),
                        isSelecting = false,
                        isComplete = true,
                        isTimerExpired = true
                    )
                }
            }
            // Submission runs after the lock is released and sends whatever answers were collected
            // so far.
            submitGameResult()
        }
    }

    /**
     * Called when the user starts a drag gesture on a grid cell.
     */
    fun onCellDragStart(row: Int, col: Int) {
        // Input is ignored after the game ends; out-of-grid coordinates from the gesture layer are
        // dropped silently.
        val currentState = _uiState.value
        if (currentState.isComplete || currentState.isTimerExpired) return
        if (row in 0 until currentState.gridSize && col in 0 until currentState.gridSize) {
            _uiState.update {
                it.copy(
                    selectedCells = listOf(GridCell(row = row, col = col)),
                    isSelecting = true,
                    feedback = null
                )
            }
        }
    }

    /**
     * Called while the user drags over the grid. Builds a straight-line
     * selection from the start cell to the current cell. Only horizontal,
     * vertical, and diagonal lines are allowed.
     */
    fun onCellDragOver(row: Int, col: Int) {
        // The first selected cell is the anchor of the line, so each drag update rebuilds the line
        // from it to the current cell.
        val currentState = _uiState.value
        if (!currentState.isSelecting || currentState.isComplete) return
        val startCell = currentState.selectedCells.firstOrNull() ?: return
        if (row !in 0 until currentState.gridSize || col !in 0 until currentState.gridSize) return

        // A null result keeps the last valid line, so dragging through an off-angle cell leaves
        // the selection unchanged.
        val straightLine = buildStraightLine(startCell, GridCell(row, col))
        if (straightLine != null) {
            _uiState.update { it.copy(selectedCells = straightLine) }
        }
        // If null, ignore the drag (not a valid straight line)
    }

    /**
     * Called when the user releases the drag gesture. Checks if the
     * selected word matches any remaining clue.
     */
    fun onCellDragEnd() {
        // The handler works on a snapshot of the state taken at release.
        viewModelScope.launch {
            val currentState = _uiState.value
            if (!currentState.isSelecting || currentState.isComplete) return@launch

            val selectedCells = currentState.selectedCells
            if (selectedCells.size < 2) {
                // Single cell (a click without dragging) -- reset selection
                _uiState.update {
                    it.copy(selectedCells = emptyList(), isSelecting = false)
                }
                return@launch
            }

            // The selected word is derived by the state object from the selected cells in drag
            // order.
            val selectedWord = currentState.currentSelectionWord
            // Measured since the previous found word or since the session started; it falls back
            // to 0 if no session has loaded.
            val wordTimeMs = wordStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

            // A clue that is already found cannot match again, so re-tracing a found word counts
            // as a miss.
            val matchedClue = findMatchingClue(selectedWord, currentState.clues, currentState.foundWords)

            if (matchedClue != null) {
                // Reset per-word timer for next word
                wordStartMark = TimeSource.Monotonic.markNow()

                val answer = WordSearchAnswer(
                    word = matchedClue.word,
                    found = true,
                    timeMs = wordTimeMs
                )

                // Cells are unioned, so cells shared by crossing words stay highlighted once.
                val newFoundWords = currentState.foundWords + matchedClue.word
                val newFoundWordCells = currentState.foundWordCells + selectedCells.toSet()
                // The game completes when the number of found words reaches the total.
                val isComplete = newFoundWords.size >= currentState.totalWords

                _uiState.update {
                    it.copy(
                        foundWords = newFoundWords,
                        selectedCells = emptyList(),
                        isSelecting = false,
                        feedback = positiveFeedback,
                        isComplete = isComplete,
                        answers = it.answers + answer,
                        foundWordCells = newFoundWordCells
                    )
                }

                // A child coroutine clears the message after a delay without holding up the
                // completion check below; it clears whatever feedback is showing by then.
                launch {
                    delay(FEEDBACK_DISPLAY_MS)
                    _uiState.update { it.copy(feedback = null) }
                }

                // The timer is cancelled first so it cannot also fire an expiry submit.
                if (isComplete) {
                    timerJob?.cancel()
                    submitGameResult()
                }
            } else {
                // Wrong selection -- show feedback briefly, then reset
                _uiState.update {
                    it.copy(
                        selectedCells = emptyList(),
                        isSelecting = false,
                        feedback = "Not a match"
                    )
                }
                launch {
                    delay(FEEDBACK_DISPLAY_MS)
                    _uiState.update { it.copy(feedback = null) }
                }
            }
        }
    }

    /**
     * Submits the game result to the backend.
     */
    private fun submitGameResult() {
        // Uses a snapshot of the state; without a loaded session nothing is submitted.
        viewModelScope.launch {
            val currentState = _uiState.value
            val session = currentState.session ?: return@launch

            _uiState.update { it.copy(isSubmitting = true, error = null) }

            // Reports the elapsed time up to submission, including any time after the last word
            // was found.
            val totalTimeMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

            try {
                // The daily route submits nothing to the network. Scoring is 100 points per word,
                // so 5 of 8 words gives a score of 500 with correctAnswers 5 and totalQuestions 8.
                if (dailyChallengeId != null && dailyChallengeRoundNumber != null) {
                    val roundResult = DailyChallengeRoundResult(
                        roundNumber = dailyChallengeRoundNumber,
                        score = currentState.wordsFound * 100,
                        correctAnswers = currentState.wordsFound,
                        totalQuestions = currentState.totalWords,
                        timeMs = totalTimeMs,
                        miniGameType = MiniGameType.WORD_SEARCH
                    )
                    // A default MutableSharedFlow has no replay or buffer: emit suspends until
                    // current collectors receive the value, and the value is dropped if nothing is
                    // collecting.
                    _dailyChallengeResult.emit(roundResult)
                } else if (globalChallengeId != null) {
                    val score = currentState.wordsFound * 100
                    // Global and peer challenges send the same score and mapped answer data and
                    // differ only in which service and id receive them.
                    val answerData = ChallengeAnswerMapper.fromWordSearch(currentState.answers, session.words, totalTimeMs)
                    globalChallengeApiService.submitScore(globalChallengeId, score, answerData)
                } else if (challengeId != null) {
                    val score = currentState.wordsFound * 100
                    val answerData = ChallengeAnswerMapper.fromWordSearch(currentState.answers, session.words, totalTimeMs)
                    challengeApiService.submitChallengeScore(challengeId, SubmitChallengeScoreRequestData(
                        score = score,
                        answerData = answerData
                    ))
                } else {
                    // Hints used are counted as the number of words with stored hint text.
                    val request = WordSearchResultRequest(
                        sessionId = session.sessionId,
                        answers = currentState.answers,
                        totalTimeMs = totalTimeMs,
                        hintsUsed = currentState.hintTextByWord.size
                    )

                    val result = apiService.submitWordSearchResult(request)

                    _uiState.update {
                        it.copy(isSubmitting = false, result = result)
                    }

                    // Achievements are checked only after a plain session submission; the early
                    // return skips the shared flag reset below, which the update above already
                    // covered.
                    checkForUnlockedAchievements()
                    return@launch
                }

                // The challenge routes store no result, so only the submitting flag is cleared.
                _uiState.update {
                    it.copy(isSubmitting = false)
                }
            } catch (e: AppError) {
                lastFailedOperation = WordSearchRetryableOperation.SUBMIT_RESULT
                _uiState.update {
                    it.copy(error = e, isSubmitting = false)
                }
            } catch (e: Exception) {
                lastFailedOperation = WordSearchRetryableOperation.SUBMIT_RESULT
                _uiState.update {
                    it.copy(
                        error = AppError.NetworkError("Failed to submit game results: ${e.message}"),
                        isSubmitting = false
                    )
                }
            }
        }
    }

    /**
     * True only for peer challenges; global and daily modes report false.
     */
    val isInChallengeMode: Boolean get() = challengeId != null

    /**
     * Fetch any uncelebrated achievements the user has just unlocked.
     */
    private fun checkForUnlockedAchievements() {
        // Achievements are stored only when the list is non-empty, so an earlier non-empty list is
        // not overwritten with an empty one.
        viewModelScope.launch {
            try {
                val response = achievementApiService.getUncelebratedAchievements()
                if (response.achievements.isNotEmpty()) {
                    _uiState.update { it.copy(newlyUnlockedAchievements = response.achievements) }
                }
            } catch (_: Exception) {
                // Failures are ignored.
            }
        }
    }

    /**
     * Fetches a hint for the given clue `word` and stores the returned
     * text keyed by the lowercased word, then clears the fetching flag.
     *
     * No-op on blank word, already-hinted words, unknown clues, clues
     * without a lemma ID, or a hint fetch already in flight.
     */
    suspend fun useHint(word: String) {
        // Hints are keyed by the trimmed, lowercased word, so "Cat " and "cat" share one hint
        // entry.
        val key = word.trim().lowercase()
        if (key.isEmpty()) return

        val state = _uiState.value
        if (state.hintTextByWord.containsKey(key)) return
        // Only one hint request may run at a time across all words.
        if (state.isFetchingHint) return

        val session = state.session ?: return
        val clue = state.clues.firstOrNull { it.word.lowercase() == key } ?: return
        // Skip clues without a lemma ID
        val lemmaId = clue.lemmaId ?: return

        // The flag is set before the network call so that concurrent taps hit the guard above.
        _uiState.update { it.copy(isFetchingHint = true) }
        val response = hintApiService.useHint(
            HintUseRequest(
                lemmaId = lemmaId,
                gameType = "word_search",
                difficulty = state.difficulty.name.lowercase(),
                sessionId = session.sessionId,
                locale = "en"
            )
        )
        // A null response stores nothing, so the same word can be hinted again later.
        _uiState.update {
            if (response != null) {
                it.copy(
                    hintTextByWord = it.hintTextByWord + (key to response.text),
                    isFetchingHint = false
                )
            } else {
                it.copy(isFetchingHint = false)
            }
        }
    }

    /**
     * Null arguments fall back to the constructor values, not to the previous session's settings.
     */
    fun resetGame(
        newDifficulty: MiniGameDifficulty? = null,
        newCount: Int? = null
    ) {
        timerJob?.cancel()
        loadSession(
            difficulty = newDifficulty ?: difficulty,
            count = newCount ?: wordCount
        )
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Computed fresh on each read. For example, 3 of 8 words gives an accuracy of 0.375, and
     * 12,999 ms truncates to 12 seconds.
     */
    val stats: WordSearchGameStats
        get() {
            val state = _uiState.value
            val totalTimeMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
            return WordSearchGameStats(
                totalWords = state.totalWords,
                wordsFound = state.wordsFound,
                accuracy = if (state.totalWords > 0) {
                    state.wordsFound.toFloat() / state.totalWords
                } else 0f,
                elapsedTimeSeconds = (totalTimeMs / 1000).toInt()
            )
        }

    // --- Pure logic: grid selection ---

    /**
     * Builds a straight line of cells from start to end. Only allows
     * horizontal, vertical, and diagonal directions. Returns null if
     * the line is invalid.
     */
    private fun buildStraightLine(start: GridCell, end: GridCell): List<GridCell>? {
        // Example: from (2,3) to (5,0), dRow is 3 and dCol is -3, so the line is diagonal with 3
        // steps and step sizes of 1 and -1, giving (2,3), (3,2), (4,1), (5,0). A target such as
        // (3,5) is rejected.
        val dRow = end.row - start.row
        val dCol = end.col - start.col

        // A drag back onto the start cell collapses the selection to one cell, which onCellDragEnd
        // then discards.
        if (dRow == 0 && dCol == 0) return listOf(start)

        val absDRow = kotlin.math.abs(dRow)
        val absDCol = kotlin.math.abs(dCol)

        val isHorizontal = dRow == 0
        val isVertical = dCol == 0
        val isDiagonal = absDRow == absDCol

        if (!isHorizontal && !isVertical && !isDiagonal) return null

        val steps = maxOf(absDRow, absDCol)
        // For the allowed directions each delta is 0 or equal in magnitude to steps, so the
        // integer division gives exactly -1, 0 or 1.
        val rowStep = if (steps > 0) dRow / steps else 0
        val colStep = if (steps > 0) dCol / steps else 0

        return (0..steps).map { step ->
            GridCell(row = start.row + rowStep * step, col = start.col + colStep * step)
        }
    }

    /**
     * Checks whether the selected word matches any un-found clue.
     * Also checks the reversed selection (word placed backwards in grid).
     */
    private fun findMatchingClue(
        selectedWord: String,
        clues: List<WordSearchClue>,
        foundWords: Set<String>
    ): WordSearchClue? {
        // Comparing the reversed selection lets a backwards placement match; a selection reading
        // "tac" matches the clue "cat".
        val normalizedSelected = selectedWord.trim().lowercase()
        val reversedSelected = normalizedSelected.reversed()
        val normalizedFound = foundWords.map { it.lowercase() }

        // When several clues match, the first one in clue order is returned.
        return clues.firstOrNull { clue ->
            val normalizedClue = clue.word.trim().lowercase()
            normalizedClue !in normalizedFound &&
                (normalizedClue == normalizedSelected || normalizedClue == reversedSelected)
        }
    }

    // --- Feedback ---

    private val positiveFeedback: String
        get() = listOf("Found it!", "Great eye!", "Well spotted!", "Nice find!", "Excellent!", "Got it!", "Sharp!", "Brilliant!").random()

    override fun onCleared() {
        super.onCleared()
        // Cancels the countdown explicitly when the ViewModel is destroyed.
        timerJob?.cancel()
    }
}
