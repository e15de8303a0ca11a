/*
 * Plays each practice game and related screen through its view model against the backend, waiting
 * on `uiState` after every action and checking the scores, counts or errors that come back. Each
 * test builds its own view model, starts it with `loadSession`, `loadQuestions` or `startSession`,
 * then drives it through the same calls the screen would make. `await` blocks until the state flow
 * shows a state matching its predicate and returns that state, so each step waits for the view
 * model to catch up. Several tests submit an answer twice and check that it is counted once.
 */
package com.belnenia.braroria.games

import com.belnenia.braroria.network.GameAchievementApiService
import com.belnenia.braroria.network.GlobalChallengeApiService
import com.belnenia.braroria.presentation.DailyChallengeViewModel
import com.belnenia.braroria.presentation.DictionaryPracticeViewModel
import com.belnenia.braroria.presentation.FillInBlankViewModel
import com.belnenia.braroria.presentation.GameAchievementViewModel
import com.belnenia.braroria.presentation.ListeningChallengeViewModel
import com.belnenia.braroria.presentation.MatchingPairsViewModel
import com.belnenia.braroria.presentation.PictureMatchViewModel
import com.belnenia.braroria.presentation.VerbConjugationViewModel
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import model.game.DailyChallengeRoundResult
import model.game.MiniGameType
import testsupport.await
import testsupport.TestUsers

/** One play-through per job, each through its view model against the stand-in. */
class PracticeGamesJobsTest {
    /**
     * Runs before every test, so each view model starts with a user signed in; the global
     * challenge tests sign in again and add a second user themselves.
     */
    @BeforeTest
    fun signIn() { TestUsers.startSignedIn("games") }

    @Test
    fun `picture match is played and the server scores every right answer`() {
        // Each right answer is worth 100 here, so two questions answered right should score 200.
        val vm = PictureMatchViewModel(questionCount = 2)
        vm.loadSession()
        // The wait also requires `currentQuestionIndex == n`, so the loop never answers the
        // previous question a second time before the view model has moved on.
        repeat(2) { n ->
            val q = vm.uiState.await { it.currentQuestionIndex == n && it.currentQuestion != null }.currentQuestion!!
            vm.selectOption(q.correctWord)
            // Waits for the selection to show in the state, so `submitAnswer` runs only after it
            // is recorded.
            vm.uiState.await { it.selectedOption == q.correctWord }
            vm.submitAnswer()
        }
        // Two right answers at 100 each give 2 × 100 = 200 in the result returned at the end.
        assertEquals(200, vm.uiState.await { it.result != null }.result!!.score)
    }

    @Test
    fun `a double tap on submit in picture match answers the question once`() {
        val vm = PictureMatchViewModel(questionCount = 2)
        vm.loadSession()
        val q = vm.uiState.await { it.currentQuestion != null }.currentQuestion!!
        vm.selectOption(q.correctWord)
        vm.uiState.await { it.selectedOption == q.correctWord }
        // Two submits in a row, before the state can move on to the next question.
        vm.submitAnswer(); vm.submitAnswer()
        vm.uiState.await { it.currentQuestionIndex == 1 }
        Thread.sleep(300) // a second advance would follow the first at once
        // If the second submit had counted, question two of two would have been passed as well and
        // the game would be completed; exactly one recorded answer shows it was taken once.
        assertFalse(vm.uiState.value.isCompleted, "the second question was skipped")
        assertEquals(1, vm.uiState.value.answers.size)
    }

    @Test
    fun `listening challenge is played by choosing the heard word`() {
        val vm = ListeningChallengeViewModel(questionCount = 2)
        vm.loadSession()
        repeat(2) { n ->
            val q = vm.uiState.await { it.currentQuestionIndex == n && it.currentQuestion != null }.currentQuestion!!
            // The options may differ in case from `correctWord`, so the match ignores case and the
            // option's own spelling is what gets submitted.
            val option = q.options!!.first { it.equals(q.correctWord, ignoreCase = true) }
            vm.selectAnswer(option)
            vm.uiState.await { it.selectedAnswer == option }
            vm.submitAnswer()
        }
        val done = vm.uiState.await { it.gameResult != null }
        assertEquals(2, done.correctCount)
        assertEquals(200, done.gameResult!!.score)
    }

