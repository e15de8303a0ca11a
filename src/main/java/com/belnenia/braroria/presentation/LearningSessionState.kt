package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AnswerProcessingResult
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.DictionaryResult
import com.belnenia.braroria.model.GrammarExampleData
import com.belnenia.braroria.model.GrammarTipData
import com.belnenia.braroria.model.LookupResultData
import com.belnenia.braroria.model.PyYethEntry
import com.belnenia.braroria.model.Question
import com.belnenia.braroria.model.WordDictionaryEntryData

// --- UI State ---
data class LearningSessionState(

    val courseId: String? = null, // Store the ID

    val currentQuestion: Question? = null,

    val isLoading: Boolean = false,

    val isSubmittingAnswer: Boolean = false,

    val isAdvancingQuestion: Boolean = false,

    val answerFeedback: AnswerFeedback? = null,

    val lastSubmissionDetails: AnswerProcessingResult? = null,

    val error: AppError? = null,

    val isSessionOver: Boolean = false,


    // Lookup Feature State
    val lookupResult: LookupResultData? = null,
    val lookupPhrase: String? = null,

    val pyYethResultToShow: PyYethEntry? = null,

    val isLookupLoading: Boolean = false,

    val lookupError: AppError? = null,


    // Pack Download State
    val showDownloadPrompt: Boolean = false,


    // Audio State
    val currentAudioUrl: String? = null,
    val isPlayingAudio: Boolean = false,

    val isAudioLoading: Boolean = false,


    val isInitialized: Boolean = false,


    val sessionCorrectCount: Int = 0,

    val sessionAnsweredCount: Int = 0,

    val completionError: AppError? = null,

    // Active lesson tip state
    val activeGrammarTip: GrammarTipData? = null,
    val grammarExamples: List<GrammarExampleData> = emptyList(),
    val grammarTipDismissed: Boolean = false,
    val currentLessonId: String? = null,

    // Speaking answer word lookup state
    val lookedUpWord: String? = null,
    val lookupTranslations: List<String> = emptyList(),
    val lookupResults: List<DictionaryResult> = emptyList(),
    val dropdownEntries: List<WordDictionaryEntryData> = emptyList(),

    // SpeechRecognizer pass threshold (default 0.6)
    val currentSpeechThreshold: Float? = 0.6f
) {
    // The screen reads these names; the view model writes the ones above.
    val isLoadingNextQuestion: Boolean get() = isLoading
    val sessionError: AppError? get() = error
    val currentlyPlayingAudioUrl: String? get() = currentAudioUrl
    val grammarTipToShow: GrammarTipData? get() = activeGrammarTip
    val grammarTipExamples: List<GrammarExampleData> get() = grammarExamples
    val selectedWordKey: String? get() = lookedUpWord
    val dropdownTranslations: List<String> get() = lookupTranslations
    val speechPassThreshold: Float get() = currentSpeechThreshold ?: 0.6f
}
