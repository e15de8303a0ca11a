/*
 * Gathers the app's display text into one object whose named properties screens read directly,
 * instead of looking strings up by key at run time. Every property is a var with an internal
 * setter, so other modules can only read values while code in this module assigns them. The class
 * defines no methods and takes no constructor arguments, so a new instance starts with its
 * defaults: empty strings for all text except appName, and a function from a count to a string for
 * hintButtonLabel. The class carries Compose's @Immutable, whose contract has Compose treat public
 * properties as unchanging, so assignments belong before an instance is handed to composition. It
 * is a plain class, not a data class, so two instances are equal only when they are the same
 * object.
 */
package resources

import androidx.compose.runtime.Immutable

/**
 * Centralized string resources for the Learn Cornish app.
 * This class provides a typed interface to all localized strings.
 */
@Immutable
class StringResources {
    /**
     * The only text property whose default is not empty, so it is the one label that reads as real
     * text on a newly constructed instance before any module code assigns values.
     */
    var appName: String = "Learn Cornish"
        internal set
    /**
     * Because of the empty defaults, no label can be null. A screen that reads helloWorld, or any
     * other text here, before it is assigned gets "" and shows nothing rather than failing.
     * Nothing records which properties have been filled, so an unassigned label and one set to ""
     * on purpose look the same.
     */
    var helloWorld: String = ""
        internal set
    /**
     * quiz and selectQuiz, like lessons and selectLesson below, are independent properties.
     * Setting one leaves the other at its own value, so each has to be assigned on its own.
     */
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
    var verbConjugation: String = ""
        internal set
    var spotTheBos: String = ""
        internal set
    var reply: String = ""
        internal set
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
    var gameAchievements: String = "" // "Achievements" - shows unlocked games achievements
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
    var start: String = ""
        internal set
    var next: String = ""
        internal set
    var to: String = "" // For "English to Cornish" / "Kernewek dhe Saozneg"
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
     * continue is a hard keyword in Kotlin, so a property with that bare name would need backticks
     * at every use. This label is reached as continueAction and is kept apart from
     * continueLearning.
     */
    var continueAction: String = ""
        internal set
    var continueLearning: String = ""
        internal set
    var playAudio: String = ""
        internal set
    var checkAnswer: String = ""
        internal set
    var skip: String = ""
        internal set
    var pass: String = ""
        internal set
    var clear: String = ""
        internal set
    /**
     * hint, hinted and hintLabel are fixed strings with no count in them. The only hint text that
     * takes a count is hintButtonLabel, so a label that has to show a number comes from that
     * function rather than from these.
     */
    var hint: String = ""
        internal set
    var hinted: String = ""
        internal set
    var hintLabel: String = ""
        internal set
    /**
     * This is a function rather than a plain string, so the label can include a number the caller
     * supplies. The default ignores the count and returns an empty string, so hintButtonLabel(3)
     * gives "" until this module assigns a real function.
     */
    var hintButtonLabel: (Int) -> String = { count -> "" }
        /**
         * The internal setter covers the function value itself, so code in this module can replace
         * the lambda while other modules can only call it. Callers invoke it, as in
         * hintButtonLabel(2), rather than reading a value, and each call runs whatever lambda is
         * current at that moment.
         */
        internal set
    var reveal: String = ""
        internal set
    var decline: String = ""
        internal set
    var accept: String = ""
        internal set
    var sendingEllipsis: String = ""
        internal set
    var challenge: String = ""
        internal set
    /**
     * The exit dialog's title, message, confirm and cancel texts are four separate properties. If
     * only some are assigned, the rest still read as "", so anything built from all four can show
     * blanks beside real text.
     */
    var exitGameTitle: String = ""
        internal set
    var exitGameMessage: String = ""
        internal set
    var exitGameConfirm: String = ""
        internal set
    var exitGameCancel: String = ""
        internal set
    var email: String = ""
        internal set
    var password: String = ""
        internal set
    var name: String = ""
        internal set
    /**
     * confirmPasswordLabel is separate from confirmPassword further down. Both start empty, and
     * assigning one does not change the other.
     */
    var confirmPasswordLabel: String = ""
        internal set
    var emailPlaceholder: String = ""
        internal set
    var passwordPlaceholder: String = ""
        internal set
    var createAPassword: String = "" // "Create a password" placeholder
        internal set
    var reenterYourPassword: String = "" // "Re-enter your password" placeholder
        internal set
    var yourFullName: String = "" // "Your full name" placeholder
        internal set
    var showPassword: String = ""
        internal set
    var hidePassword: String = ""
        internal set
    var accountDetails: String = ""
        internal set
    var logout: String = ""
        internal set
    var deleteAccount: String = ""
        internal set
    /**
     * Each confirmation comes as a short property plus a Message property: confirmDeleteAccount
     * and confirmDeleteAccountMessage here, followed by the logout and reset-progress pairs. All
     * of them are independent and empty until set.
     */
    var confirmDeleteAccount: String = ""
        internal set
    var confirmDeleteAccountMessage: String = ""
        internal set
    var confirmLogout: String = ""
        internal set
    var confirmLogoutMessage: String = ""
        internal set
    var resetProgress: String = ""
        internal set
    var confirmResetProgress: String = ""
        internal set
    var confirmResetProgressMessage: String = ""
        internal set
    var congratulationsCorrect: String = ""
        internal set
    var unluckyIncorrect: String = ""
        internal set
    var settings: String = ""
        internal set
    var account: String = ""
        internal set
    var subscription: String = ""
        internal set
    var changePassword: String = ""
        internal set
    var currentPassword: String = ""
        internal set
    var newPassword: String = ""
        internal set
    var confirmPassword: String = ""
        internal set
    /**
     * localeCode starts as "" like the labels, so any code that compares or branches on it sees an
     * empty code until module code assigns one. Nothing in this class restricts what value it may
     * hold.
     */
    var localeCode: String = ""
        internal set
    var language: String = ""
        internal set
    /**
     * currentlyEnglish and currentlyKernewek are two fixed strings rather than one text built from
     * the current language, so the choice between them is made outside this class.
     */
    var currentlyEnglish: String = ""
        internal set
    var currentlyKernewek: String = ""
        internal set
    /**
     * theme is followed by three mode labels, nightMode, duskMode and dayMode, each an independent
     * property. themeDescription, in the learning settings further down, is also separate.
     */
    var theme: String = ""
        internal set
    var nightMode: String = ""
        internal set
    var duskMode: String = ""
        internal set
    var dayMode: String = ""
        internal set
    var privacy: String = ""
        internal set
    var analyticsTogglePrivacyHeading: String = ""
        internal set
    var analyticsToggleLabel: String = ""
        internal set
    var analyticsToggleDescription: String = ""
        internal set
    /**
     * The cookie banner's title, message, accept and reject texts are distinct from the general
     * accept and decline labels above, so assigning accept does not fill cookieBannerAccept.
     */
    var cookieBannerTitle: String = ""
        internal set
    var cookieBannerMessage: String = ""
        internal set
    var cookieBannerAccept: String = ""
        internal set
    var cookieBannerReject: String = ""
        internal set
    /**
     * hiddenFromLeaderboards and visibleOnLeaderboards are two alternative texts. Nothing here
     * stores which one applies, only the text for each.
     */
    var hiddenFromLeaderboards: String = ""
        internal set
    var visibleOnLeaderboards: String = ""
        internal set
    var progressSharing: String = ""
        internal set
    var progressSharingEnabled: String = ""
        internal set
    var progressSharingDisabled: String = ""
        internal set
    // Browser notifications
    var browserNotifications: String = ""
        internal set
    var browserNotificationsEnabled: String = ""
        internal set
    /**
     * The browser group has a different shape from the groups below: its second state is
     * browserNotificationsDenied rather than a Disabled variant, and tapToEnableNotifications and
     * notificationsManagedBySystem follow as extra texts.
     */
    var browserNotificationsDenied: String = ""
        internal set
    var tapToEnableNotifications: String = ""
        internal set
    var notificationsManagedBySystem: String = ""
        internal set
    /**
     * From here the notification settings repeat one shape: a name, then an Enabled variant and a
     * Disabled variant, as with dailyReminders, dailyRemindersEnabled and dailyRemindersDisabled.
     * The three are not linked in code, so reading the Enabled text of an unassigned set still
     * gives "".
     */
    var dailyReminders: String = ""
        internal set
    var dailyRemindersEnabled: String = ""
        internal set
    var dailyRemindersDisabled: String = ""
        internal set
    var streakWarnings: String = ""
        internal set
    var streakWarningsEnabled: String = ""
        internal set
    var streakWarningsDisabled: String = ""
        internal set
    var achievementNotifications: String = ""
        internal set
    var achievementNotificationsEnabled: String = ""
        internal set
    var achievementNotificationsDisabled: String = ""
        internal set
    var dailyGoalNotifications: String = ""
        internal set
    var dailyGoalNotificationsEnabled: String = ""
        internal set
    var dailyGoalNotificationsDisabled: String = ""
        internal set
    var socialNotifications: String = ""
        internal set
    var socialNotificationsEnabled: String = ""
        internal set
    var socialNotificationsDisabled: String = ""
        internal set
    var weeklySummary: String = ""
        internal set
    var weeklySummaryEnabled: String = ""
        internal set
    var weeklySummaryDisabled: String = ""
        internal set
    // Settings page organization
    var settingsGeneral: String = ""
        internal set
    /**
     * settingsLearning sits with settingsGeneral, settingsNotifications and settingsPrivacy as
     * section names. These are separate from the notifications and privacy properties elsewhere,
     * which hold their own text.
     */
    var settingsLearning: String = ""
        internal set
    var settingsNotifications: String = ""
        internal set
    var settingsPrivacy: String = ""
        internal set
    // Learning settings
    var dailyGoal: String = ""
        internal set
    /**
     * dailyGoalDescription is a fixed string, so it contains no goal value. If a goal is to
     * appear, the caller has to join it with this text.
     */
    var dailyGoalDescription: String = ""
        internal set
    var hapticFeedback: String = ""
        internal set
    var hapticFeedbackEnabled: String = ""
        internal set
    var hapticFeedbackDisabled: String = ""
        internal set
    var autoPlayAudio: String = ""
        internal set
    var autoPlayAudioEnabled: String = ""
        internal set
    var autoPlayAudioDisabled: String = ""
        internal set
    /**
     * skipAudioQuestions follows the name, Enabled, Disabled shape, as do hapticFeedback and
     * autoPlayAudio above.
     */
    var skipAudioQuestions: String = ""
        internal set
    var skipAudioQuestionsEnabled: String = ""
        internal set
    var skipAudioQuestionsDisabled: String = ""
        internal set
    var themeDescription: String = ""
        internal set
    var showActivityToFriends: String = ""
        internal set
    var activityVisibleToFriends: String = ""
        internal set
    var activityHiddenFromFriends: String = ""
        internal set
    var dailyReminderTime: String = ""
        internal set
    var dailyReminderTimeDescription: String = ""
        internal set
    /**
     * audioPlaybackSpeed and dailyReminderTime each pair with a Description string. Neither holds
     * an actual speed or time, only text, so the chosen setting is kept outside this class.
     */
    var audioPlaybackSpeed: String = ""
        internal set
    var audioPlaybackSpeedDescription: String = ""
        internal set
    // Accessibility settings
    var settingsAccessibility: String = ""
        internal set
    /**
     * reduceAnimations uses the same three-part shape, under the accessibility section whose
     * heading is settingsAccessibility.
     */
    var reduceAnimations: String = ""
        internal set
    var reduceAnimationsEnabled: String = ""
        internal set
    var reduceAnimationsDisabled: String = ""
        internal set
    // Home screen actions
    var home: String = ""
        internal set
    /**
     * courses and leaders are separate from browseCourses and leaderboard. Each navigation label
     * is its own property with its own empty default.
     */
    var courses: String = ""
        internal set
    var leaders: String = ""
        internal set
    var profile: String = ""
        internal set
    var notifications: String = ""
        internal set
    var streak: String = ""
        internal set
    /**
     * noCoursesAvailable, noCoursesFound and errorLoadingCourses are three distinct texts.
     * Assigning one leaves the others as they were.
     */
    var noCoursesAvailable: String = ""
        internal set
    var publicCourse: String = ""
        internal set
    var privateCourse: String = ""
        internal set
    var created: String = ""
        internal set
    var browseCourses: String = ""
        internal set
    var searchCoursesPlaceholder: String = "" // "Search courses..."
        internal set
    /**
     * The filter labels are plain strings. filterByCreator and filterAllCreators hold no creator
     * names, which come from outside this class.
     */
    var filterAll: String = ""
        internal set
    var filterByCreator: String = ""
        internal set
    var filterAllCreators: String = ""
        internal set
    var filterNewest: String = ""
        internal set
    var filterInProgress: String = ""
        internal set
    /**
     * lessonsCount is a String, not a function like hintButtonLabel, so it cannot take the number
     * of lessons. A caller that shows a count such as 12 has to combine 12 with this text itself.
     */
    var lessonsCount: String = ""
        internal set
    var createdBy: String = "" // "By [creator]"
        internal set
    var noCoursesFound: String = ""
        internal set
    var tryAdjustingFilters: String = ""
        internal set
    var errorLoadingCourses: String = ""
        internal set
    /**
     * retry is distinct from tryAgain and tapToTryAgain. In the same way, errorLoadingCourses is
     * separate from errorLoadCoursesRetry further down.
     */
    var retry: String = ""
        internal set
    var courseDetailCourseContent: String = ""
        internal set
    var courseDetailTextbooks: String = ""
        internal set
    // Quiz UI strings
    var translateTheFollowing: String = ""
        internal set
    /**
     * yourTranslation and translateTheFollowing are fixed prompts. The sentence to be translated
     * is not stored here.
     */
    var yourTranslation: String = ""
        internal set
    var wrongAnswerTryAgain: String = ""
        internal set
    // Verb infinitive dialog
    var infinitive: String = ""
        internal set
    // Lesson welcome screen
    var learnCornishInstruction: String = ""
        internal set
    var selectDifficulty: String = ""
        internal set
    /**
     * easy, medium and hard each have a matching Description property a few lines below. The two
     * halves of a level are assigned separately, so a level can have a name while its description
     * is still empty.
     */
    var easy: String = ""
        internal set
    var medium: String = ""
        internal set
    var hard: String = ""
        internal set
    var startGame: String = ""
        internal set
    var easyDescription: String = ""
        internal set
    var mediumDescription: String = ""
        internal set
    var hardDescription: String = ""
        internal set
    // Loading states
    var preparingGame: String = ""
        internal set
    /**
     * justAMoment and submittingResults sit with preparingGame as loading texts. They are apart
     * from preparingSession and loadingCourses in the later loading group.
     */
    var justAMoment: String = ""
        internal set
    var submittingResults: String = ""
        internal set
    // Quiz results
    var score: String = ""
        internal set
    /**
     * score, xpEarned and accuracy hold only label text. The numbers shown beside them are not
     * stored in this class.
     */
    var xpEarned: String = ""
        internal set
    var accuracy: String = ""
        internal set
    var correct: String = ""
        internal set
    var incorrect: String = ""
        internal set
    var newHighScore: String = ""
        internal set
    // Quiz notices
    var wrongGuesses: String = ""
        internal set
    // Crossword strings
    var category: String = ""
        internal set
    /**
     * across and down are independent strings rather than one value with a direction, so both have
     * to be assigned for both directions to show text.
     */
    var across: String = ""
        internal set
    var down: String = ""
        internal set
    var pinchToZoom: String = ""
        internal set
    // Flashcard strings
    var iKnow: String = ""
        internal set
    var dontKnow: String = ""
        internal set
    /**
     * cornish and english are language names kept as plain text. They are separate from
     * translateToCornish, translateToEnglish and the currently labels.
     */
    var cornish: String = ""
        internal set
    var english: String = ""
        internal set
    /**
     * revealHintCost is a fixed string with no cost value inside it. As with lessonsCount, any
     * number has to be joined to it by the caller.
     */
    var revealHintCost: String = ""
        internal set
    var tapToContinue: String = ""
        internal set
    var tapCardToReveal: String = ""
        internal set
    /**
     * achievementsUnlocked is separate from gameAchievements, so assigning one does not change the
     * other.
     */
    var achievementsUnlocked: String = ""
        internal set
    var unlocked: String = ""
        internal set
    var noAchievementsYet: String = ""
        internal set
    // Word Scramble strings
    var unscrambleLetters: String = ""
        internal set
    // Geographical Map Match strings
    var findPlaceOnMap: String = ""
        internal set
    var whatIsPlaceCalled: String = ""
        internal set
    /**
     * placeNameHintNeedAHint and placeNameHintShowAnother are two separate texts, not one label
     * that changes with how many hints have been shown.
     */
    var placeNameHintNeedAHint: String = ""
        internal set
    var placeNameHintShowAnother: String = ""
        internal set
    var placeNameLearnMore: String = ""
        internal set
    // Spelling Bee strings
    var listenAndIdentify: String = ""
        internal set
    var typeWordYouHeard: String = ""
        internal set
    var correctAnswer: String = ""
        internal set
    var unlimitedReplays: String = ""
        internal set
    /**
     * noReplaysRemaining is a string of its own for the case of none left, beside
     * unlimitedReplays. replaysRemaining holds no count, so a figure such as 3 has to be joined
     * with it by the caller.
     */
    var noReplaysRemaining: String = ""
        internal set
    var replaysRemaining: String = ""
        internal set
    // Answer/feedback strings
    var yourAnswer: String = ""
        internal set
    // Session completion strings
    var nextLesson: String = ""
        internal set
    var backToHome: String = ""
        internal set
    var recommendedForYou: String = ""
        internal set
    // Vocabulary mastery strings
    var whatsNext: String = ""
        internal set
    var known: String = ""
        internal set
    var learning: String = ""
        internal set
    var reviewed: String = ""
        internal set
    // Game lobby strings
    var checkAnswers: String = ""
        internal set
    var selectGameType: String = ""
        internal set
    // Challenge features
    var alreadyFriends: String = ""
        internal set
    var leaveSession: String = ""
        internal set
    // Loading state strings
    var loadingCourses: String = ""
        internal set
    var preparingSession: String = ""
        internal set
    /**
     * questionLabel and ofLabel are separate fragments, and neither takes numbers. Text that
     * combines them with a position and a total, such as 3 and 10, is put together by the caller.
     */
    var questionLabel: String = ""
        internal set
    var ofLabel: String = ""
        internal set
    // Sentence Builder Exercise strings
    var gettingNextQuestion: String = ""
        internal set
    /**
     * formCornishSentenceFor holds only the lead-in text. The sentence it refers to is not stored
     * here.
     */
    var formCornishSentenceFor: String = ""
        internal set
    var yourSentence: String = ""
        internal set
    var availableWords: String = ""
        internal set
    var tapWordsToConstruct: String = ""
        internal set
    var constructSentenceFirst: String = ""
        internal set
    // Tile exercise error messages
    var errorNoWordTiles: String = ""
        internal set
    /**
     * errorNoWordTiles and errorAudioMissing are errors for a particular exercise, separate from
     * errorOops and errorUnknown in the error group further down.
     */
    var errorAudioMissing: String = ""
        internal set
    // Common placeholder and messages
    var noOptionsAvailable: String = ""
        internal set
    var tapToRevealText: String = ""
        internal set
    // Quiz/Exercise UI strings
    var listenToAudio: String = ""
        internal set
    var listenAndTypeInCornish: String = ""
        internal set
    var translateToEnglish: String = ""
        internal set
    var translateToCornish: String = ""
        internal set
    var typeWhatYouHear: String = ""
        internal set
    var enterEnglishTranslation: String = ""
        internal set
    var enterCornishTranslation: String = ""
        internal set
    var pleaseEnterAnswer: String = ""
        internal set
    /**
     * enterKey is display text, not a key code. Nothing in this class maps it to an input event.
     */
    var enterKey: String = ""
        internal set
    /**
     * wordNotFound and wordNotFoundMessage pair a short text with a longer one. Neither contains
     * the missing word itself.
     */
    var wordNotFound: String = ""
        internal set
    var wordNotFoundMessage: String = ""
        internal set
    // Pronunciation exercise strings
    var sayThisInCornish: String = ""
        internal set
    var typeThisInCornish: String = ""
        internal set
    var speechNotAvailable: String = ""
        internal set
    var typeCornishTranslation: String = ""
        internal set
    var hearPronunciation: String = ""
        internal set
    var tapToHearPronunciation: String = ""
        internal set
    var loadingAudioEllipsis: String = ""
        internal set
    var playingEllipsis: String = ""
        internal set
    var youSaid: String = ""
        internal set
    var listeningState: String = ""
        internal set
    var processingState: String = ""
        internal set
    var tapToTryAgain: String = ""
        internal set
    var tapToSpeak: String = ""
        internal set
    var downloadDictionary: String = ""
        internal set
    /**
     * The dictionary download texts cover separate states: downloading, complete, failed and
     * paused. Which state is current is not tracked here.
     */
    var downloadingDictionary: String = ""
        internal set
    var downloadComplete: String = ""
        internal set
    var downloadFailed: String = ""
        internal set
    var downloadPaused: String = ""
        internal set
    var dictionaryDownloadedMessage: String = ""
        internal set
    var viewOnKernowDictionary: String = ""
        internal set
    // Version update dialog
    var updateRequired: String = ""
        internal set
    /**
     * updateRequired and updateAvailable each pair with a Message string, and whatsNew is a single
     * heading. None of them stores a version number.
     */
    var updateAvailable: String = ""
        internal set
    var updateRequiredMessage: String = ""
        internal set
    var updateAvailableMessage: String = ""
        internal set
    var whatsNew: String = ""
        internal set
    // Student-teacher connection strings
    var joinCode: String = ""
        internal set
    /**
     * joinCodePlaceholder is only hint text for the code field, and joinCode is that field's
     * label. The code the user enters is held elsewhere.
     */
    var joinCodePlaceholder: String = ""
        internal set
    var joinClass: String = ""
        internal set
    var requestPending: String = ""
        internal set
    var blocked: String = ""
        internal set
    var addFriend: String = ""
        internal set
    var removeFriend: String = ""
        internal set
    /**
     * removingEllipsis, like sendingEllipsis and loadingAudioEllipsis, is a complete string of its
     * own. No property here adds an ellipsis to another.
     */
    var removingEllipsis: String = ""
        internal set
    // Challenge quick-action strings
    var challengeToGame: String = ""
        internal set
    var playNow: String = ""
        internal set
    var inviteToClass: String = ""
        internal set
    var inviteStudent: String = ""
        internal set
    var pendingInvitation: String = ""
        internal set
    var teacher: String = ""
        internal set
    var invitationSent: String = ""
        internal set
    var selectClass: String = ""
        internal set
    // Notification inbox strings
    var notificationInbox: String = ""
        internal set
    var markAllRead: String = ""
        internal set
    var noNotifications: String = ""
        internal set
    /**
     * The challenge notification texts, received, accepted, declined, completed and expired, are
     * five separate properties. The status of any given challenge is not held here.
     */
    var challengeReceived: String = ""
        internal set
    var challengeAccepted: String = ""
        internal set
    var challengeDeclined: String = ""
        internal set
    var challengeCompleted: String = ""
        internal set
    var challengeExpired: String = ""
        internal set
    var notificationPreferences: String = ""
        internal set
    var challengeNotifications: String = ""
        internal set
    // Challenge results strings
    var challengeResults: String = ""
        internal set
    var headToHead: String = ""
        internal set
    var averageTime: String = ""
        internal set
    var longestStreak: String = ""
        internal set
    var rematch: String = ""
        internal set
    var theirAnswer: String = ""
        internal set
    var questionBreakdown: String = ""
        internal set
    var noDetailedResults: String = ""
        internal set
    /**
     * youWon, youLost and draw are separate outcome texts alongside tiedScores. Which one applies
     * is decided outside this class.
     */
    var youWon: String = ""
        internal set
    var youLost: String = ""
        internal set
    var draw: String = ""
        internal set
    /**
     * pointsDifference is a fixed string. The margin itself, say 40 points between two scores, is
     * not in it and has to be supplied alongside it.
     */
    var pointsDifference: String = ""
        internal set
    var tiedScores: String = ""
        internal set
    // Email verification strings
    var emailVerificationTitle: String = ""
        internal set
    var emailVerificationSubtitle: String = ""
        internal set
    var emailVerificationDescription: String = ""
        internal set
    var emailVerificationCheck: String = ""
        internal set
    var emailVerificationResend: String = ""
        internal set
    var emailVerificationResent: String = ""
        internal set
    var emailVerificationFailed: String = ""
        internal set
    var emailVerificationBackToSignIn: String = ""
        internal set
    /**
     * emailVerificationResendTooMany and emailVerificationResendError are distinct failure texts,
     * separate from emailVerificationFailed. This class keeps no count of resends.
     */
    var emailVerificationResendTooMany: String = ""
        internal set
    var emailVerificationResendError: String = ""
        internal set
    // Error messages
    var errorOops: String = ""
        internal set
    var errorUnknown: String = ""
        internal set
    /**
     * errorLoadCoursesRetry is its own property, apart from errorLoadingCourses and retry. It is
     * not built by joining them.
     */
    var errorLoadCoursesRetry: String = ""
        internal set
    /**
     * errorImageTooLarge states no size limit. Any limit on image size is checked outside this
     * class.
     */
    var errorImageTooLarge: String = ""
        internal set
    var errorUnsupportedImageFormat: String = ""
        internal set
    var errorStorageNotAvailable: String = ""
        internal set
    // Verb conjugation tenses
    var presentTense: String = ""
        internal set
    /**
     * The tense names form a set of twelve properties, counting the two participles. Many of them
     * have short counterparts among the abbr properties below, and those counterparts are assigned
     * separately.
     */
    var futureTense: String = ""
        internal set
    var imperfectTense: String = ""
        internal set
    var preteriteTense: String = ""
        internal set
    var perfectTense: String = ""
        internal set
    var pluperfectTense: String = ""
        internal set
    var conditionalTense: String = ""
        internal set
    var imperativeTense: String = ""
        internal set
    var subjunctivePresentTense: String = ""
        internal set
    var subjunctiveImperfectTense: String = ""
        internal set
    var presentParticiple: String = ""
        internal set
    var pastParticiple: String = ""
        internal set
    // Verb conjugation person labels
    var firstPersonSingular: String = ""
        internal set
    /**
     * The six person labels here are separate from the short forms abbr1sg to abbr3pl below, so
     * filling firstPersonSingular does not fill abbr1sg.
     */
    var secondPersonSingular: String = ""
        internal set
    var thirdPersonSingular: String = ""
        internal set
    var firstPersonPlural: String = ""
        internal set
    var secondPersonPlural: String = ""
        internal set
    var thirdPersonPlural: String = ""
        internal set
    /**
     * zeroPerson, thirdSingularLeading, thirdPluralLeading and impersonal extend the six person
     * labels. Of these four, only impersonal has a matching property, abbrImpersonal.
     */
    var zeroPerson: String = ""
        internal set
    var thirdSingularLeading: String = ""
        internal set
    var thirdPluralLeading: String = ""
        internal set
    var impersonal: String = ""
        internal set
    // Verb conjugation abbreviations
    var abbr1sg: String = ""
        internal set
    var abbr2sg: String = ""
        internal set
    var abbr3sg: String = ""
        internal set
    var abbr1pl: String = ""
        internal set
    var abbr2pl: String = ""
        internal set
    var abbr3pl: String = ""
        internal set
    var abbrImpersonal: String = ""
        internal set
    var abbrPresent: String = ""
        internal set
    /**
     * abbrPresentLong and abbrImperfectLong sit beside abbrPresent and abbrImperfect as a second,
     * separate form. Only these two tenses have a Long form.
     */
    var abbrPresentLong: String = ""
        internal set
    var abbrImperfect: String = ""
        internal set
    var abbrImperfectLong: String = ""
        internal set
    var abbrHabitualImperfect: String = ""
        internal set
    var abbrPreterite: String = ""
        internal set
    var abbrPerfect: String = ""
        internal set
    var abbrPluperfect: String = ""
        internal set
    var abbrConditional: String = ""
        internal set
    var abbrFuture: String = ""
        internal set
    var abbrIndicative: String = ""
        internal set
    var abbrSubjunctive: String = ""
        internal set
    var abbrImperative: String = ""
        internal set
    var abbrParticiple: String = ""
        internal set
    var abbrInfinitive: String = ""
        internal set
    // Verb conjugation mutation labels
    var abbrSoftMutation: String = ""
        internal set
    /**
     * The mutation labels are plain texts. abbrMutationSuffix is a string of its own, and this
     * class does not append it to the others.
     */
    var abbrHardMutation: String = ""
        internal set
    var abbrAspirateMutation: String = ""
        internal set
    var abbrMixedMutation: String = ""
        internal set
    var abbrProvection: String = ""
        internal set
    var abbrMutationSuffix: String = ""
        internal set
    // Tutorial tour strings
    var tutorialAudioButtonTip: String = ""
        internal set
    /**
     * The tutorial tips are four separate strings, one per tip. skipTutorial, the last property,
     * is also empty until assigned, like all text here except appName.
     */
    var tutorialClickableWordsTip: String = ""
        internal set
    var tutorialProgressBarTip: String = ""
        internal set
    var tutorialSessionGoalTip: String = ""
        internal set
    var skipTutorial: String = ""
        internal set
}
