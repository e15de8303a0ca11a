/*
 * Runs one Sentence Builder game session: it loads a batch of questions, lets the player move
 * words between a shared pool and an answer row, scores each answer by comparing the joined text
 * against the expected sentence, and advances through the questions until it reports the outcome.
 * All screen data lives in a single immutable state object held in a StateFlow; each action
 * replaces it with a copy. A mutex ensures that loading a session and stepping to the next
 * question never interleave, and a session-identity check stops a delayed auto-advance from
 * touching a newer session. At the end, the result goes to exactly one destination: a
 * daily-challenge event, a global challenge, a peer challenge, or the regular result endpoint.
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
import model.game.MiniGameDifficulty
import model.game.SentenceBuilderAnswer
import model.game.SentenceBuilderQuestion
import model.game.SentenceWord
import unnamed.BraroriaScreen

/**
 * ViewModel for the Sentence Builder mini-game.
 * Manages game state and API communication for sentence building exercises.
 */
class SentenceBuilderViewModel(
    private val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    private val questionCount: Int = 5,
    private val apiService: MiniGameApiService = MiniGameApiService(),
    private val achievementApiService: GameAchievementApiService = GameAchievementApiService(),
    private val dailyChallengeId: String? = null,
    private val dailyChallengeRoundNumber: Int? = null,
    private val challengeId: String? = null,
    private val challengeApiService: PeerChallengeApiService = PeerChallengeApiService(),
    private val globalChallengeId: String? = null,
    private val globalChallengeApiService: GlobalChallengeApiService = GlobalChallengeApiService(),
) : ViewModel() {

    /**
     * Single source of truth for the screen; every public action reads it or replaces it through
     * update, never by mutating a field in place.
     */
    private val _uiState = MutableStateFlow(SentenceBuilderUiState())
    val uiState: StateFlow<SentenceBuilderUiState> = _uiState.asStateFlow()

    // SharedFlow for navigation events
    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    /**
     * Has no replay and no buffer, so an emitted round result reaches only collectors that are
     * subscribed at the moment of emission; with none, the value is dropped.
     */
    private val _dailyChallengeResult = MutableSharedFlow<model.game.DailyChallengeRoundResult>()
    val dailyChallengeResult: SharedFlow<model.game.DailyChallengeRoundResult> =
        _dailyChallengeResult.asSharedFlow()

    // Mutex for thread-safe state updates
    private val stateMutex = Mutex()

    // Flag set while a session is loading
    private var isInitializing = false

    /**
     * Records which step failed last so that retry can repeat it; it stays null until a load or
     * submit fails.
     */
    private var lastFailedOperation: SentenceBuilderRetryableOperation? = null

    /**
     * Monotonic marks, which wall-clock changes do not affect; the session mark feeds the total
     * time, and the question mark is reset for every new question to time each answer.
     */
    private var sessionStartMark: TimeSource.Monotonic.ValueTimeMark? = null
    private var questionStartMark: TimeSource.Monotonic.ValueTimeMark? = null

    /**
     * Feedback pause before auto-advancing: half a second after a correct answer, four seconds
     * after a wrong or skipped one, giving the player time to read the correct sentence.
     */
    companion object {
        private const val CORRECT_ANSWER_DELAY_MS = 500L
        private const val INCORRECT_ANSWER_DELAY_MS = 4000L
    }

    /**
     * Retry the last failed operation.
     */
    fun retry() {
        // With no recorded failure there is nothing to repeat, so the call does nothing.
        when (lastFailedOperation) {
            SentenceBuilderRetryableOperation.LOAD_SESSION -> loadSession()
            SentenceBuilderRetryableOperation.SUBMIT_RESULT -> submitGameResult()
            null -> return
        }
    }

    /**
     * Load a new sentence builder session.
     */
    fun loadSession(
        difficulty: MiniGameDifficulty = this.difficulty,
        count: Int = this.questionCount,
    ) {
        // The check and the setting of isInitializing happen under the mutex, so two quick calls
        // cannot both start a request; the second sees the flag and exits.
        viewModelScope.launch {
            val alreadyLoading = stateMutex.withLock {
                if (isInitializing) return@withLock true
                isInitializing = true
                // Replaces the whole state with a fresh default rather than copying it, which
                // wipes counts, answers and the previous session; the session-identity checks in
                // submitAnswer and skipQuestion depend on this.
                _uiState.update { SentenceBuilderUiState(isLoading = true) }
                false
            }
            if (alreadyLoading) return@launch

            // The network call runs outside the lock, so nextQuestion and other lock users are not
            // blocked while it is in flight.
            try {
                // The global challenge id takes precedence; the peer challenge id is sent only
                // when no global id is set, and null when neither is.
                val session = apiService.generateSentenceBuilder(
                    count = count,
                    difficulty = difficulty,
                    challengeId = globalChallengeId ?: challengeId,
                )

                stateMutex.withLock {
                    // An empty question list is reported as a 404-style server error and made
                    // retryable, so the game never starts without a first question.
                    if (session.questions.isEmpty()) {
                        lastFailedOperation = SentenceBuilderRetryableOperation.LOAD_SESSION
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = AppError.ServerError(
                                    404,
                                    "No sentence builder questions available. Please try again later.",
                                ),
                                isLoaded = true,
                            )
                        }
                    } else {
                        val firstQuestion = session.questions.first()
                        val allWords = buildAvailableWords(firstQuestion)
                        // Both marks share one instant, so the first question's time and the
                        // session's total time start together.
                        val now = TimeSource.Monotonic.markNow()
                        sessionStartMark = now
                        questionStartMark = now
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = null,
                                session = session,
                                questions = session.questions,
                                currentQuestionIndex = 0,
                                currentQuestion = firstQuestion,
                                allAvailableWords = allWords,
                                placedWordIds = emptySet(),
                                availableWords = allWords,
                                placedWords = emptyList(),
                                isLoaded = true,
                            )
                        }
                    }
                    // Cleared inside the same lock on every path, success and each catch below, so
                    // a later loadSession is not permanently refused.
                    isInitializing = false
                }
            } catch (e: AppError) {
                lastFailedOperation = SentenceBuilderRetryableOperation.LOAD_SESSION
                stateMutex.withLock {
                    _uiState.update { it.copy(isLoading = false, error = e, isLoaded = true) }
                    isInitializing = false
                }
            } catch (e: Exception) {
                lastFailedOperation = SentenceBuilderRetryableOperation.LOAD_SESSION
                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = AppError.NetworkError(
                                "Failed to load sentence builder: ${e.message}",
                            ),
                            isLoaded = true,
                        )
                    }
                    isInitializing = false
                }
            }
        }
    }

    /**
     * Place a word into the answer area.
     */
    fun placeWord(wordId: String) {
        // Submitted answers freeze the board; this check reads a snapshot, and the update below
        // works on the latest state.
        val currentState = _uiState.value
        if (currentState.isAnswerSubmitted) return

        // Find the word among the currently available words
        val word = currentState.availableWords.find { it.id == wordId } ?: return

        // Moves the word from the pool to the end of the answer row, so placedWords keeps the tap
        // order that submitAnswer later joins into text.
        _uiState.update { state ->
            val newPlacedIds = state.placedWordIds + wordId
            // Recompute available words by filtering out placed ones
            val newAvailable = state.availableWords.filter { it.id != wordId }
            state.copy(
                placedWordIds = newPlacedIds,
                availableWords = newAvailable,
                placedWords = state.placedWords + word,
            )
        }
    }

    /**
     * Remove a word from the answer area back to the pool.
     */
    fun removeWord(wordId: String) {
        // Has no effect after submission or when the id is not currently placed.
        val currentState = _uiState.value
        if (currentState.isAnswerSubmitted) return

        // Find the word in placedWords to add back to available
        val word = currentState.placedWords.find { it.id == wordId } ?: return

        // The removed word is appended to the end of the pool, not returned to its earlier
        // position, so the pool order can drift until clearAnswer rebuilds it.
        _uiState.update { state ->
            val newPlacedIds = state.placedWordIds - wordId
            state.copy(
                placedWordIds = newPlacedIds,
                placedWords = state.placedWords.filter { it.id != wordId },
                availableWords = state.availableWords + word,
            )
        }
    }

    /**
     * Clear all placed words and restore them to the pool.
     */
    fun clearAnswer() {
        // Clears nothing after submission or when no question is active.
        val currentState = _uiState.value
        if (currentState.isAnswerSubmitted) return

        val question = currentState.currentQuestion ?: return
        // Rebuilds the pool from the question itself instead of merging the placed words back,
        // which restores the original scrambled order followed by the distractors.
        val allWords = buildAvailableWords(question)

        _uiState.update {
            it.copy(
                allAvailableWords = allWords,
                placedWordIds = emptySet(),
                availableWords = allWords, // All words available again
                placedWords = emptyList(),
            )
        }
    }

    /**
     * Submit the current arrangement as the answer.
     */
    fun submitAnswer() {
        // Ignores the call when there is no question, the answer is already submitted, or nothing
        // has been placed.
        viewModelScope.launch {
            val state = _uiState.value
            val question = state.currentQuestion ?: return@launch
            if (state.isAnswerSubmitted) return@launch
            if (state.placedWords.isEmpty()) return@launch

            // The answer records word ids in placement order, but correctness is judged on the
            // joined text, so two words with identical text can be swapped and still count as
            // correct.
            val submittedOrder = state.placedWords.map { it.id }
            val submittedText = state.placedWords.joinToString(" ") { it.text }
            val correctText = buildCorrectSentenceText(question)
            // Example: placed "The", "cat", "sat" joins to "The cat sat"; it is correct only if
            // buildCorrectSentenceText yields exactly that string, including case and spacing.
            val isCorrect = submittedText == correctText

            // Milliseconds since the current question began; 0 when no mark exists.
            val timeSpent = questionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

            val answer = SentenceBuilderAnswer(
                questionId = question.id,
                submittedOrder = submittedOrder,
                isCorrect = isCorrect,
                timeSpentMs = timeSpent,
            )

            // Setting isAnswerSubmitted here locks placeWord, removeWord, clearAnswer and further
            // submits until nextQuestion clears it.
            _uiState.update {
                it.copy(
                    isAnswerSubmitted = true,
                    isLastAnswerCorrect = isCorrect,
                    correctCount = if (isCorrect) it.correctCount + 1 else it.correctCount,
                    incorrectCount = if (!isCorrect) it.incorrectCount + 1 else it.incorrectCount,
                    answers = it.answers + answer,
                    feedback = if (isCorrect) {
                        getPositiveFeedback()
                    } else {
                        "Not quite right. The correct order is: $correctText"
                    },
                    correctSentence = if (!isCorrect) correctText else null,
                )
            }

            // Auto-advance after delay (longer for wrong answers)
            delay(if (isCorrect) CORRECT_ANSWER_DELAY_MS else INCORRECT_ANSWER_DELAY_MS)
            // Compares object identity, not equality: if a reset or reload replaced the session
            // during the delay, this stale coroutine does not advance the new game.
            if (_uiState.value.session === state.session) nextQuestion()
        }
    }

    /**
     * Skip the current question (counts as incorrect).
     */
    fun skipQuestion() {
        // Skipping follows the same path as a wrong answer, but with an empty submitted order and
        // always the long delay.
        viewModelScope.launch {
            val state = _uiState.value
            val question = state.currentQuestion ?: return@launch
            if (state.isAnswerSubmitted) return@launch

            val timeSpent = questionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
            val correctText = buildCorrectSentenceText(question)

            val answer = SentenceBuilderAnswer(
                questionId = question.id,
                submittedOrder = emptyList(),
                isCorrect = false,
                timeSpentMs = timeSpent,
            )

            // A skip is recorded as incorrect, and the correct sentence is shown so the player can
            // read it during the pause.
            _uiState.update {
                it.copy(
                    isAnswerSubmitted = true,
                    isLastAnswerCorrect = false,
                    incorrectCount = it.incorrectCount + 1,
                    answers = it.answers + answer,
                    feedback = "Skipped. The correct order is: $correctText",
                    correctSentence = correctText,
                )
            }

            delay(INCORRECT_ANSWER_DELAY_MS)
            if (_uiState.value.session === state.session) nextQuestion()
        }
    }

    /**
     * Runs under the mutex so it cannot interleave with the locked part of loadSession, and it
     * reads the index inside the lock to use the latest value.
     */
    private fun nextQuestion() {
        viewModelScope.launch {
            stateMutex.withLock {
                val state = _uiState.value
                val nextIndex = state.currentQuestionIndex + 1

                // Example: with 5 questions and index 4, nextIndex is 5, which is not below the
                // size, so the game finishes instead of reading past the list.
                if (nextIndex >= state.questions.size) {
                    // Game finished
                    _uiState.update {
                        it.copy(
                            isFinished = true,
                            currentQuestion = null,
                            isAnswerSubmitted = false,
                            feedback = null,
                            correctSentence = null,
                        )
                    }
                    // submitGameResult only launches its own coroutine and takes no lock, so
                    // calling it while holding the mutex does not deadlock.
                    submitGameResult()
                } else {
                    // Move to next question
                    val nextQuestion = state.questions[nextIndex]
                    // Each new question gets a fresh pool and an empty answer row, and its timer
                    // starts here.
                    val allWords = buildAvailableWords(nextQuestion)
                    questionStartMark = TimeSource.Monotonic.markNow()

                    _uiState.update {
                        it.copy(
                            currentQuestionIndex = nextIndex,
                            currentQuestion = nextQuestion,
                            allAvailableWords = allWords,
                            placedWordIds = emptySet(),
                            availableWords = allWords,
                            placedWords = emptyList(),
                            isAnswerSubmitted = false,
                            isLastAnswerCorrect = false,
                            feedback = null,
                            correctSentence = null,
                        )
                    }
                }
            }
        }
    }

    /**
     * Submit the game results to the server.
     */
    fun submitGameResult() {
        // Does nothing without a loaded session, which also covers a retry issued before any
        // session exists.
        viewModelScope.launch {
            val state = _uiState.value
            val session = state.session ?: return@launch

            _uiState.update { it.copy(isSubmitting = true, error = null) }

            // Total time since the session started, 0 if no mark was set; every branch below
            // reports this same value.
            val totalTimeMs = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

            try {
                // The branches are checked in order, so a daily round, which needs both its id and
                // its round number, wins over a global challenge, which wins over a peer
                // challenge; only the final branch uses the regular endpoint.
                if (dailyChallengeId != null && dailyChallengeRoundNumber != null) {
                    // Score is 100 per correct answer, for example 3 correct gives 300; this
                    // branch only emits an event and makes no network call.
                    val score = state.correctCount * 100
                    _dailyChallengeResult.emit(
                        model.game.DailyChallengeRoundResult(
                            roundNumber = dailyChallengeRoundNumber,
                            gameType = model.game.MiniGameType.SENTENCE_BUILDER,
                            score = score,
                            correctCount = state.correctCount,
                            totalQuestions = state.totalQuestions,
                            timeSpentMs = totalTimeMs,
                        ),
                    )
                } else if (globalChallengeId != null) {
                    val score = state.correctCount * 100
                    val answerData = com.belnenia.braroria.challenges.ChallengeAnswerMapper.fromSentenceBuilder(
                        state.answers, state.questions, totalTimeMs,
                    )
                    // A failed challenge score submission is passed to the outer handlers, which
                    // clear isSubmitting and record a retry.
                    try {
                        // A thrown failure reaches the outer catches, which clear isSubmitting,
                        // set the error and mark SUBMIT_RESULT for retry.
                        globalChallengeApiService.submitScore(globalChallengeId, score, answerData)
                    } catch (e: Exception) { throw e }
                } else if (challengeId != null) {
                    val score = state.correctCount * 100
                    val answerData = com.belnenia.braroria.challenges.ChallengeAnswerMapper.fromSentenceBuilder(
                        state.answers, state.questions, totalTimeMs,
                    )
                    try {
                        challengeApiService.submitChallengeScore(
                            challengeId,
                            SubmitChallengeScoreRequestData(score, answerData),
                        )
                    } catch (e: Exception) { throw e }
                } else {
                    // Only this path stores a server result and checks achievements, and it
                    // returns early so the shared isSubmitting reset below is not repeated.
                    val request = model.game.SentenceBuilderResultRequest(
                        sessionId = session.sessionId,
                        answers = state.answers,
                        totalTimeMs = totalTimeMs,
                    )
                    val result = apiService.submitSentenceBuilderResult(request)
                    _uiState.update { it.copy(result = result, isSubmitting = false) }
                    checkForUnlockedAchievements()
                    return@launch
                }

                // Reached by the daily, global and peer branches once they finish without
                // throwing.
                _uiState.update { it.copy(isSubmitting = false) }
            } catch (e: AppError) {
                // AppError values are shown as they are; any other exception is wrapped as a
                // NetworkError below.
                lastFailedOperation = SentenceBuilderRetryableOperation.SUBMIT_RESULT
                _uiState.update { it.copy(error = e, isSubmitting = false) }
            } catch (e: Exception) {
                lastFailedOperation = SentenceBuilderRetryableOperation.SUBMIT_RESULT
                _uiState.update {
                    it.copy(
                        error = AppError.NetworkError(
                            "Failed to submit game results: ${e.message}",
                        ),
                        isSubmitting = false,
                    )
                }
            }
        }
    }

    /**
     * Check for newly unlocked achievements after game completion.
     */
    private fun checkForUnlockedAchievements() {
        // Runs in the background after a regular result submission; any failure is swallowed, so
        // the finished game is never affected.
        viewModelScope.launch {
            try {
                val response = achievementApiService.getUncelebratedAchievements()
                // An empty response leaves any achievements already in the state unchanged.
                if (response.achievements.isNotEmpty()) {
                    _uiState.update { it.copy(unlockedAchievements = response.achievements) }
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Reset the game and start a new session.
     */
    fun resetGame(
        newDifficulty: MiniGameDifficulty? = null,
        newCount: Int? = null,
    ) {
        // Arguments left null fall back to the values given at construction, not to the previous
        // session's choices.
        loadSession(
            difficulty = newDifficulty ?: difficulty,
            count = newCount ?: questionCount,
        )
    }

    /**
     * Clear error state.
     */
    fun clearError() {
        // Only removes the error; lastFailedOperation is kept, so retry still works after the
        // message is dismissed.
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Get game statistics.
     */
    fun getStats(): SentenceBuilderGameStats {
        val state = _uiState.value
        // Accuracy counts only answered or skipped questions; for example 3 correct and 1
        // incorrect gives 0.75, and with none yet the result is 0 instead of a division by zero.
        val total = state.correctCount + state.incorrectCount
        return SentenceBuilderGameStats(
            totalQuestions = state.questions.size,
            correctCount = state.correctCount,
            incorrectCount = state.incorrectCount,
            accuracy = if (total > 0) state.correctCount.toFloat() / total else 0f,
        )
    }

    /**
     * Build the pool of available words for a question.
     * Includes both correct scrambled words and distractors.
     */
    private fun buildAvailableWords(question: SentenceBuilderQuestion): List<SentenceWord> {
        // The correct words come first, in their scrambled order, followed by the distractors; a
        // null distractor list just leaves the correct words.
        val allWords = question.scrambledWords.toMutableList()

        // Add distractor words if present
        question.distractorWords?.let { distractors ->
            allWords.addAll(distractors)
        }

        return allWords
    }

    /**
     * Build the correct sentence text from a question.
     */
    private fun buildCorrectSentenceText(question: SentenceBuilderQuestion): String {
        // Looks up text only among the scrambled words, so ids in correctOrder without a match are
        // dropped; for example words b="The", a="cat", c="sat" with order [b, a, c] give "The cat
        // sat".
        val wordMap = question.scrambledWords.associateBy { it.id }
        return question.correctOrder
            .mapNotNull { id -> wordMap[id]?.text }
            .joinToString(" ")
    }

    /**
     * Picks one message at random on each correct answer, purely for display.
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
            "Nice work!",
        )
        return messages.random()
    }
}
