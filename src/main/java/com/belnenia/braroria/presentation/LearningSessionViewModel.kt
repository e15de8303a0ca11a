/*
 * Runs one learning session for a course. It sets up session state once, fetches questions,
 * submits answers and shows feedback. While feedback or audio is on screen it prefetches the next
 * question and swaps it in afterwards. All screen state lives in one StateFlow that every method
 * changes through copy, and navigation to the completion screen goes out as a one-off SharedFlow
 * event. A mutex guards the start check and the submit gate, while pendingQuestionUpdate and
 * deferQuestionSwap hold a fetched question back until feedback is cleared. Failures record a
 * RetryableOperation plus its parameters so retry() can replay them, and side calls handle
 * dictionary lookup, grammar tips, audio, streak and completion reporting.
 */
package com.belnenia.braroria.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.AnalyticsService
import com.belnenia.braroria.audio.AudioPlayerService
import com.belnenia.braroria.model.AnswerFormat
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.DictionaryResult
import com.belnenia.braroria.model.QuestionType
import com.belnenia.braroria.model.SubmitAnswerRequest
import com.belnenia.braroria.network.ActiveCoursesApiService
import com.belnenia.braroria.network.GrammarApiService
import com.belnenia.braroria.performance.PerformanceMonitoring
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
import network.LearningSessionApiService
import network.StreakApiService

/**
 * Every collaborator has a default instance, so the class can be built from ids alone. When
 * courseId is null, starting, submitting and fetching all end in a client error instead of a
 * network call. When analyticsService is null, no analytics events are logged.
 */
