/*
 * Builds the app's user-interface text in two locales and hands the active set to Compose through
 * a composition local. Each factory creates a fresh StringResources and fills its mutable fields
 * inside apply, so every call returns a separate object that nothing else holds. The English
 * factory also serves as the local's default, so a composable that reads the local with no
 * provider above it gets English text. A second top-level property exposes the same local under a
 * lower-case name. A field a factory does not assign keeps whatever StringResources gives it at
 * construction; nothing here copies values from one locale into the other.
 */
package resources

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * A static local: Compose does not track individual reads, so providing a different
 * StringResources recomposes everything under that provider, not just the readers. That cost is
 * paid only when the whole set is swapped. With no provider in scope, reading current falls back
 * to a set built by stringResourcesEn, so text still shows. The lower-case alias below needs its
 * own JVM getter name because Kotlin would derive getLocalStringResources for both properties,
 * which clashes on the JVM.
 */
val LocalStringResources: ProvidableCompositionLocal<StringResources> = staticCompositionLocalOf { stringResourcesEn() }

/** Lower-case name some screens read; the same local as LocalStringResources. */
@get:JvmName("getLocalStringResourcesLowerCase")
val localStringResources = LocalStringResources

/**
 * Returns a new English set on every call. apply runs the assignments top to bottom against the
 * new object and then returns it, so if a field were ever assigned twice the later value would
 * win. The body is only property assignments: no lookups, formatting, I/O or caching, so calling
 * it again gives an equal but separate object.
 */
