/*
 * Checks game rules through each view model, with GameTestSupport installing a virtual Main clock
 * so that timers, pauses and countdowns advance through g.elapse rather than real waiting. The
 * usual sequence is loadSession, a g.until on uiState for the first question, actions on the view
 * model, then elapse to run pending coroutines or push a timer past its limit.
 * updateKeyboardStates is called directly, as a function of the previous map, the guess and its
 * letter states.
 */
package com.belnenia.braroria.games

import com.belnenia.braroria.presentation.CrosswordViewModel
import com.belnenia.braroria.presentation.FillInBlankViewModel
import com.belnenia.braroria.presentation.FlashcardViewModel
import com.belnenia.braroria.presentation.GuessTheWordViewModel
import com.belnenia.braroria.presentation.HangmanViewModel
import com.belnenia.braroria.presentation.SentenceBuilderViewModel
import com.belnenia.braroria.presentation.SpellingBeeViewModel
import com.belnenia.braroria.presentation.WordScrambleViewModel
import com.belnenia.braroria.presentation.WordSearchViewModel
import model.game.CrosswordDirection
import model.game.LetterState.ABSENT
import model.game.LetterState.CORRECT
import model.game.LetterState.PRESENT
import model.game.MiniGameDifficulty
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The rules the practice games rest on, checked through their view models. */
class PracticeGameRulesTest {
    private val g = GameTestSupport()

    @BeforeTest fun setUp() = g.start()
    @AfterTest fun tearDown() = g.stop()

    @Test
    fun wordleKeyboardStatesOnlyMoveUp() {
        val vm = GuessTheWordViewModel()
        // First guess "ERA" gives E PRESENT, R ABSENT, A CORRECT.
        val first = vm.updateKeyboardStates(emptyMap(), "ERA", listOf(PRESENT, ABSENT, CORRECT))
        // The guess "ARE" reports A ABSENT, but A keeps CORRECT because a lower state never
        // replaces a higher one, while R and E rise to CORRECT.
        val next = vm.updateKeyboardStates(first, "ARE", listOf(ABSENT, CORRECT, CORRECT))
        assertEquals(mapOf('E' to CORRECT, 'R' to CORRECT, 'A' to CORRECT), next)
        // This call starts again from first, where E is PRESENT, and a later ABSENT does not lower
        // it.
        assertEquals(PRESENT, vm.updateKeyboardStates(first, "E", listOf(ABSENT))['E'])
    }

    @Test
    fun hangmanIsLostAtTheLastLifeAndRepeatsCostNothing() {
        val vm = HangmanViewModel(MiniGameDifficulty.HARD)
        vm.loadSession()
        val s = g.until(vm.uiState) { it.isInitialized }
        // Takes maxWrongGuesses letters that are missing from the word, so every guess is a miss;
        // the word is lowercased to match these lowercase letters.
        val misses = ('a'..'z').map { it.toString() }.filter { it !in s.question!!.word.lowercase() }.take(s.maxWrongGuesses)
        // The same letter guessed again in upper case must cost no life, so guesses ignore case
        // and repeats; elapse(0) runs the queued coroutines.
        vm.guessLetter(misses[0]); vm.guessLetter(misses[0].uppercase()); g.elapse(0)
        assertEquals(1, vm.uiState.value.wrongGuessCount)
        misses.drop(1).forEach { vm.guessLetter(it); g.elapse(0) }
        // Moves the clock 1,500 ms on so that any pending step has run before the test waits for
        // completion.
        g.elapse(1_500)
        val end = g.until(vm.uiState) { it.isComplete }
        assertFalse(end.won)
        assertFalse(end.canGuess)
        // A lost game reveals the whole word.
        assertEquals(s.question!!.word, end.revealedWord.joinToString(""))
    }

