/*
 * Runs one matching-pairs round: it fetches a set of questions, shows them in server order on the
 * left and as a shuffled copy on the right, and judges each left/right pick by comparing
 * translations. Loading, selection and submission change the UI state only while holding
 * stateMutex. A round completes when every left item is in matchedPairs, either through a correct
 * pick or automatically after MAX_ATTEMPTS_PER_PAIR wrong ones. Completion triggers submission,
 * and the constructor's challenge ids decide where the result goes. Failed loads and submissions
 * are recorded in lastFailedOperation so retry can repeat them, and achievements are fetched only
 * after a plain mini-game result.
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
import kotlin.time.TimeSource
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
import model.game.MatchingPairsAnswer
import model.game.MatchingPairsResultRequest
import model.game.MiniGameDifficulty
import model.game.MiniGameType
import model.game.UnlockedAchievementResponse
import unnamed.BraroriaScreen

/**
 * The challenge ids choose the mode. A daily round needs both dailyChallengeId and
 * dailyChallengeRoundNumber; otherwise globalChallengeId takes precedence over challengeId, and
 * with none set the result goes to the mini-game API. Members used by the private top-level
 * submitGameResultRequest extension are internal rather than private, because an extension
 * function cannot see private members of the class.
 */
class MatchingPairsViewModel(
    private val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    private val questionCount: Int = 10,
    internal val apiService: MiniGameApiService = MiniGameApiService(),
    private val achievementApiService: GameAchievementApiService = GameAchievementApiService(),
    internal val dailyChallengeId: String? = null,
    internal val dailyChallengeRoundNumber: Int? = null,
    internal val challengeId: String? = null,
    internal val challengeApiService: PeerChallengeApiService = PeerChallengeApiService(),
    internal val globalChallengeId: String? = null,
    internal val globalChallengeApiService: GlobalChallengeApiService = GlobalChallengeApiService(),
) : ViewModel() {

    companion object {
        /**
         * Wrong picks allowed per left item before the pair closes by itself. With 2, the first
         * wrong pick only flags the right item. The second closes the pair and excludes it from
         * the daily correct count.
         */
        internal const val MAX_ATTEMPTS_PER_PAIR = 2
    }

    /**
     * Exposed read-only through uiState, and internal so the submission extension can update it.
     */
    internal val _uiState = MutableStateFlow(MatchingPairsUiState())
    val uiState: StateFlow<MatchingPairsUiState> = _uiState.asStateFlow()

    /**
     * One-shot navigation events. With no replay, an emission made while nothing collects is
     * dropped.
     */
    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    /**
     * Carries the daily-challenge round result out of the view model instead of posting it to any
     * API, with the same no-replay behaviour as navigateTo.
     */
    internal val _dailyChallengeResult = MutableSharedFlow<DailyChallengeRoundResult>()
    val dailyChallengeResult: SharedFlow<DailyChallengeRoundResult> = _dailyChallengeResult.asSharedFlow()

    /**
     * Guards _uiState writes from loading, selection, submission and clearError, plus the
     * bookkeeping fields below. The kotlinx Mutex is not reentrant, so code already holding it
     * must not call anything that locks it again.
     */
    internal val stateMutex = Mutex()
    /**
     * Set while a load is underway, so an overlapping loadSession skips the reset to a blank
     * loading state. Every exit path of the load clears it.
     */
    private var isInitializing = false
    /**
     * Which operation retry repeats. It is set on a failed load or submission and cleared after a
     * successful one.
     */
    internal var lastFailedOperation: MatchingPairsRetryableOperation? = null

    /**
     * Marked when a non-empty session arrives. Submission measures total time from it and sends 0
     * when it is null.
     */
    internal var sessionStartMark: TimeSource.Monotonic.ValueTimeMark? = null
    /**
     * Keyed by left question id, set on the first tap of that left item or its first match
     * attempt, and cleared on each new session. Times are read at submission, so each one spans
     * from first touch up to the submit call.
     */
    internal var pairStartMarks: MutableMap<String, TimeSource.Monotonic.ValueTimeMark> = mutableMapOf()

    // ── Retry ───────────────────────────────────────────────────────────────────

    fun retry() {
        // Replays only the last recorded failure; null means nothing failed, so the call does
        // nothing. A load retry uses the constructor's difficulty and count.
        when (lastFailedOperation) {
            MatchingPairsRetryableOperation.LOAD_SESSION -> loadSession()
            MatchingPairsRetryableOperation.SUBMIT_RESULT -> submitGameResult()
            null -> Unit
        }
    }

    // ── Session lifecycle ───────────────────────────────────────────────────────

    fun loadSession(difficulty: MiniGameDifficulty = this.difficulty, count: Int = this.questionCount) {
        viewModelScope.launch {
            stateMutex.withLock {
                // Only a call that finds no load running replaces the state with a blank loading
                // one. A call made during a load keeps the current state but still fetches.
                if (!isInitializing) {
                    isInitializing = true

                    _uiState.update { MatchingPairsUiState(isLoading = true) }
                }
            }

            // The fetch runs outside the lock, so taps are not blocked during the network call. A
            // global challenge id is sent in preference to a peer one.
            try {
                val session = apiService.generateMatchingPairs(
                    count = count,
                    difficulty = difficulty,
                    challengeId = globalChallengeId ?: challengeId,
                )

                stateMutex.withLock {
                    // An empty question list becomes a retryable server error instead of a ready
                    // board.
                    if (session.questions.isEmpty()) {
                        lastFailedOperation = MatchingPairsRetryableOperation.LOAD_SESSION
                        _uiState.update { it.copy(isLoading = false, error = AppError.ServerError(404, "No matching pairs available. Please try again later."), isReady = false) }
                        isInitializing = false
                        return@launch
                    }

                    // Started only after the questions arrive, so the network time is not counted.
                    sessionStartMark = TimeSource.Monotonic.markNow()

                    // Shuffle the right-side translations independently
                    val shuffledRight = session.questions.shuffled()

                    // Resets every per-round field, so a restart carries over no matches,
                    // attempts, moves or wrong-pick marker.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = null,
                            session = session,
                            pairs = session.questions,
                            rightOptions = shuffledRight,
                            selectedLeftId = null,
                            selectedRightId = null,
                            matchedPairs = emptyMap(),
                            incorrectAttempts = emptyMap(),
                            currentMoves = 0,
                            isCompleted = false,
                            isReady = true,
                            lastWrongRightId = null
                        )
                    }
                    // Old timing marks are dropped so a question id seen again does not inherit
                    // time from an earlier round.
                    pairStartMarks.clear()
                    isInitializing = false
                    lastFailedOperation = null
                }
            } catch (e: Exception) {
                stateMutex.withLock {
                    lastFailedOperation = MatchingPairsRetryableOperation.LOAD_SESSION
                    // An AppError thrown by the service is kept as it is. Any other exception
                    // becomes a NetworkError carrying its message.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = if (e is AppError) e else AppError.NetworkError("Failed to load Matching Pairs session: ${e.message}"),
                            isReady = false
                        )
                    }
                    isInitializing = false
                }
            }
        }
    }

    // ── Selection ───────────────────────────────────────────────────────────────

    fun selectLeft(id: String) {
        // Taps on matched left items are ignored, since matchedPairs is keyed by left id. The
        // order of checks matters: tapping the already selected left item deselects it even if a
        // right item is selected. Only a different left tap with a right item pending triggers a
        // match.
        viewModelScope.launch {
            stateMutex.withLock {
                val state = _uiState.value
                if (state.matchedPairs.containsKey(id)) return@launch

                // Record pair start time on first interaction with left item
                if (pairStartMarks[id] == null) {
                    pairStartMarks[id] = TimeSource.Monotonic.markNow()
                }

                // If right is already selected, attempt match immediately
                val selectedRightId = state.selectedRightId
                if (state.selectedLeftId == id) {
                    // Toggle off
                    _uiState.update { it.copy(selectedLeftId = null) }
                } else {
                    if (selectedRightId != null) {
                        attemptMatchInLock(id, selectedRightId)
                    } else {
                        // Also clears the marker left by the previous wrong pick.
                        _uiState.update { it.copy(selectedLeftId = id, selectedRightId = null, lastWrongRightId = null) }
                    }
                }
            }
        }
    }

    /**
     * Mirrors selectLeft for the right column, except that matched right items are found among the
     * matchedPairs values and no timing mark is set here.
     */
    fun selectRight(rightId: String) {
        viewModelScope.launch {
            stateMutex.withLock {
                val state = _uiState.value
                if (state.matchedPairs.containsValue(rightId)) return@launch

                val selectedLeftId = state.selectedLeftId
                if (state.selectedRightId == rightId) {
                    _uiState.update { it.copy(selectedRightId = null) }
                } else {
                    if (selectedLeftId != null) {
                        attemptMatchInLock(selectedLeftId, rightId)
                    } else {
                        _uiState.update { it.copy(selectedLeftId = null, selectedRightId = rightId, lastWrongRightId = null) }
                    }
                }
            }
        }
    }

    /**
     * Must be called with stateMutex held, because it reads and writes _uiState directly. rightId
     * is a question id from rightOptions, which holds the same questions as pairs, so both ids
     * resolve in pairs. An id that is not found returns without counting a move.
     */
    private fun attemptMatchInLock(leftId: String, rightId: String) {
        val state = _uiState.value

        // pairStartMark should already be set from selectLeft, but guard for safety
        if (pairStartMarks[leftId] == null) {
            pairStartMarks[leftId] = TimeSource.Monotonic.markNow()
        }

        val newMoves = state.currentMoves + 1
        val leftQuestion = state.pairs.find { it.id == leftId } ?: return
        val rightQuestion = state.pairs.find { it.id == rightId } ?: return

        // Pairs match by translation text, not by id, so questions that share a translation are
        // interchangeable. Left A with right B counts as correct when both carry the same
        // englishTranslation.
        val isCorrect = leftQuestion.englishTranslation == rightQuestion.englishTranslation

        if (isCorrect) {
            // Completion compares the number of matched left items with totalPairs. With 10 pairs,
            // the tenth entry sets isCompleted.
            val newMatchedPairs = state.matchedPairs + (leftId to rightId)
            val allDone = newMatchedPairs.size >= state.totalPairs

            _uiState.update {
                it.copy(
                    selectedLeftId = null,
                    selectedRightId = null,
                    matchedPairs = newMatchedPairs,
                    currentMoves = newMoves,
                    isCompleted = allDone,
                    lastWrongRightId = null
                )
            }

            if (allDone) {
                submitGameResultInternal()
            }
        } else {
            // Wrong attempts are counted per left item. For left id X, the first wrong pick gives
            // 1 and only highlights the right item. The second gives 2, reaches
            // MAX_ATTEMPTS_PER_PAIR and closes X.
            val newAttempts = (state.incorrectAttempts[leftId] ?: 0) + 1
            val newIncorrectAttempts = state.incorrectAttempts + (leftId to newAttempts)

            if (newAttempts >= MAX_ATTEMPTS_PER_PAIR) {
                // Silently match the correct pair, prevent further tries
                val correctRightId = state.pairs
                    .find { it.englishTranslation == leftQuestion.englishTranslation }?.id
                    ?: rightId
                // correctRightId is the first question in pairs that shares the left item's
                // translation. That is the left item itself unless an earlier question has the
                // same translation.
                val newMatchedPairs = state.matchedPairs + (leftId to correctRightId)
                val allDone = newMatchedPairs.size >= state.totalPairs

                _uiState.update {
                    it.copy(
                        selectedLeftId = null,
                        selectedRightId = null,
                        matchedPairs = newMatchedPairs,
                        incorrectAttempts = newIncorrectAttempts,
                        currentMoves = newMoves,
                        isCompleted = allDone,
                        lastWrongRightId = null
                    )
                }

                if (allDone) submitGameResultInternal()
            } else {
                // A wrong pick below the limit still counts as a move. It clears both selections
                // and leaves lastWrongRightId pointing at the rejected right item.
                _uiState.update {
                    it.copy(
                        selectedLeftId = null,
                        selectedRightId = null,
                        incorrectAttempts = newIncorrectAttempts,
                        currentMoves = newMoves,
                        lastWrongRightId = rightId
                    )
                }
            }
        }
    }

    // ── Game result submission ──────────────────────────────────────────────────

    private fun submitGameResultInternal() {
        // Launched rather than called directly because submission takes stateMutex itself while
        // the caller, attemptMatchInLock, still holds it. The new coroutine waits until that lock
        // is released.
        viewModelScope.launch { submitGameResult() }
    }

    /**
     * Public entry that retry also uses. submitGameResultRequest ignores the call while a
     * submission is already running.
     */
    fun submitGameResult() {
        viewModelScope.launch {
            submitGameResultRequest()
        }
    }

    // ── Navigation helpers ──────────────────────────────────────────────────────

    fun navigateToHome() {
        viewModelScope.launch { _navigateTo.emit(BraroriaScreen.Tre) }
    }

    fun restartGame() {
        // Reloads with the constructor's difficulty and count, not any values passed to an earlier
        // loadSession call.
        loadSession(difficulty, questionCount)
    }

    fun clearError() {
        viewModelScope.launch {
            stateMutex.withLock {
                // Only the message is cleared. lastFailedOperation stays, so retry still works
                // after the error is dismissed.
                _uiState.update { it.copy(error = null) }
            }
        }
    }

    // ── Achievement celebrations ────────────────────────────────────────────────

    internal fun checkForUnlockedAchievements() {
        // Runs outside stateMutex and swallows failures from both the fetch and the update. A
        // failed fetch or an empty list leaves the previous achievements in the state.
        viewModelScope.launch {
            val response = try {
                achievementApiService.getUncelebratedAchievements()
            } catch (_: Exception) {
                return@launch  // absorb failures
            }
            try {
                if (response.achievements.isNotEmpty()) {
                    _uiState.update { it.copy(achievements = response.achievements) }
                }
            } catch (_: Exception) {
                // Ignore update failures
            }
        }
    }

}

