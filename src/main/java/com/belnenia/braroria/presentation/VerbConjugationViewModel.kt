/*
 * Runs one verb-conjugation quiz session and publishes its progress through a StateFlow. Questions
 * are fetched over HTTP, answers are checked locally, and after a short delay the game moves to
 * the next question on its own. When the last question is done, the result goes to one of three
 * places chosen by the constructor ids: the daily challenge flow, the global challenge or the peer
 * challenge. _uiState, isInitializing and lastFailedOperation are shared by several coroutines,
 * and stateMutex orders the loading and advancing steps. loadQuestions has to fill currentQuestion
 * before submitAnswer does anything, and retry replays whichever operation failed last.
 */
package com.belnenia.braroria.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.challenges.ChallengeAnswerMapper
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.SubmitChallengeScoreRequestData
import com.belnenia.braroria.network.GlobalChallengeApiService
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.HttpErrorHandler
import com.belnenia.braroria.network.PeerChallengeApiService
import com.belnenia.braroria.network.SERVER_URL
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlin.time.TimeSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import model.game.DailyChallengeRoundResult
import model.game.MiniGameType
import model.game.VerbGameSession
import unnamed.BraroriaScreen

/**
 * The ids choose where the result goes, in this order: daily (both dailyChallengeId and
 * dailyChallengeRoundNumber must be non-null), then globalChallengeId, then challengeId. With all
 * of them null, a finished game reports nothing. level and questionCount are the defaults that
 * loadQuestions and resetGame fall back to.
 */
