package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AnswerProcessingResult
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.GrammarExampleData
import com.belnenia.braroria.model.GrammarTipData
import com.belnenia.braroria.model.LookupResultData
import com.belnenia.braroria.model.PyYethEntry
import com.belnenia.braroria.model.Question
import com.belnenia.braroria.model.WordDictionaryEntryData

// --- UI State ---
data class LearningSessionState(

    val currentCourseId: String? = null, // Store the ID

    val currentQuestion: Question? = null,

    val isLoadingNextQuestion: Boolean = false,

    val isSubmittingAnswer: Boolean = false,

    val isAdvancingQuestion: Boolean = false,

    val answerFeedback: AnswerFeedback? = null,

    val lastAnswerProcessingResult: AnswerProcessingResult? = null,

    val sessionError: AppError? = null,

    val isSessionOver: Boolean = false,


    // Lookup Feature State
    val lookupResultToShow: LookupResultData? = null,

    val pyYethResultToShow: PyYethEntry? = null,

    val isLoadingLookupResult: Boolean = false,

    val lookupResultError: AppError? = null,


    // Pack Download State
    val showDownloadPrompt: Boolean = false,


    // Audio State
    val currentlyPlayingAudioUrl: String? = null,

    val isAudioLoading: Boolean = false,


    val isInitialized: Boolean = false,


    val sessionCorrectCount: Int = 0,

    val sessionAnsweredCount: Int = 0,

    val sessionCompletionError: AppError? = null,

    // Active lesson tip state
    val grammarTipToShow: GrammarTipData? = null,
    val grammarTipExamples: List<GrammarExampleData> = emptyList(),
    val grammarTipDismissed: Boolean = false,
    val currentLessonId: String? = null,

    // Speaking answer word lookup state
    val selectedWordKey: String? = null,
    val dropdownTranslations: List<String> = emptyList(),
    val dropdownEntries: List<WordDictionaryEntryData> = emptyList(),

    // SpeechRecognizer pass threshold (default 0.6)
    val speechPassThreshold: Float = 0.6f
)
