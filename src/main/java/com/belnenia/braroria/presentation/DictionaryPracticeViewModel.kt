/*
 * Runs one dictionary practice session. It starts the session on a practice API, submits answers,
 * loads each following question, looks up words tapped in a phrase and plays audio clips. All of
 * this goes into one immutable DictionaryPracticeState held in a StateFlow. Session start, answer
 * submission and the loading flag are changed under a shared mutex. Word lookups use a generation
 * counter, so only the newest click writes its result. When any step fails, it records itself as
 * the last failed operation, with its arguments where needed, so retry() can run the same call
 * again.
 */
package com.belnenia.braroria.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.audio.AudioPlayerService
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.QuestionType
import com.belnenia.braroria.network.DictionaryPracticeAnswerRequest
import com.belnenia.braroria.network.DictionaryPracticeApiService
import com.belnenia.braroria.services.DictionaryApiService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import network.StreakApiService
import unnamed.BraroriaScreen

/**
 * Each collaborator defaults to a new instance when the caller passes none. The audio player is
 * released in onCleared, when the view model is destroyed.
 */
class DictionaryPracticeViewModel(
    private val dictionaryPracticeApiService: DictionaryPracticeApiService = DictionaryPracticeApiService(),
    private val dictionaryApiService: DictionaryApiService = DictionaryApiService(),
    private val streakApiService: StreakApiService = StreakApiService(),
    private val audioPlayerService: AudioPlayerService = AudioPlayerService()
) : ViewModel() {

    /**
     * Every screen-visible value lives in this one state object. Writers go through update, so
     * each change is a copy of the whole state.
     */
    private val _uiState = MutableStateFlow(DictionaryPracticeState())
    val uiState: StateFlow<DictionaryPracticeState> = _uiState.asStateFlow()

    /**
     * Navigation events use a flow with the default replay of zero, so a screen emitted while
     * nothing is collecting is not delivered later.
     */
    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    // Mutex to guard state transitions of session starts, answer submissions and question loading
    private val stateMutex = Mutex()

    // Set while a session start is in progress
    private var isInitializing = false

    // Store the last failed operation for retry
    private var lastFailedOperation: DictionaryPracticeRetryableOperation? = null
    /**
     * Arguments of the last submission and lookup, kept so retry() can repeat the call with the
     * same values.
     */
    private var lastSubmitAnswerParams: SubmitAnswerParams? = null
    private var lastLookupParams: LookupParams? = null

    // Incremented on every word click; a lookup only applies its result while it is still current.
    private var lookupGeneration = 0

    /**
     * Snapshot of submitAnswer's arguments, used to replay a failed submission.
     */
    private data class SubmitAnswerParams(
        val wordId: String,
        val questionType: QuestionType,
        val isCorrect: Boolean,
        val userAnswerText: String?
    )

    /**
     * Holds only the phrase and the clicked word, so a retried lookup runs with the default entry
     * ids and word index.
     */
    private data class LookupParams(
        val phrase: String,
        val clickedWord: String
    )

    /**
     * Retry the last failed operation.
     */
    fun retry() {
        /**
         * Dispatches on the recorded operation. If the stored parameters are null for
         * SUBMIT_ANSWER or LOOKUP_WORD, nothing runs.
         */
        when (lastFailedOperation) {
            DictionaryPracticeRetryableOperation.START_SESSION -> startSession()
            DictionaryPracticeRetryableOperation.SUBMIT_ANSWER -> {
                lastSubmitAnswerParams?.let { params ->
                    submitAnswer(params.wordId, params.questionType, params.isCorrect, params.userAnswerText)
                }
            }
            DictionaryPracticeRetryableOperation.FETCH_NEXT_QUESTION -> fetchNextQuestionInternal()
            DictionaryPracticeRetryableOperation.LOOKUP_WORD -> {
                lastLookupParams?.let { params ->
                    onWordClickedInPhrase(params.phrase, params.clickedWord)
                }
            }
            null -> { /* No operation to retry */ }
        }
    }

    fun startSession() {
        // Guard against concurrent session initialization
        viewModelScope.launch {
            // The reset runs only when no start is in progress and the state is not yet
            // initialized. After a failed start, isInitialized is already true, so a retry skips
            // the reset but still makes the request below.
            stateMutex.withLock {
                // Reset state and mark as not initialized
                if (!isInitializing && !_uiState.value.isInitialized) {
                    isInitializing = true
                    _uiState.update {
                        it.copy(
                            sessionId = null,
                            words = emptyList(),
                            currentQuestion = null,
                            currentWordIndex = 0,
                            questionsAnswered = 0,
                            correctAnswers = 0,
                            isLoading = false,
                            isSubmittingAnswer = false,
                            currentPhrase = null,
                            answerFeedback = null,
                            lastAnswerResult = null,
                            error = null,
                            isSessionComplete = false,
                            isInitialized = false
                        )
                    }
                }
            }

            // Runs outside the mutex, so the network call does not hold the lock while it waits.
            try {
                println("DictionaryPracticeViewModel: Starting session...")
                val sessionData = dictionaryPracticeApiService.startSession()
                println("DictionaryPracticeViewModel: Session started successfully: ${sessionData.sessionId}")

                // The session response already includes the first question, word list and
                // counters, so no separate question fetch is needed here.
                _uiState.update {
                    it.copy(
                        sessionId = sessionData.sessionId,
                        words = sessionData.words,
                        currentQuestion = sessionData.firstQuestion,
                        currentWordIndex = sessionData.currentWordIndex,
                        questionsAnswered = sessionData.questionsAnswered,
                        correctAnswers = sessionData.correctAnswers,
                        isLoading = false,
                        error = null,
                        isSessionComplete = false,
                        isInitialized = true
                    )
                }

                isInitializing = false
                // Don't call fetchNextQuestion - first question is already in sessionData
            } catch (e: Exception) {
                println("DictionaryPracticeViewModel: ERROR starting session: ${e.message}")
                e.printStackTrace()
                lastFailedOperation = DictionaryPracticeRetryableOperation.START_SESSION
                // isInitialized is set to true even on failure, which ends the screen's initial
                // loading phase. sessionId keeps whatever value it had, so a failed first start
                // still leaves it null.
                _uiState.update {
                    it.copy(
                        error = AppError.NetworkError("Failed to start session: ${e.message}"),
                        isLoading = false,
                        isInitialized = true
                    )
                }
                isInitializing = false
            }
        }
    }

    fun submitAnswer(wordId: String, questionType: QuestionType, isCorrect: Boolean, userAnswerText: String? = null) {
        viewModelScope.launch {
            // Under the lock, a missing session or an uninitialized state records an error and
            // stores the arguments for retry. If a submission is already in flight, the call
            // returns silently, so a double tap sends only one request.
            stateMutex.withLock {
                val currentState = _uiState.value
                if (currentState.sessionId == null || !currentState.isInitialized) {
                    lastFailedOperation = DictionaryPracticeRetryableOperation.SUBMIT_ANSWER
                    lastSubmitAnswerParams = SubmitAnswerParams(wordId, questionType, isCorrect, userAnswerText)
                    _uiState.update {
                        it.copy(
                            error = AppError.ClientError(400, "Session not properly initialized"),
                            isSubmittingAnswer = false
                        )
                    }
                    return@launch
                } else if (!currentState.isSubmittingAnswer) {
                    _uiState.update { it.copy(isSubmittingAnswer = true) }
                } else {
                    return@launch
                }
            }

            lastSubmitAnswerParams = SubmitAnswerParams(wordId, questionType, isCorrect, userAnswerText)
            // A null answer text is sent as an empty string.
            val request = DictionaryPracticeAnswerRequest(
                wordId,
                userAnswerText ?: "",
                isCorrect,
                null
            )

            try {
                // sessionId is read again here, outside the lock. The check above found it
                // non-null.
                val result = dictionaryPracticeApiService.submitAnswer(_uiState.value.sessionId!!, request)

                val isIntro = questionType == QuestionType.INTRODUCTION

                // Example: if the server returns a correctAnswerText of "" or only spaces, the
                // answer shown in Incorrect feedback falls back to currentQuestion.correctAnswer.
                _uiState.update {
                    // Prefer the server-provided correct answer unless it is blank,
                    // otherwise fall back to the current question's answer
                    val resolvedCorrectAnswer = result.correctAnswerText?.takeIf { s -> s.isNotBlank() }
                        ?: it.currentQuestion?.correctAnswer

                    // Don't show feedback for introductions
                    val feedback = when {
                        isIntro -> null
                        result.wasCorrect -> AnswerFeedback.Correct(wordId)
                        else -> AnswerFeedback.Incorrect(wordId, resolvedCorrectAnswer)
                    }
                    // questionsAnswered goes up for every successful submission, introductions
                    // included, while correctAnswers counts only results the server marked
                    // correct.
                    it.copy(
                        lastAnswerResult = if (isIntro) null else result,
                        answerFeedback = feedback,
                        questionsAnswered = it.questionsAnswered + 1,
                        correctAnswers = if (result.wasCorrect) it.correctAnswers + 1 else it.correctAnswers,
                        isSubmittingAnswer = false,
                        currentPhrase = null,
                        error = null
                    )
                }

                // Example: a correct answer whose newProgress has timesSeen 1 reports 10 XP and a
                // new item. A wrong answer reports 0 XP. A null newProgress compares unequal to 1,
                // so isNewItem is false.
                val xpEarned = if (result.wasCorrect) XP_PER_CORRECT_ANSWER else 0
                val isNewItem = result.newProgress?.timesSeen == 1
                recordStreakActivity(xpEarned = xpEarned, isNewItem = isNewItem)

                // Three paths follow. An introduction fetches the next question at once. A wrong
                // answer waits for dismissFeedback() to advance. A correct answer advances by
                // itself once audio is idle and a short pause has passed.
                if (isIntro) {
                    // No visible feedback — go directly to next question
                    fetchNextQuestionInternal()
                } else if (!result.wasCorrect) {
                    // Wrong answer — wait for the user to dismiss the feedback
                    return@launch
                } else {
                    // Correct answer — wait for audio (if any), then move to next question
                    waitForAudioIdle()
                    // Keeps the correct-answer feedback visible for 800 ms after any audio has
                    // finished, before it is cleared.
                    delay(800)

                    _uiState.update { it.copy(answerFeedback = null, currentPhrase = null) }
                    fetchNextQuestionInternal()
                }
            } catch (e: Exception) {
                lastFailedOperation = DictionaryPracticeRetryableOperation.SUBMIT_ANSWER
                _uiState.update {
                    it.copy(
                        error = AppError.NetworkError("Failed to submit answer: ${e.message}"),
                        isSubmittingAnswer = false
                    )
                }
            }
        }
    }

    /**
     * Loads the next question, or marks the session complete when the API returns no question. It
     * is called after introductions, after correct answers, from dismissFeedback and from retry.
     */
    private fun fetchNextQuestionInternal() {
        viewModelScope.launch {
            // The session id is read before taking the lock. Without one, the method records a
            // retryable error instead of calling the API.
            val sessionId = _uiState.value.sessionId
            if (sessionId == null) {
                println("DictionaryPracticeViewModel: Cannot fetch question - sessionId is null")
                lastFailedOperation = DictionaryPracticeRetryableOperation.FETCH_NEXT_QUESTION
                _uiState.update {
                    it.copy(
                        error = AppError.ClientError(400, "Session not properly initialized"),
                        isLoading = false
                    )
                }
                return@launch
            }

            println("DictionaryPracticeViewModel: Fetching next question for session $sessionId")

            // Only the loading flag and the cleared phrase and error are set under the lock. The
            // request and the result writes happen outside it.
            stateMutex.withLock {
                _uiState.update { it.copy(isLoading = true, currentPhrase = null, error = null) }
            }

            try {
                val question = dictionaryPracticeApiService.getNextQuestion(sessionId)

                if (question != null) {
                    println("DictionaryPracticeViewModel: Received question for word: ${question.learnableItemId}")
                    // Show the new question and clear the previous answer's feedback
                    _uiState.update {
                        it.copy(
                            currentQuestion = question,
                            isLoading = false,
                            isSessionComplete = false,
                            answerFeedback = null,
                            lastAnswerResult = null
                        )
                    }
                } else {
                    println("DictionaryPracticeViewModel: Session complete")
                    // A null question means the server has no more questions, so the current
                    // question is cleared and the session is marked complete.
                    _uiState.update {
                        it.copy(
                            currentQuestion = null,
                            isLoading = false,
                            answerFeedback = null,
                            lastAnswerResult = null,
                            isSessionComplete = true
                        )
                    }
                }
            } catch (e: Exception) {
                println("DictionaryPracticeViewModel: ERROR fetching question: ${e.message}")
                e.printStackTrace()
                lastFailedOperation = DictionaryPracticeRetryableOperation.FETCH_NEXT_QUESTION
                // A failed load also ends the session, with an error the screen can show and
                // retry() can repeat.
                _uiState.update {
                    it.copy(
                        currentQuestion = null,
                        error = AppError.NetworkError("Failed to load question: ${e.message}"),
                        isLoading = false,
                        isSessionComplete = true  // End gracefully on error
                    )
                }
            }
        }
    }

    /**
     * Looks up the clicked word within its phrase. The result goes into one of two fields, chosen
     * by the dictionary source the service reports.
     */
    fun onWordClickedInPhrase(
        phrase: String,
        clickedWord: String,
        dictionaryEntryIds: List<String> = emptyList(),
        wordIndex: Int = -1
    ) {
        lastLookupParams = LookupParams(phrase, clickedWord)
        // Example: a click on word A takes generation 1, then a click on word B takes generation
        // 2. When A's response arrives, 1 does not equal 2, so it is dropped and B's result wins.
        // The same check guards the error path.
        val generation = ++lookupGeneration
        
        // Previous results, errors and the download prompt are cleared at once, before the
        // request, so old data is not shown while the new lookup runs.
        _uiState.update {
            it.copy(
                patternWordResult = null,
                pyYethWordResult = null,
                isLookingUpWord = true,
                lookupError = null,
                showDownloadPrompt = false
            )
        }
        
        viewModelScope.launch {
            try {
                val result = dictionaryApiService.lookup(phrase, clickedWord)
                if (generation != lookupGeneration) return@launch
                if (result != null) {
                    // Source "pattern" fills patternWordResult and "pyyeth" fills
                    // pyYethWordResult, each clearing the other. Any other source is recorded as a
                    // retryable lookup error.
                    when (result.source) {
                        "pattern" -> _uiState.update { 
                            it.copy(
                                isLookingUpWord = false,
                                patternWordResult = result.patternResult,
                                pyYethWordResult = null
                            ) 
                        }
                        "pyyeth" -> _uiState.update { 
                            it.copy(
                                isLookingUpWord = false,
                                patternWordResult = null,
                                pyYethWordResult = result.pyYethResult
                            ) 
                        }
                        else -> {
                            lastFailedOperation = DictionaryPracticeRetryableOperation.LOOKUP_WORD
                            _uiState.update { 
                                it.copy(
                                    isLookingUpWord = false, 
                                    lookupError = AppError.UnexpectedError("Unknown dictionary source: ${result.source}")
                                ) 
                            }
                        }
                    }
                } else {
                    // Word not found, prompt for download
                    _uiState.update { 
                        it.copy(
                            isLookingUpWord = false,
                            showDownloadPrompt = true
                        ) 
                    }
                }
            } catch (e: Exception) {
                if (generation != lookupGeneration) return@launch
                lastFailedOperation = DictionaryPracticeRetryableOperation.LOOKUP_WORD
                _uiState.update {
                    it.copy(
                        lookupError = AppError.NetworkError("Failed to fetch word details: ${e.message}"),
                        isLookingUpWord = false
                    )
                }
            }
        }
    }

    /**
     * Clears lookup output and the prompt, but leaves isLookingUpWord as it is.
     */
    fun clearLookupResult() {
        _uiState.update {
            it.copy(
                patternWordResult = null,
                pyYethWordResult = null,
                lookupError = null,
                showDownloadPrompt = false
            )
        }
    }

    fun dismissDownloadPrompt() {
        _uiState.update { it.copy(showDownloadPrompt = false) }
    }

    /**
     * Used after a wrong answer, which does not advance by itself. Clearing the feedback and
     * loading the next question continues the session.
     */
    fun dismissFeedback() {
        _uiState.update { it.copy(answerFeedback = null, currentPhrase = null) }
        fetchNextQuestionInternal()
    }

    /**
     * Suspends until the state shows no clip playing and none loading. StateFlow gives its current
     * value first, so this returns at once when audio is already idle.
     */
    private suspend fun waitForAudioIdle() {
        _uiState.first { it.currentlyPlayingAudioUrl == null && !it.isAudioLoading }
    }

    /**
     * Any clip already playing is stopped first, so only one URL is marked as playing. Both audio
     * fields are cleared in the completion callback, whatever value it passes, which is the signal
     * waitForAudioIdle waits for.
     */
    fun requestPlayAudio(audioUrl: String) {
        audioPlayerService.stop()
        _uiState.update { it.copy(currentlyPlayingAudioUrl = audioUrl, isAudioLoading = true) }
        
        audioPlayerService.play(audioUrl) { _ ->
            _uiState.update { 
                it.copy(
                    currentlyPlayingAudioUrl = null, 
                    isAudioLoading = false
                ) 
            }
        }
    }

    /**
     * Clears the same fields as the completion callback, so a correct answer waiting on audio can
     * continue after a manual stop.
     */
    fun stopAudioPlayback() {
        audioPlayerService.stop()
        _uiState.update { it.copy(currentlyPlayingAudioUrl = null, isAudioLoading = false) }
    }


    /**
     * Report streak activity (fire-and-forget).
     */
    private fun recordStreakActivity(xpEarned: Int, isNewItem: Boolean) {
        // Runs in its own coroutine, so a slow or failing streak call never delays or breaks the
        // answer flow.
        viewModelScope.launch {
            try {
                streakApiService.recordActivity(xpEarned, isNewItem)
            } catch (e: Exception) {
                // Streak recording errors are ignored
            }
        }
    }

    /**
     * Returns one of eight fixed messages, chosen at random on each call.
     */
    private fun getPositiveFeedback(): String {
        val messages = listOf("Excellent! 🎉", "Perfect! ✨", "Great job! 👏", "Well done! 🌟", "Correct! 💪", "Outstanding! 🎊", "Brilliant! 🌟", "Nice work! ✅")
        return messages.random()
    }

    override fun onCleared() {
        super.onCleared()
        audioPlayerService.release()
    }

    companion object {
        /**
         * XP awarded for each answer the server marks correct. A wrong answer reports zero.
         */
        private const val XP_PER_CORRECT_ANSWER = 10
    }
}
