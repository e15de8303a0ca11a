/*
 * Runs one Picture Match game as a state machine held in a single StateFlow. loadSession fetches
 * questions, selectOption or updateTypedAnswer fill in an answer, and submitAnswer or skipQuestion
 * record it. moveToNextQuestion then advances, and after the last question it triggers result
 * submission. Most state changes run under stateMutex, while network calls run outside the lock so
 * input is not blocked while they wait. Constructor arguments choose where the result goes: a
 * daily challenge flow, a global challenge score, a peer challenge score, or a standalone upload
 * followed by an achievement check. A failed load or submission is stored in lastFailedOperation
 * so retry repeats just that step.
 */
package com.belnenia.braroria.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.SubmitChallengeScoreRequestData
import com.belnenia.braroria.network.GameAchievementApiService
import com.belnenia.braroria.network.GlobalChallengeApiService
import com.belnenia.braroria.network.MiniGameApiService
import com.belnenia.braroria.network.PeerChallengeApiService
import kotlin.time.TimeSource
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
import model.game.MiniGameResultResponse
import model.game.MiniGameType
import model.game.PictureMatchAnswer
import model.game.PictureMatchResultRequest
import unnamed.BraroriaScreen

/**
 * ViewModel for managing the Picture Match mini-game state and logic.
 * Session generation is delegated to the backend.
 * Uses StateFlow for reactive UI state management (MVVM pattern).
 */
