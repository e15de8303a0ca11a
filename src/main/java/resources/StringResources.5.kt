package resources

import androidx.compose.runtime.Immutable

// Localised UI labels and messages; each property is filled in through an internal setter.
@Immutable
class StringResources internal constructor() {
    // Navigation
    var profile: String = ""; internal set
    var notifications: String = ""; internal set
    var streak: String = ""; internal set

    // Browse
    var noCoursesAvailable: String = ""; internal set
    var publicCourse: String = ""; internal set
    var privateCourse: String = ""; internal set
    var created: String = ""; internal set

    // Course Catalogue
    var browseCourses: String = ""; internal set
    var searchCoursesPlaceholder: String = ""; internal set
    var filterAll: String = ""; internal set
    var filterByCreator: String = ""; internal set
    var filterAllCreators: String = ""; internal set
    var filterNewest: String = ""; internal set
    var filterInProgress: String = ""; internal set
    var lessonsCount: String = ""; internal set
    var createdBy: String = ""; internal set
    var noCoursesFound: String = ""; internal set
    var tryAdjustingFilters: String = ""; internal set
    var errorLoadingCourses: String = ""; internal set
    var retry: String = ""; internal set

    // Conjugation
    var translateTheFollowing: String = ""; internal set
    var yourTranslation: String = ""; internal set
    var wrongAnswerTryAgain: String = ""; internal set
    var infinitive: String = ""; internal set



    var learnCornishInstruction: String = ""; internal set

    // Conjugation Difficulty Selection
    var selectDifficulty: String = ""; internal set
    var easy: String = ""; internal set
    var medium: String = ""; internal set
    var hard: String = ""; internal set
    var startGame: String = ""; internal set
    var easyDescription: String = ""; internal set
    var mediumDescription: String = ""; internal set
    var hardDescription: String = ""; internal set

    // Game Exercise Screen
    var preparingGame: String = ""; internal set
    var justAMoment: String = ""; internal set
    var submittingResults: String = ""; internal set

    // Game Complete Screen
    var score: String = ""; internal set
    var xpEarned: String = ""; internal set
    var accuracy: String = ""; internal set
    var correct: String = ""; internal set
    var incorrect: String = ""; internal set
    var newHighScore: String = ""; internal set

    var wrongGuesses: String = ""; internal set

    // Word Search
    var category: String = ""; internal set
    var across: String = ""; internal set
    var down: String = ""; internal set
    var pinchToZoom: String = ""; internal set

    // Vocabulary Screen
    var iKnow: String = ""; internal set
    var dontKnow: String = ""; internal set
    var cornish: String = ""; internal set
    var english: String = ""; internal set
    var revealHintCost: String = ""; internal set
    var tapToContinue: String = ""; internal set
    var tapCardToReveal: String = ""; internal set

    // Achievements
    var achievementsUnlocked: String = ""; internal set
    var unlocked: String = ""; internal set
    var noAchievementsYet: String = ""; internal set

    // Word Puzzle
    var unscrambleLetters: String = ""; internal set

    // Treasure Hunt
    var findPlaceOnMap: String = ""; internal set
    var whatIsPlaceCalled: String = ""; internal set

    // Listen & Type
    var listenAndIdentify: String = ""; internal set
    var typeWordYouHeard: String = ""; internal set

    // Adaptive learning
    var correctAnswer: String = ""; internal set
    var unlimitedReplays: String = ""; internal set
    var noReplaysRemaining: String = ""; internal set
}