    @Test
    fun `a listening answer submitted twice is counted once`() {
        val vm = ListeningChallengeViewModel(questionCount = 2)
        vm.loadSession()
        val q = vm.uiState.await { it.currentQuestion != null }.currentQuestion!!
        val option = q.options!!.first { it.equals(q.correctWord, ignoreCase = true) }
        vm.selectAnswer(option)
        vm.uiState.await { it.selectedAnswer == option }
        vm.submitAnswer(); vm.submitAnswer()
        // Both submits have run before the pause that ends in the next question.
        val next = vm.uiState.await { it.currentQuestionIndex == 1 }
        // Once the next question shows, the answers and the correct count must each have grown by
        // one, not two.
        assertEquals(1, next.answers.size)
        assertEquals(1, next.correctCount)
    }

    @Test
    fun `fill in the blank is played and submitted`() {
        val vm = FillInBlankViewModel(questionCount = 2)
        vm.loadSession()
        repeat(2) { n ->
            val q = vm.uiState.await { it.currentQuestionIndex == n && it.currentQuestion != null }.currentQuestion!!
            // Every question must carry a hint that is not blank before it is answered.
            assertTrue(q.hint.isNotBlank())
            vm.updateAnswer(q.correctAnswer)
            vm.uiState.await { it.currentAnswer == q.correctAnswer }
            vm.submitAnswer()
        }
        assertEquals(200, vm.uiState.await { it.gameResult != null }.gameResult!!.score)
    }

    @Test
    fun `fill in the blank shows an error when its global challenge was already scored`() {
        // Ana creates a challenge against Ben and scores it at once, so the game's own submit
        // later is a second score for the same challenge.
        val ana = TestUsers.startSignedIn("games")
        val ben = TestUsers.newUser("games")
        TestUsers.actAs(ana)
        val id = runBlocking { GlobalChallengeApiService().createChallenge(ben.id, "FILL_IN_BLANK") }.id
        runBlocking { GlobalChallengeApiService().submitScore(id, 100) } // already played once
        // The `globalChallengeId` ties this game's result to the challenge that has already been
        // scored.
        val vm = FillInBlankViewModel(questionCount = 1, globalChallengeId = id)
        vm.loadSession()
        val q = vm.uiState.await { it.currentQuestion != null }.currentQuestion!!
        vm.updateAnswer(q.correctAnswer)
        vm.uiState.await { it.currentAnswer == q.correctAnswer }
        vm.submitAnswer()
        // The stand-in refuses a second score, and the finished game says so.
        assertTrue(vm.uiState.await { it.error != null }.isComplete)
    }

    @Test
    fun `matching pairs and listening show an error when their global challenge was already scored`() {
        val ana = TestUsers.startSignedIn("games")
        val ben = TestUsers.newUser("games")
        TestUsers.actAs(ana)
        // Local helper that creates a challenge of the given type against Ben, scores it with 100,
        // and returns its id.
        fun scoredChallenge(type: String) = runBlocking {
            GlobalChallengeApiService().createChallenge(ben.id, type).id.also { GlobalChallengeApiService().submitScore(it, 100) }
        }
        val pairs = MatchingPairsViewModel(questionCount = 1, globalChallengeId = scoredChallenge("MATCHING_PAIRS"))
        pairs.loadSession()
        // Selecting the same id on the left and the right matches each pair; with one pair, this
        // finishes the game and triggers the refused submit.
        pairs.uiState.await { it.isReady }.pairs.forEach { pairs.selectLeft(it.id); pairs.selectRight(it.id) }
        assertTrue(pairs.uiState.await { it.error != null }.isCompleted)

        val listening = ListeningChallengeViewModel(questionCount = 1, globalChallengeId = scoredChallenge("LISTENING_CHALLENGE"))
        listening.loadSession()
        val q = listening.uiState.await { it.currentQuestion != null }.currentQuestion!!
        listening.selectAnswer(q.correctWord)
        listening.uiState.await { it.selectedAnswer == q.correctWord }
        listening.submitAnswer()
        assertTrue(listening.uiState.await { it.error != null }.isComplete)
    }