class LearningSessionViewModel(
    private val courseId: String? = null,
    private val lessonId: String? = null,
    private val practiceMode: Boolean = false,
    private val analyticsService: AnalyticsService? = null,
    private val learningSessionApiService: LearningSessionApiService = LearningSessionApiService(),
    private val dictionaryApiService: DictionaryApiService = DictionaryApiService(),
    private val streakApiService: StreakApiService = StreakApiService(),
    private val activeCoursesApiService: ActiveCoursesApiService = ActiveCoursesApiService(),
    private val audioPlayerService: AudioPlayerService = AudioPlayerService(),
    private val grammarApiService: GrammarApiService = GrammarApiService()
) : ViewModel() {

    /**
     * This is the single source of truth for the screen. MutableStateFlow.update retries its
     * compare-and-set, so two coroutines copying different fields at once do not overwrite each
     * other's changes.
     */
    private val _uiState = MutableStateFlow(LearningSessionState())
    val uiState: StateFlow<LearningSessionState> = _uiState.asStateFlow()

    /**
     * This flow has no replay and no extra buffer. A navigation event emitted while nothing is
     * collecting is dropped, not kept for a later collector.
     */
    private val _navigateTo = MutableSharedFlow<LearningSessionNavigationEvent>()
    val navigateTo: SharedFlow<LearningSessionNavigationEvent> = _navigateTo.asSharedFlow()

    // Mutex to prevent concurrent state updates
    private val stateMutex = Mutex()
    /**
     * Read and written only while stateMutex is held in startLearningSessionInternal. It blocks a
     * second start from running while the first is still setting up state.
     */
    private var isInitializing = false // Track initialization attempts
    /**
     * Set by startLearningSession and passed to every getNextQuestion call. Both a retried start
     * and a plain fetch therefore keep the same choice.
     */
    private var skipAudioQuestions = false

    // Track last failed operation for retry
    private var lastFailedOperation: RetryableOperation? = null
    /**
     * Set both when the submit gate rejects an answer and just before the network call. Either
     * way, retry() re-submits the most recent answer the user gave.
     */
    private var lastSubmitAnswerParams: SubmitAnswerParams? = null
    /**
     * Holds only the phrase and word. A retried lookup therefore runs with the defaults: no local
     * entry IDs and wordIndex -1.
     */
    private var lastLookupParams: LookupParams? = null
    // Incremented on every word click; a lookup only applies its result while it is still current.
    private var lookupGeneration = 0

    /**
     * Snapshot of submitAnswer's arguments, kept so retry() can call it again with the same
     * values.
     */
    private data class SubmitAnswerParams(
        val learnableItemId: String,
        val questionTypeAnswered: QuestionType,
        val isCorrect: Boolean,
        val userAnswerText: String?
    )

    /**
     * Snapshot of a dictionary lookup's phrase and word, used by retry().
     */
    private data class LookupParams(
        val phrase: String,
        val clickedWord: String
    )

    /**
     * Replays whichever operation last recorded itself in lastFailedOperation, calling the same
     * entry point the original request used. The field is only ever assigned in the code shown,
     * never reset, so a call replays the most recent failure even if later calls succeeded.
     */
    fun retry() {
        when (lastFailedOperation) {
            RetryableOperation.START_SESSION -> startLearningSession(skipAudioQuestions)
            RetryableOperation.SUBMIT_ANSWER -> lastSubmitAnswerParams?.let {
                submitAnswer(it.learnableItemId, it.questionTypeAnswered, it.isCorrect, it.userAnswerText)
            }
            // Restarts the full fetch path, including the loading flag and the session-target
            // check.
            RetryableOperation.FETCH_NEXT_QUESTION -> fetchNextQuestionInternal()
            RetryableOperation.LOOKUP_WORD -> lastLookupParams?.let {
                onWordClickedInPhrase(it.phrase, it.clickedWord)
            }
            // recordSessionComplete suspends, so it needs its own coroutine here.
            RetryableOperation.COMPLETE_SESSION -> viewModelScope.launch {
                recordSessionComplete()
            }
            // Nothing has failed yet, so there is nothing to replay.
            null -> {}
        }
    }

    /**
     * Starts a new learning session.
     * @param skipAudioQuestions If true, audio questions are skipped.
     */
    fun startLearningSession(skipAudioQuestions: Boolean = false) {
        // Stored before launching so that a retried start, and every later fetch, sees the same
        // flag.
        this.skipAudioQuestions = skipAudioQuestions
        viewModelScope.launch {
            // The trace covers state setup, the session-start call and the launch of the first
            // fetch. fetchNextQuestionInternal starts its own coroutine, so the trace stops
            // without waiting for the first question to arrive.
            val trace = PerformanceMonitoring().startTrace("learning_session_start")
            try {
                startLearningSessionInternal()
            } finally {
                // The finally block stops the trace even if setup throws or the coroutine is
                // cancelled.
                trace.stop()
            }
        }
    }

    /**
     * Sets up session state once under the mutex. It then reports the start and asks for the first
     * question outside the lock, so network calls never hold stateMutex.
     */
    private suspend fun startLearningSessionInternal() {
        stateMutex.withLock {
            // Makes starting idempotent. A second call returns at once if setup is running or
            // already done, so no duplicate session-start call or fetch happens.
            if (isInitializing || _uiState.value.isInitialized) return
            isInitializing = true

            // Without a course the session is marked both over and initialized, so the UI shows a
            // final error state.
            if (courseId == null) {
                lastFailedOperation = RetryableOperation.START_SESSION
                _uiState.update {
                    it.copy(
                        error = AppError.ClientError(400, "Missing course ID"),
                        isSessionOver = true,
                        isInitialized = true
                    )
                }
                // Reset before the early return; returning from inside withLock still releases the
                // mutex.
                isInitializing = false
                return
            }

            // Clears every per-question field so that nothing left over from earlier state shows
            // before the first question loads.
            _uiState.update {
                it.copy(
                    courseId = courseId,
                    currentQuestion = null,
                    isLoading = false,
                    isSubmittingAnswer = false,
                    answerFeedback = null,
                    lastSubmissionDetails = null,
                    error = null,
                    isSessionOver = false,
                    isInitialized = true
                )
            }
            isInitializing = false
        }

        // Record session start
        if (courseId != null) {
            // Recording the start is best effort. A failure is only logged and does not stop the
            // first question from loading.
            try {
                activeCoursesApiService.startSession(courseId)
            } catch (e: Exception) {
                println("Failed to record session start: ${e.message}")
            }

            // Analytics: Lesson started
            analyticsService?.logEvent(
                AnalyticsEvent.LessonStarted(
                    courseId = courseId,
                    lessonId = lessonId ?: courseId
                )
            )
        }

        // Launches its own coroutine, so this method returns as soon as the fetch is started.
        fetchNextQuestionInternal()
    }

    /**
     * Flow: a gate under the mutex admits one submission at a time. The answer is then sent,
     * feedback is shown and a streak event is fired. The method then branches: introductions
     * prefetch and swap after audio, correct answers prefetch and advance automatically, and
     * incorrect answers prefetch and wait for dismissFeedback.
     */
    fun submitAnswer(learnableItemId: String, questionTypeAnswered: QuestionType, isCorrect: Boolean, userAnswerText: String? = null) {
        viewModelScope.launch {
            // Use mutex to prevent concurrent answer submissions
            val canSubmit = stateMutex.withLock {
                val currentState = _uiState.value
                // Check if we have a valid course ID and initialization state
                if (courseId == null || !currentState.isInitialized) {
                    lastFailedOperation = RetryableOperation.SUBMIT_ANSWER
                    lastSubmitAnswerParams = SubmitAnswerParams(learnableItemId, questionTypeAnswered, isCorrect, userAnswerText)
                    _uiState.update {
                        it.copy(
                            isSubmittingAnswer = false,
                            error = AppError.ClientError(400, "Session not properly initialized")
                        )
                    }
                    return@withLock false
                }

                // Extra taps during a submission, or during the grace period after advancing, are
                // dropped with no error and no retry record.
                if (currentState.isSubmittingAnswer || currentState.isAdvancingQuestion) return@withLock false
                _uiState.update { it.copy(isSubmittingAnswer = true) }
                true
            }
            if (!canSubmit) return@launch

            // Store params for potential retry
            lastSubmitAnswerParams = SubmitAnswerParams(learnableItemId, questionTypeAnswered, isCorrect, userAnswerText)

            val answerRequest = SubmitAnswerRequest(
                learnableItemId = learnableItemId,
                questionTypeAnswered = questionTypeAnswered,
                isCorrect = isCorrect,
                userAnswerText = userAnswerText,
                courseId = courseId
            )

            try {
                val result = learningSessionApiService.submitAnswer(answerRequest)
                // Introductions are not graded, so they get no feedback banner.
                val isIntroduction = questionTypeAnswered == QuestionType.INTRODUCTION

                // Feedback replaces isSubmittingAnswer in a single update, so the UI never shows
                // both at once.
                _uiState.update { currentState ->
                    // We want to show feedback regardless of correctness
                    currentState.copy(
                        isSubmittingAnswer = false,
                        answerFeedback = if (isIntroduction) null else if (result.wasCorrect) {
                            AnswerFeedback.Correct(learnableItemId)
                        } else {
                            // The correct answer shown is the server's text unless it is null or
                            // blank. Otherwise it is the current question's correctAnswer, but for
                            // MATCHING_PAIRS it is null. For example, a blank server text on a
                            // typed question shows the question's own answer, while the same case
                            // on a matching-pairs question shows none.
                            AnswerFeedback.Incorrect(
                                learnableItemId,
                                result.correctAnswerText?.takeIf { it.isNotBlank() }
                                    ?: currentState.currentQuestion?.correctAnswer?.takeIf { currentState.currentQuestion?.answerFormat != AnswerFormat.MATCHING_PAIRS }
                            )
                        },
                        lastSubmissionDetails = result,
                        error = null
                    )
                }

                // A correct answer earns 10 XP and an incorrect one earns 0. An item counts as new
                // only when the server reports timesSeen == 1; missing progress counts as not new.
                val xpEarned = if (result.wasCorrect) XP_PER_CORRECT_ANSWER else 0
                val isNewItem = result.newProgress?.timesSeen == 1
                // Fire-and-forget: the streak call runs in its own coroutine and its failures are
                // ignored.
                recordStreakActivity(xpEarned, isNewItem)

                // deferQuestionSwap is set before the prefetch starts. Because of that, the
                // fetched question is always parked in pendingQuestionUpdate and never replaces
                // the introduction while the user is still reading it.
                if (isIntroduction) {
                    deferQuestionSwap = true
                    // The prefetch runs as a separate coroutine in viewModelScope and is joined
                    // just below. Its exceptions are caught inside it, so they never reach the
                    // outer catch.
                    val fetchJob = viewModelScope.launch {
                        // For introductions, we pre-fetch while the user reads
                        try {
                            println("ViewModel: Starting prefetchAfterIntroduction...")
                            val nextResult = learningSessionApiService.getNextQuestion(courseId, lessonId, skipAudioQuestions, practiceMode)
                            // The server has ended the session: report completion, mark the
                            // session over and send the completion event instead of showing a
                            // question.
                            if (nextResult.sessionComplete) {
                                recordSessionComplete()
                                _uiState.update {
                                    it.copy(
                                        isLoading = false,
                                        isSessionOver = true
                                    )
                                }
                                _navigateTo.emit(LearningSessionNavigationEvent.NavigateToCourseComplete(
                                    courseId = courseId!!,
                                    correctAnswers = nextResult.sessionCorrectCount,
                                    answeredCount = nextResult.sessionAnsweredCount
                                ))
                                return@launch
                            }
                            val nextQuestion = nextResult.question
                            if (nextQuestion != null) {
                                println("ViewModel: prefetchAfterIntroduction completed successfully for ${nextQuestion.learnableItemId}")
                                // The swap is wrapped in a lambda so it can either run now or be
                                // parked. It does not touch isLoading or feedback.
                                val updateAction = {
                                    _uiState.update {
                                        it.copy(
                                            currentQuestion = nextQuestion,
                                            sessionAnsweredCount = nextResult.sessionAnsweredCount,
                                            sessionCorrectCount = nextResult.sessionCorrectCount,
                                            currentSpeechThreshold = nextResult.speechPassThreshold
                                        )
                                    }
                                }

                                // Feedback still showing, or a deferred swap, parks the question;
                                // otherwise it is applied at once. On this introduction path
                                // deferQuestionSwap is always true here.
                                if (_uiState.value.answerFeedback != null || deferQuestionSwap) {
                                    pendingQuestionUpdate = updateAction
                                } else {
                                    updateAction()
                                }
                            }
                        } catch (e: Exception) {
                            println("ViewModel: Exception in prefetchAfterIntroduction: ${e.message}")
                        }
                    }
                    // The order matters. Waiting for the fetch first and then for audio means the
                    // introduction stays visible until its audio has finished.
                    fetchJob.join()
                    waitForAudioIdle()
                    // Cleared before the parked action runs. Later prefetches can then apply their
                    // question directly once feedback is gone.
                    deferQuestionSwap = false
                    // Applies whatever is parked and clears it so it cannot run twice. If the
                    // session ended or the fetch failed, nothing new was parked.
                    pendingQuestionUpdate?.invoke()
                    pendingQuestionUpdate = null
                } else {
                    // Here answerFeedback is Correct and therefore non-null, so the prefetched
                    // question is parked until clearFeedbackAndAdvance applies it.
                    if (result.wasCorrect) {
                        // Correct: Pre-fetch next question silently
                        val fetchJob = viewModelScope.launch {
                            try {
                                println("ViewModel: Starting prefetchAfterCorrect...")
                                val nextResult = learningSessionApiService.getNextQuestion(courseId, lessonId, skipAudioQuestions, practiceMode)
                                // Same completion handling as the introduction path. The Correct
                                // feedback stays in state.
                                if (nextResult.sessionComplete) {
                                    recordSessionComplete()
                                    _uiState.update {
                                        it.copy(
                                            isLoading = false,
                                            isSessionOver = true,
                                            // We keep the feedback visible so the user knows they were correct
                                        )
                                    }
                                    _navigateTo.emit(LearningSessionNavigationEvent.NavigateToCourseComplete(
                                        courseId = courseId!!,
                                        correctAnswers = nextResult.sessionCorrectCount,
                                        answeredCount = nextResult.sessionAnsweredCount
                                    ))
                                    return@launch
                                }
                                val nextQuestion = nextResult.question
                                if (nextQuestion != null) {
                                    println("ViewModel: prefetchAfterCorrect completed successfully for ${nextQuestion.learnableItemId}")
                                    val updateAction = {
                                        _uiState.update {
                                            it.copy(
                                                currentQuestion = nextQuestion,
                                                sessionAnsweredCount = nextResult.sessionAnsweredCount,
                                                sessionCorrectCount = nextResult.sessionCorrectCount,
                                                currentSpeechThreshold = nextResult.speechPassThreshold
                                            )
                                        }
                                    }

                                    if (_uiState.value.answerFeedback != null || deferQuestionSwap) {
                                        pendingQuestionUpdate = updateAction
                                    } else {
                                        updateAction()
                                    }
                                } else {
                                    // The session has not ended, but there is no question. It is
                                    // only logged, and the advance below then finds nothing newly
                                    // parked.
                                    println("ViewModel: prefetchAfterCorrect failed to get a question and session not marked completed.")
                                }
                            } catch (e: Exception) {
                                println("ViewModel: Exception in prefetchAfterCorrect: ${e.message}")
                            }
                        }

                        // Wait for audio to finish if it's playing
                        waitForAudioIdle()

                        // Small delay to let user see the "Correct" result
                        delay(1000)

                        // Wait for fetcher to finish if it hasn't already
                        fetchJob.join()

                        // Now we move to the next question we fetched
                        clearFeedbackAndAdvance()
                    } else {
                        // Incorrect: User must click "Next Question"
                        // We still pre-fetch in the background but don't advance
                        val fetchJob = viewModelScope.launch {
                            // Incorrect answers are not advanced automatically. The question
                            // fetched here stays parked until the user calls dismissFeedback.
                            try {
                                println("ViewModel: Starting prefetchAfterIncorrect...")
                                val nextResult = learningSessionApiService.getNextQuestion(courseId, lessonId, skipAudioQuestions, practiceMode)
                                // Completion still ends the session at once, even while the
                                // Incorrect feedback is visible.
                                if (nextResult.sessionComplete) {
                                    recordSessionComplete()
                                    _uiState.update {
                                        it.copy(
                                            isLoading = false,
                                            isSessionOver = true
                                        )
                                    }
                                    _navigateTo.emit(LearningSessionNavigationEvent.NavigateToCourseComplete(
                                        courseId = courseId!!,
                                        correctAnswers = nextResult.sessionCorrectCount,
                                        answeredCount = nextResult.sessionAnsweredCount
                                    ))
                                    return@launch
                                }
                                val nextQuestion = nextResult.question
                                if (nextQuestion != null) {
                                    println("ViewModel: prefetchAfterIncorrect completed successfully for ${nextQuestion.learnableItemId}")
                                    val updateAction = {
                                        _uiState.update {
                                            it.copy(
                                                currentQuestion = nextQuestion,
                                                sessionAnsweredCount = nextResult.sessionAnsweredCount,
                                                sessionCorrectCount = nextResult.sessionCorrectCount,
                                                currentSpeechThreshold = nextResult.speechPassThreshold
                                            )
                                        }
                                    }

                                    if (_uiState.value.answerFeedback != null || deferQuestionSwap) {
                                        pendingQuestionUpdate = updateAction
                                    } else {
                                        updateAction()
                                    }
                                }
                            } catch (e: Exception) {
                                println("ViewModel: Exception in prefetchAfterIncorrect: ${e.message}")
                            }
                        }
                        // Waited on so that the submit coroutine finishes only after the next
                        // question has been fetched or parked.
                        fetchJob.join()
                    }
                }
            } catch (e: Exception) {
                // Reached when the submit call itself fails. isSubmittingAnswer is reset so that
                // the gate lets the retry through.
                lastFailedOperation = RetryableOperation.SUBMIT_ANSWER
                _uiState.update {
                    it.copy(
                        isSubmittingAnswer = false,
                        error = AppError.NetworkError("Failed to submit answer: ${e.message}")
                    )
                }
            }
        }
    }

    /**
     * Both the automatic advance after a correct answer and dismissFeedback come here. The guard
     * stops the second caller from advancing again while the first is still in its grace period.
     */
    private fun clearFeedbackAndAdvance() {
        if (_uiState.value.isAdvancingQuestion) return
        // Setting isAdvancingQuestion makes the submit gate reject answers until the grace delay
        // below ends.
        _uiState.update {
            it.copy(
                answerFeedback = null,
                isAdvancingQuestion = true
            )
        }

        // Apply the question fetched while feedback was shown
        pendingQuestionUpdate?.invoke()
        // Cleared after running, so the same question is never applied twice.
        pendingQuestionUpdate = null

        // Brief grace period before ready for new answer
        viewModelScope.launch {
            // 350 ms during which taps meant for the previous question cannot be submitted against
            // the new one.
            delay(QUESTION_ADVANCE_GRACE_MS)
            _uiState.update { it.copy(isAdvancingQuestion = false) }
        }
    }

    /**
     * Holds at most one parked question swap. A later prefetch overwrites an earlier one that has
     * not been applied yet.
     */
    private var pendingQuestionUpdate: (() -> Unit)? = null
    /**
     * True only on the introduction path, from before its prefetch starts until the fetch has
     * finished and audio is idle.
     */
    private var deferQuestionSwap = false

    /**
     * For incorrect answers this is the only way the parked next question is shown. During the
     * grace period after an advance it does nothing.
     */
    fun dismissFeedback() {
        clearFeedbackAndAdvance()
    }

    /**
     * Direct fetch path, used for the first question and for retries. Unlike the prefetches in
     * submitAnswer, it shows a loading state, applies the session-target limit and handles lesson
     * changes and grammar tips.
     */
    internal fun fetchNextQuestionInternal() {
        viewModelScope.launch {
            // Validate course ID before making API call
            if (courseId == null) {
                // No request is made; the error is stored so that retry() can try this fetch
                // again.
                println("ViewModel: Cannot fetch question - courseId=$courseId")
                lastFailedOperation = RetryableOperation.FETCH_NEXT_QUESTION
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = AppError.ClientError(400, "Session not properly initialized")
                    )
                }
                return@launch
            }

            println("ViewModel: Starting fetchNextQuestionInternal for courseId=$courseId")

            // Use mutex for thread-safe state updates
            stateMutex.withLock {
                _uiState.update {
                    it.copy(
                        isLoading = true,
                        error = null
                    )
                }
            }

            try {
                println("ViewModel: Calling ApiService.getNextQuestion...")
                val result = learningSessionApiService.getNextQuestion(courseId, lessonId, skipAudioQuestions, practiceMode)
                println("ViewModel: Received result from ApiService: $result")
                println("ViewModel: Result.question is null? ${result.question == null}")

                // Check for Session Complete state from server
                if (result.sessionComplete) {
                    println("ViewModel: Server signaled session complete")
                    recordSessionComplete()
                    _uiState.update {
                        it.copy(
                            currentQuestion = null,
                            isLoading = false,
                            isSessionOver = true
                        )
                    }
                    _navigateTo.emit(LearningSessionNavigationEvent.NavigateToCourseComplete(
                        courseId = courseId,
                        correctAnswers = result.sessionCorrectCount,
                        answeredCount = result.sessionAnsweredCount
                    ))
                    return@launch
                }

                if (result.question != null) {
                    println("ViewModel: Question received: ${result.question}")
                    val newQuestion = result.question

                    // Client-side session termination: stop after reaching target
                    if (result.sessionAnsweredCount >= SESSION_TARGET_QUESTIONS) {
                        println("ViewModel: Session target reached (${result.sessionAnsweredCount}/$SESSION_TARGET_QUESTIONS). Ending session.")
                        recordSessionComplete()
                        _uiState.update {
                            it.copy(
                                currentQuestion = null,
                                isLoading = false,
                                isSessionOver = true
                            )
                        }
                        _navigateTo.emit(LearningSessionNavigationEvent.NavigateToCourseComplete(
                            courseId = courseId,
                            correctAnswers = result.sessionCorrectCount,
                            answeredCount = result.sessionAnsweredCount
                        ))
                        return@launch
                    }

                    println("ViewModel: Updating UI state with question ID: ${newQuestion.learnableItemId}")

                    // Also clears isLoading. If the action is parked, isLoading stays true until
                    // it runs.
                    val updateAction = {
                        _uiState.update {
                            it.copy(
                                currentQuestion = newQuestion,
                                isLoading = false,
                                isSessionOver = false,
                                sessionCorrectCount = result.sessionCorrectCount,
                                sessionAnsweredCount = result.sessionAnsweredCount,
                                currentSpeechThreshold = result.speechPassThreshold
                            )
                        }
                    }

                    // Handle Lesson Change & Grammar Fetching
                    result.lessonId?.let { newLessonId ->
                        if (newLessonId != _uiState.value.currentLessonId) {
                            // A lesson id that differs from the current one, including the first
                            // one seen, resets the dismissed flag and loads that lesson's tips. A
                            // null lessonId leaves the current lesson as it is.
                            _uiState.update {
                                it.copy(
                                    currentLessonId = newLessonId,
                                    grammarTipDismissed = false
                                )
                            }
                            fetchGrammarTips(newLessonId)
                        }
                    }

                    // Defer the question update while feedback is shown or a swap is deferred
                    if (_uiState.value.answerFeedback != null || deferQuestionSwap) {
                        pendingQuestionUpdate = updateAction
                    } else {
                        updateAction()
                    }

                    println("ViewModel: UI state updated successfully")
                } else if (result.canSkipStage && result.question != null) {
                    // Session Over Logic - Check for skippable error
                    println("ViewModel: Server indicated skippable stage for item ${result.question!!.learnableItemId}, type ${result.question!!.questionType}. Error: ${result.error}")
                    val errorMessage = result.error ?: "The current learning stage could not be presented."
                    val isNoMoreStages = result.error?.let { error ->
                        listOf("no more", "all levels", "session complete", "mastered").any {
                            error.contains(it, ignoreCase = true)
                        }
                    } ?: false

                    lastFailedOperation = RetryableOperation.FETCH_NEXT_QUESTION
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = AppError.ServerError(500, errorMessage),
                            isSessionOver = isNoMoreStages
                        )
                    }
                    if (_uiState.value.isSessionOver) { // isSessionOver is updated by the copy above if isNoMoreStages is true
                        recordSessionComplete()
                        val currentState = _uiState.value
                        _navigateTo.emit(LearningSessionNavigationEvent.NavigateToCourseComplete(
                            courseId = courseId,
                            correctAnswers = currentState.sessionCorrectCount,
                            answeredCount = currentState.sessionAnsweredCount
                        ))
                    }
                } else {
                    // No question returned
                    println("ViewModel: Question is NULL. Error: ${result.error}")
                    // isSessionOver is kept false, so the screen can offer a retry instead of
                    // ending.
                    val errorMessage = result.error ?: "Unable to load questions for this course."
                    lastFailedOperation = RetryableOperation.FETCH_NEXT_QUESTION
                    _uiState.update {
                        it.copy(
                            currentQuestion = null,
                            isLoading = false,
                            error = AppError.ServerError(500, errorMessage),
                            isSessionOver = false
                        )
                    }
                }
            } catch (e: Exception) {
                // A thrown error ends the session and records the fetch for retry. A successful
                // retry sets isSessionOver back to false when its question is applied.
                println("ViewModel: EXCEPTION caught from ApiService: ${e.message}")
                println("ViewModel: Exception type: ${e::class.simpleName}")
                e.printStackTrace()
                lastFailedOperation = RetryableOperation.FETCH_NEXT_QUESTION
                _uiState.update {
                    it.copy(
                        currentQuestion = null,
                        isLoading = false,
                        error = AppError.NetworkError("Failed to load question: ${e.message}"),
                        isSessionOver = true
                    )
                }
            }
        }
    }

    // Dictionary Lookup Functions
    /** [wordIndex] tells repeated words in [phrase] apart. */
    fun onWordClickedInPhrase(
        phrase: String,
        clickedWord: String,
        dictionaryEntryIds: List<String> = emptyList(),
        wordIndex: Int = -1
    ) {
        // Recorded before anything else so that a failed lookup can be replayed, though without
        // entry IDs or wordIndex.
        lastLookupParams = LookupParams(phrase, clickedWord)
        // Each click takes a new generation number. Every result is checked against it after each
        // suspension. For example, if word A gets 1 and word B gets 2 before A's reply arrives,
        // A's result sees 1 != 2 and is discarded.
        val generation = ++lookupGeneration
        // The key identifies a single occurrence. In phrase "a b a", the first and last "a" have
        // keys "a b a:0" and "a b a:2".
        val wordKey = "$phrase:$wordIndex"  // Unique key for this word occurrence
        // Clears the previous word's dropdown before any request starts, so stale translations
        // never show beside the new word.
        _uiState.update {
            it.copy(
                lookupResult = null,
                lookupPhrase = null,
                isLookupLoading = true,
                lookupError = null,
                showDownloadPrompt = false,
                lookedUpWord = wordKey,
                lookupResults = emptyList(),
                lookupTranslations = emptyList(),
                dropdownEntries = emptyList()
            )
        }

        viewModelScope.launch {
            try {
                // First: Try to get local entries and translations instantly from entry IDs
                val localEntries = dictionaryApiService.getEntriesByIds(dictionaryEntryIds)
                if (generation != lookupGeneration) return@launch
                val localTranslations = localEntries.map { it.englishTranslationTemplate }.distinct()

                // Show local translations immediately (if any)
                if (localTranslations.isNotEmpty()) {
                    _uiState.update {
                        it.copy(
                            lookupTranslations = localTranslations,
                            dropdownEntries = localEntries,
                            // Show loading for API call if we have local results
                            isLookupLoading = true
                        )
                    }
                }

                // Second: Always call API for full results (definitions, examples, etc.)
                val response = dictionaryApiService.lookup(
                    phrase = phrase,
                    clickedWord = clickedWord
                )
                if (generation != lookupGeneration) return@launch

                // Extract translations
                val apiTranslations = listOfNotNull(response)
                    .flatMap { extractTranslations(it) }
                    .distinct()
                    .take(5)

                // If the API returns no translations, the local ones found earlier stay on screen.
                val finalTranslations = apiTranslations.ifEmpty { localTranslations }

                _uiState.update {
                    it.copy(
                        lookupResults = listOfNotNull(response),
                        lookupTranslations = finalTranslations,
                        isLookupLoading = false,
                        lookupError = null
                    )
                }
            } catch (e: Exception) {
                // A failure from an outdated click is ignored, so it cannot overwrite the current
                // word's state.
                if (generation != lookupGeneration) return@launch
                // If API fails but we have local translations, still show them
                _uiState.update {
                    it.copy(
                        isLookupLoading = false,
                        lookupError = if (it.lookupTranslations.isEmpty()) {
                            AppError.NetworkError("Dictionary lookup failed: ${e.message}")
                        } else {
                            null // We have local translations, no error
                        }
                    )
                }
            }
        }
    }

    /**
     * The number of translations depends on the source. "pattern" gives at most one string.
     * "pyyeth" splits englishTerm on commas and semicolons, trims the parts, drops blank ones and
     * keeps at most five; "a, b; ; c" gives [a, b, c]. Any other source gives none.
     */
    private fun extractTranslations(result: DictionaryResult): List<String> {
        return when (result.source) {
            "pattern" -> {
                // Pattern result: translation is in patternResult.instantiatedTranslation
                result.patternResult?.instantiatedTranslation?.let { listOf(it) } ?: emptyList()
            }
            "pyyeth" -> {
                result.pyYethResult?.englishTerm?.let { term ->
                    // Split by common delimiters, limit to 5
                    term.split(",", ";")
                        .map { it.trim() }
                        .filter { it.isNotBlank() }
                        .take(5)
                } ?: emptyList()
            }
            else -> emptyList()
        }
    }

    /**
     * Resets everything that onWordClickedInPhrase resets, except the loading flag.
     */
    fun clearLookupResult() {
        _uiState.update {
            it.copy(
                lookupResult = null,
                lookupPhrase = null,
                lookupError = null,
                showDownloadPrompt = false,
                lookedUpWord = null,
                lookupResults = emptyList(),
                lookupTranslations = emptyList(),
                dropdownEntries = emptyList()
            )
        }
    }

    /**
     * Closes only the dropdown fields. lookupResult, lookupPhrase, lookupError and
     * showDownloadPrompt keep their values.
     */
    fun dismissDropdown() {
        _uiState.update {
            it.copy(
                lookedUpWord = null,
                lookupResults = emptyList(),
                lookupTranslations = emptyList(),
                dropdownEntries = emptyList()
            )
        }
    }

    fun dismissDownloadPrompt() {
        _uiState.update { it.copy(showDownloadPrompt = false) }
    }

    /**
     * Shows only the first tip, with examples taken from the rule whose id matches the tip's
     * ruleId. No match gives an empty list. An empty tip list leaves the current tip state as it
     * is, and failures are only logged.
     */
    private fun fetchGrammarTips(lessonId: String) {
        viewModelScope.launch {
            try {
                val tips = grammarApiService.getLessonTips(lessonId)
                if (tips.isNotEmpty()) {
                    // Take the first tip as the "Grammar Bubble" content
                    val tip = tips.first()

                    // Examples come from the rule the tip belongs to
                    val rules = grammarApiService.getLessonRules(lessonId)
                    val rule = rules.find { it.id == tip.ruleId }

                    _uiState.update {
                        it.copy(
                            activeGrammarTip = tip,
                            grammarExamples = rule?.examples ?: emptyList()
                        )
                    }
                }
            } catch (e: Exception) {
                println("Failed to fetch grammar tips: ${e.message}")
            }
        }
    }

    /**
     * Hiding the tip sets grammarTipDismissed, which a later lesson change resets to false.
     */
    fun dismissGrammarTip() {
        _uiState.update {
            it.copy(
                activeGrammarTip = null,
                grammarExamples = emptyList(),
                grammarTipDismissed = true
            )
        }
    }

    /**
     * Suspends until the state reports no audio playing. Because StateFlow replays its current
     * value, this returns at once when nothing is playing.
     */
    private suspend fun waitForAudioIdle() {
        _uiState.first { state ->
            !state.isPlayingAudio
        }
    }

    // Audio Playback Functions
    /** Updates the audio playback speed. */
    fun setAudioPlaybackSpeed(speed: Float) {
        // Only the player setting changes; the UI state is not touched.
        audioPlayerService.playbackSpeed = speed
    }

    /**
     * Any earlier playback is stopped first, so only one clip plays at a time.
     */
    fun requestPlayAudio(audioUrl: String) {
        audioPlayerService.stop()
        _uiState.update {
            it.copy(
                isPlayingAudio = true,
                currentAudioUrl = audioUrl
            )
        }

        val perfTrace = PerformanceMonitoring().startTrace("audio_load_play")
        // The completion callback clears the playing flag whether playback succeeded or failed.
        // That is what releases waitForAudioIdle in submitAnswer.
        audioPlayerService.play(audioUrl) { success ->
            perfTrace.putAttribute("result", if (success) "success" else "failure")
            perfTrace.stop()
            _uiState.update {
                it.copy(
                    isPlayingAudio = false,
                    currentAudioUrl = null
                )
            }
        }
    }

    /**
     * Clears the playing flags directly, so waitForAudioIdle can continue even when playback is
     * cut short.
     */
    fun stopAudioPlayback() {
        audioPlayerService.stop()
        _uiState.update {
            it.copy(
                isPlayingAudio = false,
                currentAudioUrl = null
            )
        }
    }

    /**
     * Fire-and-forget, so a slow or failing streak call never delays feedback or advancing.
     */
    private fun recordStreakActivity(xpEarned: Int, isNewItem: Boolean) {
        viewModelScope.launch {
            try {
                streakApiService.recordActivity(xpEarned, isNewItem)
            } catch (e: Exception) {
                // Streak recording failures are ignored
            }
        }
    }

    /**
     * Records session completion with the backend.
     */
    private suspend fun recordSessionComplete() {
        // Without a course there is nothing to report, so it returns without setting any error.
        if (courseId == null) return

        try {
            // The returned value is logged as the lesson score in analytics.
            val xpEarned = activeCoursesApiService.completeSession(courseId)

            // Log lesson completion
            analyticsService?.logEvent(
                AnalyticsEvent.LessonCompleted(
                    courseId = courseId,
                    lessonId = lessonId ?: courseId,
                    score = xpEarned
                )
            )
            // Clearing completionError on success removes any earlier save-failure message.
            _uiState.update {
                it.copy(
                    completionError = null
                )
            }
        } catch (e: Exception) {
            println("Failed to record session completion: ${e.message}")
            // Recording this lets retry() or retrySessionCompletion try the report again.
            lastFailedOperation = RetryableOperation.COMPLETE_SESSION
            _uiState.update {
                it.copy(
                    completionError = AppError.NetworkError("Failed to save session progress: ${e.message}")
                )
            }
        }
    }

    /**
     * Retries failed session completion.
     */
    fun retrySessionCompletion() {
        // Acts only when completion was the latest failure. If another operation failed
        // afterwards, this call does nothing.
        if (lastFailedOperation == RetryableOperation.COMPLETE_SESSION) {
            viewModelScope.launch {
                recordSessionComplete()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the player when the ViewModel is destroyed, since no screen will play audio
        // after that.
        audioPlayerService.release()
    }

    /**
     * SESSION_TARGET_QUESTIONS is public and the other two constants are private.
     */
    companion object {
        /** Number of questions per session before ending the session. */
        const val SESSION_TARGET_QUESTIONS = 20

        /** XP awarded for each correct answer. */
        private const val XP_PER_CORRECT_ANSWER = 10

        /** Grace period (ms) after advancing to the next question before accepting new input. */
        private const val QUESTION_ADVANCE_GRACE_MS = 350L
    }
}
