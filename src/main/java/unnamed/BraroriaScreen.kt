/*
 * Lists the app's screens as a closed set of singleton objects, each with a fixed description and
 * an enabled flag. Because the class is sealed, a when over BraroriaScreen can cover every object
 * without an else branch, and adding an object makes such a when non-exhaustive until it handles
 * the new case. Each screen's name is derived from its object's class name rather than stored, so
 * renaming an object changes its name string.
 */
package unnamed

/**
 * No object below overrides enabled, so every one of them keeps the default true.
 */
sealed class BraroriaScreen(val description: String, val enabled: Boolean = true) {
    /**
     * Computed on each read from the simple class name, so GuessTheWord gives "GuessTheWord".
     * orEmpty turns a null simple name, as for an anonymous class, into an empty string.
     */
    val name: String
        get() = this::class.simpleName.orEmpty()

    /**
     * Its name reads "Tre" while its description reads "Home screen", so anything matching on name
     * must use "Tre".
     */
    object Tre : BraroriaScreen("Home screen")
    object Profile : BraroriaScreen("View your profile and settings")
    object Community : BraroriaScreen("Connect with other Cornish language learners")
    object Resources : BraroriaScreen("Cornish language resources, classes, and community")

    // Settings & Configuration
    object Account : BraroriaScreen("View your account details")
    object ChangePassword : BraroriaScreen("Change your account password")
    object SettingsAccount : BraroriaScreen("Manage your account settings")
    object Subscription : BraroriaScreen("Manage your subscription")
    object Friends : BraroriaScreen("Manage your friends list")

    // Language Learning
    object Grammar : BraroriaScreen("Browse Cornish grammar rules and explanations")
    object Lessons : BraroriaScreen("Browse and discover available courses")
    object CourseComplete : BraroriaScreen("Review questions based on your learning schedule")
    object Dictionary : BraroriaScreen("Search the Cornish-English dictionary")

    // Gamification
    object DailyChallenge : BraroriaScreen("Complete today's mixed game challenge")

    // Practice Mini-Games
    object Practice : BraroriaScreen("Practice mini-games to sharpen your Cornish")
    object GuessTheWord : BraroriaScreen("Guess the Cornish word in 6 attempts")
    object Hangman : BraroriaScreen("Classic word-guessing game for Cornish spelling practice")
    object WordScramble : BraroriaScreen("Unscramble letters to form Cornish words")
    object WordSearch : BraroriaScreen("Find hidden Cornish words in a letter grid")
    object SentenceBuilder : BraroriaScreen("Build sentences by arranging words in the correct order")

    /**
     * The description does not feed into name, so descriptions can be reworded without affecting
     * name lookups.
     */
    object CrosswordPuzzle : BraroriaScreen("Solve crossword puzzles using course vocabulary")
    object FillInBlank : BraroriaScreen("Fill in missing words in Cornish sentences")
    object ListeningChallenge : BraroriaScreen("Listen to Cornish words and identify them")
    object LocateThePlace : BraroriaScreen("Find the correct location for Cornish place names on the map")
    object MatchingPairs : BraroriaScreen("Match Cornish words with their English translations")
    object NameThatPlace : BraroriaScreen("Identify the Cornish name for a location shown on the map")
    object PictureMatch : BraroriaScreen("Match pictures with Cornish words")
    object SpellingBee : BraroriaScreen("Type the correct Cornish spelling from English words")
    object VerbConjugationGame : BraroriaScreen("Practice conjugating Cornish verbs")
    object DictionaryPractice : BraroriaScreen("Practice vocabulary with random dictionary words")
    object FlashcardSprint : BraroriaScreen("Rapid flashcard review with a timer")

    // Additional Screens
    object Leaderboard : BraroriaScreen("See how you compare to other learners")
    object GameAchievements : BraroriaScreen("View your game achievements and progress")
    object ActivityFeed : BraroriaScreen("See what your friends have been achieving")
    object Credits : BraroriaScreen("Credits and acknowledgements")
    object Onboarding : BraroriaScreen("Welcome and goal-setting wizard for new users")
}