class PictureMatchViewModel(
    private val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    private val questionCount: Int = 10,
    private val apiService: MiniGameApiService = MiniGameApiService(),
    private val achievementApiService: GameAchievementApiService = GameAchievementApiService(),
    internal val challengeId: String? = null,
    private val challengeApiService: PeerChallengeApiService = PeerChallengeApiService(),
    private val dailyChallengeId: String? = null,
    private val dailyChallengeRoundNumber: Int? = null,
    private val globalChallengeId: String? = null,
    private val globalChallengeApiService: GlobalChallengeApiService = GlobalChallengeApiService()
) : ViewModel() {


    /**
     * Single source of truth for the screen; methods change it through update, and each load
     * replaces it with a fresh PictureMatchUiState.
     */
    private val _uiState = MutableStateFlow(PictureMatchUiState())
    val uiState: StateFlow<PictureMatchUiState> = _uiState.asStateFlow()

    // SharedFlow for one-time navigation events (type-safe routes)
    private val _navigateTo: MutableSharedFlow<BraroriaScreen> = MutableSharedFlow()
    /**
     * Created with no replay or buffer, so an emit while nothing collects is dropped rather than
     * kept for a later collector.
     */
    val navigateTo = _navigateTo.asSharedFlow()

    // SharedFlow for daily challenge round results
    internal val _dailyChallengeResult = MutableSharedFlow<DailyChallengeRoundResult>()
    /**
     * Same unbuffered, no-replay setup as navigation: a round result emitted before the screen
     * collects is lost, and with a collector present, emit suspends submission until it is taken.
     */
    val dailyChallengeResult: SharedFlow<DailyChallengeRoundResult> = _dailyChallengeResult.asSharedFlow()

    // Mutex for thread-safe state updates
    private val stateMutex = Mutex()

    // Track initialization state to avoid resetting the state while loading
    private var isInitializing = false

    // Retry mechanism
    internal var lastFailedOperation: PictureMatchRetryableOperation? = null

    // Timing tracking
    internal var sessionStartMark: TimeSource.Monotonic.ValueTimeMark? = null
    /**
     * Reset each time a question is shown; submitAnswer and skipQuestion turn its elapsed time
     * into milliseconds, falling back to 0 when no question has started yet.
     */
    private var questionStartMark: TimeSource.Monotonic.ValueTimeMark? = null

    /**
     * Retries the last failed operation.
     */
    fun retry() {
        // Only the step that last failed is repeated; a successful load or submission clears
        // lastFailedOperation, so retry after success does nothing.
        when (lastFailedOperation) {
            PictureMatchRetryableOperation.LOAD_SESSION -> loadSession()
            PictureMatchRetryableOperation.SUBMIT_RESULT -> submitGameResult()
            null -> { /* Nothing to retry */ }
        }
    }

    /**
     * Loads a new game session from the backend API using coroutines with Mutex protection.
     */
    fun loadSession(difficulty: MiniGameDifficulty = this.difficulty, count: Int = questionCount) {
        viewModelScope.launch {
            // withLock is inline, so return@launch leaves the coroutine and still releases the
            // lock; a call while a load is running is ignored, which also makes restartGame do
            // nothing during loading.
            stateMutex.withLock {
                // Only switch to the loading state if no initialization is in progress
                if (isInitializing) return@launch
                isInitializing = true

                // Replaces the whole state rather than copying it, so the previous session's
                // answers, counts, result and error are discarded before the request starts.
                _uiState.update {
                    PictureMatchUiState(
                        isLoading = true
                    )
                }
            }

            try {
                // The request runs outside the lock; when both ids are set, the global challenge
                // id is sent instead of the peer challenge id.
                val session = apiService.generatePictureMatch(count, difficulty, globalChallengeId ?: challengeId)

                stateMutex.withLock {
                    // An empty question list counts as a failure: it gets a 404 ServerError and is
                    // marked for retry as a load.
                    if (session.questions.isNotEmpty()) {
                        // Read again at submission as the start of the game's total time.
                        sessionStartMark = TimeSource.Monotonic.markNow()
                        _uiState.update { state ->
                            state.copy(
                                isLoading = false,
                                error = null,
                                session = session,
                        questions = session.questions,
                        currentQuestionIndex = 0,
                        currentQuestion = session.questions.firstOrNull(),
                        selectedOption = null,
                        typedAnswer = "",
                        isAnswerSubmitted = false,
                        isCorrect = false,
                        correctCount = 0,
                        incorrectCount = 0,
                        isCompleted = false,
                        feedbackMessage = null,
                        hintUsed = false,
                        answers = emptyList()
                            )
                        }
                        // Each exit path clears isInitializing so a later loadSession can run;
                        // success also drops any pending retry.
                        questionStartMark = TimeSource.Monotonic.markNow()
                        isInitializing = false
                        lastFailedOperation = null
                    } else {
                        lastFailedOperation = PictureMatchRetryableOperation.LOAD_SESSION
                        _uiState.update { state ->
                            state.copy(
                                isLoading = false,
                                error = AppError.ServerError(404, "No picture match questions available. Please try again later.")
                            )
                        }
                        isInitializing = false
                    }
                }
            } catch (e: Exception) {
                stateMutex.withLock {
                    lastFailedOperation = PictureMatchRetryableOperation.LOAD_SESSION
                    // AppError instances pass through unchanged; any other exception is wrapped in
                    // a NetworkError carrying its message.
                    _uiState.update { state ->
                        state.copy(
                            isLoading = false,
                            error = when (e) {
                                is AppError -> e
                                else -> AppError.NetworkError("Failed to load Picture Match session: ${e.message}")
                            }
                        )
                    }
                    isInitializing = false
                }
            }
        }
    }

    /**
     * Handles multiple choice option selection with thread safety.
     */
    fun selectOption(option: String) {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                // Selection is frozen once the answer is submitted, so a tap during the feedback
                // delay cannot change what the screen shows as chosen.
                if (!currentState.isAnswerSubmitted) {
                    _uiState.update { state ->
                        state.copy(selectedOption = option)
                    }
                }
            }
        }
    }

    /**
     * Handles free text answer input with thread safety.
     */
    fun updateTypedAnswer(answer: String) {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                // Like selectOption, typing is ignored after submission, keeping the shown text
                // equal to the recorded answer.
                if (!currentState.isAnswerSubmitted) {
                    _uiState.update { state ->
                        state.copy(typedAnswer = answer)
                    }
                }
            }
        }
    }

    /**
     * Submits the current answer for validation with thread safety.
     * Records per-question timing and builds answer records.
     */
    fun submitAnswer() {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                // A second submit for the same question returns early, as does a submit when no
                // question is current, before a load or after completion.
                if (currentState.isAnswerSubmitted) return@launch
                val question = currentState.currentQuestion ?: return@launch

                // Calculate timing
                val questionTimeMs = questionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

                // currentAnswer comes from the state; both sides are trimmed and compared ignoring
                // case, so " Apple " matches "apple".
                val userAnswer = currentState.currentAnswer.trim()
                val correctAnswer = question.correctWord.trim()
                val isAnswerCorrect = userAnswer.equals(correctAnswer, ignoreCase = true)

                // The record carries only this question's time, e.g. 3.2 s since it appeared gives
                // 3200.
                val answerRecord = PictureMatchAnswer(
                    questionId = question.id,
                    userAnswer = userAnswer,
                    isCorrect = isAnswerCorrect,
                    timeMs = questionTimeMs
                )

                // Counts and the answers list grow together here and in skipQuestion, so
                // answers.size stays equal to correctCount plus incorrectCount.
                _uiState.update { state ->
                    state.copy(
                        isAnswerSubmitted = true,
                        isCorrect = isAnswerCorrect,
                        correctCount = if (isAnswerCorrect) state.correctCount + 1 else state.correctCount,
                        incorrectCount = if (!isAnswerCorrect) state.incorrectCount + 1 else state.incorrectCount,
                        feedbackMessage = if (isAnswerCorrect) {
                            "Correct! The answer is: $correctAnswer"
                        } else {
                            "Incorrect. The correct answer is: $correctAnswer"
                        },
                        answers = state.answers + answerRecord
                    )
                }
            }

            // Feedback stays visible for 500 ms after a correct answer and 4000 ms after a wrong
            // one; the lock is already released, so other input is handled during the wait.
            val delayDuration = if (_uiState.value.isCorrect) {
                CORRECT_ANSWER_DELAY_MS
            } else {
                INCORRECT_ANSWER_DELAY_MS
            }
            // Captured before the wait so the automatic advance can tell whether the question
            // changed in the meantime.
            val submittedIndex = _uiState.value.currentQuestionIndex
            delay(delayDuration)

            // If the player skipped during the delay, the index has already moved, so this does
            // not advance a second time; it also stops once the game has completed.
            if (_uiState.value.currentQuestionIndex == submittedIndex && !_uiState.value.isCompleted) moveToNextQuestion()
        }
    }

    /**
     * Skips the current question and moves to the next one with thread safety.
     * Records the skipped question as incorrect with a blank answer.
     */
    fun skipQuestion() {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                val question = currentState.currentQuestion ?: return@launch

                // An already submitted question is not recorded again, but the skip still
                // advances; otherwise a blank, incorrect answer is stored with its elapsed time.
                if (!currentState.isAnswerSubmitted) {
                    val questionTimeMs = questionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

                    val answerRecord = PictureMatchAnswer(
                        questionId = question.id,
                        userAnswer = "",
                        isCorrect = false,
                        timeMs = questionTimeMs
                    )

                    _uiState.update { state ->
                        state.copy(
                            incorrectCount = state.incorrectCount + 1,
                            answers = state.answers + answerRecord
                        )
                    }
                }
            }
            // Called after the lock is released because moveToNextQuestion takes stateMutex
            // itself, and a kotlinx Mutex is not reentrant, so calling it inside withLock would
            // suspend forever.
            moveToNextQuestion()
        }
    }

    /**
     * Moves to the next question or completes the game with thread safety.
     */
    private suspend fun moveToNextQuestion() {
        stateMutex.withLock {
            val currentState = _uiState.value
            val nextIndex = currentState.currentQuestionIndex + 1

            // With 10 questions at index 9, nextIndex is 10, which is not below 10, so the game
            // completes instead of advancing.
            if (nextIndex < currentState.questions.size) {
                // Per-question fields are reset, but hintUsed is not, so a used hint stays used
                // for the rest of the session.
                _uiState.update { state ->
                    state.copy(
                        currentQuestionIndex = nextIndex,
                        currentQuestion = state.questions[nextIndex],
                        selectedOption = null,
                        typedAnswer = "",
                        isAnswerSubmitted = false,
                        isCorrect = false,
                        feedbackMessage = null
                    )
                }
                questionStartMark = TimeSource.Monotonic.markNow()
            } else {
                _uiState.update { state ->
                    state.copy(
                        currentQuestion = null,
                        isCompleted = true
                    )
                }
                // submitGameResult launches a separate coroutine, whose lock request waits until
                // this withLock block ends instead of being taken while it is still held.
                submitGameResult()
            }
        }
    }

    /**
     * Submits the game result (can also be called manually).
     */
    fun submitGameResult() {
        viewModelScope.launch {
            submitGameResultCoroutine()
        }
    }

    /**
     * Submits the completed game results to the backend API.
     *
     * Calculates final statistics and sends game data to the server for recording.
     * If in daily challenge mode, emits the result for processing. If in global
     * challenge mode, submits directly to that endpoint. If in a peer challenge,
     * submits the challenge score. Otherwise, submits as standalone game session
     * and checks for new achievements.
     *
     * Sets isSubmittingResult to true during submission and handles errors by
     * storing the failed operation for potential retry.
     */
    private suspend fun submitGameResultCoroutine() {
        // run is inline, so each return inside it leaves submitGameResultCoroutine itself.
        run {
            stateMutex.withLock {
                // A submission already in flight makes later calls return here, so the automatic
                // submission and a manual or retried one do not both upload.
                if (_uiState.value.isSubmittingResult) return
                if (_uiState.value.session == null) {
                    _uiState.update { it.copy(error = AppError.ClientError(400, "No active session to submit")) }
                    return
                }
                // isSubmittingResult is set under the lock and cleared on each exit path below,
                // errors included, so a failed submission can be retried.
                _uiState.update { it.copy(error = null, isSubmittingResult = true) }
            }
            try {
                val currentState = _uiState.value
                // Total time runs from the moment the session loaded, not from the first answer.
                val totalTimeMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
                // Built for every mode but sent only on the standalone path at the end.
                val request = PictureMatchResultRequest(currentState.session!!.sessionId, currentState.answers, totalTimeMs)
                // Daily mode needs both the id and the round number; with only one of them, the
                // result falls through to the other modes.
                if (dailyChallengeId != null && dailyChallengeRoundNumber != null) {
                    // Score is 100 per correct answer, so 7 correct out of 10 gives 700 points.
                    val roundResult = DailyChallengeRoundResult(
                        roundNumber = dailyChallengeRoundNumber,
                        gameType = MiniGameType.PICTURE_MATCH,
                        scorePoints = currentState.correctCount * 100,
                        correctAnswers = currentState.correctCount,
                        totalQuestions = currentState.totalQuestions,
                        timeTakenMs = totalTimeMs
                    )
                    // The round result goes only to whoever collects dailyChallengeResult; no
                    // network call is made and no achievements are checked on this path.
                    _dailyChallengeResult.emit(roundResult)
                    stateMutex.withLock { _uiState.update { it.copy(isSubmittingResult = false) }; lastFailedOperation = null }
                    return
                }
                // Global challenge is checked before the peer challenge, so it wins when both ids
                // are set.
                if (globalChallengeId != null) {
                    val finalScore = currentState.correctCount * 100
                    globalChallengeApiService.submitScore(globalChallengeId, finalScore)
                    // This is reached only when the score upload succeeds.
                    stateMutex.withLock { _uiState.update { it.copy(isSubmittingResult = false) }; lastFailedOperation = null }
                    return
                }
                if (challengeId != null) {
                    val finalScore = currentState.correctCount * 100
                    challengeApiService.submitChallengeScore(challengeId, SubmitChallengeScoreRequestData(finalScore))
                    stateMutex.withLock { _uiState.update { it.copy(isSubmittingResult = false) }; lastFailedOperation = null }
                    return
                }
                // Only the standalone path stores the server's result in the state and then looks
                // for new achievements.
                val response: MiniGameResultResponse = apiService.submitPictureMatchResult(request)
                stateMutex.withLock { _uiState.update { it.copy(error = null, isSubmittingResult = false, result = response) }; lastFailedOperation = null }
                checkForUnlockedAchievements()
            } catch (e: AppError) {
                // AppError is caught before the general case so its own details reach the UI;
                // other exceptions become a NetworkError. Both mark the submission for retry.
                stateMutex.withLock { lastFailedOperation = PictureMatchRetryableOperation.SUBMIT_RESULT; _uiState.update { it.copy(isSubmittingResult = false, error = e) } }
            } catch (e: Exception) {
                stateMutex.withLock { lastFailedOperation = PictureMatchRetryableOperation.SUBMIT_RESULT; _uiState.update { it.copy(isSubmittingResult = false, error = AppError.NetworkError("Failed to submit game results: ${e.message}")) } }
            }
        }
    }

    /**
     * Shows a hint for the current question with thread safety.
     */
    fun showHint() {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                val question = currentState.currentQuestion ?: return@launch

                // hintUsed is cleared only when a session loads, so one hint is given per session;
                // hints are also refused once the answer is submitted.
                if (!currentState.isAnswerSubmitted && !currentState.hintUsed) {
                    // Free text mode shows the first letter upper-cased, and an empty correctWord
                    // gives empty quotes; multiple choice gets fixed text.
                    val hint = if (currentState.isFreeTextMode()) {
                        // Show first letter hint for free text mode
                        "Hint: The word starts with '${question.correctWord.firstOrNull()?.uppercase() ?: ""}'"
                    } else {
                        // For multiple choice, show a generic hint
                        "Hint: Look carefully at the image details"
                    }

                    // The hint lives in feedbackMessage, which submitAnswer overwrites with the
                    // result text and moving on clears.
                    _uiState.update { state ->
                        state.copy(
                            feedbackMessage = hint,
                            hintUsed = true
                        )
                    }
                }
            }
        }
    }

    /**
     * Navigates to the home screen using type-safe routes.
     */
    fun navigateToHome() {
        viewModelScope.launch {
            _navigateTo.emit(BraroriaScreen.Tre)
        }
    }

    /**
     * Restarts the game with a new session using current difficulty settings.
     */
    fun restartGame() {
        // Uses the constructor's difficulty and count, the same as a plain loadSession call.
        loadSession(difficulty = difficulty, count = questionCount)
    }

    /**
     * Clears any error state with thread safety.
     */
    fun clearError() {
        viewModelScope.launch {
            stateMutex.withLock {
                _uiState.update { state -> state.copy(error = null) }
            }
        }
    }

    /**
     * Checks for any achievements that were unlocked but not yet celebrated.
     */
    internal fun checkForUnlockedAchievements() {
        // Runs in its own coroutine, started after a standalone result has been stored.
        viewModelScope.launch {
            try {
                val result = achievementApiService.getUncelebratedAchievements()
                // An empty list leaves any earlier unlocked achievements in the state; this update
                // is not taken under stateMutex.
                if (result.achievements.isNotEmpty()) {
                    _uiState.update { state ->
                        state.copy(unlockedAchievements = result.achievements)
                    }
                }
            } catch (e: Exception) {
                // Achievement check failures are ignored
            }
        }
    }

    companion object {
        /**
         * Delays submitAnswer waits before moving to the next question on its own.
         */
        private const val CORRECT_ANSWER_DELAY_MS = 500L
        private const val INCORRECT_ANSWER_DELAY_MS = 4000L
    }
}
