package resources

import androidx.compose.runtime.Immutable

// Localisable text properties, each with an internal setter and a public getter,
// covering lesson, game, pronunciation and download messages.
@Immutable
class StringResources {

    // Lesson Player Actions
    var noReplaysRemaining: String = ""
        internal set(value) { field = value }
    
    /**
     * Until assigned, each property reads as an empty string rather than null, so text shown
     * before the values are set renders blank instead of failing.
     */
    var replaysRemaining: String = ""
        internal set(value) { field = value }

    // Activities
    var yourAnswer: String = ""
        internal set(value) { field = value }
    
    var nextLesson: String = ""
        internal set(value) { field = value }
    
    var backToHome: String = ""
        internal set(value) { field = value }
    
    var recommendedForYou: String = ""
        internal set(value) { field = value }
    
    var whatsNext: String = ""
        internal set(value) { field = value }
    
    var known: String = ""
        internal set(value) { field = value }
    
    var learning: String = ""
        internal set(value) { field = value }
    
    var reviewed: String = ""
        internal set(value) { field = value }
    
    var checkAnswers: String = ""
        internal set(value) { field = value }
    
    var selectGameType: String = ""
        internal set(value) { field = value }
    
    var alreadyFriends: String = ""
        internal set(value) { field = value }
    
    var leaveSession: String = ""
        internal set(value) { field = value }
    
    var loadingCourses: String = ""
        internal set(value) { field = value }
    
    var preparingSession: String = ""
        internal set(value) { field = value }
    
    // Generic question labels
    var questionLabel: String = ""
        internal set(value) { field = value }
    
    var ofLabel: String = ""
        internal set(value) { field = value }
    
    var gettingNextQuestion: String = ""
        internal set(value) { field = value }
    
    var formCornishSentenceFor: String = ""
        internal set(value) { field = value }
    
    var yourSentence: String = ""
        internal set(value) { field = value }
    
    var availableWords: String = ""
        internal set(value) { field = value }
    
    var tapWordsToConstruct: String = ""
        internal set(value) { field = value }
    
    var constructSentenceFirst: String = ""
        internal set(value) { field = value }
    
    var errorNoWordTiles: String = ""
        internal set(value) { field = value }
    
    var errorAudioMissing: String = ""
        internal set(value) { field = value }
    
    
    var noOptionsAvailable: String = ""
        internal set(value) { field = value }
    
    var tapToRevealText: String = ""
        internal set(value) { field = value }
    
    var listenToAudio: String = ""
        internal set(value) { field = value }
    
    var listenAndTypeInCornish: String = ""
        internal set(value) { field = value }
    
    var translateToEnglish: String = ""
        internal set(value) { field = value }
    
    var translateToCornish: String = ""
        internal set(value) { field = value }
    
    var typeWhatYouHear: String = ""
        internal set(value) { field = value }
    
    var enterEnglishTranslation: String = ""
        internal set(value) { field = value }
    
    var enterCornishTranslation: String = ""
        internal set(value) { field = value }
    
    var pleaseEnterAnswer: String = ""
        internal set(value) { field = value }
    
    var enterKey: String = ""
        internal set(value) { field = value }
    
    var wordNotFound: String = ""
        internal set(value) { field = value }
    
    var wordNotFoundMessage: String = ""
        internal set(value) { field = value }
    
    var sayThisInCornish: String = ""
        internal set(value) { field = value }
    
    var typeThisInCornish: String = ""
        internal set(value) { field = value }
    
    // Pronunciation Game
    var speechNotAvailable: String = ""
        internal set(value) { field = value }
    var typeCornishTranslation: String = ""
        internal set(value) { field = value }
    var hearPronunciation: String = ""
        internal set(value) { field = value }
    var tapToHearPronunciation: String = ""
        internal set(value) { field = value }
    var loadingAudioEllipsis: String = ""
        internal set(value) { field = value }
    var playingEllipsis: String = ""
        internal set(value) { field = value }
    var youSaid: String = ""
        internal set(value) { field = value }
    var listeningState: String = ""
        internal set(value) { field = value }
    var processingState: String = ""
        internal set(value) { field = value }
    var tapToTryAgain: String = ""
        internal set(value) { field = value }
    var tapToSpeak: String = ""
        internal set(value) { field = value }

    // Dictionary Download
    var downloadDictionary: String = ""
        internal set(value) { field = value }
    var downloadingDictionary: String = ""
        internal set(value) { field = value }
    var downloadComplete: String = ""
        internal set(value) { field = value }
    var downloadFailed: String = ""
        internal set(value) { field = value }
    var downloadPaused: String = ""
        internal set(value) { field = value }
    var dictionaryDownloadedMessage: String = ""
        internal set(value) { field = value }

    // Update Banner
    var updateRequired: String = ""
        internal set(value) { field = value }
    
    var updateAvailable: String = ""
        internal set(value) { field = value }
}
