/*
 * Checks how ChallengeAnswerMapper turns each game's raw answers into answer entries with a
 * summary. Also checks the live-session rules for timing, for a repeated answer and for running
 * out of questions. The mapper cases need no server; only the live-session test goes through the
 * stub backend.
 */
package com.belnenia.braroria.classes

import androidx.compose.runtime.mutableStateOf
import com.belnenia.braroria.challenges.ChallengeAnswerMapper
import com.belnenia.braroria.classes.ClassTestSupport.newClassmate
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.SERVER_URL
import kotlinx.coroutines.runBlocking
import model.game.HangmanAnswer
import model.game.HangmanQuestion
import model.game.MatchingPairsAnswer
import model.game.MatchingPairsQuestion
import model.game.SentenceBuilderAnswer
import model.game.SentenceBuilderQuestion
import model.game.SentenceWord
import model.game.WordScrambleAnswer
import model.game.WordScrambleQuestion
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** The rules the class and challenge jobs rest on: answer summaries and live-session timing. */
class ClassRulesTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun setUp() = ClassTestSupport.start()
    }

    @Test
    fun `the answer summary counts streaks in order, truncates the average time and gives accuracy as a fraction`() {
        // Only q1 has a question, so only the first answer gets a prompt from a hint.
        val questions = listOf(WordScrambleQuestion("q1", listOf("a"), "an", hint = "the"))
        val answers = listOf(
            WordScrambleAnswer("q1", "an", true, 1000),
            WordScrambleAnswer("q2", "x", true, 1500),
            WordScrambleAnswer("q3", "y", false, 2001),
            WordScrambleAnswer("q4", "z", true, 0)
        )
        // totalTimeMs is 9000, but the average comes from the answers' own times: (1000 + 1500 +
        // 2001 + 0) / 4 = 1125.25, truncated to 1125.
        val data = ChallengeAnswerMapper.fromWordScramble(answers, questions, totalTimeMs = 9000)
        assertEquals("WORD_SCRAMBLE", data.state)
        assertEquals(listOf("the", ""), data.answers.take(2).map { it.prompt })
        with(data.summary) {
            assertEquals(3, correctCount)
            assertEquals(4, totalQuestions)
            assertEquals(1125, averageTimePerQuestionMs)
            // Streaks run in order: right, right, wrong, right gives a longest run of 2.
            assertEquals(2, longestStreak)
            // Three right out of four gives 0.75, a fraction and not 75.
            assertEquals(0.75f, accuracyPercent)
        }
        // With no answers, both values come out as zero rather than failing on a division by zero.
        val empty = ChallengeAnswerMapper.fromWordScramble(emptyList(), questions, 0).summary
        assertEquals(0f, empty.accuracyPercent)
        assertEquals(0, empty.averageTimePerQuestionMs)
    }

    @Test
    fun `whole-game mappers give one entry, pairs always count correct, unknown sentence words are skipped`() {
        val hangman = ChallengeAnswerMapper.fromHangman(
            listOf(HangmanAnswer("a", true, listOf(1), 10), HangmanAnswer("k", false, emptyList(), 20)),
            HangmanQuestion("h1", "an", clue = "the"), won = false, wrongGuessCount = 1, maxWrongGuesses = 6, totalTimeMs = 3000
        )
        // The whole game becomes a single entry whose submitted answer is the guessed letters
        // joined in order.
        assertEquals("ak", hangman.answers.single().submittedAnswer)
        // With only one entry, the average per question is the whole 3000 ms.
        assertEquals(3000, hangman.summary.averageTimePerQuestionMs)
        // A lost game counts as no correct answers.
        assertEquals(0, hangman.summary.correctCount)

        val pairs = ChallengeAnswerMapper.fromMatchingPairs(
            listOf(MatchingPairsAnswer("p1", incorrectAttempts = 2, timeTakenMs = 500)),
            listOf(MatchingPairsQuestion("p1", "ki", "dog")), totalTimeMs = 500
        )
        // A matched pair is always correct; its mistakes show only as the attempt count in detail.
        assertEquals(true, pairs.answers.single().correct)
        assertEquals(mapOf("attempts" to "2"), pairs.answers.single().detail)

        val sentence = ChallengeAnswerMapper.fromSentenceBuilder(
            listOf(SentenceBuilderAnswer("s1", listOf("w2", "nope", "w1"), false, 100), SentenceBuilderAnswer("gone", listOf("w1"), false, 100)),
            listOf(SentenceBuilderQuestion("s1", "I am", listOf(SentenceWord("w1", "Ov"), SentenceWord("w2", "my")), listOf("w2", "w1"))),
            totalTimeMs = 200
        )
        // Word ids are turned into their texts and the unknown id is dropped, giving "my Ov" for
        // both the submitted and the expected answer.
        assertEquals("my Ov", sentence.answers[0].submittedAnswer)
        assertEquals("my Ov", sentence.answers[0].expectedAnswer)
        // An answer whose question is missing gets an empty submitted answer.
        assertEquals("", sentence.answers[1].submittedAnswer)
    }

    @Test
    fun `a live answer is timed from the question's limit, and a second answer to it changes nothing`() {
        newClassmate()
        val state = mutableStateOf(LiveSessionState())
        val sessionId = "timing-${System.nanoTime()}"
        val client = HttpClientFactory.getInstance()
        runBlocking { loadLiveSession(client, SERVER_URL, sessionId, state) }
        showNextLiveQuestion(state)
        val question = state.value.currentQuestion!!
        // Ten seconds gone: the stand-in scores 1000 - ms / 20, so a 10 s answer earns 500.
        state.value = state.value.copy(timeRemaining = question.timeLimitSeconds - 10)
        runBlocking { submitLiveSessionAnswer(client, SERVER_URL, sessionId, question, state, question.correctAnswer) }
        assertEquals(500, state.value.answerFeedback!!.pointsAwarded)

        // A second submission for the same question leaves the count at one and clears the
        // submitting flag.
        runBlocking { submitLiveSessionAnswer(client, SERVER_URL, sessionId, question, state, question.correctAnswer) }
        assertEquals(1, state.value.questionsAnswered)
        assertEquals(false, state.value.isSubmittingAnswer)

        // Advancing once per question moves past the last one, which clears both the question and
        // the feedback.
        repeat(state.value.session!!.questions.size) { showNextLiveQuestion(state) }
        assertNull(state.value.currentQuestion)
        assertNull(state.value.answerFeedback)
    }
}