    @Test
    fun wordSearchTakesAWordDraggedBackwardsAndIgnoresABentDrag() {
        val vm = WordSearchViewModel(MiniGameDifficulty.EASY, wordCount = 2)
        vm.loadSession()
        val s = g.until(vm.uiState) { it.grid.isNotEmpty() }
        val word = s.clues.first().word
        val (from, to) = findInGrid(s.grid, word)
        // The drag starts on the word's last cell and ends on its first, so the word is selected
        // backwards.
        vm.onCellDragStart(to.first, to.second)
        vm.onCellDragOver(from.first, from.second)
        val line = vm.uiState.value.selectedCells
        // A knight's move from the start is no straight line: the selection stays as it was.
        val bent = listOf(1 to 2, 1 to -2, -1 to 2, -1 to -2).map { (dr, dc) -> to.first + dr to to.second + dc }
            .first { (r, c) -> r in 0 until s.gridSize && c in 0 until s.gridSize }
        vm.onCellDragOver(bent.first, bent.second)
        assertEquals(line, vm.uiState.value.selectedCells)
        vm.onCellDragEnd()
        // elapse(0) runs the coroutine that records the find, and foundWords then holds exactly
        // the dragged word.
        g.elapse(0)
        assertEquals(setOf(word), vm.uiState.value.foundWords)
    }

    @Test
    fun crosswordMarksAClueWithAWrongLetter() {
        val vm = CrosswordViewModel(MiniGameDifficulty.HARD)
        vm.loadSession()
        val grid = g.until(vm.uiState) { it.grid != null }.grid!!
        // Maps letter k of a clue to (row, col + k) for ACROSS and to (row + k, col) otherwise.
        fun cell(c: model.game.CrosswordClue, k: Int) =
            if (c.direction == CrosswordDirection.ACROSS) c.startRow to c.startCol + k else c.startRow + k to c.startCol
        // Fills every clue with its answer; a cell shared by two clues is simply written twice.
        grid.clues.forEach { c -> c.answer.forEachIndexed { k, ch -> cell(c, k).let { vm.onCellInput(it.first, it.second, ch.toString()) } } }
        val wrong = grid.clues.first()
        // Overwrites the first letter of the first clue with Z, or with Y when the answer starts
        // with Z, so that letter is wrong in either case.
        cell(wrong, 0).let { vm.onCellInput(it.first, it.second, if (wrong.answer[0].uppercaseChar() == 'Z') "Y" else "Z") }
        vm.checkAndSubmitAnswers()
        val end = g.until(vm.uiState) { it.gameResult != null }
        assertTrue(wrong.number in end.incorrectWords)
        // The score stays below 100 times the number of clues once a clue is wrong.
        assertTrue(end.gameResult!!.score < 100 * grid.clues.size)
    }

    @Test
    fun scrambleAndSentenceAnswersInTheWrongOrderAreWrongAndShowTheAnswer() {
        val scramble = WordScrambleViewModel(questionCount = 1)
        scramble.loadSession()
        val s = g.until(scramble.uiState) { it.currentQuestion != null }
        val word = s.currentQuestion!!.correctWord
        s.availableLetters.forEach { scramble.selectLetter(it) } // the scrambled order, never the word itself
        scramble.submitAnswer()
        g.elapse(0)
        assertFalse(scramble.uiState.value.isAnswerCorrect)
        // The feedback for a wrong answer includes the correct word.
        assertTrue(word in scramble.uiState.value.feedbackMessage.orEmpty())

        val builder = SentenceBuilderViewModel(questionCount = 1)
        builder.loadSession()
        val q = g.until(builder.uiState) { it.currentQuestion != null }.currentQuestion!!
        (q.correctOrder.drop(1) + q.correctOrder.first()).forEach { builder.placeWord(it) }
        builder.submitAnswer()
        val after = g.until(builder.uiState) { it.isAnswerSubmitted }
        // Builds the expected sentence by mapping each id in correctOrder to its word's text and
        // joining the texts with spaces.
        val text = q.correctOrder.joinToString(" ") { id -> q.scrambledWords.first { it.id == id }.text }
        assertFalse(after.isLastAnswerCorrect)
        assertEquals(text, after.correctSentence)
    }

