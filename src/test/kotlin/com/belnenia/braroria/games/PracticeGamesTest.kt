/*
 * Plays each practice game from load to its end state through its view model, then checks counts
 * and the final score. GameTestSupport is started before and stopped after each test. Its until
 * returns the first uiState matching a condition, and its elapse moves time on by the given
 * milliseconds, so delayed steps such as advancing to the next question can run. Each loop waits
 * for question i to be shown and unanswered before answering, since answering early would hit the
 * previous question. Hints are taken through the games' own hint calls, and their cost shows in
 * the scores.
 */
package com.belnenia.braroria.games

import com.belnenia.braroria.network.GlobalChallengeApiService
import com.belnenia.braroria.network.PyYethApiClient
import com.belnenia.braroria.presentation.CrosswordViewModel
import com.belnenia.braroria.presentation.FlashcardViewModel
import com.belnenia.braroria.presentation.GuessTheWordViewModel
import com.belnenia.braroria.presentation.HangmanViewModel
import com.belnenia.braroria.presentation.SentenceBuilderViewModel
import com.belnenia.braroria.presentation.SpellingBeeViewModel
import com.belnenia.braroria.presentation.WordScrambleViewModel
import com.belnenia.braroria.presentation.WordSearchViewModel
import kotlinx.coroutines.runBlocking
import model.game.CrosswordDirection
import model.game.LetterState
import model.game.MiniGameDifficulty
import testsupport.TestUsers
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/** Each practice game played to its end screen through its view model against the stand-in. */
class PracticeGamesTest {
    /**
     * Shared by every test, with setUp and tearDown bracketing each one.
     */
    private val g = GameTestSupport()

    @BeforeTest fun setUp() = g.start()
    @AfterTest fun tearDown() = g.stop()

    @Test
    fun wordScrambleWithAHintIsScoredLessTheHint() {
        val vm = WordScrambleViewModel(questionCount = 2)
        vm.loadSession()
        repeat(2) { i ->
            val s = g.until(vm.uiState) { it.currentQuestionIndex == i && it.currentQuestion != null && !it.isAnswerSubmitted }
            val q = s.currentQuestion!!
            if (i == 0) {
                // A hint is taken on the first question only, so exactly one hint's cost, 20,
                // comes off the score.
                runBlocking { useWordScrambleHint(vm, q) }
                assertNotNull(vm.uiState.value.hintTextByQuestionId[q.id])
            }
            // A copy of the tiles is used up as letters are chosen. A letter that repeats in the
            // word therefore takes a different tile each time, not the same tile twice.
            val pool = s.availableLetters.toMutableList()
            q.correctWord.forEach { ch -> vm.selectLetter(pool.first { it.letter == ch.toString() }.also { pool.remove(it) }) }
            vm.submitAnswer()
            // Gives the game a second to move on before the next question is awaited.
            g.elapse(1_000)
        }
        val end = g.until(vm.uiState) { it.gameResult != null }
        assertEquals(2, end.correctCount)
        assertEquals(180, end.gameResult!!.score) // 2 × 100, less 20 for the hint
    }

    @Test
    fun flashcardSprintCountsKnownCards() {
        val vm = FlashcardViewModel(cardCount = 3)
        vm.loadSession()
        repeat(3) { i ->
            g.until(vm.uiState) { it.currentQuestionIndex == i && it.currentQuestion != null && !it.isProcessingResponse }
            vm.flipCard()
            // Two cards known and one unknown: 2 × 100 = 200.
            if (i < 2) vm.markKnown() else vm.markUnknown()
            g.elapse(500)
        }
        val end = g.until(vm.uiState) { it.result != null }
        assertEquals(2, end.knownCount)
        assertEquals(200, end.result!!.score)
    }

