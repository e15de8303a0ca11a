/*
 * Checks the rules the practice view models enforce. Each test drives a view model through its
 * public calls, then reads the uiState that satisfies a condition. The sign-in before every test
 * means each view model acts for a signed-in test user. The distance helper is checked with plain
 * numbers instead of a view model. The achievement test first plays its own matching game, because
 * it needs achievements unlocked before it asks for uncelebrated ones.
 */
package com.belnenia.braroria.games

import com.belnenia.braroria.games.components.haversineDistanceKm
import com.belnenia.braroria.presentation.DailyChallengeUiState
import com.belnenia.braroria.presentation.DailyChallengeViewModel
import com.belnenia.braroria.presentation.FillInBlankViewModel
import com.belnenia.braroria.presentation.GameAchievementViewModel
import com.belnenia.braroria.presentation.MatchingPairsViewModel
import com.belnenia.braroria.presentation.VerbConjugationViewModel
import kotlin.math.abs
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import model.game.DailyChallenge
import model.game.DailyChallengeRound
import testsupport.await
import testsupport.TestUsers

/** The rules the practice-game jobs rest on. */
class PracticeGamesRulesTest {
    @BeforeTest
    fun signIn() { TestUsers.startSignedIn("games") }

    @Test
    fun `a wrong pair is flagged once, and a second miss matches the item for the player`() {
        // Two pairs make the progress arithmetic visible: one matched pair out of two gives 0.5.
        val vm = MatchingPairsViewModel(questionCount = 2)
        vm.loadSession()
        // Only the first two pairs are taken. Pairing a's left item with b's right item is a miss,
        // since a's own right item shares a's id, as the later match of a.id to a.id shows.
        val (a, b) = vm.uiState.await { it.isReady }.pairs
        vm.selectLeft(a.id)
        vm.selectRight(b.id)
        // currentMoves counts each left-right attempt, so 1 marks the end of the first wrong try.
        // The item stays unmatched and b is kept as the last wrong right item.
        val first = vm.uiState.await { it.currentMoves == 1 }
        assertEquals(b.id, first.lastWrongRightId)
        assertEquals(1, first.incorrectAttempts[a.id])
        assertFalse(a.id in first.matchedPairs)

        vm.selectLeft(a.id)
        vm.selectRight(b.id)
        // The second miss on the same item is the one that matches it automatically, so its count
        // reaches 2 and lastWrongRightId is cleared.
        val second = vm.uiState.await { it.currentMoves == 2 }
        assertEquals(2, second.incorrectAttempts[a.id])
        // The item is matched to its own translation, leaving the wrong right item free.
        assertEquals(a.id, second.matchedPairs[a.id])
        assertNull(second.lastWrongRightId)
        // One matched pair of two: 1 / 2 = 0.5.
        assertEquals(0.5f, second.progress)
    }

    @Test
    fun `fill in answers are compared trimmed and ignoring case, a wrong one shows the answer`() {
        val vm = FillInBlankViewModel(questionCount = 2)
        vm.loadSession()
        val q1 = vm.uiState.await { it.currentQuestion != null }.currentQuestion!!
        // The answer is padded with spaces and upper-cased, so it passes only if the comparison
        // trims and ignores case.
        vm.updateAnswer("  ${q1.correctAnswer.uppercase()} ")
        vm.uiState.await { it.currentAnswer.isNotBlank() }
        vm.submitAnswer()
        assertTrue(vm.uiState.await { it.isAnswerSubmitted }.isCorrect)

        val q2 = vm.uiState.await { it.currentQuestionIndex == 1 && !it.isAnswerSubmitted }.currentQuestion!!
        // An extra trailing letter makes the answer wrong even after trimming and case folding.
        vm.updateAnswer(q2.correctAnswer + "x")
        vm.uiState.await { it.currentAnswer.isNotBlank() }
        vm.submitAnswer()
        val wrong = vm.uiState.await { it.isAnswerSubmitted }
        assertFalse(wrong.isCorrect)
        assertEquals(1, wrong.incorrectCount)
        // The feedback text ends with the correct answer, which is how the answer is shown after a
        // miss.
        assertTrue(wrong.feedbackMessage!!.endsWith(q2.correctAnswer))
    }

    @Test
    fun `a conjugation is accepted whatever its case and surrounding spaces`() {
        val vm = VerbConjugationViewModel(questionCount = 2)
        vm.loadQuestions()
        val q = vm.uiState.await { it.currentQuestion != null }.currentQuestion!!
        // The same trimming and case rule applies as in fill-in, but the text goes straight to
        // submitAnswer rather than through updateAnswer.
        vm.submitAnswer("  ${q.expectedAnswer.uppercase()}  ")
        val state = vm.uiState.await { it.isAnswerSubmitted }
        assertTrue(state.isCorrect)
        assertEquals(1, state.correctCount)
    }

