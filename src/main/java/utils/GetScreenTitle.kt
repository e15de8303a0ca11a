/*
 * Maps each app screen to the title text shown for it, reading most titles from the string
 * resources supplied through composition. Because it reads LocalStringResources.current, it can
 * only be called from a composable, and the title follows whichever resources are in effect at
 * that point. The when has no else branch, so every screen value must have its own branch for this
 * to compile.
 */
package utils

import androidx.compose.runtime.Composable
import resources.LocalStringResources
import unnamed.BraroriaScreen

/**
 * Returns the title shown for [screen], taken from [LocalStringResources] where one exists.
 */
@Composable
fun getScreenTitle(screen: BraroriaScreen): String {
    val s = LocalStringResources.current
    return when (screen) {
        BraroriaScreen.Tre -> s.appName
        // Onboarding, Grammar, Resources, Credits, LocateThePlace and NameThatPlace return fixed
        // English text that does not change with the resources.
        BraroriaScreen.Onboarding -> "Welcome"
        BraroriaScreen.Lessons -> s.courses
        BraroriaScreen.Leaderboard -> s.leaderboard
        BraroriaScreen.Friends -> s.friends
        BraroriaScreen.ActivityFeed -> s.activityFeed
        BraroriaScreen.Dictionary -> s.dictionary
        BraroriaScreen.VerbConjugationGame -> s.verbConjugation
        // DictionaryPractice reuses the dictionary string, so both screens show the same heading.
        BraroriaScreen.DictionaryPractice -> s.dictionary
        BraroriaScreen.WordScramble -> s.wordScramble
        BraroriaScreen.FlashcardSprint -> s.flashcardSprint
        BraroriaScreen.GuessTheWord -> s.guessTheWord
        BraroriaScreen.DailyChallenge -> s.dailyChallenge
        BraroriaScreen.WordSearch -> s.wordSearch
        BraroriaScreen.PictureMatch -> s.pictureMatch
        BraroriaScreen.SpellingBee -> s.spellingBee
        BraroriaScreen.GameAchievements -> s.gameAchievements
        // CourseComplete shows the quiz-complete string.
        BraroriaScreen.CourseComplete -> s.quizComplete
        BraroriaScreen.Profile -> s.profile
        BraroriaScreen.SettingsAccount -> s.settings
        BraroriaScreen.Account -> s.account
        BraroriaScreen.Subscription -> s.subscription
        BraroriaScreen.ChangePassword -> s.changePassword
        BraroriaScreen.Practice -> s.practice
        BraroriaScreen.Community -> s.community
        BraroriaScreen.Grammar -> "Grammar"
        BraroriaScreen.Resources -> "Resources & Info"
        BraroriaScreen.Credits -> "Credits & Acknowledgements"
        BraroriaScreen.SentenceBuilder -> s.sentenceBuilder
        BraroriaScreen.CrosswordPuzzle -> s.crosswordPuzzle
        BraroriaScreen.Hangman -> s.hangman
        BraroriaScreen.ListeningChallenge -> s.listeningChallenge
        BraroriaScreen.FillInBlank -> s.fillInBlank
        BraroriaScreen.MatchingPairs -> s.matchingPairs
        BraroriaScreen.LocateThePlace -> "Locate the Place"
        BraroriaScreen.NameThatPlace -> "Name That Place"
    }
}