    @Test
    fun hangmanIsWonByGuessingEveryLetter() {
        val vm = HangmanViewModel(MiniGameDifficulty.EASY)
        vm.loadSession()
        // Only the word is needed; each distinct letter of it is then guessed once.
        val word = g.until(vm.uiState) { it.isInitialized }.question!!.word
        runBlocking { HangmanUseHintCommand(vm).run() }
        assertNotNull(vm.uiState.value.hintText)
        // Lowercasing and taking a set drop repeats and non-letters, so no guess is wasted and
        // wrongGuessCount stays 0. elapse(0) lets each guess be handled before the next one.
        word.lowercase().filter { it.isLetter() }.toSet().forEach { vm.guessLetter(it.toString()); g.elapse(0) }
        g.elapse(1_500)
        g.until(vm.uiState) { it.isComplete }
        vm.submitGameResult() // the screen does this once the round is over
        val end = g.until(vm.uiState) { it.result != null }
        assertTrue(end.won)
        assertEquals(0, end.wrongGuessCount)
        assertTrue(end.result!!.score > 0)
    }

    @Test
    fun hangmanShowsAnErrorWhenTheChallengeScoreIsRefused() {
        // A new user creates a global challenge and scores it at once, so the game's later
        // submission to the same challenge id is refused.
        val ben = TestUsers.newUser("games")
        val id = runBlocking { GlobalChallengeApiService().createChallenge(ben.id, "HANGMAN") }.id
        runBlocking { GlobalChallengeApiService().submitScore(id, 100) } // this challenge is already scored
        val vm = HangmanViewModel(MiniGameDifficulty.EASY, globalChallengeId = id)
        vm.loadSession()
        val word = g.until(vm.uiState) { it.isInitialized }.question!!.word
        word.lowercase().filter { it.isLetter() }.toSet().forEach { vm.guessLetter(it.toString()); g.elapse(0) }
        g.elapse(1_500)
        g.until(vm.uiState) { it.isComplete }
        vm.submitGameResult()
        // Waiting for the submitting flag first ensures the next wait sees the end of this
        // submission, not the state from before it began.
        g.until(vm.uiState) { it.isSubmittingResult }
        assertNotNull(g.until(vm.uiState) { !it.isSubmittingResult }.error)
    }

    @Test
    fun guessTheWordEndsAfterSixMissesAndRevealsTheWord() {
        val vm = GuessTheWordViewModel()
        // No load call is made: the session is awaited straight after construction. wordLength
        // sets how many letters each guess needs.
        val length = g.until(vm.uiState) { it.session != null }.wordLength
        runBlocking { GuessTheWordUseHintCommand(vm).run() }
        assertNotNull(vm.uiState.value.hintText)
        repeat(6) { n ->
            repeat(length) { vm.addLetter('q'); g.elapse(0) }
            vm.submitGuess()
            g.until(vm.uiState) { it.guesses.size == n + 1 }
        }
        g.elapse(1_500)
        val end = g.until(vm.uiState) { it.gameResult != null }
        assertTrue(end.isGameLost)
        assertNotNull(end.correctWord)
        assertEquals(LetterState.ABSENT, end.keyboardStates['Q'])
    }

    @Test
    fun guessTheWordWonWithAHintShowsTheXpAwarded() {
        val vm = GuessTheWordViewModel()
        val session = g.until(vm.uiState) { it.session != null }.session!!
        // The session's hint is the word's English; the dictionary gives its Cornish.
        val word = runBlocking { PyYethApiClient().searchDictionary(session.hint!!, "en") }
            .flatMap { it.translations }.first { it.length == session.wordLength }
        runBlocking { GuessTheWordUseHintCommand(vm).run() }
        word.forEach { vm.addLetter(it); g.elapse(0) }
        vm.submitGuess()
        // A single correct guess wins; elapse then lets the result be produced.
        g.until(vm.uiState) { it.isGameWon }
        g.elapse(1_500)
        val end = g.until(vm.uiState) { it.gameResult != null }
        // One guess less the hint: 600 - 50 points, a tenth of them as XP.
        assertEquals(55, end.gameResult!!.xpAwarded)
    }

