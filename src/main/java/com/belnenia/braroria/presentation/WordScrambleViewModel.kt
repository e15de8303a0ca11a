/*
 * Runs one word-scramble game. loadSession fetches a question set, and the screen then moves
 * indexed letters between availableLetters and selectedLetters. submitAnswer or skipQuestion
 * scores the current question, and after a pause nextQuestion advances until the list runs out,
 * which triggers submitGameResult. All screen data lives in one immutable WordScrambleUiState in
 * _uiState, replaced through update, while the timers, the loaded difficulty and the last failed
 * step sit in private fields. Results go to a daily round flow, a global or peer challenge score,
 * or the normal result endpoint followed by an achievement check, depending on which constructor
 * ids are set.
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
import kotlin.time.TimeSource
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
import model.game.MiniGameDifficulty
import model.game.MiniGameType
import model.game.WordScrambleAnswer
import model.game.WordScrambleQuestion
import model.game.WordScrambleResultRequest
import model.hint.HintUseRequest
import unnamed.BraroriaScreen

/**
 * The constructor ids select the result mode: dailyChallengeId together with
 * dailyChallengeRoundNumber is checked first, then globalChallengeId, then challengeId, and with
 * none set the game runs normally. difficulty and questionCount are the defaults that resetGame
 * and retry fall back to.
 */