    @Test
    fun `matching pairs are matched and the result is posted`() {
        val vm = MatchingPairsViewModel(questionCount = 3)
        vm.loadSession()
        // The pairs are read only once `isReady` holds, so the list is the full set for the
        // session.
        val pairs = vm.uiState.await { it.isReady }.pairs
        pairs.forEach { pair ->
            vm.selectLeft(pair.id)
            vm.selectRight(pair.id)
        }
        val done = vm.uiState.await { it.result != null }
        assertTrue(done.isCompleted)
        // Three pairs matched at 100 each give 300.
        assertEquals(300, done.result!!.score)
    }

    @Test
    fun `verb conjugation game is answered to the end`() {
        val vm = VerbConjugationViewModel(questionCount = 3)
        vm.loadQuestions()
        // Its three kinds at the app's level: conjugate, name a form (deconjugate), swap a source form's tense.
        val kinds = vm.uiState.await { it.questions.isNotEmpty() }.questions.map {
            // A question with a `sourceForm` is a swap; otherwise it is a conjugate when the
            // expected answer is the target form itself, and a deconjugate when it is not.
            if (it.sourceForm != null) "swap" else if (it.expectedAnswer == it.targetForm.form) "conjugate" else "deconjugate"
        }
        // With three questions and three kinds required, each kind must appear exactly once.
        assertEquals(setOf("conjugate", "deconjugate", "swap"), kinds.toSet())
        repeat(3) { n ->
            val q = vm.uiState.await { it.currentQuestionIndex == n && it.currentQuestion != null }.currentQuestion!!
            vm.submitAnswer(q.expectedAnswer)
            // Waits only for the submit to register; the next pass of the loop waits for the index
            // to advance.
            vm.uiState.await { it.isAnswerSubmitted }
        }
        assertEquals(3, vm.uiState.await { it.isFinished }.correctCount)
        // Three correct answers out of three give an accuracy of exactly 1f.
        assertEquals(1f, vm.getStats().accuracy)
    }

    @Test
    fun `dictionary practice starts with a question and records an answer`() {
        val vm = DictionaryPracticeViewModel()
        vm.startSession()
        val start = vm.uiState.await { it.isInitialized }
        // A question a word: the session is as long as the progress bar counts.
        assertEquals(start.totalQuestions, start.words.size)
        // `assertNotNull` returns the value it checked, so `q` is non-null from here on.
        val q = assertNotNull(start.currentQuestion, "first question of the session")
        // Reports the answer as correct, passing the question's own correct answer.
        vm.submitAnswer(q.learnableItemId, q.questionType, true, q.correctAnswer)
        assertEquals(1, vm.uiState.await { it.questionsAnswered == 1 }.questionsAnswered)
    }

    @Test
    fun `a dictionary practice answer tapped twice is counted once`() {
        val vm = DictionaryPracticeViewModel()
        vm.startSession()
        val q = vm.uiState.await { it.isInitialized }.currentQuestion!!
        repeat(2) { vm.submitAnswer(q.learnableItemId, q.questionType, true, q.correctAnswer) }
        // Waits until at least one answer is counted and no submit is still running, before the
        // pause and the final count.
        vm.uiState.await { it.questionsAnswered >= 1 && !it.isSubmittingAnswer }
        Thread.sleep(500) // a second request would be answered by now
        assertEquals(1, vm.uiState.value.questionsAnswered)
    }

    @Test
    fun `locate the place is answered on the map and scored`() {
        // Each answer is given by a map tap, with no separate submit step.
        val vm = LocatePlaceViewModel(questionCount = 2)
        vm.loadSession()
        repeat(2) { n ->
            val q = vm.uiState.await { it.isInitialized && it.answers.size == n }.currentQuestion!!
            // Tapping exactly at the correct coordinates should count as a right answer.
            vm.onMapTap(q.correctLat, q.correctLng)
        }
        val done = vm.uiState.await { it.gameResult != null }
        assertEquals(2, done.questionsCorrect)
        assertEquals(200, done.gameResult!!.score)
    }

