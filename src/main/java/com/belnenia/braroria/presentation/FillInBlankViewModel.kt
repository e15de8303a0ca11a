/*
 * Runs one fill-in-the-blank game: it loads a question session, records the typed or chosen
 * answer, grades each answer locally, and runs a per-question countdown that records a timeout as
 * a wrong, empty answer. Submitting, skipping or timing out marks the question answered, waits a
 * short or long pause, then advances; after the last question the score goes to exactly one
 * destination picked from the constructor ids. All game state lives in one StateFlow the screen
 * observes, while navigation and daily round results go out as one-shot shared flows. stateMutex
 * guards the loading flag and many state updates, and retry re-runs whichever of loading or
 * submitting last failed.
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

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import model.game.DailyChallengeRoundResult
import model.game.FillInBlankAnswer
import model.game.FillInBlankResultRequest
import model.game.MiniGameDifficulty
import model.game.MiniGameType
import model.game.StartFillInBlankRequest

import unnamed.BraroriaScreen

/**
 * The optional ids choose where the finished score goes, checked in this order: daily (needs both
 * dailyChallengeId and dailyChallengeRoundNumber), global, peer, else a single-player result sent
 * to apiService. globalChallengeId, or else challengeId, is also passed when the session is
 * generated.
 */
class FillInBlankViewModel(
    private val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    private val questionCount: Int = 10,
    private val apiService: MiniGameApiService = MiniGameApiService(),
    private val achievementApiService: GameAchievementApiService = GameAchievementApiService(),
    private val challengeId: String? = null,
    private val challengeApiService: PeerChallengeApiService = PeerChallengeApiService(),
    private val dailyChallengeId: String? = null,
    private val dailyChallengeRoundNumber: Int? = null,
    private val globalChallengeId: String? = null,
    private val globalChallengeApiService: GlobalChallengeApiService = GlobalChallengeApiService()
) : ViewModel() {

    /**
     * Loading a session replaces this with a fresh FillInBlankUiState rather than a copy, so
     * counts, answers and errors from a previous game never leak into the next.
     */
    private val _uiState = MutableStateFlow(FillInBlankUiState())
    val uiState: StateFlow<FillInBlankUiState> = _uiState.asStateFlow()

    /**
     * A SharedFlow with no replay, so a screen that starts collecting after the emit does not
     * receive an old navigation event.
     */
    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    /** Emits when a daily challenge round completes. */
    private val _dailyChallengeResult = MutableSharedFlow<DailyChallengeRoundResult>()
    /**
     * Used only on the daily path, where the round result is handed to the collector instead of
     * being sent to a server.
     */
    val dailyChallengeResult: SharedFlow<DailyChallengeRoundResult> = _dailyChallengeResult.asSharedFlow()

    // Mutex to prevent race conditions for state mutations
    private val stateMutex = Mutex()

    // Flag to prevent double initialization
    private var isInitializing = false

    /**
     * Read by retry(); null means there is nothing to retry.
     */
    private var lastFailedOperation: FillInBlankRetryableOperation? = null

    /**
     * At most one countdown runs at a time, because startTimer cancels the previous job before
     * launching a new one.
     */
    private var timerJob: Job? = null

    /**
     * The session mark gives totalTimeMs for the submitted result and the question mark gives each
     * answer's timeSpentMs; when either is null the time is reported as 0.
     */
    private var sessionStartMark: TimeSource.Monotonic.ValueTimeMark? = null
    private var questionStartMark: TimeSource.Monotonic.ValueTimeMark? = null

    /**
     * retry() calls loadSession with no arguments, so a retried load uses the constructor's
     * difficulty and questionCount even if the failed call passed others.
     */
    fun retry() {
        when (lastFailedOperation) {
            FillInBlankRetryableOperation.LOAD_SESSION -> loadSession()
            FillInBlankRetryableOperation.SUBMIT_RESULT -> submitGameResult()
            null -> {}
        }
    }

    /**
     * Resets state, fetches a session over the network, then shows the first question and starts
     * its timer; every exit path clears isInitializing so a later call can load again.
     */
    fun loadSession(
        difficulty: MiniGameDifficulty = this.difficulty,
        count: Int = this.questionCount
    ) {
        viewModelScope.launch {
            stateMutex.withLock {
                // Prevent double initialization
                if (isInitializing) return@launch
                isInitializing = true
                
                // Reset state for new session
                _uiState.update { FillInBlankUiState(isLoading = true) }
                // Taken before the network call, so the session's total time includes the loading
                // wait.
                sessionStartMark = TimeSource.Monotonic.markNow()
            }
            
            try {
                val request = StartFillInBlankRequest(
                    difficulty = difficulty,
                    questionCount = count
                )
                // Runs outside the mutex so answer, hint and error actions are not blocked while
                // the request is in flight.
                val session = apiService.generateFillInBlankSession(request.questionCount, request.difficulty, globalChallengeId ?: challengeId)
                
                stateMutex.withLock {
                    // A session without questions counts as a failed load (as in LoadSessionCoroutine.kt)
                    if (session.questions.isEmpty()) {
                        // Marking LOAD_SESSION lets retry() ask for a new session after an empty
                        // one.
                        lastFailedOperation = FillInBlankRetryableOperation.LOAD_SESSION
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = AppError.ServerError(code = 404, message = "No fill in the blank questions available. Please try again later.")
                            )
                        }
                        isInitializing = false
                        return@launch
                    }
                    _uiState.update {
                        // A fresh state again, not a copy.
                        FillInBlankUiState(
                            session = session,
                            questions = session.questions,
                            currentQuestion = session.questions.firstOrNull(),
                            isLoading = false
                        )
                    }
                    // Set once the first question is in state, so its timeSpentMs starts when it
                    // becomes visible rather than when loading began.
                    questionStartMark = TimeSource.Monotonic.markNow()
                    isInitializing = false
                }

                // Start timer for the first question
                session.questions.firstOrNull()?.let { startTimer(it.timeLimitSeconds) }
            } catch (e: AppError) {
                // An AppError is kept unchanged for the UI, while any other exception is wrapped
                // below as a NetworkError that carries its message.
                stateMutex.withLock {
                    lastFailedOperation = FillInBlankRetryableOperation.LOAD_SESSION
                    _uiState.update { 
                        it.copy(
                            isLoading = false,
                            error = e
                        )
                    }
                    isInitializing = false
                }
            } catch (e: Exception) {
                stateMutex.withLock {
                    lastFailedOperation = FillInBlankRetryableOperation.LOAD_SESSION
                    _uiState.update { 
                        it.copy(
                            isLoading = false,
                            error = AppError.NetworkError("Failed to start game session: ${e.message}")
                        )
                    }
                    isInitializing = false
                }
            }
        }
    }

    /**
     * Ignored once the question is answered, so typing during the feedback pause cannot change
     * what was recorded.
     */
    fun updateAnswer(answer: String) {
        viewModelScope.launch {
            stateMutex.withLock {
                if (!_uiState.value.isAnswerSubmitted) {
                    _uiState.update { it.copy(currentAnswer = answer) }
                }
            }
        }
    }

    /**
     * Shares the currentAnswer field with typed input, so choosing an option and typing overwrite
     * each other.
     */
    fun selectOption(option: String) {
        viewModelScope.launch {
            stateMutex.withLock {
                if (!_uiState.value.isAnswerSubmitted) {
                    _uiState.update { it.copy(currentAnswer = option) }
                }
            }
        }
    }

    fun submitAnswer() {
        viewModelScope.launch {
            // Check state and take a snapshot before taking the mutex
            val currentState = _uiState.value
            // The state is read without the lock, so grading works on this snapshot even if the
            // text changes before the update below.
            if (!currentState.canSubmit) return@launch
            
            val currentQuestion = currentState.currentQuestion ?: return@launch
            // The answer is trimmed and compared ignoring case, so " Paris " matches a correct
            // answer of "paris".
            val answer = currentState.currentAnswer.trim()
            val correctAnswer = currentQuestion.correctAnswer
            // The countdown keeps running after submission; when it reaches zero it sees
            // isAnswerSubmitted and records nothing more.
            val timeSpentMs = questionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
            
            val (isCorrect, feedback) = if (answer.equals(correctAnswer, ignoreCase = true)) {
                true to "Correct!"
            } else {
                false to "Incorrect. The correct answer is: $correctAnswer"
            }
            
            val gameAnswer = FillInBlankAnswer(
                questionId = currentQuestion.id,
                userAnswer = answer,
                isCorrect = isCorrect,
                timeSpentMs = timeSpentMs
            )
            
            // Brief mutex only for state update
            stateMutex.withLock {
                // Counts and the answers list change in a single update, so correctCount plus
                // incorrectCount always equals the size of answers.
                _uiState.update {
                    it.copy(
                        isAnswerSubmitted = true,
                        isCorrect = isCorrect,
                        correctCount = if (isCorrect) it.correctCount + 1 else it.correctCount,
                        incorrectCount = if (!isCorrect) it.incorrectCount + 1 else it.incorrectCount,
                        feedbackMessage = feedback,
                        answers = it.answers + gameAnswer
                    )
                }
            }

            // Auto-advance after delay
            delay(if (isCorrect) CORRECT_ANSWER_DELAY_MS else INCORRECT_ANSWER_DELAY_MS)
            // Correct answers advance after 500 ms; wrong ones wait 4000 ms so the shown correct
            // answer can be read.
            moveToNextQuestion()
        }
    }

    /**
     * A skip is stored as an empty, wrong answer and counted as incorrect, then gets the same long
     * pause as a wrong answer.
     */
    fun skipQuestion() {
        viewModelScope.launch {
            val currentState = _uiState.value
            val currentQuestion = currentState.currentQuestion ?: return@launch
            if (currentState.isAnswerSubmitted) return@launch

            val timeSpentMs = questionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
            val gameAnswer = FillInBlankAnswer(
                questionId = currentQuestion.id,
                userAnswer = "",
                isCorrect = false,
                timeSpentMs = timeSpentMs
            )

            // This update runs without stateMutex, unlike submitAnswer.
            _uiState.update {
                it.copy(
                    isAnswerSubmitted = true,
                    isCorrect = false,
                    incorrectCount = it.incorrectCount + 1,
                    feedbackMessage = "Skipped. The correct answer is: ${currentQuestion.correctAnswer}",
                    answers = it.answers + gameAnswer
                )
            }

            delay(INCORRECT_ANSWER_DELAY_MS)
            moveToNextQuestion()
        }
    }

    /**
     * Runs under stateMutex, so callers must not hold the lock already, because Mutex is not
     * reentrant.
     */
    private suspend fun moveToNextQuestion() {
        stateMutex.withLock {
            val currentState = _uiState.value
            val nextIndex = currentState.currentQuestionIndex + 1
            
            // With 10 questions, leaving index 9 gives nextIndex 10, which is not below 10, so the
            // game completes instead of indexing past the list.
            if (nextIndex >= currentState.questions.size) {
                timerJob?.cancel()
                timerJob = null
                _uiState.update { it.copy(isComplete = true, currentQuestion = null, isTimedOut = false) }
                // This only launches a new coroutine, so the submission runs after this lock is
                // released.
                submitGameResult()
            } else {
                questionStartMark = TimeSource.Monotonic.markNow()
                _uiState.update {
                    it.copy(
                        currentQuestionIndex = nextIndex,
                        currentQuestion = it.questions[nextIndex],
                        currentAnswer = "",
                        isAnswerSubmitted = false,
                        isCorrect = false,
                        feedbackMessage = null,
                        hintUsed = false,
                        isTimedOut = false
                    )
                }
                // Each question gets its own countdown from its own limit.
                startTimer(currentState.questions[nextIndex].timeLimitSeconds)
            }
        }
    }

    /**
     * Works on a snapshot of the finished state; with no session loaded it returns without setting
     * isSubmittingResult.
     */
    private fun submitGameResult() {
        viewModelScope.launch {
            val currentState = _uiState.value
            val session = currentState.session ?: return@launch
            _uiState.update { it.copy(isSubmittingResult = true, error = null) }
            
            val totalTimeMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
            
            try {
                if (dailyChallengeId != null && dailyChallengeRoundNumber != null) {
                    // Daily challenge path — emit the round result
                    val score = currentState.correctCount * 100
                    val result = DailyChallengeRoundResult(
                        roundNumber = dailyChallengeRoundNumber,
                        gameType = MiniGameType.FILL_IN_BLANK,
                        score = score,
                        correctAnswers = currentState.correctCount,
                        totalQuestions = currentState.totalQuestions,
                        timeMs = totalTimeMs
                    )
                    // emit on a SharedFlow with no buffer suspends until collectors take the
                    // value, and is dropped if none are collecting.
                    _dailyChallengeResult.emit(result)
                    _uiState.update { it.copy(isSubmittingResult = false) }
                } else if (globalChallengeId != null) {
                    // Global challenge path — submit score
                    val score = currentState.correctCount * 100
                    val answerDataSnapshot = ChallengeAnswerMapper.fromFillInBlank(
                        answers = currentState.answers,
                        questions = currentState.questions,
                        totalTimeMs = totalTimeMs
                    )
                    // A failure here is passed on, so the outer handlers record SUBMIT_RESULT for
                    // the global path and clear isSubmittingResult.
                    try {
                        // The global and peer paths send the same score and the same mapped answer
                        // data; only the service and request shape differ.
                        globalChallengeApiService.submitScore(globalChallengeId, score, answerDataSnapshot)
                    } catch (e: Exception) {
                        throw e
                    }
                    _uiState.update { it.copy(isSubmittingResult = false) }
                } else if (challengeId != null) {
                    // Peer challenge path — submit score
                    val score = currentState.correctCount * 100
                    val answerDataSnapshot = ChallengeAnswerMapper.fromFillInBlank(
                        answers = currentState.answers,
                        questions = currentState.questions,
                        totalTimeMs = totalTimeMs
                    )
                    challengeApiService.submitChallengeScore(
                        challengeId = challengeId,
                        request = SubmitChallengeScoreRequestData(score, answerDataSnapshot)
                    )
                    _uiState.update { it.copy(isSubmittingResult = false) }
                } else {
                    // Single-player path — submit result to the server
                    val request = FillInBlankResultRequest(session.sessionId, currentState.answers, totalTimeMs)
                    // Only the single-player path stores a gameResult from the server and then
                    // checks for achievements.
                    val gameResult = apiService.submitFillInBlankResult(request)
                    _uiState.update { it.copy(gameResult = gameResult, isSubmittingResult = false) }
                    checkForUnlockedAchievements()
                }
            } catch (e: AppError) {
                // Marking SUBMIT_RESULT lets retry() resend using the answers that are still in
                // state.
                lastFailedOperation = FillInBlankRetryableOperation.SUBMIT_RESULT
                _uiState.update { 
                    it.copy(
                        isSubmittingResult = false,
                        error = e
                    )
                }
            } catch (e: Exception) {
                lastFailedOperation = FillInBlankRetryableOperation.SUBMIT_RESULT
                _uiState.update { 
                    it.copy(
                        isSubmittingResult = false,
                        error = AppError.NetworkError("Failed to submit game results: ${e.message}")
                    )
                }
            }
        }
    }

    /**
     * Failures are swallowed, so an achievement lookup problem never turns into a game error, and
     * an empty list leaves the state unchanged.
     */
    private suspend fun checkForUnlockedAchievements() {
        val unlocked = try {
            achievementApiService.getUncelebratedAchievements()
        } catch (e: Exception) {
            return
        }
        try {
            if (unlocked.achievements.isNotEmpty()) {
                _uiState.update { it.copy(unlockedAchievements = unlocked.achievements) }
            }
        } catch (e: Exception) {
            // Silently ignore
        }
    }

    /**
     * Flips hintUsed each call; moving to the next question resets it to false.
     */
    fun toggleHint() {
        viewModelScope.launch {
            stateMutex.withLock {
                _uiState.update { it.copy(hintUsed = !it.hintUsed) }
            }
        }
    }

    /**
     * Only clears the shown error; lastFailedOperation is kept, so retry() still works afterwards.
     */
    fun clearError() {
        viewModelScope.launch {
            stateMutex.withLock {
                _uiState.update { it.copy(error = null) }
            }
        }
    }

    /**
     * Emitted in a new coroutine, so a missing collector does not block the caller.
     */
    fun returnToHome() {
        viewModelScope.launch {
            _navigateTo.emit(BraroriaScreen.Tre)
        }
    }

    /**
     * With 30 seconds, the state shows 30, drops by one each second and reaches 0 after about 30
     * seconds; a limit of 0 or less skips the loop, so that question never times out.
     */
    private fun startTimer(seconds: Int) {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            var remaining = seconds
            // Also records the full limit, so the UI can show progress as the remaining time over
            // the limit.
            _uiState.update { it.copy(timeRemainingSeconds = remaining, timeLimitSeconds = seconds, isTimedOut = false) }

            while (remaining > 0) {
                delay(TIMER_TICK_MS)
                remaining--
                _uiState.update { it.copy(timeRemainingSeconds = remaining) }

                if (remaining == 0) {
                    val currentState = _uiState.value
                    // Acts only if the question is still open, so an answer or skip made in the
                    // last second is not also recorded as a timeout.
                    if (!currentState.isAnswerSubmitted) {
                        // Snapshot what we need, then release before delay
                        val timedOutQuestion = currentState.currentQuestion
                        // The timed-out question is sent as a wrong, empty answer.
                        val timedOutAnswer = timedOutQuestion?.let { question ->
                            FillInBlankAnswer(
                                questionId = question.id,
                                userAnswer = "",
                                isCorrect = false,
                                timeSpentMs = questionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
                            )
                        }

                        // The lock is held only for this update and released before the pause,
                        // because moveToNextQuestion takes the same lock.
                        stateMutex.withLock {
                            _uiState.update {
                                it.copy(
                                    isAnswerSubmitted = true,
                                    isCorrect = false,
                                    incorrectCount = it.incorrectCount + 1,
                                    isTimedOut = true,
                                    feedbackMessage = "Time's up! The answer was: ${timedOutQuestion?.correctAnswer}",
                                    answers = it.answers + listOfNotNull(timedOutAnswer)
                                )
                            }
                        }

                        delay(INCORRECT_ANSWER_DELAY_MS)
                        // moveToNextQuestion reaches startTimer, which cancels this same job and
                        // launches the countdown for the next question.
                        moveToNextQuestion()
                    }
                }
            }
        }
    }

    /**
     * Accuracy is correct over total, so 7 of 10 gives 0.7; with no questions it is 0 rather than
     * a division by zero.
     */
    fun getGameStats(): FillInBlankGameStats {
        val currentState = _uiState.value
        return FillInBlankGameStats(
            totalQuestions = currentState.totalQuestions,
            correctCount = currentState.correctCount,
            incorrectCount = currentState.incorrectCount,
            accuracy = if (currentState.totalQuestions > 0) {
                currentState.correctCount.toFloat() / currentState.totalQuestions.toFloat()
            } else 0f
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the countdown so a pending timeout cannot act on a view model that has been
        // cleared.
        timerJob?.cancel()
        timerJob = null
    }

    companion object {
        /**
         * Pause lengths before advancing, and the countdown step of one second per tick.
         */
        private const val CORRECT_ANSWER_DELAY_MS = 500L
        private const val INCORRECT_ANSWER_DELAY_MS = 4000L
        private const val TIMER_TICK_MS = 1000L
    }
}
