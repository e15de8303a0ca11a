package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AnswerProcessingResult
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.LookupResultData
import com.belnenia.braroria.model.PyYethEntry
import com.belnenia.braroria.model.Question
import com.belnenia.braroria.model.WordDictionaryEntryData

/**
 * Represents the complete state for the Dictionary Practice screen.
 * This state is observed by the UI to render the screen.
 */
data class DictionaryPracticeState(
    val sessionId: String? = null,
    val words: List<WordDictionaryEntryData> = emptyList(), // The list of words for the current session.
    val currentQuestion: Question? = null,
    val currentWordIndex: Int = 0,
    val questionsAnswered: Int = 0,
    val correctAnswers: Int = 0,
    val totalQuestions: Int = 20, // Total number of questions in a session.

    // Loading and feedback states
    val isLoading: Boolean = false,
    val isSubmittingAnswer: Boolean = false,
    val submissionFeedback: String? = null,
    val currentPhrase: String? = null,
    val answerFeedback: AnswerFeedback? = null,
    val lastAnswerResult: AnswerProcessingResult? = null,

    // Error and session end states
    val error: AppError? = null,
    val isSessionComplete: Boolean = false,

    // Lookup related states
    val patternWordResult: LookupResultData? = null,
    val pyYethWordResult: PyYethEntry? = null,
    val isLookingUpWord: Boolean = false,
    val lookupError: AppError? = null,

    // Audio and UI flags
    val showDownloadPrompt: Boolean = false,
    val currentlyPlayingAudioUrl: String? = null,
    val isAudioLoading: Boolean = false,

    // Init
    val isInitialized: Boolean = false
)