    @Test
    fun `haversine distance is measured on the globe`() {
        // Identical points must give exactly zero, not merely a small value.
        assertEquals(0.0, haversineDistanceKm(50.1, -5.5, 50.1, -5.5))
        // One degree of latitude is about 111.2 km.
        assertTrue(abs(haversineDistanceKm(50.0, -5.0, 51.0, -5.0) - 111.2) < 0.5)
        // Penzance to Truro, roughly 38 km.
        assertTrue(haversineDistanceKm(50.118, -5.537, 50.263, -5.051) in 35.0..41.0)
    }

    @Test
    fun `a tap counts only within the acceptance radius`() {
        val vm = LocatePlaceViewModel(questionCount = 2)
        vm.loadSession()
        val q1 = vm.uiState.await { it.isInitialized }.currentQuestion!!
        // 111.2 km per degree of latitude: 0.9 of the radius north is inside, 1.1 outside.
        vm.onMapTap(q1.correctLat + q1.acceptanceRadiusKm * 0.9 / 111.2, q1.correctLng)
        val inside = vm.uiState.await { it.answers.size == 1 }
        assertTrue(inside.feedback!!.correct)
        val q2 = inside.currentQuestion!!
        vm.onMapTap(q2.correctLat + q2.acceptanceRadiusKm * 1.1 / 111.2, q2.correctLng)
        val done = vm.uiState.await { it.answers.size == 2 }
        assertFalse(done.feedback!!.correct)
        assertEquals(listOf(true, false), done.answers.map { it.isCorrect })
        // One correct tap of two gives 100, so each correct tap is worth 100 here.
        assertEquals(100, vm.uiState.await { it.gameResult != null }.gameResult!!.score)
    }

    @Test
    fun `daily challenge resumes at the first open round and is complete only when every round is in`() {
        // The three rounds are identical, so only completedRoundCount decides progress and
        // completion.
        val rounds = (1..3).map { DailyChallengeRound(it, "HANGMAN", 5, 90) }
        val midway = DailyChallengeUiState(challenge = DailyChallenge("c", rounds, completedRoundCount = 2), currentRoundIndex = 2)
        // Two of three rounds done: 2 / 3.
        assertEquals(2f / 3, midway.progress)
        assertFalse(midway.allRoundsCompleted)
        assertTrue(midway.copy(challenge = midway.challenge!!.copy(completedRoundCount = 3)).allRoundsCompleted)
        // A challenge given only an id is not complete.
        assertFalse(DailyChallengeUiState(challenge = DailyChallenge("c")).allRoundsCompleted)

        // The server refuses to complete a challenge with rounds left; the error is shown.
        val vm = DailyChallengeViewModel()
        vm.loadTodaysChallenge()
        val loaded = vm.uiState.await { it.challenge != null }
        // A freshly loaded challenge starts at its first round.
        assertEquals(loaded.challenge!!.rounds.first(), loaded.currentRound)
        vm.completeChallenge()
        // The refusal sets only error: result stays unset and the challenge is not marked as
        // already completed.
        val refused = vm.uiState.await { it.error != null }
        assertNull(refused.result)
        assertFalse(refused.alreadyCompleted)
    }

    @Test
    fun `celebrating moves on to the next uncelebrated achievement`() {
        // A perfect one-pair game unlocks "first_game" and "perfect_round".
        val game = MatchingPairsViewModel(questionCount = 1)
        game.loadSession()
        // Pairing each left item with its own id plays a perfect game with no misses.
        game.uiState.await { it.isReady }.pairs.forEach { game.selectLeft(it.id); game.selectRight(it.id) }
        game.uiState.await { it.result != null }

        val vm = GameAchievementViewModel()
        vm.checkUncelebrated()
        // At least two uncelebrated items are awaited, because the finished game unlocks two.
        val before = vm.uiState.await { it.uncelebratedAchievements.size >= 2 }
        val first = assertNotNull(before.currentCelebration)
        assertEquals(before.uncelebratedAchievements.first(), first)
        vm.celebrateAchievement(first.id)
        // Celebrating removes exactly one item, and currentCelebration moves to what was second in
        // the list.
        val after = vm.uiState.await { it.uncelebratedAchievements.size == before.uncelebratedAchievements.size - 1 }
        assertEquals(before.uncelebratedAchievements[1], after.currentCelebration)
        assertTrue(after.uncelebratedAchievements.none { it.id == first.id })
    }
}
