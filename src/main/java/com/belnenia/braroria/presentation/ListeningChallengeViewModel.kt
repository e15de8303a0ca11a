/*
 * Runs a listening quiz: it loads a session of audio questions, plays each question's clip within
 * a replay allowance, grades a chosen or typed answer, moves on after a feedback pause, and
 * finally reports the result. All screen data lives in one StateFlow of ListeningChallengeUiState.
 * Most public methods launch a coroutine in viewModelScope and read and write that state while
 * holding stateMutex. The audio completion callback, submitGameResult and
 * checkForUnlockedAchievements update the state without the lock. The expected flow is
 * loadSession, then for each question playAudio as needed, selectAnswer or updateTextAnswer, then
 * submitAnswer or skipQuestion, which lead to nextQuestion and, after the last question,
 * submitGameResult.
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
import model.game.ListeningChallengeAnswer
import model.game.ListeningChallengeResultRequest
import model.game.MiniGameDifficulty
import model.game.MiniGameType
import unnamed.BraroriaScreen

/**
 * Constructor arguments pick the result mode used by submitGameResult: daily needs both
 * dailyChallengeId and dailyChallengeRoundNumber, otherwise global, then peer, otherwise practice.
 * Services left at their defaults are created new for each instance.
 */
class ListeningChallengeViewModel(
    private val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    private val questionCount: Int = 10,
    private val apiService: MiniGameApiService = MiniGameApiService(),
    private val achievementApiService: GameAchievementApiService = GameAchievementApiService(),
    val challengeId: String? = null,
    private val challengeApiService: PeerChallengeApiService = PeerChallengeApiService(),
    private val dailyChallengeId: String? = null,
    private val dailyChallengeRoundNumber: Int? = null,
    private val globalChallengeId: String? = null,
    private val globalChallengeApiService: GlobalChallengeApiService = GlobalChallengeApiService(),
    private val audioPlayerService: AudioPlayerService = AudioPlayerService()
) : ViewModel() {

    /**
     * It is replaced with a fresh ListeningChallengeUiState on load and reset, and changed only
     * through copy otherwise, so any field not named in a copy keeps its old value.
     */
    private val _uiState = MutableStateFlow(ListeningChallengeUiState())
    val uiState: StateFlow<ListeningChallengeUiState> = _uiState.asStateFlow()

    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    /**
     * A MutableSharedFlow with default settings has no replay, so a daily result emitted while
     * nothing collects is lost.
     */
    private val _dailyChallengeResult = MutableSharedFlow<DailyChallengeRoundResult>()
    val dailyChallengeResult: SharedFlow<DailyChallengeRoundResult> = _dailyChallengeResult.asSharedFlow()

    /**
     * Makes each check-then-update sequence atomic across the coroutines the public methods
     * launch, so two quick taps cannot both pass the isAnswerSubmitted check. Mutex is not
     * reentrant, which is why code holding the lock only launches nextQuestion or submitGameResult
     * as new coroutines instead of waiting on them.
     */
    private val stateMutex = Mutex()
    /**
     * Guards only the reset to a loading state; a second loadSession during a load skips that
     * reset but still fetches.
     */
    private var isInitializing = false
    /**
     * Names the step retry() reruns; cleared after a successful load and on reset.
     */
    private var lastFailedOperation: ListeningChallengeRetryableOperation? = null
    /**
     * The session mark times the whole game for totalTimeMs, and the question mark restarts for
     * each question to give timeTakenMs. Both are null before a load and after a reset, and then
     * the elapsed times read as 0.
     */
    private var sessionStartMark: TimeSource.Monotonic.ValueTimeMark? = null
    private var questionStartMark: TimeSource.Monotonic.ValueTimeMark? = null

    /**
     * Does nothing when no operation has failed.
     */
    fun retry() {
        when (lastFailedOperation) {
            ListeningChallengeRetryableOperation.LOAD_SESSION -> loadSession()
            ListeningChallengeRetryableOperation.SUBMIT_RESULT -> submitGameResult()
            null -> {}
        }
    }

    /**
     * Arguments default to the constructor values. The id sent is the global challenge id if set,
     * otherwise the peer id, and null in practice or daily mode.
     */
    fun loadSession(difficulty: MiniGameDifficulty = this.difficulty, count: Int = questionCount) {
        viewModelScope.launch {
            stateMutex.withLock {
                if (!isInitializing) {
                    isInitializing = true
                    // Replacing the whole state drops the previous session, error and achievements
                    // before the fetch starts.
                    _uiState.update { ListeningChallengeUiState(isLoading = true) }
                }
            }

            try {
                // The network call runs outside the lock, so input handlers are not blocked while
                // it waits.
                val session = apiService.generateListeningChallenge(
                    count,
                    difficulty,
                    globalChallengeId ?: challengeId
                )

                stateMutex.withLock {
                    // An empty question list counts as a failure: a synthetic 404 ServerError is
                    // stored and retry() becomes available.
                    if (session.questions.isEmpty()) {
                        lastFailedOperation = ListeningChallengeRetryableOperation.LOAD_SESSION
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = AppError.ServerError(404, "No listening challenge questions available. Please try again later."),
                                gameStarted = false
                            )
                        }
                        isInitializing = false
                        // Returning from inside withLock still releases the mutex, because
                        // withLock unlocks in a finally block.
                        return@launch
                    }

                    // Both marks start together, so the first question's time and the session time
                    // both count from the moment the load finishes.
                    sessionStartMark = TimeSource.Monotonic.markNow()
                    questionStartMark = TimeSource.Monotonic.markNow()

                    val questions = session.questions
                    val currentQuestion = questions.firstOrNull()

                    // Every per-game field is reset explicitly, because copy would otherwise carry
                    // values over from an earlier game. replaysRemaining starts at the session's
                    // replayLimitPerQuestion, and a null there stays null.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = null,
                            session = session,
                            questions = questions,
                            currentQuestionIndex = 0,
                            currentQuestion = currentQuestion,
                            selectedAnswer = null,
                            textAnswer = "",
                            isAnswerSubmitted = false,
                            isCorrect = false,
                            correctCount = 0,
                            incorrectCount = 0,
                            isComplete = false,
                            feedbackMessage = null,
                            gameStarted = true,
                            gameResult = null,
                            answers = emptyList(),
                            replaysRemaining = session.replayLimitPerQuestion,
                            replaysUsedForCurrentQuestion = 0,
                            unlockedAchievements = emptyList()
                        )
                    }
                    lastFailedOperation = null
                    isInitializing = false
                }
            } catch (e: AppError) {
                lastFailedOperation = ListeningChallengeRetryableOperation.LOAD_SESSION
                stateMutex.withLock {
                    _uiState.update { it.copy(isLoading = false, error = e, gameStarted = false) }
                    isInitializing = false
                }
            }
        }
    }

    fun playAudio() {
        viewModelScope.launch {
            val audioUrl = stateMutex.withLock {
                val currentState = _uiState.value
                // Checked under the lock, so rapid taps start at most one playback and spend at
                // most one replay.
                if (!currentState.canPlayAudio || currentState.isAudioPlaying) return@launch

                val currentQuestion = currentState.currentQuestion ?: return@launch
                val url = currentQuestion.audioUrl ?: return@launch

                _uiState.update {
                    it.copy(
                        isAudioPlaying = true,
                        replaysRemaining = it.replaysRemaining?.minus(1),
                        replaysUsedForCurrentQuestion = it.replaysUsedForCurrentQuestion + 1
                    )
                }
                // The lock block yields the URL, and playback starts only after the mutex is
                // released.
                url
            }

            // Stopping first ends any clip still playing before the new one starts.
            audioPlayerService.stop()
            // Playback finished: allow the next replay
            audioPlayerService.play(audioUrl) { _ ->
                _uiState.update {
                    it.copy(
                        isAudioPlaying = false
                    )
                }
            }
        }
    }

    /**
     * Once an answer is submitted, new selections are ignored so the recorded answer and its
     * feedback stay in step.
     */
    fun selectAnswer(answer: String) {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                if (currentState.isAnswerSubmitted) return@launch

                _uiState.update {
                    it.copy(selectedAnswer = answer)
                }
            }
        }
    }

    /**
     * Typed text is frozen after submission in the same way as selections.
     */
    fun updateTextAnswer(text: String) {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                if (currentState.isAnswerSubmitted) return@launch

                _uiState.update {
                    it.copy(textAnswer = text)
                }
            }
        }
    }

    fun submitAnswer() {
        viewModelScope.launch {
            val questionIdForDelay = stateMutex.withLock {
                val currentState = _uiState.value
                if (currentState.isAnswerSubmitted) return@launch
                val currentQuestion = currentState.currentQuestion ?: return@launch

                // Get the submitted answer based on difficulty mode
                val submittedAnswer = if (currentState.session?.difficulty == MiniGameDifficulty.HARD) {
                    // In HARD mode typed text is trimmed and lowercased, e.g. " Apple " becomes
                    // "apple". Chosen options are lowercased only for the comparison.
                    currentState.textAnswer.trim().lowercase()
                } else {
                    // With no option chosen, submitting does nothing and no answer is recorded.
                    currentState.selectedAnswer ?: return@launch
                }

                // The comparison ignores case: a chosen "Apple" against correctWord "apple" is
                // correct. The chosen text itself is stored unchanged in submittedAnswer.
                val correctAnswer = currentQuestion.correctWord.lowercase()
                val isCorrect = submittedAnswer.lowercase() == correctAnswer

                // Falls back to 0 ms if no question mark exists.
                val timeTakenMs = questionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
                val answer = ListeningChallengeAnswer(
                    questionId = currentQuestion.id,
                    submittedAnswer = submittedAnswer,
                    isCorrect = isCorrect,
                    timeTakenMs = timeTakenMs,
                    replaysUsed = currentState.replaysUsedForCurrentQuestion
                )

                // The counters and the appended answer are updated in one step, so correctCount
                // plus incorrectCount matches the number of graded entries in answers. The
                // feedback shows correctWord in its original case.
                _uiState.update {
                    it.copy(
                        isAnswerSubmitted = true,
                        isCorrect = isCorrect,
                        correctCount = if (isCorrect) it.correctCount + 1 else it.correctCount,
                        incorrectCount = if (!isCorrect) it.incorrectCount + 1 else it.incorrectCount,
                        feedbackMessage = if (isCorrect) {
                            "Correct!"
                        } else {
                            "Incorrect. The correct answer was: ${currentQuestion.correctWord}"
                        },
                        answers = it.answers + answer
                    )
                }

                // Return the question ID to verify it's still current during delay
                currentQuestion.id
            }

            // Wait outside the lock
            val delayMs = if (_uiState.value.isCorrect) CORRECT_ANSWER_DELAY_MS else INCORRECT_ANSWER_DELAY_MS
            // The pause is 500 ms after a correct answer and 4000 ms after a wrong one, based on
            // isCorrect read after the lock is released.
            delay(delayMs)

            val finalState = _uiState.value
            // The state can change during the pause: a reset clears isAnswerSubmitted, and a
            // manual nextQuestion changes the current question. Advancing only when the same
            // question id is still shown avoids skipping a question twice.
            if (finalState.isAnswerSubmitted && !finalState.isComplete) {
                // Verify we're still on the same question
                val currentQuestion = finalState.currentQuestion
                if (currentQuestion?.id == questionIdForDelay) {
                    nextQuestion()
                }
            }
        }
    }

    /**
     * It is also public for manual advancing and does not itself require an answer to have been
     * submitted.
     */
    fun nextQuestion() {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                val nextIndex = currentState.currentQuestionIndex + 1

                // With 10 questions, index 9 gives nextIndex 10, which is not below 10, so the
                // game completes.
                if (nextIndex < currentState.totalQuestions) {
                    val nextQuestion = currentState.questions[nextIndex]
                    // Restarting the mark here makes the next question's timeTakenMs count from
                    // when it is shown.
                    questionStartMark = TimeSource.Monotonic.markNow()

                    // replaysRemaining resets to the session's limit for each question, so unused
                    // replays do not carry over.
                    _uiState.update {
                        it.copy(
                            currentQuestionIndex = nextIndex,
                            currentQuestion = nextQuestion,
                            selectedAnswer = null,
                            textAnswer = "",
                            isCorrect = false,
                            isAnswerSubmitted = false,
                            feedbackMessage = null,
                            replaysRemaining = currentState.session?.replayLimitPerQuestion,
                            replaysUsedForCurrentQuestion = 0
                        )
                    }
                } else {
                    // isComplete is set before submitting; submitGameResult launches its own
                    // coroutine, which runs after this lock is released.
                    _uiState.update {
                        it.copy(isComplete = true)
                    }
                    // Submit results to backend
                    submitGameResult()
                }
            }
        }
    }

    /**
     * A skip records an empty answer, counts as incorrect and uses the long 4000 ms pause.
     */
    fun skipQuestion() {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                val currentQuestion = currentState.currentQuestion ?: return@withLock
                if (currentState.isAnswerSubmitted) return@launch

                val timeTakenMs = questionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
                val answer = ListeningChallengeAnswer(
                    questionId = currentQuestion.id,
                    submittedAnswer = "", // No answer provided
                    isCorrect = false,
                    timeTakenMs = timeTakenMs,
                    replaysUsed = currentState.replaysUsedForCurrentQuestion
                )

                _uiState.update {
                    it.copy(
                        isAnswerSubmitted = true,
                        isCorrect = false,
                        incorrectCount = it.incorrectCount + 1,
                        feedbackMessage = "Skipped. The correct answer was: ${currentQuestion.correctWord}",
                        answers = it.answers + answer
                    )
                }
            }

            // Show the correct answer before moving on
            delay(INCORRECT_ANSWER_DELAY_MS)
            // Unlike submitAnswer, this advances without checking that the question is still the
            // same one after the pause.
            nextQuestion()
        }
    }

    /**
     * Runs outside stateMutex, reading a snapshot of the state. Mode precedence: daily (needs both
     * id and round number), then global, then peer, then practice. Score is 100 per correct
     * answer, e.g. 7 correct gives 700. An AppError from global, peer or practice submission makes
     * retry() available.
     */
    private fun submitGameResult() {
        viewModelScope.launch {
            val currentState = _uiState.value
            // Without a loaded session there is nothing to report, and the method stops.
            val session = currentState.session ?: return@launch

            // Clears any earlier error so a retried submission starts clean.
            _uiState.update { it.copy(isSubmitting = true, error = null) }

            val totalTimeMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

            try {
                when {
                    // Daily mode makes no network call; the round result is handed to collectors
                    // of dailyChallengeResult, which decide what follows.
                    dailyChallengeId != null && dailyChallengeRoundNumber != null -> {
                        // Daily challenge mode - don't submit to backend, just emit result
                        val result = DailyChallengeRoundResult(
                            roundNumber = dailyChallengeRoundNumber,
                            gameType = MiniGameType.LISTENING_CHALLENGE,
                            score = currentState.correctCount * 100,
                            correctAnswers = currentState.correctCount,
                            totalQuestions = currentState.totalQuestions,
                            timeMs = totalTimeMs
                        )
                        _dailyChallengeResult.emit(result)
                        _uiState.update { it.copy(isSubmitting = false) }
                    }
                    globalChallengeId != null -> {
                        // Global challenge mode - submit answer data
                        val score = currentState.correctCount * 100
                        // Global and peer modes both send a score plus answer data built from the
                        // recorded answers, the questions and the total time.
                        val answerData = ChallengeAnswerMapper.fromListeningChallenge(
                            answers = currentState.answers,
                            questions = currentState.questions,
                            totalTimeMs = totalTimeMs
                        )
                        globalChallengeApiService.submitScore(globalChallengeId, score, answerData)
                        _uiState.update { it.copy(isSubmitting = false) }
                    }
                    challengeId != null -> {
                        // Peer challenge mode - submit score to backend
                        val score = currentState.correctCount * 100
                        val answerData = ChallengeAnswerMapper.fromListeningChallenge(
                            answers = currentState.answers,
                            questions = currentState.questions,
                            totalTimeMs = totalTimeMs
                        )
                        challengeApiService.submitChallengeScore(challengeId, SubmitChallengeScoreRequestData(score, answerData))
                        _uiState.update { it.copy(isSubmitting = false) }
                    }
                    else -> {
                        // Normal practice mode - full submission
                        val request = ListeningChallengeResultRequest(
                            sessionId = session.sessionId,
                            difficulty = session.difficulty,
                            answers = currentState.answers,
                            totalTimeMs = totalTimeMs
                        )
                        // Only practice mode gets a gameResult from the server and looks for
                        // unlocked achievements.
                        val result = apiService.submitListeningChallengeResult(request)
                        _uiState.update {
                            it.copy(
                                isSubmitting = false,
                                gameResult = result
                            )
                        }
                        // Check for newly unlocked achievements (fire-and-forget)
                        checkForUnlockedAchievements()
                    }
                }
            } catch (e: AppError) {
                // retry() calls submitGameResult again, which reads the state at that time and
                // measures total time again from the same session mark.
                lastFailedOperation = ListeningChallengeRetryableOperation.SUBMIT_RESULT
                _uiState.update { it.copy(isSubmitting = false, error = e) }
            }
        }
    }

    /**
     * Any exception is swallowed, and an empty list leaves the current unlockedAchievements
     * unchanged.
     */
    private fun checkForUnlockedAchievements() {
        viewModelScope.launch {
            try {
                val response = achievementApiService.getUncelebratedAchievements()
                if (response.achievements.isNotEmpty()) {
                    _uiState.update { it.copy(unlockedAchievements = response.achievements) }
                }
            } catch (_: Exception) {
                // Fire-and-forget
            }
        }
    }

    /**
     * After the reset, a pending submitAnswer pause finds isAnswerSubmitted false and does not
     * advance.
     */
    fun resetGame() {
        viewModelScope.launch {
            stateMutex.withLock {
                _uiState.update {
                    ListeningChallengeUiState()
                }
                sessionStartMark = null
                questionStartMark = null
                lastFailedOperation = null
                isInitializing = false
            }
        }
    }

    /**
     * Reads the state without the lock. Accuracy is a percentage: 7 correct of 10 gives 70.0. Zero
     * questions gives 0 instead of the NaN that a 0f/0f division would give.
     */
    fun getStats(): ListeningChallengeGameStats {
        val state = _uiState.value
        val accuracy = if (state.totalQuestions > 0) {
            (state.correctCount.toFloat() / state.totalQuestions.toFloat() * 100f)
        } else {
            0f
        }

        return ListeningChallengeGameStats(
            totalQuestions = state.totalQuestions,
            correctCount = state.correctCount,
            incorrectCount = state.incorrectCount,
            accuracy = accuracy
        )
    }

    /** Returns true if this is a peer challenge game */
    fun isInChallengeMode(): Boolean = challengeId != null

    override fun onCleared() {
        super.onCleared()
        // The player is stopped before it is released when the ViewModel is destroyed.
        audioPlayerService.stop()
        audioPlayerService.release()
    }

    companion object {
        /**
         * Correct answers advance after a short pause; incorrect or skipped ones leave time to
         * read the correct word.
         */
        private const val CORRECT_ANSWER_DELAY_MS = 500L
        private const val INCORRECT_ANSWER_DELAY_MS = 4000L
    }
}
