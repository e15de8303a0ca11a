/*
 * Runs a timed spelling quiz. It loads a question session from the backend, tracks the typed
 * answer and a per-question countdown, scores each answer, and advances until the questions run
 * out. At the end it either emits a daily challenge round result or submits the result to the
 * backend, along with an optional global or peer challenge score, and then fetches uncelebrated
 * achievements. All game state lives in one StateFlow, and most writes hold stateMutex; timer
 * ticks and audio state are updated without it. loadSession must succeed before answers, timers or
 * submission have anything to work on, and retry re-runs whichever of loading or submitting failed
 * last.
 */
package com.belnenia.braroria.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.audio.AudioPlayerService
import com.belnenia.braroria.challenges.ChallengeAnswerMapper
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.SubmitChallengeScoreRequestData
import com.belnenia.braroria.network.GameAchievementApiService
import com.belnenia.braroria.network.GlobalChallengeApiService
import com.belnenia.braroria.network.MiniGameApiService
import com.belnenia.braroria.network.PeerChallengeApiService
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource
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
import model.game.SpellingBeeAnswer
import model.game.SpellingBeeResultRequest
import unnamed.BraroriaScreen

/**
 * A global challenge ID takes precedence over a peer challenge ID, both when the session is
 * generated and when the score is sent. The daily challenge path needs both dailyChallengeId and
 * dailyChallengeRoundNumber.
 */
