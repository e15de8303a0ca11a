package com.belnenia.braroria.games

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import model.game.MiniGameDifficulty
import unnamed.BraroriaScreen
import kotlin.test.Test
import kotlin.test.assertEquals

class PracticeTabScreenTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aGameWithLevelsOpensAtTheChosenDifficultyAndOneWithoutOpensAtOnce() = runComposeUiTest {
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
        onNodeWithText("Flashcard\nSprint").performClick()
        waitForIdle()
        assertEquals(listOf(BraroriaScreen.Hangman to MiniGameDifficulty.HARD, BraroriaScreen.FlashcardSprint), opened)
    }
}
