/*
 * Checks two screens with Compose UI tests. In the practice tab's game picker, a game with
 * difficulty levels asks for one before opening, while a game without levels opens on tap. The
 * word scramble screen must show the current question's hint. The second test sets Main to
 * Unconfined, so the reset after each test returns Main to its default for later tests.
 */
package com.belnenia.braroria.games

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.navigation.compose.rememberNavController
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.analytics.rememberAnalyticsService
import com.belnenia.braroria.presentation.WordScrambleViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import model.game.MiniGameDifficulty
import testsupport.StubBackend
import testsupport.TestUsers
import unnamed.BraroriaScreen
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals

class PracticeTabScreenTest {
    @AfterTest
    fun restoreMain() = Dispatchers.resetMain()

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aGameWithLevelsOpensAtTheChosenDifficultyAndOneWithoutOpensAtOnce() = runComposeUiTest {
        // Records each callback in order; a difficulty pick is stored as a screen-to-difficulty
        // pair.
        val opened = mutableListOf<Any>()
        setContent {
            PracticeTabScreen(
                onGameSelected = { opened += it },
                onGameWithDifficultySelected = { screen, difficulty -> opened += screen to difficulty },
            )
        }
        onNodeWithText("Hangman").performClick()
        onNodeWithText("Hard").performClick()
        onNodeWithText("Start Game").performClick()
        // The label holds a line break, so the match needs the exact two-line text.
        onNodeWithText("Flashcard\nSprint").performClick()
        waitForIdle()
        assertEquals(listOf(BraroriaScreen.Hangman to MiniGameDifficulty.HARD, BraroriaScreen.FlashcardSprint), opened)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun wordScrambleAsksForTheQuestionsEnglishWord() {
        // Unconfined lets the view model's Main work run at once inside the test.
        Dispatchers.setMain(Dispatchers.Unconfined)
        StubBackend.start()
        TestUsers.actAs(TestUsers.newUser("scramble"))
        val vm = WordScrambleViewModel(questionCount = 1)
        runComposeUiTest {
            setContent {
                CompositionLocalProvider(LocalAnalyticsService provides rememberAnalyticsService()) {
                    WordScrambleScreen(rememberNavController(), vm)
                }
            }
            // The question comes from the backend, so up to 20 seconds are allowed before the hint
            // is looked for.
            waitUntil(timeoutMillis = 20_000) { vm.uiState.value.currentQuestion != null }
            onNodeWithText(vm.uiState.value.currentQuestion!!.hint!!).assertExists()
        }
    }
}