    @Test
    fun flashcardTimeUpEndsTheSprintWithTheCardsSoFar() {
        val vm = FlashcardViewModel(cardCount = 5, timeLimitSeconds = 5)
        vm.loadSession()
        g.until(vm.uiState) { it.currentQuestion != null }
        vm.flipCard()
        vm.markKnown()
        // 6,000 ms passes the 5-second limit after only one card has been reviewed.
        g.elapse(6_000)
        val end = g.until(vm.uiState) { it.result != null }
        assertTrue(end.isTimedOut)
        assertEquals(1, end.cardsReviewed)
        // One card known out of one reviewed scores 100, so the score counts only the cards
        // reviewed, not all five.
        assertEquals(100, end.result!!.score)
    }

    @Test
    fun flashcardTimeUpInTheLastCardsPauseSubmitsOnce() {
        val vm = FlashcardViewModel(cardCount = 1, timeLimitSeconds = 1)
        vm.loadSession()
        g.until(vm.uiState) { it.currentQuestion != null }
        // 900 ms leaves 100 ms of the one-second limit.
        g.elapse(900)
        vm.flipCard()
        vm.markKnown()
        g.elapse(0)
        g.elapse(500) // time runs out inside the 300 ms pause after the last card
        val end = g.until(vm.uiState) { it.result != null || it.error != null }
        Thread.sleep(500) // room for a second submit's reply, which would be refused
        g.elapse(0)
        // No error means only one submit reached the server.
        assertNull(vm.uiState.value.error)
        assertEquals(100, end.result?.score)
    }

    @Test
    fun fillInBlankOnMediumRunsNoTimer() {
        val vm = FillInBlankViewModel(MiniGameDifficulty.MEDIUM, questionCount = 2)
        vm.loadSession()
        val q = g.until(vm.uiState) { it.currentQuestion != null }.currentQuestion!!
        // Two virtual minutes pass with no timeout on MEDIUM.
        g.elapse(120_000)
        vm.updateAnswer(q.correctAnswer)
        val s = g.until(vm.uiState) { it.currentAnswer == q.correctAnswer }
        assertFalse(s.isTimedOut)
        assertTrue(s.canSubmit)
    }

    @Test
    fun fillInBlankOnHardTimesEachQuestionAndSendsEveryAnswer() {
        val vm = FillInBlankViewModel(MiniGameDifficulty.HARD, questionCount = 2)
        vm.loadSession()
        // HARD gives each question 30 seconds.
        assertEquals(30, g.until(vm.uiState) { it.currentQuestion != null }.timeRemainingSeconds)
        g.elapse(30_000)
        // The first 30,000 ms run the timer out; the further 4,000 ms let whatever follows the
        // timeout run before index 1 is awaited.
        g.elapse(4_000)
        val next = g.until(vm.uiState) { it.currentQuestionIndex == 1 }
        assertEquals(30, next.timeRemainingSeconds)
        // The timer restarts full for the next question: 30 seconds and progress 1.
        assertEquals(1f, next.timerProgress)
        vm.updateAnswer(next.currentQuestion!!.correctAnswer)
        g.until(vm.uiState) { it.canSubmit }
        vm.submitAnswer()
        g.elapse(500)
        val end = g.until(vm.uiState) { it.gameResult != null }
        // The timed-out first question is still sent, as incorrect, followed by the correct second
        // answer.
        assertEquals(listOf(false, true), end.answers.map { it.isCorrect })
    }

    @Test
    fun spellingBeeTimeUpCountsTheWordAsWrong() {
        val vm = SpellingBeeViewModel(MiniGameDifficulty.MEDIUM, questionCount = 1)
        vm.loadSession()
        // MEDIUM gives the word 15 seconds.
        assertEquals(15, g.until(vm.uiState) { it.isTimerRunning }.timeRemainingSeconds)
        g.elapse(15_000)
        g.elapse(1_000)
        val end = g.until(vm.uiState) { it.gameResult != null }
        assertEquals(1, end.incorrectCount)
        // A timeout is recorded with the answer "[timeout]", counts as incorrect and scores 0.
        assertEquals("[timeout]", end.answers.single().providedAnswer)
        assertEquals(0, end.gameResult!!.score)
    }
}
