package resources

import androidx.compose.runtime.Immutable

/**
 * Centralized string resources for the app.
 */
@Immutable
class StringResources {
    // MARK: - General UI (General)
    var helloWorld: String = ""
        internal set
    var quiz: String = ""
        internal set
    var selectQuiz: String = ""
        internal set
    var lessons: String = ""
        internal set
    var selectLesson: String = ""
        internal set
    var lessonComplete: String = ""
        internal set
    var leaderboard: String = ""
        internal set
    var friends: String = ""
        internal set
    var activityFeed: String = ""
        internal set
    var dictionary: String = ""
        internal set
    var startQuiz: String = ""
        internal set
    var quizAuthor: String = ""
        internal set
    var questions: String = ""
        internal set
    var difficulty: String = ""
        internal set
    var quizComplete: String = ""
        internal set
    var dailyReview: String = ""
        internal set

    // MARK: - Daily Practice
    var verbConjugation: String = ""
        internal set
    var spotTheBos: String = ""
        internal set
    var reply: String = ""
        internal set

    // MARK: - Games
    var crossword: String = ""
        internal set
    var crosswordPuzzle: String = ""
        internal set
    var wordScramble: String = ""
        internal set
    var flashcardSprint: String = ""
        internal set
    var guessTheWord: String = ""
        internal set
    var dailyChallenge: String = ""
        internal set
    var pictureMatch: String = ""
        internal set
    var gameAchievements: String = ""
        internal set
    var sentenceBuilder: String = ""
        internal set
    var wordSearch: String = ""
        internal set
    var hangman: String = ""
        internal set
    var spellingBee: String = ""
        internal set
    var listeningChallenge: String = ""
        internal set
    var fillInBlank: String = ""
        internal set
    var matchingPairs: String = ""
        internal set
    var games: String = ""
        internal set

    var practice: String = ""
        internal set
    var community: String = ""
        internal set
    var comingSoon: String = ""
        internal set

    // MARK: - Common Actions
    var start: String = ""
        internal set
    var next: String = ""
        internal set
    var to: String = ""
        internal set
    var check: String = ""
        internal set
    var share: String = ""
        internal set
    var back: String = ""
        internal set
    var login: String = ""
        internal set
    var cancel: String = ""
        internal set
    var save: String = ""
        internal set
    var close: String = ""
        internal set
    var submit: String = ""
        internal set
    var ok: String = ""
        internal set
    var playAgain: String = ""
        internal set
    var goBack: String = ""
        internal set
    var tryAgain: String = ""
        internal set
    var add: String = ""
        internal set
    var remove: String = ""
        internal set
    var join: String = ""
        internal set
    var leave: String = ""
        internal set
    var download: String = ""
        internal set
    var resume: String = ""
        internal set
    var gotIt: String = ""
        internal set
    var later: String = ""
        internal set
    /**
     * continue is a hard keyword in Kotlin, so a property with that exact name would need
     * backticks at every use.
     */
    var continueAction: String = ""
        internal set
    var continueLearning: String = ""
        internal set

    // MARK: - Exercise
    var playAudio: String = ""
        internal set
    var checkAnswer: String = ""
        internal set
    var skip: String = ""
        internal set
    var clear: String = ""
        internal set
    var hint: String = ""
        internal set
    var hinted: String = ""
        internal set
    var hintLabel: String = ""
        internal set
    /**
     * This takes a count. The default ignores the count and returns an empty string, so
     * hintButtonLabel(3) gives "" until this module assigns a real function.
     */
    var hintButtonLabel: (Int) -> String = { count -> "" }
        internal set
}