    @Test
    fun sentenceBuilderScoresTheRightOrder() {
        val vm = SentenceBuilderViewModel(questionCount = 2)
        vm.loadSession()
        repeat(2) { i ->
            val q = g.until(vm.uiState) { it.currentQuestionIndex == i && it.currentQuestion != null && !it.isAnswerSubmitted }.currentQuestion!!
            // Placing the words in correctOrder builds the sentence exactly, and elapse(0) lets
            // the placements settle before submitting.
            q.correctOrder.forEach { vm.placeWord(it) }
            g.elapse(0)
            vm.submitAnswer()
            g.elapse(1_000)
        }
        val end = g.until(vm.uiState) { it.result != null }
        assertEquals(2, end.correctCount)
        assertEquals(200, end.result!!.score)
    }

    @Test
    fun crosswordFilledFromTheCluesIsAllCorrect() {
        // A puzzle where two clues start in one cell: each still counts as a clue of its own.
        val (vm, grid) = (1..50).asSequence().map { CrosswordViewModel(MiniGameDifficulty.EASY).apply { loadSession() } }
            .map { it to g.until(it.uiState) { s -> s.grid != null }.grid!! }
            .first { (_, grid) -> grid.clues.distinctBy { it.startRow to it.startCol }.size < grid.clues.size }
        // Each answer is typed one letter per cell, along the row for ACROSS and down the column
        // otherwise. A cell shared by two clues is therefore written twice.
        grid.clues.forEach { clue ->
            clue.answer.forEachIndexed { k, ch ->
                if (clue.direction == CrosswordDirection.ACROSS) vm.onCellInput(clue.startRow, clue.startCol + k, ch.toString())
                else vm.onCellInput(clue.startRow + k, clue.startCol, ch.toString())
            }
        }
        vm.checkAndSubmitAnswers()
        val end = g.until(vm.uiState) { it.gameResult != null }
        assertTrue(end.incorrectWords.isEmpty())
        assertEquals(grid.clues.size, end.correctWords.size)
        // The score is 100 per clue, so 6 clues give 600, with both clues that start in the shared
        // cell counted.
        assertEquals(100 * grid.clues.size, end.gameResult!!.score)
    }

    @Test
    fun wordSearchFindsEveryWordAndUsesAHint() {
        val vm = WordSearchViewModel(MiniGameDifficulty.EASY, wordCount = 2)
        vm.loadSession()
        val s = g.until(vm.uiState) { it.grid.isNotEmpty() }
        // The hint is for the first clue's word, so hintTextByWord then holds one entry.
        runBlocking { useWordSearchHint(vm, s.clues.first().word) }
        assertEquals(1, vm.uiState.value.hintTextByWord.size)
        s.clues.forEach { clue ->
            val (from, to) = findInGrid(s.grid, clue.word)
            vm.onCellDragStart(from.first, from.second)
            vm.onCellDragOver(to.first, to.second)
            vm.onCellDragEnd()
            g.elapse(1_500)
        }
        val end = g.until(vm.uiState) { it.result != null }
        assertEquals(s.clues.size, end.wordsFound)
        // Every word found scores 100, less 20 for the one hint; two words give 180.
        assertEquals(s.clues.size * 100 - 20, end.result!!.score)
    }

    @Test
    fun spellingBeeScoresCorrectSpellings() {
        val vm = SpellingBeeViewModel(MiniGameDifficulty.EASY, questionCount = 2)
        vm.loadSession()
        repeat(2) { i ->
            val q = g.until(vm.uiState) { it.currentQuestionIndex == i && it.currentQuestion != null && !it.isAnswerSubmitted }.currentQuestion!!
            vm.updateAnswer(q.cornishWord)
            // canSubmit is awaited so that submitAnswer is not called before the typed answer is
            // taken in.
            g.until(vm.uiState) { it.canSubmit }
            vm.submitAnswer()
            g.elapse(1_000)
        }
        val end = g.until(vm.uiState) { it.gameResult != null }
        // Two correct spellings at 100 each.
        assertEquals(2, end.correctCount)
        assertEquals(200, end.gameResult!!.score)
    }
}
