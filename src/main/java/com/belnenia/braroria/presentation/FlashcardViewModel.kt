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

import model.game.DailyChallengeRoundResult
import model.game.FlashcardAnswer
import model.game.FlashcardResultRequest
import model.game.MiniGameType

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

import kotlin.time.TimeSource

import unnamed.BraroriaScreen

/**
 * ViewModel for the Flashcard Sprint mini-game.
 *
 * Manages:
 * - Game session loading
 * - Countdown timer in seconds,
 * - Card response tracking (knew / didn't know),
 * - Automatic game completion when all cards reviewed,
 * - Game result submission
 * - Error handling with retry support,
 * - Serialized state transitions via mutex.
 */
class FlashcardViewModel(
    private val cardCount: Int = 20,
    private val questionCount: Int = cardCount,
    private val timeLimitSeconds: Int = 60,
    private val apiService: MiniGameApiService = MiniGameApiService(),
    private val achievementApiService: GameAchievementApiService = GameAchievementApiService(),
    // Challenge support
    val challengeId: String? = null,
    private val challengeApiService: PeerChallengeApiService = PeerChallengeApiService(),
    // Daily challenge support
    private val dailyChallengeId: String? = null,
    private val dailyChallengeRoundNumber: Int? = null,
    // Global challenge support
    private val globalChallengeId: String? = null,
    private val globalChallengeApiService: GlobalChallengeApiService = GlobalChallengeApiService()
) : ViewModel() {

    // ---------------------------------------------------------------------------
    // State
    // ---------------------------------------------------------------------------

    private val _uiState = MutableStateFlow(FlashcardUiState())

    /** Observable UI state flow for the screen to collect */
    val uiState: StateFlow<FlashcardUiState> = _uiState.asStateFlow()

    /** Emits a [BraroriaScreen] when the VM requests navigation. */
    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    /**
     * With no replay or buffer, an emit suspends until every current collector takes the value,
     * and a value emitted while nothing is collecting is dropped.
     */
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    /** Emits [DailyChallengeRoundResult] when a daily challenge round is completed. */
    private val _dailyChallengeResult = MutableSharedFlow<DailyChallengeRoundResult>()
    /**
     * The same no-replay rule holds here: a round result emitted while nothing is collecting is
     * lost, not held for a later collector.
     */
    val dailyChallengeResult: SharedFlow<DailyChallengeRoundResult> = _dailyChallengeResult.asSharedFlow()

    /**
     * Mutex serializing state transitions in [loadSession], card responses,
     * card advancement and the timer timeout.
     */
    private val stateMutex = Mutex()

    /**
     * Flag to track if initialization is in progress.
     * Prevents duplicate loading state emissions from [loadSession].
     */
    private var isInitializing = false

    /** Tracks the last failed async operation for retry support. */
    private var lastFailedOperation: FlashcardRetryableOperation? = null

    /** Coroutine job for the countdown timer. */
    private var timerJob: Job? = null

    /** Tracks when the overall flashcard session started, for accurate totalTimeMs. */
    private var sessionStartMark: TimeSource.Monotonic.ValueTimeMark? = null

    /** Tracks when the current card was shown, for per-card responseTimeMs. */
    private var cardStartMark: TimeSource.Monotonic.ValueTimeMark? = null

    // ---------------------------------------------------------------------------
    // Public actions
    // ---------------------------------------------------------------------------

    fun retry() {
        // Retry acts on the most recently recorded failure. A load failure and a submit failure
        // overwrite each other.
        when (lastFailedOperation) {
            FlashcardRetryableOperation.LOAD_SESSION -> loadSession()
            FlashcardRetryableOperation.SUBMIT_RESULT -> submitGameResult()
            null -> { /* Nothing to retry */ }
        }
    }

    /**
     * Loads a new flashcard review session.
     *
     * Updates state to loading at most once per call, guarded by [isInitializing]
     * to prevent duplicate emissions if called concurrently.
     */
    fun loadSession(
        count: Int = questionCount,
        timeLimit: Int = timeLimitSeconds
    ) {
        // A call made while another load is in flight skips the reset below but still makes its
        // own fetch. Each result is then applied under the lock in the order the fetches finish.
        viewModelScope.launch {
            stateMutex.withLock {
                // Only show loading state once, even if called multiple times
                if (!isInitializing) {
                    isInitializing = true
                    // The old countdown is cancelled before loading so that it cannot time out or
                    // submit the session that replaces it.
                    timerJob?.cancel()
                    timerJob = null
                    _uiState.update { FlashcardUiState(isLoading = true) }
                }
            }

            // The fetch runs outside the lock, so taps and timer updates are not held up for the
            // length of the network call.
            try {
                // Fetch the session outside the lock to avoid blocking other state updates.
                val session = apiService.generateFlashcards(
                    count = count,
                    timeLimit = timeLimit,
                    challengeId = globalChallengeId ?: challengeId
                )

                stateMutex.withLock {
                    // An empty card list is reported as a retryable 404 server error. This keeps
                    // first() below from ever running on an empty list.
                    if (session.questions.isEmpty()) {
                        lastFailedOperation = FlashcardRetryableOperation.LOAD_SESSION
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = AppError.ServerError(
                                    code = 404,
                                    message = "No flashcards available. Please try again later."
                                ),
                                canRetry = true
                            )
                        }
                    } else {
                        // One mark serves as both the session start and the first card's start, so
                        // both clocks begin at the moment the first card is shown.
                        val now = TimeSource.Monotonic.markNow()
                        sessionStartMark = now
                        cardStartMark = now
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = null,
                                session = session,
                                questions = session.questions,
                                currentQuestionIndex = 0,
                                currentQuestion = session.questions.first(),
                                isFlipped = false,
                                canRetry = true,
                                timeRemainingSeconds = session.timeLimitSeconds,
                                totalTimeSeconds = session.timeLimitSeconds,
                                isTimerRunning = true
                            )
                        }
                        // startTimer only launches a coroutine, so calling it while the lock is
                        // held does not block.
                        startTimer(session.timeLimitSeconds)
                    }
                    // The flag is cleared on every exit path so that the next loadSession shows
                    // the loading state again.
                    isInitializing = false
                }
            } catch (e: AppError) {
                // AppError is caught first so it keeps its own type. Only other exceptions below
                // are wrapped as a NetworkError.
                lastFailedOperation = FlashcardRetryableOperation.LOAD_SESSION
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = e,
                            canRetry = true
                        )
                    }
                    isInitializing = false
                }
            } catch (e: Exception) {
                lastFailedOperation = FlashcardRetryableOperation.LOAD_SESSION
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = AppError.NetworkError("Failed to load flashcards: ${e.message}"),
                            canRetry = true
                        )
                    }
                    isInitializing = false
                }
            }
        }
    }

    /**
     * Flips the current card to reveal the definition/answer side.
     * No-op if there is no current card or the game is over.
     */
    fun flipCard() {
        val currentState = _uiState.value
        if (currentState.currentQuestion == null || currentState.isComplete || currentState.isTimedOut) return
        _uiState.update { it.copy(isFlipped = true) }
    }

    /**
     * Marks the current card as known and moves to the next card.
     *
     * Guards:
     * - No-op if the card hasn't been flipped yet (player hasn't seen the answer)
     * - No-op if game is over or already processing a response
     */
    fun markKnown() {
        respondToCard(knew = true)
    }

    /**
     * Marks the current card as unknown and moves to the next card.
     *
     * Guards:
     * - No-op if the card hasn't been flipped yet (player hasn't seen the answer)
     * - No-op if game is over or already processing a response
     */
    fun markUnknown() {
        respondToCard(knew = false)
    }

    /**
     * Core response handler.
     *
     * Sequence:
     * 1. Acquire mutex to guard against concurrent respond calls.
     * 2. Guard: flipped, not complete, not timed out, not already processing.
     * 3. Record the response with elapsed ms for the current card.
     * 4. Set [FlashcardUiState.isProcessingResponse] = true to block further inputs.
     * 5. After a brief transition delay, flip to next card or complete the game.
     */
    private fun respondToCard(knew: Boolean) {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value

                // Guard: do not process if card not flipped, game is over, timed out,
                // or already mid-transition.
                if (currentState.currentQuestion == null ||
                    !currentState.isFlipped ||
                    currentState.isComplete ||
                    currentState.isTimedOut ||
                    currentState.isProcessingResponse
                ) return@launch

                // If no card mark is set, the response time is recorded as 0.
                val responseTimeMs = cardStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

                val answer = FlashcardAnswer(
                    questionId = currentState.currentQuestion.id,
                    knew = knew,
                    responseTimeMs = responseTimeMs
                )

                // isProcessingResponse is set while the lock is still held. A second tap waiting
                // on the mutex then sees it and returns, so each card gets at most one answer.
                _uiState.update {
                    it.copy(
                        answers = it.answers + answer,
                        knownCount = if (knew) it.knownCount + 1 else it.knownCount,
                        unknownCount = if (!knew) it.unknownCount + 1 else it.unknownCount,
                        isProcessingResponse = true
                    )
                }
            }

            // Brief transition delay before flipping to the next card or completing
            delay(CARD_TRANSITION_DELAY_MS)

            // Move to next card or complete the game
            nextCard()
        }
    }

    /**
     * Advances to the next card. If all cards have been reviewed, completes the game.
     * [FlashcardUiState.isProcessingResponse] is reset before the next card appears.
     */
    private fun nextCard() {
        // The state is read again under the lock because the timer or other calls may have changed
        // it during the transition delay.
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                if (currentState.isComplete || currentState.isTimedOut) return@launch
                val nextIndex = currentState.currentQuestionIndex + 1

                // With 20 cards, answering the card at index 19 gives nextIndex 20, and the game
                // completes instead of advancing.
                if (nextIndex >= currentState.questions.size) {
                    completeGame()
                } else {
                    // The per-card clock restarts only when a new card is actually shown, so the
                    // transition delay is counted in the previous card's response time.
                    cardStartMark = TimeSource.Monotonic.markNow()
                    _uiState.update {
                        it.copy(
                            currentQuestionIndex = nextIndex,
                            currentQuestion = it.questions[nextIndex],
                            isFlipped = false,
                            isProcessingResponse = false
                        )
                    }
                }
            }
        }
    }

    /**
     * Ends the game, stops the timer, and submits results to the backend.
     * Marks the state as complete and triggers game result submission.
     */
    private fun completeGame() {
        // This must only run while stateMutex is held, as in nextCard. It does not lock on its own
        // because the coroutine Mutex is not reentrant, and locking again from inside nextCard
        // would suspend forever.
        timerJob?.cancel()
        timerJob = null
        _uiState.update {
            it.copy(
                currentQuestion = null,
                isFlipped = false,
                isComplete = true,
                isTimerRunning = false
            )
        }
        // submitGameResult launches its own coroutine, so the mutex held by the caller is released
        // without waiting for the network.
        submitGameResult()
    }

    /**
     * Manages the countdown timer in seconds.
     *
     * Runs inside [viewModelScope] and is cancelled when [timerJob] is cancelled
     * from [loadSession], [pauseTimer], [completeGame], or [onCleared].
     * If the timer is already running when called, cancels the old one first.
     */
    private fun startTimer(seconds: Int) {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            // Starting from 60, this loop runs 60 one-second ticks and publishes 59 down to 0.
            // After a pause, the resume starts a fresh full tick, so any part of a second already
            // elapsed is not carried over.
            var remaining = seconds
            // A value of 0 or less skips the loop and times out at once.
            while (remaining > 0) {
                delay(TIMER_TICK_MS)
                remaining -= 1
                _uiState.update {
                    it.copy(timeRemainingSeconds = remaining)
                }
            }
            // Timer reached zero - treat as a timeout
            stateMutex.withLock {
                _uiState.update {
                    it.copy(
                        isFlipped = false,
                        isTimerRunning = false,
                        isTimedOut = true
                    )
                }
            }
            // Submit whatever the player has reviewed so far
            _uiState.update {
                it.copy(isComplete = true)
            }
            // Only the answers recorded up to this point are submitted.
            submitGameResult()
        }
    }

    /**
     * Pauses the countdown timer.
     * Called when the app backgrounds or the player navigates away mid-game.
     */
    fun pauseTimer() {
        // timeRemainingSeconds is left as it is so that resumeTimer can continue from it.
        timerJob?.cancel()
        timerJob = null
        _uiState.update {
            it.copy(isTimerRunning = false)
        }
    }

    /**
     * Resumes a paused countdown timer from where it left off.
     * No-op if no time remains or the game is over.
     */
    fun resumeTimer() {
        val remaining = _uiState.value.timeRemainingSeconds
        if (remaining <= 0 || _uiState.value.isComplete || _uiState.value.isTimedOut) return
        _uiState.update {
            it.copy(isTimerRunning = true)
        }
        startTimer(remaining)
    }

    /**
     * Submits completed game results to the backend.
     *
     * For daily challenges: emits [DailyChallengeRoundResult] instead of hitting
     * the standalone flashcard submit endpoint.
     * For global and peer challenges: submits score and answers to the challenge service.
     * For standalone play: submits to the flashcard result endpoint.
     */
    private fun submitGameResult() {
        viewModelScope.launch {
            // This state snapshot is taken once. Answers recorded after this point are not part of
            // the submission.
            val currentState = _uiState.value
            // Without a loaded session there is nothing to submit, and isSubmittingResult is never
            // set.
            val currentSession = currentState.session ?: return@launch

            _uiState.update {
                it.copy(
                    isSubmittingResult = true
                )
            }

            // The time is measured from session load, so it includes any time spent paused and
            // every transition delay.
            val totalTimeMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

            try {
                // Daily mode needs both the id and the round number. With only the id set, the
                // code falls through, so the precedence is daily, then global, then peer, then
                // standalone.
                if (dailyChallengeId != null && dailyChallengeRoundNumber != null) {
                    // This suspends until the screen's collectors receive the result. If none is
                    // collecting, the result is lost, yet submission still counts as finished.
                    _dailyChallengeResult.emit(
                        DailyChallengeRoundResult(
                            roundNumber = dailyChallengeRoundNumber,
                            gameType = MiniGameType.FLASHCARD_SPRINT,
                            score = currentState.knownCount * 100,
                            correctAnswers = currentState.knownCount,
                            totalQuestions = currentState.cardsReviewed,
                            completionTimeMs = totalTimeMs
                        )
                    )
                    _uiState.update {
                        it.copy(
                            isSubmittingResult = false
                        )
                    }
                } else if (globalChallengeId != null) {
                    // Global challenge path: submit score + answers to global challenge endpoint
                    val score = currentState.knownCount * 100  // 100 points per known card
                    val challengeAnswers = ChallengeAnswerMapper.fromFlashcard(
                        answers = currentState.answers,
                        questions = currentState.questions,
                        totalTimeMs = totalTimeMs
                    )
                    // The session for this path was generated with globalChallengeId, because
                    // loadSession prefers it over challengeId.
                    globalChallengeApiService.submitScore(
                        challengeId = globalChallengeId,
                        score = score,
                        answers = challengeAnswers
                    )
                    _uiState.update {
                        it.copy(
                            isSubmittingResult = false
                        )
                    }
                } else if (challengeId != null) {
                    // Peer challenge path: submit score + answers to challenge endpoint
                    val score = currentState.knownCount * 100  // 100 points per known card
                    val challengeAnswers = ChallengeAnswerMapper.fromFlashcard(
                        answers = currentState.answers,
                        questions = currentState.questions,
                        totalTimeMs = totalTimeMs
                    )
                    val submitData = SubmitChallengeScoreRequestData(
                        score = score,
                        answerData = challengeAnswers
                    )
                    challengeApiService.submitChallengeScore(challengeId, submitData)
                    _uiState.update {
                        it.copy(
                            isSubmittingResult = false
                        )
                    }
                } else {
                    // Standalone path: use the flashcard submit endpoint
                    val request = FlashcardResultRequest(
                        sessionId = currentSession.sessionId,
                        answers = currentState.answers,
                        totalTimeMs = totalTimeMs,
                        cardsReviewed = currentState.cardsReviewed
                    )
                    val result = apiService.submitFlashcardResult(request)
                    _uiState.update {
                        it.copy(
                            isSubmittingResult = false,
                            result = result
                        )
                    }
                    // Achievements are checked only on the standalone path, and only after the
                    // result has been stored.
                    checkForUnlockedAchievements()
                }
            } catch (e: AppError) {
                // Retry sends again from whatever the state holds at that time.
                lastFailedOperation = FlashcardRetryableOperation.SUBMIT_RESULT
                _uiState.update {
                    it.copy(
                        isSubmittingResult = false,
                        error = e
                    )
                }
            } catch (e: Exception) {
                lastFailedOperation = FlashcardRetryableOperation.SUBMIT_RESULT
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
     * Returns true if the ViewModel was initialized with a challengeId,
     * indicating the game is being played for a peer challenge.
     */
    val isInChallengeMode: Boolean
        get() = challengeId != null

    /**
     * Returns true if the ViewModel was initialized in daily challenge mode
     * (i.e., dailyChallengeId was provided at construction time).
     */
    val isInDailyChallengeMode: Boolean
        get() = dailyChallengeId != null

    /**
     * Checks for uncelebrated achievements after a standalone game completes.
     * Posts any newly unlocked achievements to [FlashcardUiState.unlockedAchievements],
     * which drives the achievement unlock toasts.
     * Non-blocking - errors are ignored and do NOT affect the game result.
     */
    private fun checkForUnlockedAchievements() {
        viewModelScope.launch {
            try {
                val response = achievementApiService.getUncelebratedAchievements()
                if (response.achievements.isNotEmpty()) {
                    _uiState.update {
                        it.copy(
                            unlockedAchievements = response.achievements
                        )
                    }
                }
            } catch (_: Exception) {
                // Achievement check errors should not block the game completion flow
            }
        }
    }

    /**
     * Null arguments fall back to the constructor defaults, not to the values used in the last
     * load.
     */
    fun resetGame(newCount: Int? = null, newTimeLimit: Int? = null) {
        loadSession(
            count = newCount ?: questionCount,
            timeLimit = newTimeLimit ?: timeLimitSeconds
        )
    }

    /**
     * Clears any current error state.
     */
    fun clearError() {
        _uiState.update {
            it.copy(error = null)
        }
    }

    // ---------------------------------------------------------------------------
    // Computed helpers
    // ---------------------------------------------------------------------------

    /**
     * Returns aggregated stats for the completed session.
     */
    val stats: FlashcardGameStats
        get() {
            val state = _uiState.value
            val reviewed = state.cardsReviewed
            return FlashcardGameStats(
                totalCards = state.questions.size,
                cardsReviewed = reviewed,
                knownCount = state.knownCount,
                unknownCount = state.unknownCount,
                knownRate = if (reviewed > 0) state.knownCount.toFloat() / reviewed.toFloat() else 0f
            )
        }

    // ---------------------------------------------------------------------------
    // Cleanup
    // ---------------------------------------------------------------------------

    override fun onCleared() {
        super.onCleared()
        // Cancelling here stops the countdown from publishing any more ticks after the ViewModel
        // is cleared.
        timerJob?.cancel()
        timerJob = null
    }

    companion object {
        /** Interval between timer ticks in milliseconds (1 second). */
        private const val TIMER_TICK_MS = 1_000L

        /**
         * Brief pause between the player tapping a response button and the
         * next card flip - gives the UI time to register the action visually
         * before the card changes.
         */
        private const val CARD_TRANSITION_DELAY_MS = 300L
    }
}