/**
 * Submits the finished game: a daily challenge round is emitted locally, global and peer
 * challenges post a score (a failure there can be retried), otherwise the result is sent to the
 * mini-game API.
 */
private suspend fun MatchingPairsViewModel.submitGameResultRequest() {
    // The guard and the isSubmittingResult flag are set under one lock, so a second call arriving
    // before the first finishes returns at once. A missing session is reported as a client error
    // without touching lastFailedOperation.
    stateMutex.withLock {
        val currentState = _uiState.value
        if (currentState.isSubmittingResult) return
        if (currentState.session == null) {
            _uiState.update {
                it.copy(
                    error = AppError.ClientError(400, "No active session to submit")
                )
            }
            return
        }
        _uiState.update { it.copy(error = null, isSubmittingResult = true) }
    }

    try {
        // The snapshot is taken after the lock is released, and every branch below builds its
        // payload from it.
        val state = _uiState.value

        // Total time runs from the arrival of the session to now.
        val timeTakenMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

        if (dailyChallengeId != null && dailyChallengeRoundNumber != null) {
            // Counts pairs with fewer than MAX_ATTEMPTS_PER_PAIR wrong picks, so auto-matched
            // pairs score nothing. For example, 10 pairs with 3 auto-matched give 7 correct
            // answers and a score of 700.
            val correctMatches = state.pairs.count { (state.incorrectAttempts[it.id] ?: 0) < MatchingPairsViewModel.MAX_ATTEMPTS_PER_PAIR }
            val roundResult = DailyChallengeRoundResult(
                roundNumber = dailyChallengeRoundNumber,
                miniGameType = MiniGameType.MATCHING_PAIRS,
                score = correctMatches * 100,
                correctAnswers = correctMatches,
                totalQuestions = state.totalPairs,
                timeTakenMs = timeTakenMs
            )
            // The daily path posts nothing and skips checkForUnlockedAchievements; it only emits
            // the round result and clears the submitting flag.
            _dailyChallengeResult.emit(roundResult)

            stateMutex.withLock {
                _uiState.update { it.copy(isSubmittingResult = false) }
            }
            return
        }

        if (globalChallengeId != null) {
            // The score is matchedCount times 100. Each pair's time and wrong-attempt count go
            // through ChallengeAnswerMapper together with the session questions.
            val score = state.matchedCount * 100
            // A pair's time runs from the first touch of its left item up to now, and is 0 for an
            // item never touched.
            val answers = state.pairs.map { pair ->
                val pairTimeMs =
                    pairStartMarks[pair.id]?.elapsedNow()?.inWholeMilliseconds ?: 0L
                MatchingPairsAnswer(
                    questionId = pair.id,
                    incorrectAttempts = state.incorrectAttempts[pair.id] ?: 0,
                    timeTakenMs = pairTimeMs
                )
            }
            val answerData = ChallengeAnswerMapper.fromMatchingPairs(
                answers = answers,
                questions = state.session!!.questions,
                totalTimeMs = timeTakenMs
            )
            globalChallengeApiService.submitScore(globalChallengeId, score, answerData)

            stateMutex.withLock {
                _uiState.update { it.copy(isSubmittingResult = false) }
                lastFailedOperation = null
            }
            return
        }

        // Same payload as the global path, but posted to the peer challenge service wrapped in
        // SubmitChallengeScoreRequestData.
        if (challengeId != null) {
            val score = state.matchedCount * 100
            val answers = state.pairs.map { pair ->
                val pairTimeMs =
                    pairStartMarks[pair.id]?.elapsedNow()?.inWholeMilliseconds ?: 0L
                MatchingPairsAnswer(
                    questionId = pair.id,
                    incorrectAttempts = state.incorrectAttempts[pair.id] ?: 0,
                    timeTakenMs = pairTimeMs
                )
            }
            val answerData = ChallengeAnswerMapper.fromMatchingPairs(
                answers = answers,
                questions = state.session!!.questions,
                totalTimeMs = timeTakenMs
            )
            try {
                challengeApiService.submitChallengeScore(
                    challengeId,
                    SubmitChallengeScoreRequestData(
                        score = score,
                        answerData = answerData
                    )
                )
            } catch (e: Exception) {
                // Challenge score submission failed; the outer handlers record the error and retry
                throw e
            }

            stateMutex.withLock {
                _uiState.update { it.copy(isSubmittingResult = false) }
                lastFailedOperation = null
            }
            return
        }

        // Plain mini-game mode: the server receives the raw answers, moves, difficulty and total
        // pair count, and its scored result is stored in the state.
        val answers = state.pairs.map { pair ->
            val pairTimeMs =
                pairStartMarks[pair.id]?.elapsedNow()?.inWholeMilliseconds ?: 0L
            MatchingPairsAnswer(
                questionId = pair.id,
                incorrectAttempts = state.incorrectAttempts[pair.id] ?: 0,
                timeTakenMs = pairTimeMs
            )
        }

        val result = apiService.submitMatchingPairsResult(
            MatchingPairsResultRequest(
                sessionId = state.session!!.sessionId,
                answers = answers,
                timeTakenMs = timeTakenMs,
                moves = state.currentMoves,
                difficulty = state.session.difficulty,
                totalPairs = state.totalPairs
            )
        )

        stateMutex.withLock {
            _uiState.update {
                it.copy(
                    error = null,
                    result = result,
                    isSubmittingResult = false
                )
            }
            lastFailedOperation = null
        }
        // Achievements are looked up only after this path succeeds, once the lock has been
        // released.
        checkForUnlockedAchievements()

    } catch (e: AppError) {
        // A failure in any branch, including the daily emit, marks SUBMIT_RESULT for retry. It
        // also clears isSubmittingResult, so the guard at the top does not block the next attempt.
        stateMutex.withLock {
            lastFailedOperation = MatchingPairsRetryableOperation.SUBMIT_RESULT
            _uiState.update { it.copy(error = e, isSubmittingResult = false) }
        }
    } catch (e: Exception) {
        // Exceptions that are not AppError are wrapped as a NetworkError with their message.
        stateMutex.withLock {
            lastFailedOperation = MatchingPairsRetryableOperation.SUBMIT_RESULT
            _uiState.update {
                it.copy(
                    error = AppError.NetworkError("Failed to submit game results: ${e.message}"),
                    isSubmittingResult = false
                )
            }
        }
    }
}