class WordScrambleViewModel(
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
    private val hintApiService: HintApiService = HintApiService()
) : ViewModel() {

    private val _uiState = MutableStateFlow(WordScrambleUiState())
    val uiState: StateFlow<WordScrambleUiState> = _uiState.asStateFlow()

    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    /**
     * Carries a daily-challenge round result to the screen. With no replay or buffer, emit drops
     * the value when nobody is collecting and otherwise suspends until every collector has
     * received it.
     */
    private val _dailyChallengeResult = MutableSharedFlow<DailyChallengeRoundResult>()
    val dailyChallengeResult: SharedFlow<DailyChallengeRoundResult> = _dailyChallengeResult.asSharedFlow()

    /**
     * Serializes loadSession's state changes and nextQuestion's index advance so they cannot
     * interleave. Letter moves and scoring do not take this lock and rely on update's atomic retry
     * instead.
     */
    private val stateMutex = Mutex()
    /**
     * True while a loadSession fetch runs. A second call during that time skips the reset to a
     * blank loading state but still fetches, and whichever fetch finishes last writes the final
     * state.
     */
    private var isInitializing = false
    /**
     * Remembers which step failed most recently so retry can repeat it. It is set by failures in
     * loadSession and submitGameResult.
     */
    private var lastFailedOperation: WordScrambleRetryableOperation? = null
    /**
     * Monotonic marks for the whole session and for the current question. Total and per-answer
     * times are measured from them and fall back to 0 when unset.
     */
    private var sessionStartMark: TimeSource.Monotonic.ValueTimeMark? = null
    /**
     * Difficulty of the session actually loaded, which can differ from the constructor value after
     * resetGame. It is sent with hint requests and with the normal result.
     */
    private var sessionDifficulty: MiniGameDifficulty = difficulty
    private var questionStartMark: TimeSource.Monotonic.ValueTimeMark? = null

    /**
     * percentage is a fraction of answered questions, not of all questions, and is not scaled to
     * 100. For example, 3 correct and 1 incorrect out of 10 gives 0.75, and with nothing answered
     * it is 0 instead of dividing by zero.
     */
    val stats: WordScrambleGameStats
        get() {
            val states = _uiState.value
            val totalAnswered = states.correctCount + states.incorrectCount
            return WordScrambleGameStats(
                totalQuestions = states.questions.size,
                correctCount = states.correctCount,
                incorrectCount = states.incorrectCount,
                percentage = if (totalAnswered > 0) states.correctCount.toFloat() / totalAnswered else 0f
            )
        }

    fun loadSession(
        difficulty: MiniGameDifficulty = this.difficulty,
        count: Int = this.questionCount
    ) {
        viewModelScope.launch {
            stateMutex.withLock {
                if (!isInitializing) {
                    isInitializing = true
                    // Start from a fresh state while the session loads
                    _uiState.update {
                        WordScrambleUiState(isLoadingSession = true)
                    }
                }
            }

            try {
                // A global challenge id takes precedence over a peer challenge id, matching the
                // order used when results are submitted; null asks for an ordinary session.
                val effectiveChallengeId = globalChallengeId ?: challengeId
                val session = apiService.generateWordScramble(count, difficulty, effectiveChallengeId)

                stateMutex.withLock {
                    // An empty question list is treated as a failed load, reported as a 404 server
                    // error and recorded so retry fetches again.
                    if (session.questions.isEmpty()) {
                        lastFailedOperation = WordScrambleRetryableOperation.LOAD_SESSION
                        _uiState.update {
                            it.copy(
                                isLoadingSession = false,
                                error = AppError.ServerError(
                                    404,
                                    "No word scramble questions available. Please try again later."
                                ),
                                hasAttemptedLoad = true
                            )
                        }
                    } else {
                        val firstQuestion = session.questions.first()
                        // Both timers start only once questions have arrived, so load time is not
                        // counted against the player.
                        sessionStartMark = TimeSource.Monotonic.markNow()
                        questionStartMark = sessionStartMark
                        sessionDifficulty = difficulty
                        val letters = buildAvailableLetters(firstQuestion)

                        // Replaces only the question-related fields and keeps the existing
                        // counters and answers, which are zero after the reset at the start of the
                        // load.
                        _uiState.update {
                            it.copy(
                                isLoadingSession = false,
                                error = null,
                                session = session,
                                questions = session.questions,
                                currentQuestionIndex = 0,
                                currentQuestion = firstQuestion,
                                allLetters = letters,
                                availableLetters = letters,
                                selectedLetters = emptyList(),
                                hasAttemptedLoad = true
                            )
                        }
                    }
                    // Cleared on every exit path, success, empty list or exception, so the next
                    // loadSession resets the state again.
                    isInitializing = false
                }
            } catch (e: AppError) {
                // An AppError thrown by the service keeps its own type, while any other exception
                // is wrapped below as a NetworkError carrying its message.
                lastFailedOperation = WordScrambleRetryableOperation.LOAD_SESSION
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isLoadingSession = false,
                            error = e,
                            hasAttemptedLoad = true
                        )
                    }
                    isInitializing = false
                }
            } catch (e: Exception) {
                lastFailedOperation = WordScrambleRetryableOperation.LOAD_SESSION
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isLoadingSession = false,
                            error = AppError.NetworkError("Failed to load word scramble: ${e.message}"),
                            hasAttemptedLoad = true
                        )
                    }
                    isInitializing = false
                }
            }
        }
    }

    fun selectLetter(indexedLetter: IndexedLetter) {
        val currentState = _uiState.value

        // The guard reads a snapshot, while the move itself runs inside update. Letters are
        // matched by index rather than by character, so two equal letters stay distinct, and
        // appending keeps selectedLetters in tap order.
        if (currentState.isAnswerSubmitted) return

        _uiState.update {
            val newAvailable = it.availableLetters.filter { l -> l.index != indexedLetter.index }
            it.copy(
                availableLetters = newAvailable,
                selectedLetters = it.selectedLetters + indexedLetter
            )
        }
    }

    fun deselectLetter(indexedLetter: IndexedLetter) {
        val currentState = _uiState.value

        if (currentState.isAnswerSubmitted) return

        // Example: with available indices 0 and 2, returning index 1 gives 0, 1, 2, while the
        // other selected letters keep their order.
        _uiState.update {
            val newSelected = it.selectedLetters.filter { l -> l.index != indexedLetter.index }

            // Re-insert the letter back into available letters at the correct position
            val newAvailable = (it.availableLetters + indexedLetter).sortedBy { l -> l.index }

            it.copy(
                availableLetters = newAvailable,
                selectedLetters = newSelected
            )
        }
    }

    fun clearAnswer() {
        val currentState = _uiState.value

        if (currentState.isAnswerSubmitted) return

        val question = currentState.currentQuestion ?: return

        // Rebuilding from the question restores every letter, distractors included, and so needs
        // no record of what was selected.
        _uiState.update {
            it.copy(
                availableLetters = buildAvailableLetters(question),
                selectedLetters = emptyList()
            )
        }
    }

    fun submitAnswer() {
        // Runs in a coroutine because it waits out the feedback pause before advancing. The guards
        // below use the state snapshot taken when the coroutine starts.
        viewModelScope.launch {
            val currentState = _uiState.value
            val question = currentState.currentQuestion ?: return@launch

            if (currentState.isAnswerSubmitted) return@launch
            if (currentState.selectedLetters.isEmpty()) return@launch

            val userAnswer = currentState.currentAnswer
            val correctWord = question.correctWord

            // Check if answer is correct (case-insensitive comparison)
            val isCorrect = userAnswer.trim().lowercase() == correctWord.trim().lowercase()

            // Milliseconds since this question was shown, or 0 if no question timer was set.
            val responseTime = questionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

            val wordScrambleAnswer = WordScrambleAnswer(
                questionId = question.id,
                userWord = userAnswer,
                isCorrect = isCorrect,
                responseTimeMs = responseTime
            )

            // Exactly one of correctCount and incorrectCount grows and the answer is appended, so
            // answers and the two counters stay in step.
            _uiState.update {
                it.copy(
                    isAnswerSubmitted = true,
                    isAnswerCorrect = isCorrect,
                    correctCount = if (isCorrect) it.correctCount + 1 else it.correctCount,
                    incorrectCount = if (!isCorrect) it.incorrectCount + 1 else it.incorrectCount,
                    answers = it.answers + wordScrambleAnswer,
                    feedbackMessage = if (isCorrect) {
                        getPositiveFeedback()
                    } else {
                        "Not quite right. The correct word is: ${correctWord}"
                    }
                )
            }

            // Automatically move to next question after a short delay
            val delayTime = if (isCorrect) CORRECT_ANSWER_DELAY_MS else INCORRECT_ANSWER_DELAY_MS
            delay(delayTime)
            // Compares session by reference, so a coroutine still waiting after a reset or reload
            // has replaced the session does not advance the new game.
            if (_uiState.value.session === currentState.session) nextQuestion()
        }
    }

    /**
     * A skip counts as incorrect with an empty userWord. Unlike submitAnswer, it does not require
     * any selected letters.
     */
    fun skipQuestion() {
        viewModelScope.launch {
            val currentState = _uiState.value
            val question = currentState.currentQuestion ?: return@launch

            if (currentState.isAnswerSubmitted) return@launch

            val responseTime = questionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

            val wordScrambleAnswer = WordScrambleAnswer(
                questionId = question.id,
                userWord = "",
                isCorrect = false,
                responseTimeMs = responseTime
            )

            _uiState.update {
                it.copy(
                    isAnswerSubmitted = true,
                    isAnswerCorrect = false,
                    incorrectCount = it.incorrectCount + 1,
                    answers = it.answers + wordScrambleAnswer,
                    feedbackMessage = "Skipped. The correct word is: ${question.correctWord}"
                )
            }

            // Automatically move to next question after a short delay
            delay(INCORRECT_ANSWER_DELAY_MS)
            if (_uiState.value.session === currentState.session) nextQuestion()
        }
    }

    /**
     * Fetches at most one hint per question and one request at a time. It returns early if the
     * question already has a hint, a fetch is running, no session is loaded, or the question is
     * missing or has no lemmaId. Being suspend, it runs in the caller's coroutine.
     */
    suspend fun useHint(questionId: String) {
        val state = _uiState.value
        if (state.hintTextByQuestionId.containsKey(questionId)) return
        if (state.isFetchingHint) return
        val session = state.session ?: return
        val question = session.questions.firstOrNull { it.id == questionId } ?: return
        val lemmaId = question.lemmaId ?: return

        _uiState.update { it.copy(isFetchingHint = true) }

        val response = hintApiService.useHint(
            HintUseRequest(
                lemmaId = lemmaId,
                gameType = "word_scramble",
                difficulty = sessionDifficulty.name.lowercase(),
                sessionId = session.sessionId,
                language = "en"
            )
        )

        // A null response only clears the fetching flag, so the same question can be asked again.
        // hintXpCostPercent keeps the latest cost reported, and the map's size is later sent as
        // hintsUsed.
        _uiState.update {
            if (response != null) {
                it.copy(
                    hintTextByQuestionId = it.hintTextByQuestionId + (questionId to response.text),
                    hintXpCostPercent = response.xpCostPercent,
                    isFetchingHint = false
                )
            } else {
                it.copy(isFetchingHint = false)
            }
        }
    }

    /**
     * Advances under stateMutex so it cannot interleave with loadSession's updates. With 10
     * questions, index 9 gives nextIndex 10, which ends the game instead of reading past the list.
     */
    private fun nextQuestion() {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                val nextIndex = currentState.currentQuestionIndex + 1

                if (nextIndex >= currentState.questions.size) {
                    _uiState.update {
                        it.copy(
                            currentQuestion = null,
                            isAnswerSubmitted = false,
                            isGameComplete = true,
                            feedbackMessage = null
                        )
                    }
                    // Called after the completion update, so the launched submission reads the
                    // final counters and answers.
                    submitGameResult()
                } else {
                    val nextQuestion = currentState.questions[nextIndex]
                    // Each question gets its own timer, while the session timer keeps running from
                    // the first question.
                    questionStartMark = TimeSource.Monotonic.markNow()
                    val letters = buildAvailableLetters(nextQuestion)

                    _uiState.update {
                        it.copy(
                            currentQuestionIndex = nextIndex,
                            currentQuestion = nextQuestion,
                            allLetters = letters,
                            availableLetters = letters,
                            selectedLetters = emptyList(),
                            isAnswerSubmitted = false,
                            isAnswerCorrect = false,
                            feedbackMessage = null
                        )
                    }
                }
            }
        }
    }

    /**
     * Picks one destination per game. Challenge scores are 100 per correct answer, so 7 correct
     * gives 700. Only the normal flow stores gameResult and checks achievements. Any failure
     * records SUBMIT_RESULT, and retry then runs this again using the answers still held in state.
     */
    private fun submitGameResult() {
        viewModelScope.launch {
            val currentState = _uiState.value
            val session = currentState.session ?: return@launch

            _uiState.update { it.copy(isSubmittingResults = true) }

            val totalTimeMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

            try {
                // Both daily fields must be set; a daily id without a round number falls through
                // to the other modes.
                if (dailyChallengeId != null && dailyChallengeRoundNumber != null) {
                    // Daily challenge: emit round result
                    val challengeScore = currentState.correctCount * 100
                    val roundResult = DailyChallengeRoundResult(
                        roundNumber = dailyChallengeRoundNumber,
                        gameType = MiniGameType.WORD_SCRAMBLE,
                        score = challengeScore,
                        correctCount = currentState.correctCount,
                        totalCount = currentState.totalQuestions,
                        totalTimeMs = totalTimeMs
                    )
                    // isSubmittingResults is cleared only after emit returns, which can wait while
                    // collectors receive the result.
                    _dailyChallengeResult.emit(roundResult)
                    _uiState.update { it.copy(isSubmittingResults = false) }
                } else if (globalChallengeId != null) {
                    // Global challenge: use global challenge score submission
                    val challengeScore = currentState.correctCount * 100
                    // Combines the recorded answers, their questions and the total time into the
                    // challenge answer format.
                    val challengeAnswers = ChallengeAnswerMapper.fromWordScramble(
                        currentState.answers, currentState.questions, totalTimeMs
                    )
                    globalChallengeApiService.submitScore(globalChallengeId, challengeScore, challengeAnswers)
                    _uiState.update { it.copy(isSubmittingResults = false) }
                } else if (challengeId != null) {
                    // Peer challenge: use challenge score submission
                    val challengeScore = currentState.correctCount * 100
                    val challengeAnswers = ChallengeAnswerMapper.fromWordScramble(
                        currentState.answers, currentState.questions, totalTimeMs
                    )
                    val data = SubmitChallengeScoreRequestData(
                        score = challengeScore,
                        answerData = challengeAnswers
                    )
                    challengeApiService.submitChallengeScore(challengeId, data)
                    _uiState.update { it.copy(isSubmittingResults = false) }
                } else {
                    // Normal game flow
                    val request = WordScrambleResultRequest(
                        sessionId = session.sessionId,
                        answers = currentState.answers,
                        totalTimeMs = totalTimeMs,
                        difficulty = sessionDifficulty,
                        hintsUsed = currentState.hintTextByQuestionId.size
                    )
                    // hintsUsed counts questions with a stored hint, which useHint limits to one
                    // per question.
                    val result = apiService.submitWordScrambleResult(request)

                    _uiState.update {
                        it.copy(
                            isSubmittingResults = false,
                            gameResult = result
                        )
                    }
                    checkForUnlockedAchievements()
                }
            } catch (e: AppError) {
                lastFailedOperation = WordScrambleRetryableOperation.SUBMIT_RESULT
                _uiState.update {
                    it.copy(
                        isSubmittingResults = false,
                        error = e
                    )
                }
            } catch (e: Exception) {
                lastFailedOperation = WordScrambleRetryableOperation.SUBMIT_RESULT
                _uiState.update {
                    it.copy(
                        isSubmittingResults = false,
                        error = AppError.NetworkError("Failed to submit game results: ${e.message}")
                    )
                }
            }
        }
    }

    fun isInChallengeMode(): Boolean = challengeId != null

    fun isInDailyChallengeMode(): Boolean = dailyChallengeId != null

    /**
     * Runs without blocking the result update. Only a non-empty list replaces newAchievements, and
     * an exception leaves the state unchanged.
     */
    private fun checkForUnlockedAchievements() {
        viewModelScope.launch {
            try {
                val response = achievementApiService.getUncelebratedAchievements()
                if (response.achievements.isNotEmpty()) {
                    _uiState.update {
                        it.copy(newAchievements = response.achievements)
                    }
                }
            } catch (_: Exception) {
                // Failures are ignored
            }
        }
    }

    /**
     * Null arguments fall back to the constructor defaults, not to the previous session's values.
     * Pending auto-advances from the old game stop once the session object is replaced.
     */
    fun resetGame(newDifficulty: MiniGameDifficulty? = null, newCount: Int? = null) {
        loadSession(
            difficulty = newDifficulty ?: this.difficulty,
            count = newCount ?: this.questionCount
        )
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * A LOAD_SESSION retry uses the constructor difficulty and questionCount, not the arguments of
     * the call that failed. With no recorded failure it does nothing.
     */
    fun retry() {
        when (lastFailedOperation) {
            WordScrambleRetryableOperation.LOAD_SESSION -> loadSession(difficulty, questionCount)
            WordScrambleRetryableOperation.SUBMIT_RESULT -> submitGameResult()
            null -> {}
        }
    }

    /**
     * Scrambled letters come first, followed by any distractors, each tagged with its position.
     * For example, scrambled t, a, c and distractor x give indices 0 to 3, with x at 3. These
     * indices are the identity that selectLetter and deselectLetter match on.
     */
    private fun buildAvailableLetters(question: WordScrambleQuestion): List<IndexedLetter> {
        val letters = mutableListOf<String>()
        letters.addAll(question.scrambledLetters)
        question.distractors?.let { letters.addAll(it) }
        return letters.mapIndexed { index, letter ->
            IndexedLetter(index, letter)
        }
    }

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
        // Picks one of the eight messages at random on each correct answer.
        return messages.random()
    }

    companion object {
        /**
         * Pause before auto-advancing: half a second after a correct answer, and four seconds
         * after a wrong answer or a skip, so the revealed correct word stays on screen.
         */
        private const val CORRECT_ANSWER_DELAY_MS = 500L
        private const val INCORRECT_ANSWER_DELAY_MS = 4000L
    }
}