    @Test
    fun `name that place is answered by option and scored`() {
        // In "MCQ" mode the player picks one of the offered names, and the game advances only when
        // asked to.
        val vm = NamePlaceViewModel(questionCount = 2, mode = "MCQ")
        vm.loadSession()
        repeat(2) { n ->
            val q = vm.uiState.await { it.isInitialized && it.answers.size == n && !it.showFeedback }.currentQuestion!!
            // `selectAnswer` takes an index into the options, and the index of the correct name is
            // looked up there.
            vm.selectAnswer(q.options!!.indexOf(q.correctCornishName))
            vm.uiState.await { it.showFeedback }
            // In this mode the next question comes only after this call.
            vm.advanceToNextQuestion()
        }
        val done = vm.uiState.await { it.gameResult != null }
        assertEquals(2, done.questionsCorrect)
        // Two right answers at 100 each give a final score of 200.
        assertEquals(200, done.finalScore)
    }

    @Test
    fun `daily challenge is played round by round, completed and listed in history`() {
        val vm = DailyChallengeViewModel()
        vm.loadTodaysChallenge()
        // The rounds come from the challenge loaded for today, so their count is set by the
        // backend.
        val rounds = vm.uiState.await { it.challenge != null }.challenge!!.rounds
        rounds.forEachIndexed { i, round ->
            assertEquals(round, vm.uiState.value.currentRound)
            vm.submitRoundResult(DailyChallengeRoundResult(roundNumber = round.roundNumber, gameType = MiniGameType.valueOf(round.gameType),
                score = 100, correctAnswers = 1, totalQuestions = 1, timeMs = 1000L))
            // Waits both for the index to pass this round and for the submit to finish, before the
            // next round is handed in.
            vm.uiState.await { it.currentRoundIndex == i + 1 && !it.isSubmittingRound }
        }
        assertTrue(vm.uiState.value.allRoundsCompleted)
        vm.completeChallenge()
        // Every round is scored at 100, so three rounds, for example, total 300.
        assertEquals(100 * rounds.size, vm.uiState.await { it.result != null }.result!!.totalScore)
        vm.loadHistory()
        // The finished challenge must appear in the history with the same total.
        assertTrue(vm.uiState.await { it.history.isNotEmpty() }.history.any { it.totalScore == 100 * rounds.size })
    }

    @Test
    fun `game achievements are listed and new ones celebrated`() {
        // A finished game unlocks "first_game".
        val game = MatchingPairsViewModel(questionCount = 1)
        // A one-pair game is played to the end first, so at least one achievement exists to list
        // and celebrate.
        game.loadSession()
        game.uiState.await { it.isReady }.pairs.forEach { game.selectLeft(it.id); game.selectRight(it.id) }
        game.uiState.await { it.result != null }

        val vm = GameAchievementViewModel()
        vm.loadAchievements()
        // Waits until the list has loaded and at least one achievement is still to be celebrated.
        val shown = vm.uiState.await { it.isLoaded && it.hasUncelebrated }
        assertTrue(shown.unlockedCount >= 1)
        // Dismisses the celebrations one at a time; each dismissal waits for the shown id to
        // change (or to become null) before the next one.
        while (vm.uiState.value.currentCelebration != null) {
            val current = vm.uiState.value.currentCelebration!!
            vm.dismissCelebration()
            vm.uiState.await { it.currentCelebration?.id != current.id }
        }
        // Every celebration reaches the server: nothing is left uncelebrated there.
        runBlocking {
            // Polls the server every 50 ms until its uncelebrated list is empty; if it is still
            // not empty after 10 s, `withTimeout` throws and the test fails.
            withTimeout(10_000) { while (GameAchievementApiService().getUncelebratedAchievements().achievements.isNotEmpty()) delay(50) }
        }
    }
}
