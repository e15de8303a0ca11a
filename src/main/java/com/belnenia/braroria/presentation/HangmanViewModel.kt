/*
 * Runs one Hangman round for a screen: it loads a session with a question, records letter guesses,
 * decides win or loss, and reports the result. All UI data lives in one state flow that the screen
 * observes, and every change to that state that must not interleave with another is made while
 * holding one mutex. Calls normally go loadSession, then guessLetter until completion is detected,
 * then submitGameResult; retry and resetGame start that order over. Where the result goes depends
 * on constructor ids: a daily challenge round is emitted on a flow, while global, peer and
 * standard results are sent to their API services.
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
import model.game.HangmanAnswer
import model.game.HangmanResultRequest
import model.game.MiniGameDifficulty
import model.game.MiniGameType
import model.hint.HintUseRequest
import unnamed.BraroriaScreen

/**
 * ViewModel for the Hangman game screen.
 */
class HangmanViewModel(
    private val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    private val questionCount: Int = 1,
    private val apiService: MiniGameApiService = MiniGameApiService(),
    private val achievementApiService: GameAchievementApiService = GameAchievementApiService(),
    private val hintApiService: HintApiService = HintApiService(),
    private val dailyChallengeId: String? = null,
    private val dailyChallengeRoundNumber: Int? = null,
    private val challengeId: String? = null,
    private val challengeApiService: PeerChallengeApiService = PeerChallengeApiService(),
    private val globalChallengeId: String? = null,
    private val globalChallengeApiService: GlobalChallengeApiService = GlobalChallengeApiService()
) : ViewModel() {

    /**
     * Holds the whole screen state; the new state is built as a copy of the previous one, so
     * fields not named in an update keep their values.
     */
    private val _uiState = MutableStateFlow(HangmanUiState())
    val uiState: StateFlow<HangmanUiState> = _uiState.asStateFlow()

    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    /** Emitted when this viewModel is used for a daily challenge round. */
    private val _dailyChallengeResult = MutableSharedFlow<DailyChallengeRoundResult>()
    /**
     * Only the daily-challenge branch of submitGameResult emits here; the round is then handed off
     * instead of being sent to the mini-game API.
     */
    val dailyChallengeResult: SharedFlow<DailyChallengeRoundResult> = _dailyChallengeResult.asSharedFlow()

    /**
     * Serializes state changes made by the separate coroutines that each public action launches,
     * so a guess cannot interleave with completion, submission or reset.
     */
    private val stateMutex = Mutex()
    /**
     * Set when loadSession starts loading and cleared on every outcome; only the first call while
     * it is false resets the state to a fresh loading state.
     */
    private var isInitializing = false

    /**
     * Records which network step failed last, so retry() knows what to run again; a successful
     * load or standard submission sets it back to null.
     */
    private var lastFailedOperation: HangmanRetryableOperation? = null
    /**
     * Marked when a question arrives; submitGameResult measures total play time from here and
     * reports 0 if it is still null.
     */
    private var sessionStartMark: TimeSource.Monotonic.ValueTimeMark? = null
    private var guessStartMark: TimeSource.Monotonic.ValueTimeMark? = null

    companion object {
        private const val CORRECT_GUESS_DELAY_MS = 300L
        private const val WRONG_GUESS_DELAY_MS = 500L
        /**
         * Pause after the guess that ends the game, before it is marked complete.
         */
        private const val GAME_COMPLETE_DELAY_MS = 1000L
    }

    /**
     * Does nothing when no failure is recorded, so calling it twice after one retry is harmless.
     */
    fun retry() {
        when (lastFailedOperation) {
            HangmanRetryableOperation.LOAD_SESSION -> loadSession()
            HangmanRetryableOperation.SUBMIT_RESULT -> submitGameResult()
            null -> { /* No pending operation */ }
        }
    }

    /**
     * Defaults come from the constructor, so a caller can reload with another difficulty or count
     * without building a new view model.
     */
    fun loadSession(
        difficulty: MiniGameDifficulty = this.difficulty,
        questionCount: Int = this.questionCount
    ) {
        viewModelScope.launch {
            stateMutex.withLock {
                if (!isInitializing) {
                    isInitializing = true
                    _uiState.update { HangmanUiState(isInitializing = true) }
                }
            }

            try {
                // The global challenge id wins over the peer challenge id when both are set.
                val session = apiService.generateHangman(
                    questionCount,
                    difficulty,
                    globalChallengeId ?: challengeId
                )

                stateMutex.withLock {
                    val question = session.question
                    // A response without a question is treated like a failed load, so the screen
                    // shows an error and retry() loads again.
                    if (question == null) {
                        lastFailedOperation = HangmanRetryableOperation.LOAD_SESSION
                        _uiState.update {
                            it.copy(
                                isInitializing = false,
                                error = AppError.ServerError(404, "No hangman questions available. Please try again later."),
                                isInitialized = false
                            )
                        }
                        isInitializing = false
                        // Returning from inside withLock still releases the mutex, because
                        // withLock unlocks in a finally block.
                        return@launch
                    }

                    lastFailedOperation = null

                    val fullWord = question.word
                    // Letters start hidden as null, and other characters are shown from the start;
                    // for "ice-cream" only index 3 holds "-" and the other eight entries are null.
                    val initialRevealedWord = fullWord.map { char ->
                        if (char.isLetter()) null else char.toString()
                    }

                    sessionStartMark = TimeSource.Monotonic.markNow()

                    // Clears every field left from an earlier round, including answers and
                    // achievements, so a reload starts clean.
                    _uiState.update {
                        it.copy(
                            isInitializing = false,
                            error = null,
                            session = session,
                            question = question,
                            guessedLetters = emptySet(),
                            revealedWord = initialRevealedWord,
                            wrongGuessCount = 0,
                            maxWrongGuesses = session.maxWrongGuesses,
                            isComplete = false,
                            won = false,
                            resultMessage = null,
                            isInitialized = true,
                            result = null,
                            answers = emptyList(),
                            unlockedAchievements = emptyList()
                        )
                    }
                    isInitializing = false
                }
            } catch (e: Exception) {
                // Any exception from the load is shown as a network error and marked for retry.
                stateMutex.withLock {
                    lastFailedOperation = HangmanRetryableOperation.LOAD_SESSION
                    _uiState.update {
                        it.copy(
                            isInitializing = false,
                            error = AppError.NetworkError(e.message ?: "Failed to load hangman session"),
                            isInitialized = false
                        )
                    }
                    isInitializing = false
                }
            }
        }
    }

    fun guessLetter(letter: String) {
        // Lowercases and trims the input, so " A " and "a" count as the same guess.
        val normalizedLetter = letter.lowercase().trim()
        viewModelScope.launch {
            // Immediately add the letter to guessedLetters to prevent duplicate guesses.
            stateMutex.withLock {
                val currentState = _uiState.value
                if (!currentState.isInitialized) return@withLock
                if (!currentState.canGuess) return@withLock
                if (currentState.isLetterGuessed(normalizedLetter)) return@withLock
                if (normalizedLetter.length != 1 || !normalizedLetter[0].isLetter()) return@withLock

                guessStartMark = TimeSource.Monotonic.markNow()

                val question = currentState.question ?: return@withLock
                val fullWord = question.word

                val newGuessedLetters = currentState.guessedLetters + normalizedLetter
                // Collects every index where the letter occurs; guessing "e" in "ice-cream" gives
                // positions [2, 6].
                val positions = fullWord.indices.filter { fullWord[it].toString() == normalizedLetter }
                val isCorrect = positions.isNotEmpty()

                val newRevealedWord = if (isCorrect) {
                    currentState.revealedWord.toMutableList().also { word ->
                        positions.forEach { pos ->
                            if (pos in word.indices) {
                                word[pos] = normalizedLetter
                            }
                        }
                    }
                } else {
                    currentState.revealedWord
                }

                // A wrong guess adds exactly one to the count; a correct guess leaves it
                // unchanged, whatever number of positions it reveals.
                val newWrongCount = if (isCorrect) currentState.wrongGuessCount else currentState.wrongGuessCount + 1
                val guessTimeMs = guessStartMark?.let { (TimeSource.Monotonic.markNow() - it).inWholeMilliseconds } ?: 0L

                val answer = HangmanAnswer(
                    letter = normalizedLetter,
                    correct = isCorrect,
                    revealedPositions = positions,
                    guessTimeMs = guessTimeMs
                )

                // The answers list grows by one entry per accepted guess, in guess order, and is
                // what the result submissions send.
                _uiState.update {
                    it.copy(
                        guessedLetters = newGuessedLetters,
                        revealedWord = newRevealedWord,
                        wrongGuessCount = newWrongCount,
                        answers = currentState.answers + answer
                    )
                }
            }

            // Once the word is solved or the game is lost, wait, then check completion within mutex
            val currentState = _uiState.value
            // Reads the state again after the lock is released; only a guess that solved the word
            // or ended the game waits and then checks completion.
            if (currentState.isWordComplete || currentState.isGameOver) {
                delay(GAME_COMPLETE_DELAY_MS)
                checkGameCompletion()
            }
        }
    }

    /**
     * Re-checks under the mutex after the pause, so the round is marked complete once even if more
     * than one pending check reaches here.
     */
    private suspend fun checkGameCompletion() {
        stateMutex.withLock {
            val currentState = _uiState.value

            if (currentState.isComplete) return

            val isComplete = currentState.isWordComplete || currentState.isGameOver
            // A win needs the word solved without the game being over; if both hold, the round
            // counts as a loss.
            val won = currentState.isWordComplete && !currentState.isGameOver

            if (isComplete) {
                val finalRevealedWord = if (won) {
                    currentState.revealedWord
                } else {
                    // On a loss the full word is shown, one character per entry; if the question
                    // is missing, the revealed letters stay as they were.
                    currentState.question?.word?.map { it.toString() } ?: currentState.revealedWord
                }

                _uiState.update {
                    it.copy(
                        revealedWord = finalRevealedWord,
                        isComplete = true,
                        won = won,
                        resultMessage = if (won) "Congratulations! You won!" else "Game Over! Better luck next time."
                    )
                }
            }
        }
    }

    fun submitGameResult() {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                // Ignores the call unless the round is complete, a session exists and no
                // submission is already running, which stops double submission.
                if (!currentState.isComplete || currentState.session == null || currentState.isSubmittingResult) return@launch
                _uiState.update { it.copy(isSubmittingResult = true, error = null) }
            }

            try {
                val state = _uiState.value
                val session = state.session ?: return@launch

                val sessionEndMark = TimeSource.Monotonic.markNow()
                // Both marks come from the same monotonic source, so the time is not affected by
                // changes to the wall clock.
                val totalTimeMs = sessionStartMark?.let { (sessionEndMark - it).inWholeMilliseconds } ?: 0L

                // Daily challenge path: emit round result and return.
                if (dailyChallengeId != null && dailyChallengeRoundNumber != null) {
                    _dailyChallengeResult.emit(
                        DailyChallengeRoundResult(
                            roundNumber = dailyChallengeRoundNumber,
                            gameType = MiniGameType.HANGMAN,
                            score = if (state.won) 100 else 0,
                            correctCount = if (state.won) 1 else 0,
                            totalCount = 1,
                            timeMs = totalTimeMs
                        )
                    )
                    stateMutex.withLock { _uiState.update { it.copy(isSubmittingResult = false) } }
                    return@launch
                }

                // Global challenge path: submit score to the global challenge; failures are recorded for retry().
                if (globalChallengeId != null) {
                    // A win earns 100 plus 100 for each wrong guess left; with 6 allowed and 2
                    // used the score is 100 + 4 * 100 = 500, and a loss scores 0.
                    val score = if (state.won) 100 + (state.maxWrongGuesses - state.wrongGuessCount) * 100 else 0
                    val answerData = ChallengeAnswerMapper.fromHangman(
                        answers = state.answers,
                        question = session.question,
                        won = state.won,
                        wrongGuessCount = state.wrongGuessCount,
                        maxWrongGuesses = state.maxWrongGuesses,
                        totalTimeMs = totalTimeMs
                    )
                    globalChallengeApiService.submitScore(globalChallengeId, score, answerData)
                    stateMutex.withLock { _uiState.update { it.copy(isSubmittingResult = false) } }
                    return@launch
                }

                // Peer challenge path: submit score to the peer challenge; failures are recorded for retry().
                if (challengeId != null) {
                    // Uses the same scoring as the global path, so one round is worth the same in
                    // both kinds of challenge.
                    val score = if (state.won) 100 + (state.maxWrongGuesses - state.wrongGuessCount) * 100 else 0
                    val answerData = ChallengeAnswerMapper.fromHangman(
                        answers = state.answers,
                        question = session.question,
                        won = state.won,
                        wrongGuessCount = state.wrongGuessCount,
                        maxWrongGuesses = state.maxWrongGuesses,
                        totalTimeMs = totalTimeMs
                    )
                    challengeApiService.submitChallengeScore(
                        challengeId,
                        SubmitChallengeScoreRequestData(score, answerData)
                    )
                    stateMutex.withLock { _uiState.update { it.copy(isSubmittingResult = false) } }
                    return@launch
                }

                val result = apiService.submitHangmanResult(
                    HangmanResultRequest(
                        sessionId = session.sessionId,
                        answers = state.answers,
                        won = state.won,
                        wrongGuessCount = state.wrongGuessCount,
                        duration = totalTimeMs,
                        difficulty = difficulty,
                        hintsUsed = if (state.hintText != null) 1 else 0
                    )
                )

                stateMutex.withLock {
                    lastFailedOperation = null
                    // Starts the achievement lookup in its own coroutine, so the network call does
                    // not hold the mutex; its result may arrive after the result is stored.
                    checkForUnlockedAchievements()
                    _uiState.update {
                        it.copy(
                            result = result,
                            isSubmittingResult = false,
                            error = null
                        )
                    }
                }

                delay(500)
            } catch (e: Exception) {
                // A failure from any path clears the submitting flag, so the guard lets a later
                // retry() through.
                stateMutex.withLock {
                    lastFailedOperation = HangmanRetryableOperation.SUBMIT_RESULT
                    _uiState.update {
                        it.copy(
                            error = AppError.NetworkError(
                                e.message ?: "Failed to submit game result"
                            ),
                            isSubmittingResult = false
                        )
                    }
                }
            }
        }
    }

    /**
     * Goes through the mutex so the cleared error cannot overwrite a change made by another action
     * at the same moment.
     */
    fun clearError() {
        viewModelScope.launch {
            stateMutex.withLock {
                _uiState.update { it.copy(error = null) }
            }
        }
    }

    fun resetGame() {
        viewModelScope.launch {
            stateMutex.withLock {
                // Time marks, the failure record and the loading flag are cleared with the state,
                // so the next session starts timing and loading from scratch.
                _uiState.update { HangmanUiState() }
                sessionStartMark = null
                guessStartMark = null
                lastFailedOperation = null
                isInitializing = false
            }
            // Runs after the lock is released, because loadSession takes the mutex itself; with
            // the loading flag now false it resets the state to loading.
            loadSession()
        }
    }

    /**
     * Returns null until the round is complete; with 5 guesses of which 3 were correct it reports
     * 5 total, 3 correct and the stored wrong count.
     */
    fun getGameStats(): HangmanGameStats? {
        val state = _uiState.value
        if (!state.isComplete) return null
        val correctGuesses = state.answers.count { it.correct }
        return HangmanGameStats(
            totalGuesses = state.answers.size,
            correctGuesses = correctGuesses,
            wrongGuesses = state.wrongGuessCount,
            won = state.won,
            wordLength = state.question?.wordLength ?: 0
        )
    }

    /**
     * Fetch a hint from the server for the current question and store it in UI state.
     * No-op if a hint is already shown or in progress.
     */
    suspend fun useHint() {
        // As a suspend function it runs in the caller's coroutine, so the screen must launch it.
        val state = _uiState.value
        if (state.hintText != null || state.isFetchingHint) return
        val session = state.session ?: return
        // Without a lemma id on the question no request is made and the fetching flag is never
        // set.
        val lemmaId = session.question.lemmaId ?: return
        _uiState.update { it.copy(isFetchingHint = true) }
        val response = hintApiService.useHint(
            HintUseRequest(
                lemmaId = lemmaId,
                gameType = "hangman",
                difficulty = difficulty.name.lowercase(),
                sessionId = session.sessionId,
                language = "en"
            )
        )
        // A null response only clears the fetching flag, so the hint stays hidden and the button
        // can be used again.
        _uiState.update {
            if (response != null) {
                it.copy(hintText = response.text, hintXpCostPercent = response.xpCostPercent, isFetchingHint = false)
            } else {
                it.copy(isFetchingHint = false)
            }
        }
    }

    /**
     * Only a non-empty list replaces the achievements in state; an empty response or a failure
     * leaves the previous value in place.
     */
    private fun checkForUnlockedAchievements() {
        viewModelScope.launch {
            try {
                val response = achievementApiService.getUncelebratedAchievements()
                if (response.achievements.isNotEmpty()) {
                    _uiState.update { it.copy(unlockedAchievements = response.achievements) }
                }
            } catch (_: Exception) {
                // Achievement check failures are ignored
            }
        }
    }
}
