/*
 * Runs one round of the place-name quiz: it loads a question session, records each multiple-choice
 * or typed answer with its elapsed time, steps through the questions and posts the finished round
 * to the server. Every public action launches a coroutine on viewModelScope and changes the UI
 * state and the private timing and retry fields only while holding stateMutex. Network calls run
 * outside the lock so other actions are not blocked while a request is pending. The expected order
 * is loadSession, then for each question an answer followed by advanceToNextQuestion; completion
 * triggers submitResult, which then fetches uncelebrated achievements. retry re-runs whichever
 * load or submit failed last.
 */
package com.belnenia.braroria.games

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.GameAchievementApiService
import com.belnenia.braroria.network.MiniGameApiService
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
import model.game.MiniGameDifficulty
import model.game.NamePlaceAnswer
import model.game.NamePlaceResultRequest
import kotlin.time.TimeSource
import unnamed.BraroriaScreen

/**
 * ViewModel for the Name That Place mini-game.
 * Uses StateFlow for reactive state management.
 */
class NamePlaceViewModel(
    private val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    private val questionCount: Int = 10,
    /** Question mode; defaults to "MCQ". */
    private val mode: String = "MCQ",
    private val apiService: MiniGameApiService = MiniGameApiService(),
    private val achievementApiService: GameAchievementApiService = GameAchievementApiService(),
) : ViewModel() {
    /**
     * Single source of truth for the screen; each change is written with update and copy, so
     * fields not named in a step keep their previous values.
     */
    private val _uiState = MutableStateFlow(NamePlaceUiState())
    val uiState: StateFlow<NamePlaceUiState> = _uiState.asStateFlow()

    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    /**
     * Serialises state transitions across coroutines so two quick taps cannot both pass the guard
     * checks and append two answers for one question.
     */
    private val stateMutex = Mutex()
    /**
     * Set while a session request is pending so overlapping loadSession calls start only one
     * request.
     */
    private var isInitializing = false
    /**
     * Records whether the last failure was a load or a submit so retry knows which call to repeat;
     * it is cleared when that operation succeeds or the game is reset.
     */
    private var lastFailedOperation: NamePlaceRetryableOperation? = null
    /**
     * Taken when a session loads and used for the round's total time.
     */
    private var sessionStartMark: TimeSource.Monotonic.ValueTimeMark? = null
    /**
     * Taken when each question is shown and used for that answer's timeMs.
     */
    private var questionStartMark: TimeSource.Monotonic.ValueTimeMark? = null

    companion object {
        internal const val FEEDBACK_DISPLAY_DELAY_MS = 2000L
    }

    /**
     * Does nothing when no failure is recorded, so pressing retry after a success has no effect.
     */
    fun retry() {
        when (lastFailedOperation) {
            NamePlaceRetryableOperation.LOAD_SESSION -> loadSession()
            NamePlaceRetryableOperation.SUBMIT_RESULT -> submitResult()
            null -> Unit
        }
    }

    /**
     * Each argument defaults to the value given to the constructor, so callers can override count,
     * difficulty or mode for a single load.
     */
    fun loadSession(
        count: Int = questionCount,
        difficulty: MiniGameDifficulty = this.difficulty,
        mode: String = this.mode,
    ) {
        viewModelScope.launch {
            stateMutex.withLock {
                // A load already in progress is left to finish; this call does nothing
                if (isInitializing) return@launch
                isInitializing = true
                // Replaces the whole state with a fresh loading state, discarding any previous
                // session, answers and error.
                _uiState.update { NamePlaceUiState(isLoading = true) }
            }
            try {
                // Called without the lock so other actions can still run while the request is in
                // flight.
                val session = apiService.generateNamePlace(count, difficulty, mode)
                stateMutex.withLock {
                    // An empty session counts as a failure that retry can repeat; it is reported
                    // as a 404 server error instead of starting a game with nothing to answer.
                    if (session.questions.isEmpty()) {
                        lastFailedOperation = NamePlaceRetryableOperation.LOAD_SESSION
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = AppError.ServerError(404, "No place name questions available. Please try again later."),
                                isInitialized = false,
                            )
                        }
                        isInitializing = false
                        return@launch
                    }
                    // Both timers start only after a usable session has arrived, so network time
                    // is not counted as playing time.
                    sessionStartMark = TimeSource.Monotonic.markNow()
                    questionStartMark = TimeSource.Monotonic.markNow()
                    // Resets every per-round field explicitly so that a reload after a finished
                    // round starts clean.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = null,
                            session = session,
                            currentQuestionIndex = 0,
                            answers = emptyList(),
                            lastSelectedAnswer = null,
                            typedAnswer = "",
                            showFeedback = false,
                            isComplete = false,
                            finalScore = 0,
                            xpEarned = 0,
                            isNewHighScore = false,
                            isInitialized = true,
                            gameResult = null,
                            isSubmittingResult = false,
                            newlyUnlockedAchievements = emptyList(),
                            lastAnswerCorrect = null,
                            correctAnswer = null,
                        )
                    }
                    lastFailedOperation = null
                    isInitializing = false
                }
            } catch (e: Exception) {
                stateMutex.withLock {
                    lastFailedOperation = NamePlaceRetryableOperation.LOAD_SESSION
                    // Falls back to a fixed message when the exception has none.
                    val errorMessage = e.message ?: "Failed to load name that place session"
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = AppError.NetworkError(errorMessage),
                            isInitialized = false,
                        )
                    }
                    isInitializing = false
                }
            }
        }
    }

    /** Track the text typed so far without submitting it. */
    fun updateTypedAnswer(text: String) {
        // Only stores the draft text; nothing is checked or scored until submitTypedAnswer is
        // called.
        viewModelScope.launch {
            stateMutex.withLock {
                _uiState.update { it.copy(typedAnswer = text) }
            }
        }
    }

    /** Select an answer option by index. */
    fun selectAnswer(optionIndex: Int) {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                // Ignores taps before a session loads, after the round ends, or while feedback for
                // the previous answer is on screen, so each question is answered once.
                if (!currentState.isInitialized || currentState.isComplete || currentState.showFeedback) return@launch

                val question = currentState.currentQuestion ?: return@launch
                // Questions without options cannot be answered by index, so the call returns
                // without recording anything.
                val options = question.options ?: return@launch
                if (optionIndex < 0 || optionIndex >= options.size) return@launch

                val submittedName = options[optionIndex]
                // Both sides are trimmed and compared case-insensitively, so " Foo " matches
                // "foo".
                val isCorrect = submittedName.trim().equals(question.correctCornishName.trim(), ignoreCase = true)
                val questionEndMark = TimeSource.Monotonic.markNow()
                // Time since the question was shown; for example a tap 3.2 seconds after the
                // question appeared gives 3200. It falls back to 0 if no mark was taken.
                val questionTimeMs = questionStartMark?.let {
                    (questionEndMark - it).inWholeMilliseconds
                } ?: 0L

                val newAnswer = NamePlaceAnswer(
                    questionId = question.questionId,
                    submittedCornishName = submittedName,
                    isCorrect = isCorrect,
                    timeMs = questionTimeMs,
                )
                // A new list is built rather than changing the old one, so the StateFlow sees a
                // different value and emits it.
                val updatedAnswers = currentState.answers + newAnswer

                // Setting showFeedback locks out further answers until advanceToNextQuestion
                // clears it; correctAnswer lets the UI show the expected name.
                _uiState.update {
                    it.copy(
                        lastSelectedAnswer = optionIndex,
                        answers = updatedAnswers,
                        showFeedback = true,
                        lastAnswerCorrect = isCorrect,
                        correctAnswer = question.correctCornishName,
                    )
                }
            }
        }
    }

    /** Submit a typed answer. */
    fun submitTypedAnswer(text: String) {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                if (!currentState.isInitialized || currentState.isComplete || currentState.showFeedback) return@launch

                // Unlike selectAnswer, this path works whether or not the question has options.
                val question = currentState.currentQuestion ?: return@launch
                val submitted = text.trim()
                // Blank or whitespace-only input is ignored, so nothing is recorded and the
                // question stays open.
                if (submitted.isEmpty()) return@launch

                // Exact match, ignoring case only.
                val isCorrect = submitted.equals(question.correctCornishName.trim(), ignoreCase = true)
                val questionEndMark = TimeSource.Monotonic.markNow()
                val questionTimeMs = questionStartMark?.let {
                    (questionEndMark - it).inWholeMilliseconds
                } ?: 0L

                // The trimmed text is stored, not the raw input, and lastSelectedAnswer is left
                // unchanged because there is no option index.
                val newAnswer = NamePlaceAnswer(
                    questionId = question.questionId,
                    submittedCornishName = submitted,
                    isCorrect = isCorrect,
                    timeMs = questionTimeMs,
                )
                val updatedAnswers = currentState.answers + newAnswer

                _uiState.update {
                    it.copy(
                        answers = updatedAnswers,
                        showFeedback = true,
                        lastAnswerCorrect = isCorrect,
                        correctAnswer = question.correctCornishName,
                    )
                }
            }
        }
    }

    fun advanceToNextQuestion() {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                // Returns from withLock only, so the submit check after the lock still runs; it
                // only has an effect when the round is already complete.
                if (!currentState.showFeedback) return@withLock

                // The round ends once the answer count reaches totalQuestions; with 10 questions,
                // advancing after the tenth answer completes the round instead of moving to index
                // 10.
                val allAnswered = currentState.answers.size >= currentState.totalQuestions

                if (allAnswered) {
                    val sessionEndMark = TimeSource.Monotonic.markNow()
                    // Total time is fixed here, at the moment of completion, so later delays in
                    // submitting do not inflate it.
                    val totalTimeMs = sessionStartMark?.let {
                        (sessionEndMark - it).inWholeMilliseconds
                    } ?: 0L
                    _uiState.update {
                        it.copy(
                            lastSelectedAnswer = null,
                            typedAnswer = "",
                            isComplete = true,
                            showFeedback = false,
                            lastAnswerCorrect = null,
                            correctAnswer = null,
                            totalTimeMs = totalTimeMs,
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            currentQuestionIndex = currentState.currentQuestionIndex + 1,
                            lastSelectedAnswer = null,
                            typedAnswer = "",
                            showFeedback = false,
                            lastAnswerCorrect = null,
                            correctAnswer = null,
                        )
                    }
                    // The timer restarts only when a new question is shown, so time spent reading
                    // feedback is not counted for the next question.
                    questionStartMark = TimeSource.Monotonic.markNow()
                }
            }
            // Read after the lock is released because submitResult takes the same lock inside its
            // own coroutine.
            val updatedState = _uiState.value
            // Skips the submit if a result already exists or a submit is in flight, so advancing
            // again after completion does not post the round twice.
            if (updatedState.isComplete && updatedState.gameResult == null && !updatedState.isSubmittingResult) {
                submitResult()
            }
        }
    }

    fun submitResult() {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                // Submitting is only valid for a completed round that has a session.
                if (!currentState.isComplete || currentState.session == null) return@launch
                if (currentState.isSubmittingResult) return@launch
                // Sets the in-flight flag under the lock so a second call, from retry or from
                // advancing, returns at the guard above.
                _uiState.update { it.copy(error = null, isSubmittingResult = true) }
            }

            try {
                val currentState = _uiState.value
                val session = currentState.session ?: return@launch

                // Uses the time stored at completion when it is positive; otherwise it measures
                // from the session start, and uses 0 if there is no start mark.
                val totalTimeMs = currentState.totalTimeMs.takeIf { it > 0 }
                    ?: sessionStartMark?.let {
                        (TimeSource.Monotonic.markNow() - it).inWholeMilliseconds
                    } ?: 0L

                val result = apiService.submitNamePlaceResult(
                    NamePlaceResultRequest(
                        sessionId = session.sessionId,
                        answers = currentState.answers,
                        totalTimeMs = totalTimeMs,
                        difficulty = session.difficulty,
                    ),
                )
                // The server's score, XP and high-score flag are copied into the state together
                // with the full result.
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            error = null,
                            isSubmittingResult = false,
                            finalScore = result.score,
                            xpEarned = result.xpEarned,
                            isNewHighScore = result.isNewHighScore,
                            gameResult = result,
                        )
                    }
                    lastFailedOperation = null
                }
                // Achievements are fetched only after a successful submit.
                checkForUnlockedAchievements()
            } catch (e: Exception) {
                stateMutex.withLock {
                    // The round stays complete with its answers kept, so retry can resend the same
                    // request.
                    lastFailedOperation = NamePlaceRetryableOperation.SUBMIT_RESULT
                    val errorMessage = e.message ?: "Failed to submit game result"
                    _uiState.update {
                        it.copy(
                            isSubmittingResult = false,
                            error = AppError.NetworkError(errorMessage),
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs in its own coroutine without the lock, so its update does not wait for, or hold up,
     * other state changes.
     */
    private fun checkForUnlockedAchievements() {
        viewModelScope.launch {
            try {
                val uncelebrated = achievementApiService.getUncelebratedAchievements()
                // An empty response leaves any achievements already in the state in place instead
                // of clearing them.
                if (uncelebrated.achievements.isNotEmpty()) {
                    _uiState.update { it.copy(newlyUnlockedAchievements = uncelebrated.achievements) }
                }
            } catch (e: Exception) {
                // Achievement check failures are silently ignored
            }
        }
    }

    fun clearError() {
        viewModelScope.launch {
            stateMutex.withLock {
                _uiState.update { it.copy(error = null) }
            }
        }
    }

    /**
     * Returns everything to the initial state with no session; a new loadSession call is needed
     * before answers are accepted again.
     */
    fun resetGame() {
        viewModelScope.launch {
            stateMutex.withLock {
                _uiState.update { NamePlaceUiState() }
                sessionStartMark = null
                questionStartMark = null
                lastFailedOperation = null
                // Clearing this flag lets the next loadSession call start a new request.
                isInitializing = false
            }
        }
    }
}