@OptIn(ExperimentalTime::class)
class SpellingBeeViewModel(
    private val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    private val questionCount: Int = 10,
    private val apiService: MiniGameApiService = MiniGameApiService(),
    private val achievementApiService: GameAchievementApiService = GameAchievementApiService(),
    private val challengeId: String? = null,
    private val challengeApiService: PeerChallengeApiService = PeerChallengeApiService(),
    private val audioPlayerService: AudioPlayerService = AudioPlayerService(),
    private val dailyChallengeId: String? = null,
    private val dailyChallengeRoundNumber: Int? = null,
    private val globalChallengeId: String? = null,
    private val globalChallengeApiService: GlobalChallengeApiService = GlobalChallengeApiService(),
) : ViewModel() {

    /**
     * Pauses between showing feedback and loading the next question: half a second after a correct
     * answer, four seconds after an incorrect one so the right spelling can be read, and one
     * second after a timeout.
     */
    companion object {
        private const val CORRECT_ANSWER_DELAY_MS = 500L
        private const val INCORRECT_ANSWER_DELAY_MS = 4000L
        private const val TIMER_EXPIRED_DELAY_MS = 1000L
    }

    /**
     * Every write goes through update, which replaces the whole immutable state.
     */
    internal val _uiState = MutableStateFlow(SpellingBeeUiState())
    val uiState: StateFlow<SpellingBeeUiState> = _uiState.asStateFlow()

    /**
     * A default MutableSharedFlow has no replay, so navigation events reach only collectors that
     * are active when they are emitted.
     */
    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    /**
     * In daily challenge mode the round result is handed to collectors here instead of being
     * submitted by this class.
     */
    private val _dailyChallengeResult = MutableSharedFlow<DailyChallengeRoundResult>()
    val dailyChallengeResult: SharedFlow<DailyChallengeRoundResult> = _dailyChallengeResult.asSharedFlow()

    private val stateMutex = Mutex()
    /**
     * Set when a load begins and cleared on every exit path of loadSession, including empty and
     * failed responses.
     */
    private var isInitializing = false
    /**
     * Records which operation retry should repeat. It is cleared after a successful load or
     * submission and left untouched by clearError.
     */
    private var lastFailedOperation: SpellingBeeRetryableOperation? = null
    /**
     * Marks the start of the session and feeds totalTimeMs. It is only reset by a successful load.
     */
    private var sessionStartMark: TimeSource.Monotonic.ValueTimeMark? = null
    /**
     * Marks the start of the current question and is reset each time startQuestionTimer runs with
     * a time limit.
     */
    private var questionStartMark: TimeSource.Monotonic.ValueTimeMark? = null
    /**
     * Holds the single countdown coroutine, so a new timer can cancel the previous one.
     */
    private var timerJob: Job? = null

    /**
     * Retry the last failed operation.
     */
    fun retry() {
        // A null value means there is no failure to repeat, so the call does nothing.
        when (lastFailedOperation) {
            SpellingBeeRetryableOperation.LOAD_SESSION -> loadSession()
            SpellingBeeRetryableOperation.SUBMIT_RESULT -> submitGameResult()
            null -> { /* Nothing to retry */ }
        }
    }

    /**
     * Load a spelling bee session from the backend.
     */
    fun loadSession(difficulty: MiniGameDifficulty = this.difficulty, count: Int = this.questionCount) {
        // Takes the lock only around state changes, never around the network call, so typing and
        // other actions are not blocked while the request is in flight.
        viewModelScope.launch {
            stateMutex.withLock {
                // Only the first caller resets the state to a blank loading state. A call made
                // while a load is already running skips the reset but still sends its own request.
                if (!isInitializing) {
                    isInitializing = true
                    _uiState.update { SpellingBeeUiState(isLoading = true) }
                }
            }

            try {
                // Uses the global challenge ID if there is one, otherwise the peer challenge ID,
                // which may be null for a normal game.
                val session = apiService.generateSpellingBee(count, difficulty, globalChallengeId ?: challengeId)

                stateMutex.withLock {
                    // An empty question list is treated as a retryable failure and reported as a
                    // 404 ServerError rather than starting a game with nothing to ask.
                    if (session.questions.isEmpty()) {
                        lastFailedOperation = SpellingBeeRetryableOperation.LOAD_SESSION
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = AppError.ServerError(404, "No spelling bee questions available. Please try again later."),
                                isGameStarted = false
                            )
                        }
                        isInitializing = false
                        return@withLock
                    }

                    lastFailedOperation = null
                    // Resets every per-game field, so a reloaded session starts with zero counts,
                    // no recorded answers and question index 0.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = null,
                            session = session,
                            questions = session.questions,
                            currentQuestionIndex = 0,
                            currentQuestion = session.questions.firstOrNull(),
                            currentAnswer = "",
                            isAnswerSubmitted = false,
                            isCurrentAnswerCorrect = false,
                            correctCount = 0,
                            incorrectCount = 0,
                            isComplete = false,
                            feedbackMessage = null,
                            isGameStarted = true,
                            answers = emptyList(),
                            uncelebratedAchievements = emptyList(),
                            timeRemainingSeconds = 0,
                            isTimerRunning = false,
                            currentStreak = 0
                        )
                    }
                    // The session clock starts only once the questions are published, so load time
                    // is not counted in totalTimeMs.
                    sessionStartMark = TimeSource.Monotonic.markNow()
                    isInitializing = false
                }

                // Runs outside the lock because startQuestionTimer and autoPlayAudioForHardMode
                // read and update the state without acquiring stateMutex.
                startQuestionTimer()
                autoPlayAudioForHardMode()
            } catch (e: AppError) {
                // An AppError from the service is shown as-is and marks the load as retryable.
                stateMutex.withLock {
                    lastFailedOperation = SpellingBeeRetryableOperation.LOAD_SESSION
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = e,
                            isGameStarted = false
                        )
                    }
                    isInitializing = false
                }
            } catch (e: Exception) {
                // Any other exception is wrapped in a NetworkError that carries its message.
                stateMutex.withLock {
                    lastFailedOperation = SpellingBeeRetryableOperation.LOAD_SESSION
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = AppError.NetworkError(
                                "Failed to load spelling bee session: ${e.message}"
                            ),
                            isGameStarted = false
                        )
                    }
                    isInitializing = false
                }
            }
        }
    }

    /**
     * Update the current answer as the user types.
     */
    fun updateAnswer(text: String) {
        viewModelScope.launch {
            stateMutex.withLock {
                // Typing is ignored once an answer is submitted or has timed out, so edits made
                // during the feedback delay cannot change the recorded text.
                if (!_uiState.value.isAnswerSubmitted) {
                    _uiState.update {
                        it.copy(currentAnswer = text)
                    }
                }
            }
        }
    }

    /**
     * Start the question timer coroutine.
     */
    private fun startQuestionTimer() {
        // Without a time limit no countdown starts at all.
        val timeLimit = _uiState.value.timePerQuestion ?: return

        // Cancelling the previous job first keeps only one countdown ticking per question.
        timerJob?.cancel()
        // Question timing starts here, and submitAnswer measures timeTakenMs from this mark.
        questionStartMark = TimeSource.Monotonic.markNow()
        _uiState.update {
            it.copy(
                timeRemainingSeconds = timeLimit,
                isTimerRunning = true
            )
        }

        // Counts down once per second and expires when the value would drop below one. With a
        // limit of 3, the display shows 2 after one second and 1 after two, and the question
        // expires after three seconds without ever showing 0.
        timerJob = viewModelScope.launch {
            while (true) {
                delay(1000L)

                val currentState = _uiState.value
                val remaining = currentState.timeRemainingSeconds

                // submitAnswer clears isTimerRunning, so a tick that wakes after an answer stops
                // without changing anything.
                if (!currentState.isTimerRunning) {
                    break
                }

                if (remaining <= 1) {
                    handleTimerExpired()
                    break
                } else {
                    _uiState.update {
                        it.copy(timeRemainingSeconds = remaining - 1)
                    }
                }
            }
        }
    }

    /**
     * Handle when the timer expires for a question.
     */
    internal suspend fun handleTimerExpired() {
        // Records the timeout as an incorrect answer, which adds to incorrectCount and breaks the
        // streak.
        stateMutex.withLock {
            _uiState.update {
                it.copy(isTimerRunning = false)
            }

            val currentQuestion = _uiState.value.currentQuestion
            if (currentQuestion != null) {
                // Keeps any partly typed text as the provided answer and stores "[timeout]" if
                // nothing was typed. The time taken is stored as 0.
                val blankAnswer = SpellingBeeAnswer(
                    questionId = currentQuestion.id,
                    providedAnswer = _uiState.value.currentAnswer.ifBlank { "[timeout]" },
                    isCorrect = false,
                    timeTakenMs = 0L
                )

                _uiState.update {
                    it.copy(
                        isAnswerSubmitted = true,
                        isCurrentAnswerCorrect = false,
                        incorrectCount = it.incorrectCount + 1,
                        feedbackMessage = "Time's up! The correct answer was: ${currentQuestion.cornishWord}",
                        answers = it.answers + blankAnswer,
                        currentStreak = 0
                    )
                }
            }
        }

        // The pause runs outside the lock so typing, audio and other state changes can proceed
        // while the timeout feedback is shown.
        delay(TIMER_EXPIRED_DELAY_MS)
        moveToNextQuestion()
    }

    /**
     * Submit the current answer and check if it's correct.
     */
    fun submitAnswer() {
        // Works in phases: claim the question under the lock, grade it outside the lock, record
        // the score under the lock, wait, then advance.
        viewModelScope.launch {
            stateMutex.withLock {
                // A second submit on the same question returns here, so each question is graded
                // once. Returning from inside withLock still releases the mutex.
                if (_uiState.value.isAnswerSubmitted) {
                    return@launch
                }

                val currentQuestion = _uiState.value.currentQuestion ?: return@launch

                // The timer is stopped before the answer is claimed, so an expiry cannot also
                // record this question.
                timerJob?.cancel()
                _uiState.update {
                    it.copy(isTimerRunning = false)
                }

                val questionTime = questionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

                _uiState.update {
                    it.copy(isAnswerSubmitted = true)
                }
            }

            val typedWord = _uiState.value.currentAnswer.trim()
            val currentQuestion = _uiState.value.currentQuestion!!
            val questionTime = questionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

            // Comparison trims surrounding spaces and ignores case. For example, " Kath " typed
            // against "kath" counts as correct.
            val isCorrect = typedWord.lowercase() == currentQuestion.cornishWord.lowercase()

            val answer = SpellingBeeAnswer(
                questionId = currentQuestion.id,
                providedAnswer = typedWord,
                isCorrect = isCorrect,
                timeTakenMs = questionTime
            )

            stateMutex.withLock {
                val newTotalCorrect = if (isCorrect) _uiState.value.correctCount + 1 else _uiState.value.correctCount
                val newTotalIncorrect = if (isCorrect) _uiState.value.incorrectCount else _uiState.value.incorrectCount + 1
                // For example, a streak of 2 becomes 3 on a correct answer and resets to 0 on a
                // wrong one.
                val newCurrentStreak = if (isCorrect) _uiState.value.currentStreak + 1 else 0

                _uiState.update {
                    it.copy(
                        isCurrentAnswerCorrect = isCorrect,
                        correctCount = newTotalCorrect,
                        incorrectCount = newTotalIncorrect,
                        currentStreak = newCurrentStreak,
                        feedbackMessage = if (isCorrect) "Correct!" else "Incorrect. The correct answer was: ${currentQuestion.cornishWord}",
                        answers = it.answers + answer
                    )
                }
            }

            // The pause length depends on correctness, after which the next question loads.
            val delayDuration = if (isCorrect) CORRECT_ANSWER_DELAY_MS else INCORRECT_ANSWER_DELAY_MS
            delay(delayDuration)

            moveToNextQuestion()
        }
    }

    /**
     * Move to the next question or finish the session.
     */
    private suspend fun moveToNextQuestion() {
        stateMutex.withLock {
            // For example, with 10 questions, leaving index 8 gives 9 and loads the last question,
            // while leaving index 9 gives 10, which is not below 10, so the game completes.
            val nextIndex = _uiState.value.currentQuestionIndex + 1

            if (nextIndex < _uiState.value.questions.size) {
                // Clears only the per-question fields. Counts, streak and recorded answers carry
                // over.
                _uiState.update {
                    it.copy(
                        currentQuestionIndex = nextIndex,
                        currentQuestion = it.questions[nextIndex],
                        currentAnswer = "",
                        isAnswerSubmitted = false,
                        isCurrentAnswerCorrect = false,
                        feedbackMessage = null,
                        timeRemainingSeconds = 0
                    )
                }
            } else {
                _uiState.update {
                    it.copy(
                        currentQuestion = null,
                        isComplete = true
                    )
                }
                // Submission is launched rather than awaited, so this mutex is released before the
                // submission code takes it again.
                if (dailyChallengeId != null && dailyChallengeRoundNumber != null) {
                    viewModelScope.launch {
                        submitDailyChallengeResult()
                    }
                } else {
                    viewModelScope.launch {
                        submitGameResult()
                    }
                }
            }
        }

        // The timer and auto-play restart only when another question was loaded.
        if (!_uiState.value.isComplete) {
            startQuestionTimer()
            autoPlayAudioForHardMode()
        }
    }

    /**
     * Submit the final game result to the backend.
     */
    fun submitGameResult() {
        // Can be called by retry as well as at game end, so it clears any earlier error before
        // trying again.
        viewModelScope.launch {
            stateMutex.withLock {
                if (!_uiState.value.isSubmittingResult) {
                    _uiState.update {
                        it.copy(
                            error = null,
                            isSubmittingResult = true
                        )
                    }
                }
            }

            try {
                val session = _uiState.value.session
                // With no session there is nothing to submit. This error is not marked as
                // retryable.
                if (session == null) {
                    stateMutex.withLock {
                        _uiState.update {
                            it.copy(
                                isSubmittingResult = false,
                                error = AppError.ClientError(400, "No active session to submit")
                            )
                        }
                    }
                    return@launch
                }

                // Measured from load to now, so feedback pauses are included in the total.
                val totalTime = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

                val request = SpellingBeeResultRequest(
                    sessionId = session.sessionId,
                    answers = _uiState.value.answers,
                    totalTimeMs = totalTime
                )

                // A failure here goes to the outer catch blocks and makes SUBMIT_RESULT the
                // retryable operation. The challenge and achievement steps below are not
                // attempted.
                val result = apiService.submitSpellingBeeResult(request)

                val state = _uiState.value
                val activeGlobalChallengeId = globalChallengeId
                // Only one challenge score is sent: the global one if a global ID exists,
                // otherwise the peer one. A failure in either is printed and does not fail the
                // game result.
                if (activeGlobalChallengeId != null) {
                    try {
                        val challengeAnswerData = ChallengeAnswerMapper.fromSpellingBee(
                            state.answers,
                            state.questions,
                            totalTime
                        )
                        globalChallengeApiService.submitScore(
                            activeGlobalChallengeId,
                            result.score,
                            challengeAnswerData
                        )
                    } catch (e: Exception) {
                        println("Failed to submit global challenge score: ${e.message}")
                    }
                } else {
                    val activeChallengeId = challengeId
                    if (activeChallengeId != null) {
                        try {
                            val challengeAnswerData = ChallengeAnswerMapper.fromSpellingBee(
                                state.answers,
                                state.questions,
                                totalTime
                            )
                            val scoreRequest = SubmitChallengeScoreRequestData(
                                score = result.score,
                                answerData = challengeAnswerData
                            )
                            challengeApiService.submitChallengeScore(activeChallengeId, scoreRequest)
                        } catch (e: Exception) {
                            println("Failed to submit peer challenge score: ${e.message}")
                        }
                    }
                }

                // A failure to fetch achievements only leaves the list empty.
                val uncelebratedAchievements = try {
                    achievementApiService.getUncelebratedAchievements().achievements
                } catch (e: Exception) {
                    emptyList()
                }

                // Success clears lastFailedOperation, so a later retry does nothing.
                stateMutex.withLock {
                    lastFailedOperation = null
                    _uiState.update {
                        it.copy(
                            isSubmittingResult = false,
                            gameResult = result,
                            uncelebratedAchievements = uncelebratedAchievements,
                            error = null
                        )
                    }
                }
            } catch (e: AppError) {
                stateMutex.withLock {
                    // A retry after this point repeats the whole submission, including the
                    // challenge score calls.
                    lastFailedOperation = SpellingBeeRetryableOperation.SUBMIT_RESULT
                    _uiState.update {
                        it.copy(
                            isSubmittingResult = false,
                            error = e
                        )
                    }
                }
            } catch (e: Exception) {
                stateMutex.withLock {
                    lastFailedOperation = SpellingBeeRetryableOperation.SUBMIT_RESULT
                    _uiState.update {
                        it.copy(
                            isSubmittingResult = false,
                            error = AppError.NetworkError("Failed to submit game result: ${e.message}")
                        )
                    }
                }
            }
        }
    }

    /**
     * Check if the game is in daily challenge mode.
     */
    fun isInDailyChallengeMode(): Boolean {
        // Checks only dailyChallengeId, while moveToNextQuestion also requires
        // dailyChallengeRoundNumber before it takes the daily path.
        return dailyChallengeId != null
    }

    /**
     * Submit the daily challenge result.
     */
    private suspend fun submitDailyChallengeResult() {
        // Time is measured from the session start mark and is 0 if the session never loaded.
        val totalTime = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
        val state = _uiState.value

        // moveToNextQuestion only calls this after checking that dailyChallengeRoundNumber is
        // non-null. The score is 100 per correct answer, so 7 correct gives 700.
        val result = DailyChallengeRoundResult(
            roundNumber = dailyChallengeRoundNumber!!,
            gameType = MiniGameType.SPELLING_BEE,
            score = state.correctCount * 100,
            correctCount = state.correctCount,
            totalCount = state.totalQuestions,
            timeTakenMs = totalTime
        )

        // Suspends until every active collector has taken the result. With no collector the result
        // is dropped.
        _dailyChallengeResult.emit(result)
    }

    /**
     * Navigate to the home screen.
     */
    fun navigateToHome() {
        viewModelScope.launch {
            // Emitted from a coroutine because emit suspends while collectors are receiving.
            _navigateTo.emit(BraroriaScreen.Tre)
        }
    }

    /**
     * Clear any error message.
     */
    fun clearError() {
        viewModelScope.launch {
            // Leaves lastFailedOperation alone, so retry still works after the error is dismissed.
            stateMutex.withLock {
                _uiState.update {
                    it.copy(error = null)
                }
            }
        }
    }

    /**
     * Automatically play audio for HARD mode questions.
     */
    private fun autoPlayAudioForHardMode() {
        val currentQuestion = _uiState.value.currentQuestion
        val session = _uiState.value.session

        // Uses the difficulty reported by the loaded session, not the constructor argument, and
        // plays nothing when the question has no audio URL.
        val isHardMode = session?.difficulty == MiniGameDifficulty.HARD
        val audioUrl = currentQuestion?.audioUrl
        if (isHardMode && audioUrl != null) {
            requestPlayAudio(audioUrl)
        }
    }

    /**
     * Play the audio at the given URL, stopping any current playback.
     */
    fun requestPlayAudio(audioUrl: String) {
        // Stopping first means a new clip replaces any current one instead of overlapping it.
        audioPlayerService.stop()

        _uiState.update {
            it.copy(
                currentlyPlayingUrl = audioUrl,
                isPlayingAudio = true
            )
        }

        // The completion callback clears the playing flags once playback finishes.
        audioPlayerService.play(audioUrl) {
            _uiState.update {
                it.copy(
                    currentlyPlayingUrl = null,
                    isPlayingAudio = false
                )
            }
        }
    }

    /**
     * Stop audio playback.
     */
    fun stopAudioPlayback() {
        // Updates the audio state without stateMutex, as requestPlayAudio does.
        audioPlayerService.stop()

        _uiState.update {
            it.copy(
                currentlyPlayingUrl = null,
                isPlayingAudio = false
            )
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the countdown and frees the player when the ViewModel is discarded.
        timerJob?.cancel()
        audioPlayerService.release()
    }
}
