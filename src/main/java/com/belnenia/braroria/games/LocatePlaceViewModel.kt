/*
 * Runs one round of a map game in which the player taps where a named place lies, from loading a
 * question session to posting the score and showing newly unlocked achievements. loadSession
 * fetches questions and resets the round. Each onMapTap records one answer and moves to the next
 * question, and the last answer starts submitResult automatically. A successful submit then
 * fetches achievements. State changes are made under one mutex, while network calls run outside
 * it, so each stage marks a busy flag first and checks it again before starting.
 */
package com.belnenia.braroria.games

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.games.components.haversineDistanceKm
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
import model.game.LocatePlaceAnswer
import model.game.LocatePlaceResultRequest
import model.game.MiniGameDifficulty
import unnamed.BraroriaScreen

class LocatePlaceViewModel(
    private val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    private val questionCount: Int = 10,
    private val apiService: MiniGameApiService = MiniGameApiService(),
    private val achievementApiService: GameAchievementApiService = GameAchievementApiService()
) : ViewModel() {

    companion object {
        internal const val FEEDBACK_DISPLAY_DELAY_MS = 2000L
    }

    /**
     * Holds all UI-visible state. Every transition copies it through update, so observers always
     * see a whole snapshot.
     */
    private val _uiState = MutableStateFlow(LocatePlaceUiState())
    val uiState: StateFlow<LocatePlaceUiState> = _uiState.asStateFlow()

    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    /**
     * Serialises the check-then-set steps on _uiState and the private vars below, so two
     * coroutines cannot both pass a guard such as isInitializing or isSubmittingResult.
     */
    private val stateMutex = Mutex()

    /**
     * Set while a session request is in flight, so repeated loadSession calls are dropped instead
     * of starting parallel requests.
     */
    private var isInitializing = false
    /**
     * Tells retry which stage failed last. It is cleared only on success or reset, not by
     * clearError, so retry still works after the error is dismissed.
     */
    private var lastFailedOperation: LocatePlaceRetryableOperation? = null
    /**
     * Monotonic marks: the session mark gives totalTimeMs, and the question mark gives each
     * answer's playerGuessMs. Both are null before a session loads, which makes the elapsed times
     * 0.
     */
    private var sessionStartMark: kotlin.time.TimeSource.Monotonic.ValueTimeMark? = null
    private var questionStartMark: kotlin.time.TimeSource.Monotonic.ValueTimeMark? = null

    /**
     * A null stage does nothing. A LOAD_SESSION retry calls loadSession with no arguments, so it
     * uses the constructor's count and difficulty, not any arguments passed to the call that
     * failed.
     */
    fun retry() {
        when (lastFailedOperation) {
            LocatePlaceRetryableOperation.LOAD_SESSION -> loadSession()
            LocatePlaceRetryableOperation.SUBMIT_RESULT -> submitResult()
            null -> { /* Nothing to retry */ }
        }
    }

    /**
     * Replaces any previous round: the whole state becomes a fresh LocatePlaceUiState with only
     * isLoading set, before the request even returns.
     */
    fun loadSession(count: Int = questionCount, difficulty: MiniGameDifficulty = this.difficulty) {
        viewModelScope.launch {
            val shouldLoad = stateMutex.withLock {
                if (isInitializing) {
                    return@withLock false
                }
                isInitializing = true
                _uiState.update { LocatePlaceUiState(isLoading = true) }
                true
            }
            if (!shouldLoad) return@launch

            try {
                // Runs outside the lock so taps, clears and resets are not blocked while waiting
                // on the network.
                val session = apiService.generateLocatePlace(count, difficulty)

                stateMutex.withLock {
                    // An empty session is treated as a retryable failure with a 404-style server
                    // error, so a round never starts with no question to show.
                    if (session.questions.isEmpty()) {
                        lastFailedOperation = LocatePlaceRetryableOperation.LOAD_SESSION
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = AppError.ServerError(404, "No place name questions available. Please try again later."),
                                isInitialized = false
                            )
                        }
                        isInitializing = false
                        return@withLock
                    }

                    // Both clocks start together, so totalTimeMs covers everything from load to
                    // the final tap, including time spent reading feedback between questions.
                    sessionStartMark = kotlin.time.TimeSource.Monotonic.markNow()
                    questionStartMark = kotlin.time.TimeSource.Monotonic.markNow()

                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = null,
                            session = session,
                            currentQuestionIndex = 0,
                            answers = emptyList(),
                            isComplete = false,
                            score = 0,
                            xpEarned = 0,
                            isNewHighScore = false,
                            totalTimeMs = 0,
                            questionsCorrect = 0,
                            isInitialized = true,
                            gameResult = null,
                            isSubmittingResult = false,
                            unlockedAchievements = emptyList(),
                            feedback = null
                        )
                    }
                    lastFailedOperation = null
                    isInitializing = false
                }
            } catch (e: Exception) {
                // Any exception, including a parse failure and not only a lost connection, is
                // reported as a NetworkError. isInitializing is cleared here too, or later loads
                // would be ignored forever.
                stateMutex.withLock {
                    lastFailedOperation = LocatePlaceRetryableOperation.LOAD_SESSION
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = AppError.NetworkError(e.message ?: "Failed to load locate the place session"),
                            isInitialized = false
                        )
                    }
                    isInitializing = false
                }
            }
        }
    }

    fun onMapTap(lat: Double, lng: Double) {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                // Taps before a session loads or after the round ends are ignored, which also
                // fixes the answers and totalTimeMs once isComplete is set.
                if (!currentState.isInitialized || currentState.isComplete) return@withLock

                val question = currentState.currentQuestion ?: return@withLock

                val distance = haversineDistanceKm(
                    lat, lng, question.correctLat, question.correctLng
                )
                // The radius counts as a hit on its boundary. For example, with acceptanceRadiusKm
                // 5.0, a tap 5.0 km away is correct and a tap 5.1 km away is not.
                val isCorrect = distance <= question.acceptanceRadiusKm
                val playerGuessMs = questionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L

                val answer = LocatePlaceAnswer(
                    questionId = question.questionId,
                    guessLat = lat,
                    guessLng = lng,
                    distanceKm = distance,
                    isCorrect = isCorrect,
                    playerGuessMs = playerGuessMs
                )

                val newAnswers = currentState.answers + answer
                val newCorrect = currentState.questionsCorrect + if (isCorrect) 1 else 0

                val feedback = AnswerFeedback(
                    correct = isCorrect,
                    distanceKm = distance,
                    tappedLat = lat,
                    tappedLng = lng,
                    correctLat = question.correctLat,
                    correctLng = question.correctLng,
                    cornishName = question.cornishName,
                    englishName = question.englishName
                )

                // The answer count decides the end of the round, not the index. With 10 questions
                // the tenth answer makes the size 10 and ends the round. On that tap
                // currentQuestionIndex is not advanced, so it stays on the last question.
                val isLastQuestion = newAnswers.size >= currentState.totalQuestions

                if (isLastQuestion) {
                    val totalTime = sessionStartMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
                    _uiState.update {
                        it.copy(
                            answers = newAnswers,
                            isComplete = true,
                            totalTimeMs = totalTime,
                            questionsCorrect = newCorrect,
                            feedback = feedback
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            currentQuestionIndex = currentState.currentQuestionIndex + 1,
                            answers = newAnswers,
                            questionsCorrect = newCorrect,
                            feedback = feedback
                        )
                    }
                    // Restarts the per-question clock only when there is a next question, so time
                    // spent on feedback before the next tap counts toward that question.
                    questionStartMark = kotlin.time.TimeSource.Monotonic.markNow()
                }
            }

            // Auto-submit once the last question is answered
            val currentState = _uiState.value
            // Runs after the lock is released. submitResult launches its own coroutine and checks
            // the same conditions again under the lock, so a repeated call does nothing.
            // gameResult being set stops a second submit after success.
            if (currentState.isComplete && currentState.gameResult == null && !currentState.isSubmittingResult) {
                submitResult()
            }
        }
    }

    /**
     * Only hides the answer overlay. The score and the question index are not touched.
     */
    fun clearFeedback() {
        viewModelScope.launch {
            stateMutex.withLock {
                _uiState.update { it.copy(feedback = null) }
            }
        }
    }

    fun submitResult() {
        viewModelScope.launch {
            val shouldSubmit = stateMutex.withLock {
                val currentState = _uiState.value
                // Submits only a finished round with a session, and only one at a time. After a
                // success it can still be called directly, because only the auto-submit path
                // checks gameResult.
                if (!currentState.isComplete || currentState.session == null || currentState.isSubmittingResult) {
                    return@withLock false
                }
                _uiState.update { it.copy(error = null, isSubmittingResult = true) }
                true
            }
            if (!shouldSubmit) return@launch

            try {
                // Read again after the lock is released. This is consistent because onMapTap no
                // longer changes answers or the time once the round is complete.
                val currentState = _uiState.value
                val session = currentState.session
                if (session == null) {
                    return@launch
                }
                val request = LocatePlaceResultRequest(
                    sessionId = session.sessionId,
                    answers = currentState.answers,
                    totalTimeMs = currentState.totalTimeMs,
                    difficulty = session.difficulty
                )

                // The score, XP and high-score flag come only from this response. The local
                // questionsCorrect count is never sent as the score.
                val result = apiService.submitLocatePlaceResult(request)

                stateMutex.withLock {
                    _uiState.update {
                        it.copy(
                            error = null,
                            score = result.score,
                            xpEarned = result.xpEarned,
                            isNewHighScore = result.isNewHighScore,
                            gameResult = result,
                            isSubmittingResult = false
                        )
                    }
                    lastFailedOperation = null
                }

                // Started only after the result is stored, so any achievements the result unlocks
                // can appear in the lookup.
                checkForUnlockedAchievements()
            } catch (e: Exception) {
                stateMutex.withLock {
                    // The answers stay in place and isSubmittingResult is cleared, so retry can
                    // send the same request again. gameResult stays null.
                    lastFailedOperation = LocatePlaceRetryableOperation.SUBMIT_RESULT
                    _uiState.update {
                        it.copy(
                            error = AppError.NetworkError(e.message ?: "Failed to submit game result"),
                            isSubmittingResult = false
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs in its own coroutine and updates state without the mutex. An empty list keeps whatever
     * unlockedAchievements already held.
     */
    private fun checkForUnlockedAchievements() {
        viewModelScope.launch {
            try {
                val response = achievementApiService.getUncelebratedAchievements()
                if (response.achievements.isNotEmpty()) {
                    _uiState.update {
                        it.copy(unlockedAchievements = response.achievements)
                    }
                }
            } catch (e: Exception) {
                // Achievement lookup failures are ignored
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
     * Clears every private marker along with the state. Because isInitializing is reset, the next
     * loadSession is accepted even if an earlier load has not finished.
     */
    fun resetGame() {
        viewModelScope.launch {
            stateMutex.withLock {
                _uiState.update { LocatePlaceUiState() }
                sessionStartMark = null
                questionStartMark = null
                lastFailedOperation = null
                isInitializing = false
            }
        }
    }
}