fun stringResourcesEn() = StringResources().apply {
    // Tag stored on the object itself, so code that holds only a StringResources can tell which
    // factory built it; the Cornish factory sets kw.
    localeCode = "en"

    // App & Navigation
    appName = "Learn Cornish"
    helloWorld = "Hello, World!"
    // The fields quiz, selectQuiz, startQuiz, quizAuthor and quizComplete keep their quiz names
    // while their text says Course. To find where a label appears on screen, search for the field
    // name, not for the visible word.
    quiz = "Course"
    selectQuiz = "Select Course"
    lessons = "Lessons"
    selectLesson = "Select Lesson"
    lessonComplete = "Lesson Complete!"
    leaderboard = "Leaderboard"
    friends = "Friends"
    activityFeed = "Activity Feed"
    dictionary = "Dictionary"
    startQuiz = "Start Course"
    quizAuthor = "Course Author"
    questions = "Questions"
    difficulty = "Difficulty"
    quizComplete = "Course Complete!"
    dailyReview = "Daily Review"
    verbConjugation = "Verb Conjugation"
    spotTheBos = "Spot the Bos"
    reply = "Reply"

    // Games - Titles
    crossword = "Crossword"
    crosswordPuzzle = "Crossword Puzzle"
    wordScramble = "Word Scramble"
    flashcardSprint = "Flashcard Sprint"
    guessTheWord = "Guess the Word"
    dailyChallenge = "Daily Challenge"
    pictureMatch = "Picture Match"
    gameAchievements = "Game Achievements"
    sentenceBuilder = "Sentence Builder"
    wordSearch = "Word Search"
    hangman = "Hangman"
    spellingBee = "Spelling Bee"
    listeningChallenge = "Listening Challenge"
    fillInBlank = "Fill in the Blank"
    matchingPairs = "Matching Pairs"

    // Tabs
    games = "Games"
    practice = "Practice"
    community = "Community"

    // Common Actions
    comingSoon = "Coming Soon"
    start = "Start"
    next = "Next"
    // Named continueAction because continue is a hard keyword in Kotlin and could only be used as
    // a property name inside backticks.
    continueAction = "Continue"
    // A bare lower-case connective, like ofLabel and createdBy further down. It holds no spaces or
    // values, so whatever code joins it into a phrase supplies the surrounding words, the spacing
    // and any numbers.
    to = "to"
    check = "Check"
    share = "Share"
    back = "Back"
    login = "Login"
    cancel = "Cancel"
    save = "Save"
    close = "Close"
    submit = "Submit"
    ok = "OK"
    playAgain = "Play Again"
    goBack = "Go Back"
    tryAgain = "Try Again"
    add = "Add"
    remove = "Remove"
    join = "Join"
    leave = "Leave"
    download = "Download"
    resume = "Resume"
    gotIt = "Got it!"
    later = "Later"
    continueLearning = "Continue Learning"
    playAudio = "Play Audio"
    checkAnswer = "Check Answer"
    skip = "Skip"
    pass = "Pass"
    clear = "Clear"
    hint = "Hint"
    hinted = "Hinted"
    // Same English text as hint but a separate field, and the Cornish set gives the two different
    // words. Choose the field that matches where the label is shown rather than treating the two
    // as interchangeable.
    hintLabel = "Hint"
    hintButtonLabel = { percent -> "Hint (\u2212$percent% XP)" }
    reveal = "Reveal"
    decline = "Decline"
    accept = "Accept"
    sendingEllipsis = "Sending..."
    challenge = "Challenge"

    // Exit Game Confirmation
    exitGameTitle = "Leave Game?"
    // The four exit strings make up one confirmation dialog: title, body, confirm button and
    // cancel button. exitGameConfirm is its own field even though leave has the same English text,
    // so either can be reworded without affecting the other.
    exitGameMessage = "Your progress in this game will be lost."
    exitGameConfirm = "Leave"
    exitGameCancel = "Keep Playing"

    // Authentication
    email = "Email"
    password = "Password"
    name = "Name"
    confirmPasswordLabel = "Confirm Password"

    // Auth Screen - Placeholders
    emailPlaceholder = "your.email@example.com"
    passwordPlaceholder = "Enter your password"
    createAPassword = "Create a password"
    reenterYourPassword = "Re-enter your password"
    yourFullName = "Your full name"

    // Auth Screen - Content Descriptions
    showPassword = "Show password"
    hidePassword = "Hide password"

    // Account Management
    accountDetails = "Account Details"
    logout = "Logout"
    deleteAccount = "Delete Account"
    confirmDeleteAccount = "Delete Account?"
    // The two destructive confirmations promise different scopes: this one says all learning data
    // goes with the account, while the reset message below says the account and settings are kept.
    // If either action's behaviour changes, update its wording in both locales.
    confirmDeleteAccountMessage = "Are you sure? This will permanently delete your account and all your learning data. This action cannot be undone."
    confirmLogout = "Confirm Logout"
    confirmLogoutMessage = "Are you sure you want to log out?"
    resetProgress = "Reset Learning Progress"
    confirmResetProgress = "Reset Progress?"
    confirmResetProgressMessage = "Are you sure? This will erase all your learning progress, streaks, and achievements. Your account and settings will be preserved. This action cannot be undone."

    // Quiz Feedback
    congratulationsCorrect = "Congratulations! That is correct!"
    unluckyIncorrect = "Unlucky! That is incorrect!"

    // Settings
    settings = "Settings"
    account = "Account"
    subscription = "Subscription"
    changePassword = "Change Password"
    currentPassword = "Current Password"
    newPassword = "New Password"
    confirmPassword = "Confirm Password"
    language = "Language"
    // Both locales set both lines, so a settings row can state the active language in the reader's
    // own language, whichever of the two is active.
    currentlyEnglish = "Currently: English"
    currentlyKernewek = "Currently: Kernewek"

    // Theme
    theme = "Theme"
    nightMode = "Night"
    duskMode = "Dusk"
    dayMode = "Day"

    // Privacy
    privacy = "Privacy"
    // In English, this field, privacy and settingsPrivacy all read Privacy, and the Cornish set
    // also gives all three the same word. They stay separate fields, so one screen's heading can
    // change without touching the others.
    analyticsTogglePrivacyHeading = "Privacy"
    analyticsToggleLabel = "Help us improve Learn Cornish"
    analyticsToggleDescription = "Send anonymous usage data to help us understand which lessons work best. You can change this any time."

    cookieBannerTitle = "Cookies & analytics"
    // The banner names Firebase Analytics in both locales and refers the user to Settings. There,
    // analyticsToggleLabel and analyticsToggleDescription offer the same choice. If the settings
    // title is renamed, this sentence must be edited by hand to use the new word.
    cookieBannerMessage = "Help us understand which lessons work best by allowing Firebase Analytics. You can change your mind in Settings."
    cookieBannerAccept = "Accept"
    cookieBannerReject = "Reject"
    // On and off states are whole phrases, not a shared noun plus a state word. The same holds for
    // the many Enabled/Disabled pairs below, so each locale can phrase both states in its own
    // grammar.
    hiddenFromLeaderboards = "Hidden from leaderboards"
    visibleOnLeaderboards = "Visible on leaderboards"

    // Storage Consent
    progressSharing = "Progress Sharing"
    progressSharingEnabled = "Progress sharing enabled"
    progressSharingDisabled = "Progress sharing disabled"

    // Notifications
    browserNotifications = "Browser Notifications"
    // Four texts rather than an on/off pair: an enabled line, a denied line, a tap prompt and a
    // system-managed note. A notifications row can therefore show whichever of those situations
    // applies without building a sentence.
    browserNotificationsEnabled = "Browser notifications enabled"
    browserNotificationsDenied = "Browser notifications denied"
    tapToEnableNotifications = "Tap to enable browser notifications"
    notificationsManagedBySystem = "Notifications managed by system"
    dailyReminders = "Daily Reminders"
    dailyRemindersEnabled = "Daily reminders enabled"
    dailyRemindersDisabled = "Daily reminders disabled"
    streakWarnings = "Streak Warnings"
    streakWarningsEnabled = "Streak warnings enabled"
    streakWarningsDisabled = "Streak warnings disabled"
    achievementNotifications = "Achievement Notifications"
    achievementNotificationsEnabled = "Achievement notifications enabled"
    achievementNotificationsDisabled = "Achievement notifications disabled"
    dailyGoalNotifications = "Daily Goal Notifications"
    // Unlike most Enabled texts, the daily goal, social and weekly summary ones describe what the
    // user will receive instead of saying that the option is on. Their Disabled partners keep the
    // plain form.
    dailyGoalNotificationsEnabled = "Notified when you complete your daily goal"
    dailyGoalNotificationsDisabled = "Daily goal notifications disabled"
    socialNotifications = "Social Notifications"
    socialNotificationsEnabled = "Notified about friend requests and accepts"
    socialNotificationsDisabled = "Social notifications disabled"
    weeklySummary = "Weekly Summary"
    weeklySummaryEnabled = "Receive a weekly progress recap"
    weeklySummaryDisabled = "Weekly summary disabled"

    // Settings Categories
    settingsGeneral = "General"
    settingsLearning = "Learning"
    settingsNotifications = "Notifications"
    settingsPrivacy = "Privacy"

    // Daily Goal
    dailyGoal = "Daily Goal"
    dailyGoalDescription = "XP target per day"

    // Haptic Feedback
    hapticFeedback = "Haptic Feedback"
    hapticFeedbackEnabled = "Vibration feedback enabled"
    hapticFeedbackDisabled = "Vibration feedback disabled"

    // Auto-Play Audio
    autoPlayAudio = "Auto-Play Audio"
    autoPlayAudioEnabled = "Audio plays automatically"
    autoPlayAudioDisabled = "Audio plays on tap only"

    // Skip Audio Questions
    skipAudioQuestions = "Skip Audio Questions"
    skipAudioQuestionsEnabled = "Audio and speech questions are skipped"
    skipAudioQuestionsDisabled = "Audio and speech questions are included"

    // These four sit outside any heading comment. themeDescription pairs with theme above, and
    // showActivityToFriends is the row title for the visible/hidden pair that follows it, which
    // works like the other on/off texts.
    themeDescription = "Choose your visual style"
    showActivityToFriends = "Activity Visibility"
    activityVisibleToFriends = "Activity visible to friends"
    activityHiddenFromFriends = "Activity hidden from friends"

    // Daily Reminder Time
    dailyReminderTime = "Reminder Time"
    dailyReminderTimeDescription = "Time for daily reminders"

    // Audio Playback Speed
    audioPlaybackSpeed = "Audio Speed"
    audioPlaybackSpeedDescription = "Playback speed for audio"

    // Accessibility
    settingsAccessibility = "Accessibility"
    reduceAnimations = "Reduce Animations"
    reduceAnimationsEnabled = "Animations minimised"
    reduceAnimationsDisabled = "Animations enabled"

    // Bottom Navigation
    home = "Home"
    courses = "Courses"
    leaders = "Leaders"
    profile = "Profile"
    notifications = "Notifications"

    // Home Screen
    streak = "Streak"
    noCoursesAvailable = "No courses available"
    publicCourse = "Public Course"
    privateCourse = "Private Course"
    created = "Created"

    // Course Browse Screen
    browseCourses = "Browse Courses"
    searchCoursesPlaceholder = "Search courses..."
    filterAll = "All"
    filterByCreator = "By Creator"
    filterAllCreators = "All Creators"
    filterNewest = "Newest"
    filterInProgress = "In Progress"
    // Despite the name, this holds only the noun, with no number or placeholder, so any count
    // shown next to it is supplied and joined by the caller. createdBy on the next line is
    // likewise a single word.
    lessonsCount = "lessons"
    createdBy = "by"
    noCoursesFound = "No courses match your search"
    tryAdjustingFilters = "Try adjusting your search or filters"
    errorLoadingCourses = "Error loading courses"
    retry = "Retry"
    courseDetailCourseContent = "Course Content"
    courseDetailTextbooks = "Textbooks"

    // The translation prompt, answer field label and retry message sit between the course and verb
    // sections without a heading of their own.
    translateTheFollowing = "Translate the following:"
    yourTranslation = "Your translation"
    wrongAnswerTryAgain = "Wrong answer. Please try again."

    // Verb Conjugation Study
    infinitive = "Infinitive"
    learnCornishInstruction = "Learn Cornish by practicing these phrases!"

    // Difficulty Selection
    selectDifficulty = "Select Difficulty"
    easy = "Easy"
    medium = "Medium"
    hard = "Hard"
    startGame = "Start Game"
    easyDescription = "Shorter words, more hints"
    mediumDescription = "Standard challenge"
    hardDescription = "Longer words, fewer hints"

    // Game Session
    preparingGame = "Preparing your game..."
    justAMoment = "This will just take a moment"
    submittingResults = "Submitting results..."
    score = "Score"
    xpEarned = "XP Earned"
    accuracy = "Accuracy"
    correct = "Correct"
    incorrect = "Incorrect"
    newHighScore = "New High Score!"
    wrongGuesses = "Wrong Guesses"
    category = "Category"
    // The two crossword clue-list headings, in the usual direction order used for clue numbering.
    across = "Across"
    down = "Down"
    pinchToZoom = "Pinch to zoom"
    iKnow = "I Know"
    dontKnow = "Don't Know"
    cornish = "Cornish"
    english = "English"
    // The name mentions a cost, but the text carries no number. Any cost shown beside it must come
    // from elsewhere, unlike hintButtonLabel, which takes the percentage as an argument.
    revealHintCost = "Reveal Hint"
    tapToContinue = "Tap to continue"
    tapCardToReveal = "Tap the card to reveal"
    achievementsUnlocked = "Achievements Unlocked"
    unlocked = "Unlocked"
    noAchievementsYet = "No achievements available yet"
    unscrambleLetters = "Unscramble the letters to spell:"
    findPlaceOnMap = "Find this place on the map"
    whatIsPlaceCalled = "What is this place called?"
    listenAndIdentify = "Listen and identify"
    typeWordYouHeard = "Type the word you heard"
    correctAnswer = "Correct answer"
    // Three replay texts: one for no limit, one for none left, and one bare phrase that needs a
    // count placed in front of it by the caller. For example, 2 and this field give "2 replays
    // remaining".
    unlimitedReplays = "Unlimited replays"
    noReplaysRemaining = "No replays remaining"
    replaysRemaining = "replays remaining"

    // Lesson Complete Screen
    yourAnswer = "Your answer"
    nextLesson = "Next Lesson"
    backToHome = "Back to Home"
    recommendedForYou = "Recommended for You"
    whatsNext = "What's Next"

    // Flashcard
    known = "Known"
    learning = "Learning"
    reviewed = "Reviewed"

    // Crossword
    checkAnswers = "Check Answers"

    // Game Selection
    selectGameType = "Select Game Type"

    // Lobby Screen
    alreadyFriends = "Already Friends"
    leaveSession = "Leave Session"

    // Session Screen
    loadingCourses = "Loading courses..."
    preparingSession = "Preparing your session..."
    questionLabel = "Question"
    // A bare word for progress text such as "Question 3 of 20", built from questionLabel and this
    // field. The numbers and spaces between the pieces are not part of either string.
    ofLabel = "of"
    gettingNextQuestion = "Getting next question..."

    // Question Renderer
    formCornishSentenceFor = "Form the Cornish sentence for:"
    yourSentence = "Your sentence:"
    availableWords = "Available words:"
    tapWordsToConstruct = "Tap words below to build your sentence"
    constructSentenceFirst = "Please construct a sentence before submitting"
    // These three are error texts for questions that arrive without word tiles, audio or options,
    // so each question renderer can say what is missing instead of showing an empty area.
    errorNoWordTiles = "No word tiles available for this question"
    errorAudioMissing = "Audio missing for this question"
    noOptionsAvailable = "No options available for this question"
    tapToRevealText = "Tap to reveal text"
    listenToAudio = "Listen to the audio:"
    listenAndTypeInCornish = "Listen and type what you hear in Cornish:"
    translateToEnglish = "Translate this to English:"
    translateToCornish = "Translate this to Cornish:"
    typeWhatYouHear = "Type what you hear..."
    enterEnglishTranslation = "Enter English translation"
    enterCornishTranslation = "Enter Cornish translation"
    pleaseEnterAnswer = "Please enter an answer"
    // Label text for an Enter key or button; it does not change keyboard behaviour.
    enterKey = "Enter"
    wordNotFound = "Word Not Found"
    wordNotFoundMessage = "Sorry, this word could not be found."
    sayThisInCornish = "Say this in Cornish:"
    typeThisInCornish = "Type this in Cornish:"
    speechNotAvailable = "Speech recognition is not available on this device"
    typeCornishTranslation = "Type the Cornish translation..."
    hearPronunciation = "Hear pronunciation"
    tapToHearPronunciation = "Tap to hear pronunciation"
    loadingAudioEllipsis = "Loading audio..."
    playingEllipsis = "Playing..."
    youSaid = "You said:"
    listeningState = "Listening..."
    processingState = "Processing..."
    tapToTryAgain = "Tap to try again"
    tapToSpeak = "Tap to speak"

    // Download Dictionary Dialog
    downloadDictionary = "Download Dictionary"
    // Only the English factory assigns this field, along with pass and the two courseDetail
    // entries; the Cornish set leaves them at their constructed values.
    viewOnKernowDictionary = "View on Kernow Dictionary"
    downloadingDictionary = "Downloading dictionary..."
    downloadComplete = "Download complete!"
    downloadFailed = "Download failed"
    downloadPaused = "Download paused"
    dictionaryDownloadedMessage = "Dictionary downloaded successfully"

    // Version Update Banner
    updateRequired = "Update Required"
    // Two levels of update notice, each with its own title and body, so a required update and an
    // optional one read differently; whatsNew is shared by both.
    updateAvailable = "Update Available"
    updateRequiredMessage = "A required update is available. Please update to continue."
    updateAvailableMessage = "A new version is available with improvements and fixes."
    whatsNew = "What's New"

    // Social/Friends Screen
    joinCode = "Join Code"
    joinCodePlaceholder = "Enter join code"
    joinClass = "Join Class"
    requestPending = "Request Pending"
    blocked = "Blocked"
    addFriend = "Add Friend"

    // Friend Profile
    removeFriend = "Remove Friend"
    removingEllipsis = "Removing..."
    challengeToGame = "Challenge to Game"
    playNow = "Play Now"

    // Classroom
    inviteToClass = "Invite to Class"
    inviteStudent = "Invite Student"
    pendingInvitation = "Pending Invitation"
    teacher = "Teacher"
    invitationSent = "Invitation sent!"
    selectClass = "Select Class"

    // Notification Inbox
    notificationInbox = "Notifications"
    markAllRead = "Mark All Read"
    noNotifications = "No notifications yet"

    // Challenge Notifications
    challengeReceived = "Challenge Received"
    challengeAccepted = "Challenge Accepted"
    challengeDeclined = "Challenge Declined"
    challengeCompleted = "Challenge Completed"
    challengeExpired = "Challenge Expired"

    // Notification Preferences (Profile Settings)
    notificationPreferences = "Notification Preferences"
    challengeNotifications = "Challenge Notifications"
    challengeResults = "Challenge Results"

    // Head-to-Head Scorecard
    headToHead = "Head to Head"
    averageTime = "Avg. Time"
    longestStreak = "Best Streak"
    rematch = "Rematch"
    theirAnswer = "Their Answer"
    questionBreakdown = "Question Breakdown"
    noDetailedResults = "Detailed results not available"
    youWon = "You Won!"
    youLost = "You Lost"
    draw = "Draw"
    pointsDifference = "points"
    tiedScores = "Tied scores"

    // Email Verification
    emailVerificationTitle = "Check Your Email"
    // The braces are plain text, not a Kotlin template, since there is no $. The string therefore
    // holds the literal token {email}, and nothing in this file fills it in.
    emailVerificationSubtitle = "We've sent a verification link to {email}"
    emailVerificationDescription = "Click the link in the email to verify your account, then tap the button below."
    emailVerificationCheck = "I've Verified My Email"
    emailVerificationResend = "Resend Email"
    emailVerificationResent = "Verification email resent successfully"
    emailVerificationFailed = "Email not yet verified. Please check your inbox and click the verification link."
    emailVerificationBackToSignIn = "Back to Sign In"
    emailVerificationResendTooMany = "Too many attempts. Please wait a few minutes before trying again."
    emailVerificationResendError = "Couldn't resend the email. Please try again later."

    // Error Boundary
    errorOops = "Oops!"
    errorUnknown = "An error occurred"

    // Error Messages
    errorLoadCoursesRetry = "Error loading courses. Tap to retry."
    // The 5 MB limit and the list of formats in the next line are fixed text. They are written
    // separately in each locale, so a change to either must be made in both factories.
    errorImageTooLarge = "Image too large. Maximum size is 5 MB."
    errorUnsupportedImageFormat = "Unsupported image format. Please use JPEG, PNG, WebP, or GIF."
    errorStorageNotAvailable = "Image storage is not available. Please try again later."

    // Grammar - Verb Tenses
    presentTense = "present"
    futureTense = "future"
    imperfectTense = "imperfect"
    preteriteTense = "preterite"
    perfectTense = "perfect"
    pluperfectTense = "pluperfect"
    conditionalTense = "conditional"
    imperativeTense = "imperative"
    subjunctivePresentTense = "subjunctive present"
    subjunctiveImperfectTense = "subjunctive imperfect"
    presentParticiple = "present participle"
    pastParticiple = "past participle"

    // Grammar - Pronouns
    firstPersonSingular = "first person (s)"
    secondPersonSingular = "second person (s)"
    thirdPersonSingular = "third person (s)"
    firstPersonPlural = "first person (pl)"
    secondPersonPlural = "second person (pl)"
    thirdPersonPlural = "third person (pl)"

    zeroPerson = "zero person"
    thirdSingularLeading = "third person (s) leading"
    thirdPluralLeading = "third person (pl) leading"
    impersonal = "impersonal"

    // Grammar - Pronoun Abbreviations
    abbr1sg = "1sg"
    abbr2sg = "2sg"
    abbr3sg = "3sg"
    abbr1pl = "1pl"
    abbr2pl = "2pl"
    abbr3pl = "3pl"

    // Grammar - Tense Abbreviations
    abbrImpersonal = "impers."

    // Each tense abbreviation that has a long variant keeps it in a second field, for example
    // abbrPresent and abbrPresentLong. Code picks the variant by field, not by appending text.
    abbrPresent = "pres."
    abbrPresentLong = "pres. (long)"

    abbrImperfect = "impf."
    abbrImperfectLong = "impf. (long)"
    abbrHabitualImperfect = "hab. impf."

    abbrPreterite = "pret."

    abbrPerfect = "perf."
    abbrPluperfect = "plup."

    abbrConditional = "cond."
    abbrFuture = "fut."

    abbrIndicative = "ind."
    abbrSubjunctive = "subj."
    abbrImperative = "imper."
    abbrParticiple = "part."
    abbrInfinitive = ""

    // Grammar - Mutation Abbreviations
    abbrSoftMutation = "soft mut."
    abbrHardMutation = "hard mut."
    abbrAspirateMutation = "asp. mut."
    abbrMixedMutation = "mixed mut."
    abbrProvection = "provection"
    abbrMutationSuffix = "mut."

    // Tutorial
    tutorialAudioButtonTip = "Tap here to hear the Cornish pronunciation. Listening helps you learn the sounds of the language."
    tutorialClickableWordsTip = "Tap any underlined word to see its meaning. This helps you learn vocabulary in context."
    // The 20 here is written into the sentence and is not read from any setting in this file. This
    // tip and the next are still English text in the Cornish set as well.
    tutorialProgressBarTip = "This shows your progress through the session. Complete 20 questions to finish!"
    tutorialSessionGoalTip = "Keep going! You earn XP for each correct answer and build your daily streak."
    skipTutorial = "Skip tutorial"

    // Place Name Wizard Hints
    placeNameHintNeedAHint = "Need a hint?"
    placeNameHintShowAnother = "Show another hint"
    placeNameLearnMore = "Learn more"
}