class VerbConjugationViewModel(
    private val level: Int = 1,
    private val questionCount: Int = 10,
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL,
    val challengeId: String? = null,
    private val challengeApiService: PeerChallengeApiService = PeerChallengeApiService(),
    private val dailyChallengeId: String? = null,
    internal val dailyChallengeRoundNumber: Int? = null,
    private val globalChallengeId: String? = null,
    private val globalChallengeApiService: GlobalChallengeApiService = GlobalChallengeApiService()
) : ViewModel() {

    /**
     * Every change goes through update with a copy, so each write starts from the latest value and
     * keeps the fields it does not name.
     */
    private val _uiState = MutableStateFlow(VerbGameUiState())
    val uiState: StateFlow<VerbGameUiState> = _uiState.asStateFlow()

    // One-shot navigation events emitted to the app layer.
    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    // Daily Challenge result emitted when mode is active.
    internal val _dailyChallengeResult = MutableSharedFlow<DailyChallengeRoundResult>()
    /**
     * The flow is built with no replay, so a result emitted while nothing is collecting is not
     * kept for later collectors.
     */
    val dailyChallengeResult: SharedFlow<DailyChallengeRoundResult> = _dailyChallengeResult.asSharedFlow()

    // Tracks when the session started for time measurement
    internal var sessionStartMark: TimeSource.Monotonic.ValueTimeMark? = null

    // Prevents concurrent loadQuestions() calls from racing on _uiState
    private val stateMutex = kotlinx.coroutines.sync.Mutex()
    /**
     * Set when a load starts its reset and cleared on each of the three ways a load can end. A
     * loadQuestions call that finds it set skips the reset but still fetches and applies its own
     * response.
     */
    private var isInitializing = false

    // Track last failed operation for retry functionality
    private var lastFailedOperation: com.belnenia.braroria.presentation.VerbGameRetryableOperation? = null
    /**
     * Holds the text passed to the last submitAnswer, so retry can replay that call with the same
     * answer.
     */
    private var lastSubmitAnswerText: String? = null

    /**
     * Retry the last failed operation.
     */
    fun retry() {
        // SUBMIT_RESULT resends to the global challenge when globalChallengeId is set, and
        // otherwise to the peer challenge. The daily result is only emitted locally, so it is
        // never retried here. When nothing has failed (null), the call does nothing.
        when (lastFailedOperation) {
            VerbGameRetryableOperation.LOAD_QUESTIONS -> loadQuestions()
            VerbGameRetryableOperation.SUBMIT_ANSWER -> {
                val answer = lastSubmitAnswerText
                if (answer != null) {
                    submitAnswer(answer)
                }
            }
            VerbGameRetryableOperation.SUBMIT_RESULT -> {
                clearError()
                if (globalChallengeId != null) submitGlobalChallengeScore() else submitChallengeScore()
            }
            null -> {}
        }
    }

    /**
     * Load questions from the server.
     */
    fun loadQuestions(level: Int = this.level, count: Int = this.questionCount) {
        viewModelScope.launch {
            // Reset state and show loading — guarded by stateMutex so concurrent
            // callers cannot race on the isInitializing flag and _uiState simultaneously.
            stateMutex.withLock {
                // Clears every per-game field so that the old questions, counters and feedback do
                // not show while the new set loads.
                if (!isInitializing) {
                    isInitializing = true

                    _uiState.update {
                        it.copy(
                            isLoading = true,
                            error = null,
                            questions = emptyList(),
                            currentQuestionIndex = 0,
                            currentQuestion = null,
                            userAnswer = "",
                            selectedOption = null,
                            isAnswerSubmitted = false,
                            isCorrect = false,
                            correctCount = 0,
                            incorrectCount = 0,
                            isFinished = false,
                            feedback = null,
                            isReady = false
                        )
                    }
                }
            }

            try {
                // The fetch runs outside the lock, so nextQuestion can still take stateMutex while
                // the request is in flight.
                val response = fetchQuestions(level, count)
                stateMutex.withLock {
                    // An empty question list is reported as a 404 ServerError and marked
                    // retryable. isReady is still set to true so the screen leaves its loading
                    // state.
                    if (response.questions.isEmpty()) {
                        // No questions available
                        lastFailedOperation = VerbGameRetryableOperation.LOAD_QUESTIONS
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = AppError.ServerError(404, "No questions available for level $level. Please try a different level."),
                                isReady = true
                            )
                        }
                    } else {
                        // Start the timer now that questions are loaded and the game is ready
                        sessionStartMark = TimeSource.Monotonic.markNow()

                        // Update state with new questions
                        _uiState.update {
                            // sessionStartMark was set just above, once questions exist, so the
                            // measured time does not include the network load.
                            it.copy(
                                isLoading = false,
                                error = null,
                                config = response.config,
                                questions = response.questions,
                                currentQuestionIndex = 0,
                                currentQuestion = response.questions.firstOrNull(),
                                isReady = true
                            )
                        }
                    }
                    isInitializing = false
                }
            } catch (e: AppError) {
                // AppError is caught before Exception so the error the request already mapped
                // reaches the UI as it is. Any other exception is wrapped in a NetworkError that
                // carries its message.
                lastFailedOperation = VerbGameRetryableOperation.LOAD_QUESTIONS
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = e,
                            isReady = true
                        )
                    }
                    isInitializing = false
                }
            } catch (e: Exception) {
                lastFailedOperation = VerbGameRetryableOperation.LOAD_QUESTIONS
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = AppError.NetworkError("Failed to load questions: ${e.message}"),
                            isReady = true
                        )
                    }
                    isInitializing = false
                }
            }
        }
    }

    /**
     * Update the user's answer text (for fill-in mode).
     */
    fun updateUserAnswer(answer: String) {
        _uiState.update { it.copy(userAnswer = answer) }
    }

    /**
     * Select an option (for multiple-choice mode).
     */
    fun selectOption(option: String) {
        _uiState.update { it.copy(selectedOption = option) }
    }

    /**
     * Submit the answer and check if it's correct.
     * Uses selectedOption in multiple-choice mode, userAnswer in fill-in mode.
     */
    fun submitAnswer(answer: String = _uiState.value.let { it.selectedOption ?: it.userAnswer }) {
        // The default answer is read when the call is made: selectedOption if it is non-null,
        // otherwise userAnswer. For example, selectedOption "hablo" with userAnswer "x" submits
        // "hablo".
        viewModelScope.launch {
            val currentState = _uiState.value
            // There is nothing to check before questions load or after the game ends, and a second
            // submit for the same question is ignored.
            val question = currentState.currentQuestion ?: return@launch
            if (currentState.isAnswerSubmitted) return@launch

            // Store for potential retry
            lastSubmitAnswerText = answer

            val expectedAnswer = question.expectedAnswer
            // Only surrounding whitespace and letter case are ignored. For example, " Hablo "
            // matches "hablo", but "hablo" does not match "habló".
            val normalizedUserAnswer = answer.trim().lowercase()
            val normalizedExpectedAnswer = expectedAnswer.trim().lowercase()
            val isCorrect = normalizedUserAnswer == normalizedExpectedAnswer

            // Update question with user's submission
            question.submission = answer

            // Update state
            _uiState.update {
                // The question object was changed in place just above, so the questions list in
                // state now carries the submission that ChallengeAnswerMapper reads at the end.
                // Exactly one of the two counters goes up.
                it.copy(
                    isAnswerSubmitted = true,
                    isCorrect = isCorrect,
                    correctCount = if (isCorrect) it.correctCount + 1 else it.correctCount,
                    incorrectCount = if (!isCorrect) it.incorrectCount + 1 else it.incorrectCount,
                    feedback = if (isCorrect) {
                        getPositiveFeedback()
                    } else {
                        "Not quite right. The correct answer is: $expectedAnswer"
                    }
                )
            }

            // Auto-advance to next question after a delay
            delay(if (isCorrect) CORRECT_ANSWER_DELAY_MS else INCORRECT_ANSWER_DELAY_MS)
            // The identity check skips the auto-advance when loadQuestions replaced the list
            // during the 500 ms or 4000 ms wait, so a new session is never moved past its first
            // question.
            if (_uiState.value.questions === currentState.questions) nextQuestion()
        }
    }

    /**
     * Move to the next question.
     */
    fun nextQuestion() {
        viewModelScope.launch {
            // The lock makes calls run one after another, so each computes nextIndex from the
            // state the previous call left behind.
            stateMutex.withLock {
                val currentState = _uiState.value
                val nextIndex = currentState.currentQuestionIndex + 1

                // With 10 questions, index 9 gives nextIndex 10, which is not below the size 10,
                // so the game ends instead of indexing past the list.
                if (nextIndex >= currentState.questions.size) {
                    // Game finished
                    _uiState.update {
                        it.copy(
                            currentQuestion = null,
                            isAnswerSubmitted = false,
                            isFinished = true,
                            feedback = null
                        )
                    }

                    // Submit result to parent challenge
                    if (dailyChallengeId != null && dailyChallengeRoundNumber != null) {
                        // The snapshot was taken before the finish update, but that update does
                        // not touch correctCount or the questions, so the scores are the same.
                        submitDailyChallengeResult(currentState)
                    } else if (globalChallengeId != null) {
                        submitGlobalChallengeScore()
                    } else if (challengeId != null) {
                        submitChallengeScore()
                    }
                } else {
                    // Load next question
                    _uiState.update {
                        it.copy(
                            currentQuestionIndex = nextIndex,
                            currentQuestion = it.questions[nextIndex],
                            userAnswer = "",
                            selectedOption = null,
                            isAnswerSubmitted = false,
                            isCorrect = false,
                            feedback = null
                        )
                    }
                }
            }
        }
    }

    /**
     * Reset the game with new questions.
     */
    fun resetGame(newLevel: Int? = null, newCount: Int? = null) {
        // A null argument keeps the value the ViewModel was built with.
        loadQuestions(
            level = newLevel ?: this.level,
            count = newCount ?: this.questionCount
        )
    }

    /**
     * Clear the current error.
     */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Get current statistics.
     */
    fun getStats(): VerbGameStats {
        val state = _uiState.value
        // Only answered questions count as attempts. 7 correct and 3 incorrect give 7 / 10 = 0.7.
        // With no attempts the accuracy is 0f, which avoids dividing by zero.
        val totalAttempted = state.correctCount + state.incorrectCount
        return VerbGameStats(
            totalQuestions = state.questions.size,
            correctCount = state.correctCount,
            incorrectCount = state.incorrectCount,
            accuracy = if (totalAttempted > 0) {
                state.correctCount.toFloat() / totalAttempted
            } else {
                0f
            }
        )
    }

    fun isInChallengeMode() = challengeId != null
    fun isInDailyChallengeMode() = dailyChallengeId != null

    private fun submitDailyChallengeResult(state: VerbGameUiState) {
        viewModelScope.launch {
            // The time is the elapsed time since the questions loaded. If no load ever succeeded,
            // it is 0.
            val totalTimeMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
            // Only nextQuestion calls this, after checking that dailyChallengeRoundNumber is
            // non-null, so the non-null assertion holds there. Each correct answer scores 100, so
            // 7 correct gives 700.
            val roundResult = DailyChallengeRoundResult(
                roundNumber = dailyChallengeRoundNumber!!,
                gameType = MiniGameType.VERB_GAME,
                score = state.correctCount * 100,
                correctAnswers = state.correctCount,
                totalQuestions = state.totalQuestions,
                timeMs = totalTimeMs
            )
            _dailyChallengeResult.emit(roundResult)
        }
    }

    /**
     * Submit the score to the challenge.
     * Called when all questions are completed.
     */
    private fun submitChallengeScore() {
        // Without a challenge id this returns without launching. The launched coroutine runs apart
        // from the lock that nextQuestion holds, and it reads state after the finish update.
        val cId = challengeId ?: return
        viewModelScope.launch {
            try {
                val score = _uiState.value.correctCount * 100 // 100 points per correct answer
                val totalTimeMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
                val answerData = ChallengeAnswerMapper.fromVerbConjugation(
                    _uiState.value.questions,
                    totalTimeMs
                )

                challengeApiService.submitChallengeScore(
                    challengeId = cId,
                    request = SubmitChallengeScoreRequestData(
                        score = score,
                        answerData = answerData
                    )
                )
            } catch (e: Exception) {
                // Marking SUBMIT_RESULT lets retry resend the score. An AppError is shown as it
                // is, and anything else becomes a NetworkError.
                lastFailedOperation = VerbGameRetryableOperation.SUBMIT_RESULT
                // Report the failure to the UI
                _uiState.update {
                    it.copy(error = e as? AppError ?: AppError.NetworkError("Failed to submit score: ${e.message}"))
                }
            }
        }
    }

    /**
     * Submit the score to the Global Challenge.
     * Called when all questions are completed.
     */
    private fun submitGlobalChallengeScore() {
        // This follows the same steps as submitChallengeScore: 100 points per correct answer and
        // the time since loading. Only the service it sends to is different.
        val gId = globalChallengeId ?: return
        viewModelScope.launch {
            try {
                val score = _uiState.value.correctCount * 100 // 100 points per correct answer
                val totalTimeMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
                val answerData = ChallengeAnswerMapper.fromVerbConjugation(
                    _uiState.value.questions,
                    totalTimeMs
                )

                globalChallengeApiService.submitScore(
                    challengeId = gId,
                    score = score,
                    answers = answerData
                )
            } catch (e: Exception) {
                // On failure, retry resends through this method because globalChallengeId is set.
                lastFailedOperation = VerbGameRetryableOperation.SUBMIT_RESULT
                // Report the failure to the UI
                _uiState.update {
                    it.copy(error = e as? AppError ?: AppError.NetworkError("Failed to submit score: ${e.message}"))
                }
            }
        }
    }

    /**
     * Fetch questions from the server.
     */
    private suspend fun fetchQuestions(level: Int, count: Int): VerbGameSession =
        withContext(Dispatchers.Default) {
            // Both the request and the decoding run on Dispatchers.Default, away from the caller's
            // dispatcher.
            try {
                val response = httpClient.get("$baseUrl/api/verb-game/generate") {
                    parameter("level", level)
                    parameter("count", count)
                    contentType(ContentType.Application.Json)
                }

                // For a non-2xx status, the body is read only on a best-effort basis. If reading
                // it fails, the body becomes null and the error built from the status is still
                // thrown.
                if (!response.status.isSuccess()) {
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }

                    throw HttpErrorHandler.parseHttpError(
                        response = response,
                        body = errorBody
                    )
                }

                // A successful body is decoded into a VerbGameSession, which carries the config
                // and the question list.
                response.body<VerbGameSession>()
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                // An AppError, including the one thrown above for a bad status, passes through
                // unchanged. Any other failure, such as a connection or decoding error, is turned
                // into an error by parseNetworkError before it reaches loadQuestions.
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }

    /**
     * Get random positive feedback.
     */
    private fun getPositiveFeedback(): String {
        val messages = listOf(
            "Excellent!",
            "Perfect!",
            "Great job!",
            "Well done!",
            "Correct!",
            "Outstanding!",
            "Brilliant!",
            "Nice work!"
        )
        // Each correct answer picks one of the eight messages at random.
        return messages.random()
    }

    companion object {
        /**
         * Amount of time to show a right or wrong answer feedback.
         */
        private const val CORRECT_ANSWER_DELAY_MS = 500L
        /**
         * A wrong answer stays on screen for 4 seconds instead of 0.5 so the shown correct answer
         * can be read before the game advances.
         */
        private const val INCORRECT_ANSWER_DELAY_MS = 4000L
    }
}