/**
 * Builds the Cornish set the same way, with apply on a new StringResources. The groups come in a
 * different order than in the English factory, which has no effect because each field is assigned
 * only once here. A field this factory skips keeps its constructed value; it is not filled from
 * the English set.
 */
fun stringResourcesKw() = StringResources().apply {
    localeCode = "kw"

    // App & Navigation
    appName = "Dyski Kernewek"
    helloWorld = "dydh da, bys!"
    quiz = "Kors"
    selectQuiz = "Dewis Kors"
    lessons = "Leskennow"
    selectLesson = "Dewis Lesken"
    lessonComplete = "Lesken Gorfennys!"
    leaderboard = "Kesva Arweynyans"
    friends = "Kerens"
    activityFeed = "Skorrji Oberow"
    dictionary = "Gerlyver"
    startQuiz = "Dalleth Kors"
    quizAuthor = "Awtour Kors"
    questions = "Govynnow"
    difficulty = "Kaletter"
    quizComplete = "Kors Gorfennys!"
    dailyReview = "Daswel Dedhyew"
    spotTheBos = "Hwilas an Bos"
    reply = "Gorthebi"

    // Games - Titles
    crossword = "Krowseryow"
    crosswordPuzzle = "Pos-Ger Krowseryow"
    wordScramble = "Skramblans Ger"
    flashcardSprint = "Karten Ponya"
    guessTheWord = "Dysmygi an Ger"
    dailyChallenge = "Chalenj Dedhyek"
    pictureMatch = "Omdhesdha Skeusen"
    gameAchievements = "Kowlriansow Gwari"
    sentenceBuilder = "Bygher Lavarow"
    wordSearch = "Hwilas Geryow"
    hangman = "Kreger"
    spellingBee = "Gwari Lytherenna"
    listeningChallenge = "Chalenj Goslowes"
    fillInBlank = "Lenwel an Tollow"
    matchingPairs = "Omdhesdha Kopolow"

    // Tabs
    games = "Zenvivan"
    practice = "Praktisya"
    community = "Kemeneth"

    // Common Actions
    comingSoon = "Ow Tos yn Skon"
    start = "Dalleth"
    next = "Nessa"
    continueAction = "Pesya"
    // A bare connective, like its English counterpart, so callers join it into a phrase with their
    // own spacing.
    to = "dhe"
    back = "Dehweles"
    cancel = "Hedhi"
    save = "Gwitha"
    close = "Degea"
    submit = "Danvon"
    ok = "Da lowr"
    playAgain = "Gwari Arta"
    // back and goBack share one Cornish word here, while in English they differ. Keep them as
    // separate fields so the two places they appear stay independent.
    goBack = "Dehweles"
    tryAgain = "Assaya Arta"
    add = "Keworra"
    remove = "Dilea"
    join = "Junya"
    leave = "Gasa"
    download = "Iskarga"
    resume = "Daskemeres"
    gotIt = "Konvedhys!"
    later = "Diwettha"
    continueLearning = "Pesya Dyski"
    playAudio = "Seni Son"
    checkAnswer = "Checkya Gorthyp"
    skip = "Terlemmel"
    clear = "Klerhe"
    hint = "Hynt"
    hinted = "Hintys"
    // Here hint and hintLabel get different words, which is why the two fields exist separately;
    // hintButtonLabel below starts with the same word as hintLabel.
    hintLabel = "Awgrym"
    // Same shape as the English lambda: the percent is interpolated as given, between a literal
    // Unicode minus sign and a % sign. For example, 15 gives "Awgrym (−15% XP)".
    hintButtonLabel = { percent -> "Awgrym (\u2212$percent% XP)" }
    reveal = "Diskudha"
    decline = "Nagha"
    accept = "Amyttya"
    sendingEllipsis = "Ow tanvon..."
    challenge = "Chalenj"

    // Exit Game Confirmation
    exitGameTitle = "Gasa an Gwari?"
    exitGameMessage = "Dha avonsyans y'n gwari ma a vydh kellys."
    exitGameConfirm = "Gasa"
    exitGameCancel = "Pesya Gwari"

    // Authentication
    email = "Ebost"
    password = "Ger-tremena"
    name = "Hanow"
    confirmPasswordLabel = "Afydhya Ger-Tremena"

    // Auth Screen - Placeholders
    emailPlaceholder = "dha.ebost@ensampel.com"
    passwordPlaceholder = "entrewgh dha er-tremena"
    createAPassword = "Gwrewgh ger-tremena"
    reenterYourPassword = "Dasskrif dha er-tremena"
    yourFullName = "Dha hanow leun"

    // Auth Screen - Content Descriptions
    showPassword = "Diskwedhes ger-tremena"
    hidePassword = "Kudha ger-tremena"

    // Account Management
    accountDetails = "Manylyon Akont"
    logout = "Digelmi"
    deleteAccount = "Dilea Akont"
    confirmDeleteAccount = "Dilea Akont?"
    confirmDeleteAccountMessage = "Os ta sur Hemm a dhilea dha akont. Ny yll hemm bos diswrys."
    confirmLogout = "Afydhya Digelmi"
    confirmLogoutMessage = "Os ta sur a vynn'ta digelmi?"
    resetProgress = "Dasserghi Avonsyans Dyski"
    confirmResetProgress = "Dasserghi Avonsyans?"
    confirmResetProgressMessage = "Are you sure? This will erase all your learning progress, streaks, and achievements. Your account and settings will be preserved. This action cannot be undone."

    // Grammar
    verbConjugation = "Kesyewa Verbow"
    // In the English factory these three sit among the common actions. The Grammar heading here is
    // only a comment and has no effect on where they are used.
    check = "Checkya"
    share = "Kevren"
    login = "Omgelmi"

    // Quiz Feedback
    congratulationsCorrect = "Kewlowena! Ewn yw henna!"
    unluckyIncorrect = "Soweth! Kamm yw henna!"

    // Settings
    settings = "Settyansow"
    account = "Akont"
    subscription = "Ragbren"
    changePassword = "Chanjya Ger-Tremena"
    currentPassword = "Ger-Tremena a'n Jydh"
    newPassword = "Ger-Tremena Nowydh"
    confirmPassword = "Afydhya Ger-Tremena"
    language = "Yeth"
    // As in English, both current-language lines are set, so the settings row reads correctly in
    // this locale whichever language is selected.
    currentlyEnglish = "A-lemmyn: Sowsnek"
    currentlyKernewek = "A-lemmyn: Kernewek"

    // Theme
    theme = "Thema"
    nightMode = "Nos"
    duskMode = "Mo"
    dayMode = "Dydh"

    // Privacy
    privacy = "Privetter"
    analyticsTogglePrivacyHeading = "Privetter"
    analyticsToggleLabel = "Y'gan gweres dhe wellha Dyski Kernewek"
    analyticsToggleDescription = "Danvon data devnyth dyhanow rag agan gweres konvedhes pyth o lesyow oberi gwella. Hwi a yll y janjya pup-prys."

    cookieBannerTitle = "Tesennow ha dasweles"
    cookieBannerMessage = "Y'gan gweres konvedhes pyth o lesyow oberi gwella der gasa Firebase Analytics. Hwi a yll chanjya'gas brys yn Settyansow."
    cookieBannerAccept = "Degemmer"
    cookieBannerReject = "Skonya"

    // Bottom Navigation
    home = "Tre"
    courses = "Korsow"
    leaders = "Ledyoryon"
    profile = "Profil"
    // notifications, notificationInbox and settingsNotifications all get this same word in the
    // Cornish set, yet remain three fields so any one can diverge later.
    notifications = "Messajys"

    // Home Screen
    streak = "Ribin"
    noCoursesAvailable = "Nyns eus korsow kavadow"
    publicCourse = "Kors Poblek"
    privateCourse = "Kors Privedh"
    created = "Gwrys"

    // Verb Conjugation Study
    translateTheFollowing = "Treyl hemma:"
    yourTranslation = "Dha dreylyans"
    wrongAnswerTryAgain = "Gorthyp kamm. Assay arta mar pleg."
    infinitive = "Ger"
    learnCornishInstruction = "Dyski Kernewek dre braktisya an lavarennow ma!"

    // Course Browse Screen
    browseCourses = "Peuri Korsow"
    searchCoursesPlaceholder = "Hwilas korsow..."
    filterAll = "Oll"
    filterByCreator = "Gans Gwrier"
    filterAllCreators = "Oll Gwrioryon"
    filterNewest = "An Nowyttha"
    filterInProgress = "Ow Hwarva"
    lessonsCount = "niveryans dyskansow"
    createdBy = "gans"
    noCoursesFound = "Nyns esa korsow kevys"
    tryAdjustingFilters = "Assay chanjya dha hwilas po sidhlow"
    errorLoadingCourses = "Kudyn ow kavos korsow"
    retry = "Assaya arta"

    // Difficulty Selection
    selectDifficulty = "Dewis Kaletter"
    easy = "Es"
    medium = "Kresek"
    hard = "Kales"
    startGame = "Dalleth Gwari"
    easyDescription = "Geryow berra, moy hyntys"
    mediumDescription = "Chalenj usadow"
    hardDescription = "Geryow hirra, le hyntys"

    // Game Session
    preparingGame = "Ow pareusi dha wari..."
    justAMoment = "Hemm a vydh pols byghan"
    submittingResults = "Ow tanvon sewyansow"
    score = "Kevriv"
    xpEarned = "XP Dendys"
    accuracy = "Kewerder"
    correct = "Ewn"
    incorrect = "Kamm"
    newHighScore = "Kevriv Ughella Nowydh!"
    wrongGuesses = "Gorthebow Kamm"
    category = "Klass"
    across = "A-dreus"
    down = "A-woles"
    pinchToZoom = "Pynchya dhe vaghhe"
    iKnow = "Gonn"
    dontKnow = "Ny wonn"
    cornish = "Kernewek"
    english = "Sowsnek"
    revealHintCost = "Diskudha Hynt"
    tapToContinue = "Gwask dhe besya"
    tapCardToReveal = "Tarder an karten dhe dhiskudha"
    achievementsUnlocked = "Kowlriansow Dialhwedhys"
    unlocked = "Dialhwedhys"
    noAchievementsYet = "Nyns eus kowlwriansow kavadow hwath"
    unscrambleLetters = "Daskemysk an lytherennow dhe lytherenna:"
    findPlaceOnMap = "Kav an le ma war an mappa"
    whatIsPlaceCalled = "Pyth yw hanow an le ma?"
    listenAndIdentify = "Goslowes hag aswonewgh"
    typeWordYouHeard = "Skrif an ger a woslowys"
    correctAnswer = "Gorthyp ewn"
    unlimitedReplays = "Daswariow difinweth"
    noReplaysRemaining = "Nyns eus daswariow gesys"
    replaysRemaining = "daswariow gesys"

    // Lesson Complete Screen
    yourAnswer = "Dha orthyp"
    nextLesson = "Dyskans Nessa"
    backToHome = "Dehweles dhe Dre"
    recommendedForYou = "Komendys Ragos"
    whatsNext = "Pyth yw Nessa"

    // Flashcard
    known = "Aswonnys"
    learning = "Ow tyski"
    reviewed = "Daswelys"

    // Crossword
    checkAnswers = "Checkya Gorthebow"

    // Game Selection
    selectGameType = "Dewis Par Gwari"

    // Lobby Screen
    alreadyFriends = "Kowetha Seulabrys"
    leaveSession = "Gasa an Esedhek"

    // Session Screen
    loadingCourses = "Ow karga korsow..."
    preparingSession = "Ow pareusi dha esedhek..."
    questionLabel = "Govyn"
    // A single-letter connective for the Question N of M progress text. Its length differs from
    // the English word, so layouts should not assume a fixed width for it.
    ofLabel = "a"
    gettingNextQuestion = "Ow kavos an govyn nessa..."

    // Question Renderer
    formCornishSentenceFor = "Furv an lavar Kernewek rag:"
    yourSentence = "Dha lavar:"
    availableWords = "Geryow kavadow:"
    tapWordsToConstruct = "Tarder geryow a-woles dhe wruthyl dha lavar"
    constructSentenceFirst = "Please construct a sentence before submitting"
    errorNoWordTiles = "No word tiles available for this question"
    errorAudioMissing = "Audio missing for this question"
    noOptionsAvailable = "Nyns eus dewisyow kavadow rag an govynn ma"
    tapToRevealText = "Tarder dhe dhiskudha tekst"
    listenToAudio = "Goslowo orth an son:"
    listenAndTypeInCornish = "Goslow ha skrifa an pyth a woslowydh yn Kernewek:"
    translateToEnglish = "Treyl hemma dhe Sowsnek:"
    translateToCornish = "Treyl hemma dhe Gernewek:"
    typeWhatYouHear = "Skrif an pyth a woslowys..."
    enterEnglishTranslation = "Entrewgh treylyans Sowsnek"
    enterCornishTranslation = "Entrewgh treylyans Kernewek"
    pleaseEnterAnswer = "Mar pleg enter gorthyp"
    enterKey = "Entra"
    wordNotFound = "Ger na Gevys"
    wordNotFoundMessage = "Drog yw genev, na veu kevys an ger ma."
    sayThisInCornish = "Lavar hemma yn Kernewek:"
    typeThisInCornish = "Skrif hemma yn Kernewek:"
    speechNotAvailable = "Speech recognition is not available on this device"
    typeCornishTranslation = "Skrif an treylyans Kernewek"
    hearPronunciation = "Klewes an leverans"
    tapToHearPronunciation = "Tarder dhe glewes an leveryans"
    loadingAudioEllipsis = "Ow karga son..."
    playingEllipsis = "Ow seni..."
    youSaid = "Ty a leveris:"
    listeningState = "Ow Koslowes..."
    processingState = "Owth argerdhes..."
    tapToTryAgain = "Tarder dhe assaya arta"
    tapToSpeak = "Gwask dhe gewsel"

    // Download Dictionary Dialog
    downloadDictionary = "Iskarga Gerlyver"
    downloadingDictionary = "Owth iskarga gerlyver..."
    downloadComplete = "Iskarg gorfennys!"
    downloadFailed = "Iskarg fyllys"
    downloadPaused = "Iskarga powesys"
    dictionaryDownloadedMessage = "Gerlyver iskargys yn sewen"

    // Version Update Banner
    updateRequired = "Nowedhheans Res"
    updateAvailable = "Nowedhheans Kavadow"
    updateRequiredMessage = "Nowedheans res yw kavadow. Mar pleg nowedhi dhe besya."
    updateAvailableMessage = "Versyon nowydh yw kavadow gans gwellheansow ha ewnheansow."
    whatsNew = "Pyth yw Nowydh"

    // Social/Friends Screen
    joinCode = "Koden Junya"
    joinCodePlaceholder = "Entrewgh koden junya"
    joinClass = "Junya Klass"
    requestPending = "Govynn ow Kortos"
    blocked = "Lettys"
    addFriend = "Keworra Koweth"

    // Friend Profile
    removeFriend = "Dilea Koweth"
    removingEllipsis = "Ow tilea..."
    challengeToGame = "Chalenjya dhe Wari"
    playNow = "Gwari Lemmyn"

    // Classroom
    inviteToClass = "Gelwel dhe Glass"
    inviteStudent = "Gelwel Studhyer"
    pendingInvitation = "Gelwans ow Kortos"
    teacher = "Dyskador"
    invitationSent = "Gelwans danvonys!"
    selectClass = "Dewis Klass"

    // Notification Inbox
    notificationInbox = "Messajys"
    markAllRead = "Merkya Oll Redys"
    noNotifications = "Nyns eus messajys hwath"

    // Challenge Notifications
    challengeReceived = "Chalenj Degemrys"
    challengeAccepted = "Chalenj Amyttys"
    challengeDeclined = "Chalenj Naghys"
    challengeCompleted = "Chalenj Kowlwrys"
    challengeExpired = "Chalenj Passys"

    // Notification Preferences (Profile Settings)
    notificationPreferences = "Sedhesow Messajys"
    challengeNotifications = "Messajys Chalenj"
    challengeResults = "Sewyansow Chalenj"

    // Head-to-Head Scorecard
    headToHead = "Penn orth Penn"
    averageTime = "Termyn Kresek"
    longestStreak = "Ribin Gwella"
    rematch = "Daswari"
    theirAnswer = "Aga Gorthyp"
    questionBreakdown = "Torrva Govyn"
    noDetailedResults = "Nyns eus sewyansow manylys kavadow"
    youWon = "Ty a waynys!"
    youLost = "Ty a gollas"
    draw = "Par"
    pointsDifference = "poyntys"
    tiedScores = "Kevrivow par"

    // Email Verification
    emailVerificationTitle = "Check dha Ebost"
    // Keeps the same literal {email} token as the English subtitle, so one substitution step that
    // looks for that token serves both locales.
    emailVerificationSubtitle = "Ni a dhanvonas kevren wiryans dhe {email}"
    emailVerificationDescription = "Click the link in the email to verify your account, then tap the button below."
    emailVerificationCheck = "My re Wiryas ow Ebost"
    emailVerificationResend = "Dasdanvon Ebost"
    emailVerificationResent = "Verification email resent successfully"
    emailVerificationFailed = "Email not yet verified. Please check your inbox and click the verification link."
    emailVerificationBackToSignIn = "Dehweles dhe Omgelmi"
    emailVerificationResendTooMany = "Re lies assaya. Gorta nebes mynysennow kyns assaya arta, mar pleg."
    emailVerificationResendError = "Ny yllyn dasdanvon an ebost. Assayewgh arta diwettha, mar pleg."

    // Error Boundary
    errorOops = "Oops!"
    errorUnknown = "Kammwrians a hwarvas"

    // Error Messages
    errorLoadCoursesRetry = "Error loading courses. Tap to retry."
    // The 5 MB figure and the format list are restated here by hand and must match the English
    // texts and the real limits.
    errorImageTooLarge = "Imach re vras. Ughboynt yw 5 MB."
    errorUnsupportedImageFormat = "Furv imach nag yw skoodhys. Gwra usya JPEG, PNG, WebP, po GIF."
    errorStorageNotAvailable = "Gwith imach nyns yw kavadow. Assay arta diwettha."

    // Visibility
    hiddenFromLeaderboards = "Kudh dhyworth bordh ledyoryon"
    visibleOnLeaderboards = "Gweladow war bordh ledyoryon"

    // Storage Consent
    progressSharing = "Kevrenna Avonsyans"
    progressSharingEnabled = "Kevrenna avonsyans gallosogys"
    progressSharingDisabled = "Kevrenna avonsyans evredhys"

    // Notifications
    browserNotifications = "Messajys Peurell"
    browserNotificationsEnabled = "Messajys peurell gallosogys"
    browserNotificationsDenied = "Messajys peurell neghys"
    tapToEnableNotifications = "Frappyewgh dhe gallosegi messajys peurell"
    notificationsManagedBySystem = "Messajys dyghtys gans an kevreyth"
    dailyReminders = "Kovheans Dedhyek"
    dailyRemindersEnabled = "Kovheans dedhyek gallosogys"
    dailyRemindersDisabled = "Kovheans dedhyek evredhys"
    streakWarnings = "Gwarnyansow Ribin"
    streakWarningsEnabled = "Gwarnyansow ribin gallosogys"
    streakWarningsDisabled = "Gwarnyansow ribin evredhys"
    achievementNotifications = "Messajys Kowlwriansow"
    achievementNotificationsEnabled = "Messajys kowlwriansow gallosogys"
    achievementNotificationsDisabled = "Messajys kowlwriansow evredhys"
    dailyGoalNotifications = "Messajys Amkan Dedhyek"
    dailyGoalNotificationsEnabled = "Notified when you complete your daily goal"
    dailyGoalNotificationsDisabled = "Messajys amkan dedhyek evredhys"
    socialNotifications = "Messajys Kowethek"
    socialNotificationsEnabled = "Notified about friend requests and accepts"
    socialNotificationsDisabled = "Messajys kowethek evredhys"
    weeklySummary = "Derivas Seythennyek"
    weeklySummaryEnabled = "Kavos derivas avonsyans seythennyek"
    weeklySummaryDisabled = "Derivas seythennyek evredhys"

    // Settings Categories
    settingsGeneral = "Ollgemmyn"
    settingsLearning = "Dyski"
    settingsNotifications = "Messajys"
    settingsPrivacy = "Privetter"

    // Daily Goal
    dailyGoal = "Amkan Dedhyek"
    dailyGoalDescription = "Amkan XP pub dydh"

    // Haptic Feedback
    hapticFeedback = "Dasliv Nerth"
    hapticFeedbackEnabled = "Krenans dasliv gallosegys"
    hapticFeedbackDisabled = "Krenans dasliv evredhys"

    // Auto-Play Audio
    autoPlayAudio = "Seni Son yn Awtomatek"
    autoPlayAudioEnabled = "Son a sen yn awtomatek"
    autoPlayAudioDisabled = "Son a wari pan tarder"

    // Skip Audio Questions
    skipAudioQuestions = "Terlemmel Govynnow Son"
    skipAudioQuestionsEnabled = "Audio and speech questions are skipped"
    skipAudioQuestionsDisabled = "Audio and speech questions are included"

    themeDescription = "Dewis dha is gwelesek"
    showActivityToFriends = "Gweladewder Gwriansow"
    activityVisibleToFriends = "Gwriansow gweladow dhe gowetha"
    activityHiddenFromFriends = "Gwriansow kudhys dhyworth kowetha"

    // Daily Reminder Time
    dailyReminderTime = "Eur Kovheans"
    dailyReminderTimeDescription = "Eur rag kovheans dedhyek"

    // Audio Playback Speed
    audioPlaybackSpeed = "Tooth Son"
    audioPlaybackSpeedDescription = "Tothder gwari son"

    // Accessibility
    settingsAccessibility = "Hedhadewder"
    reduceAnimations = "Lehe Hwarvosow Byw"
    reduceAnimationsEnabled = "Hwarvosow byw lehes"
    reduceAnimationsDisabled = "Hwarvosow byw gallosegys"

    // Grammar - Verb Tenses
    presentTense = "amser a-lemmyn"
    futureTense = "amser a dheu"
    imperfectTense = "amser anperfydh"
    preteriteTense = "passys sempel"
    perfectTense = "amser perfydh"
    pluperfectTense = "amser worberfydh"
    conditionalTense = "ambosek"
    imperativeTense = "gorhemmnyek"
    subjunctivePresentTense = "dibynnansek a-lemmyn"
    subjunctiveImperfectTense = "dibynnansek anperfydh"
    presentParticiple = "owbarth"
    pastParticiple = "ysparth"

    // Grammar - Pronouns (full names)
    firstPersonSingular = "kynsa den unplek"
    secondPersonSingular = "nessa den unplek"
    thirdPersonSingular = "tressa den unplek"
    firstPersonPlural = "kynsa den dewblek"
    secondPersonPlural = "nessa den dewblek"
    thirdPersonPlural = "tressa den dewblek"

    zeroPerson = "serow den"
    thirdSingularLeading = "tressa den unplek arweynyans"
    thirdPluralLeading = "tressa den dewblek arweynyans"
    impersonal = "anpersonel"

    // Grammar - Pronoun Abbreviations
    abbr1sg = "1u"
    abbr2sg = "2u"
    abbr3sg = "3u"
    abbr1pl = "1l"
    abbr2pl = "2l"
    abbr3pl = "3l"

    // Grammar - Tense Abbreviations
    abbrImpersonal = "anpers."

    abbrPresent = "a-lem."
    abbrPresentLong = "a-lem. (hir)"

    abbrImperfect = "anpf."
    abbrImperfectLong = "anpf. (hir)"
    abbrHabitualImperfect = "usadow anpf."

    abbrPreterite = "trem."

    abbrPerfect = "perf."
    abbrPluperfect = "gorbf."

    abbrConditional = "amb."
    abbrFuture = "dev."

    abbrIndicative = "men."
    abbrSubjunctive = "isl."
    abbrImperative = "gorh."
    abbrParticiple = "rannyg."
    abbrInfinitive = ""

    // Grammar - Mutation Abbreviations
    abbrSoftMutation = "k. medh."
    abbrHardMutation = "k. kal."
    abbrAspirateMutation = "k. anal."
    abbrMixedMutation = "k. kem."
    abbrProvection = "kalesyans"
    abbrMutationSuffix = "kemm"

    // Tutorial
    tutorialAudioButtonTip = "Tarder omma dhe glewes an leverans Kernewek. Goslowes a weres dhe dhyski sonyow an yeth."
    tutorialClickableWordsTip = "Tarder neb ger islinennys dhe weles y styryans. Hemm a weres dhe dhyski geryow yn kestesten."
    tutorialProgressBarTip = "This shows your progress through the session. Complete 20 questions to finish!"
    tutorialSessionGoalTip = "Keep going! You earn XP for each correct answer and build your daily streak."
    skipTutorial = "Terlemmel dyskans"

    // Place Name Wizard Hints
    placeNameHintNeedAHint = "Edhomm a nodh?"
    placeNameHintShowAnother = "Nodh aral"
    placeNameLearnMore = "Dyski moy"
}
