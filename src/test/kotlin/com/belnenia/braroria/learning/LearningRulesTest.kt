/*
 * Pins down, with no server, the rules that grading rests on. Typed answers are compared through
 * matchesAnswer, near misses are scored through FuzzyTextMatcher, and the coach-mark tour is
 * stepped through its reduce function. The matching-pairs view is driven by Compose clicks. Both
 * matching tests share one helper that renders two pairs and clicks labels in order, so each test
 * reads as a click script followed by the one result it expects.
 */
package com.belnenia.braroria.learning

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.belnenia.braroria.components.coachmarks.CoachMarkStep
import com.belnenia.braroria.components.coachmarks.CoachMarksAction
import com.belnenia.braroria.components.coachmarks.CoachMarksState
import com.belnenia.braroria.components.coachmarks.reduce
import com.belnenia.braroria.learning.response.MatchingPairsResponseView
import com.belnenia.braroria.learning.response.matchesAnswer
import com.belnenia.braroria.model.QuestionOption
import com.belnenia.braroria.util.FuzzyTextMatcher
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** Rules the learning session rests on: grading typed answers, matching pairs and the first-run tour. */
@OptIn(ExperimentalTestApi::class)
class LearningRulesTest {

    @Test
    fun typedAnswersIgnoreCaseSpacingAndEndPunctuationOnly() {
        // Case, leading and trailing spaces, repeated spaces and a final ! are all ignored, but
        // the comma inside Dydh, da still causes a mismatch.
        assertTrue("  dydh   DA! ".matchesAnswer("Dydh da"))
        // End punctuation is ignored on the expected side too.
        assertTrue("Fatla genes".matchesAnswer("Fatla genes?"))
        assertFalse("Dydh, da".matchesAnswer("Dydh da"))
        assertFalse("Nos da".matchesAnswer("Dydh da"))
    }

    @Test
    fun fuzzyMatchingAcceptsSmallSlipsOnly() {
        // Turning kitten into sitting takes 3 edits over a longer length of 7, so the similarity
        // is 1 - 3/7, about 0.571.
        assertEquals(1f - 3f / 7f, FuzzyTextMatcher.calculateSimilarity("kitten", "sitting"), 0.001f)
        // A doubled t and a dropped ! still count as a match, while a different first word does
        // not.
        assertTrue(FuzzyTextMatcher.isAcceptableMatch("Mytin da!", "myttin da"))
        assertFalse(FuzzyTextMatcher.isAcceptableMatch("nos da", "dydh da"))
        // An empty input scores 0 against a non-empty word.
        assertEquals(0f, FuzzyTextMatcher.calculateSimilarity("", "da"))
    }

    @Test
    fun tourWalksItsFourStepsOrEndsOnSkip() {
        val seen = mutableListOf<CoachMarkStep>()
        // A started tour that has been given target bounds must be visible.
        var s = CoachMarksState.start().reduce(CoachMarksAction.UpdateTargetBounds(Rect(0f, 0f, 10f, 10f)))
        assertTrue(s.isVisible)
        while (s is CoachMarksState.Showing) {
            seen += s.step
            s = s.reduce(CoachMarksAction.Next)
            // Bounds belong to one step and are measured again for the next.
            if (s is CoachMarksState.Showing) assertNull(s.targetBounds)
        }
        // Next walks every step in allSteps order and ends in Completed, even though no bounds
        // were measured after the first step.
        assertEquals(CoachMarkStep.allSteps, seen)
        assertEquals(CoachMarksState.Completed, s)
        // Skip from the start ends the tour at once, and Next from Hidden changes nothing.
        assertEquals(CoachMarksState.Completed, CoachMarksState.start().reduce(CoachMarksAction.Skip))
        assertEquals(CoachMarksState.Hidden, CoachMarksState.Hidden.reduce(CoachMarksAction.Next))
    }

    /**
     * Renders two Cornish items, onan (k1) and dew (k2), against the options one (e1) and two
     * (e2), with k1→e1 and k2→e2 as the answer. It clicks each label in turn and waits for idle
     * after every click. A null ok from the view is reported as false.
     */
    private fun matching(onResult: (Boolean) -> Unit, clicks: List<String>) = runComposeUiTest {
        setContent {
            MatchingPairsResponseView(
                stimulusCornishJson = """[{"id":"k1","text":"onan"},{"id":"k2","text":"dew"}]""",
                options = listOf(QuestionOption("e1", "one"), QuestionOption("e2", "two")),
                correctAnswerJson = """{"k1":"e1","k2":"e2"}""",
                onSubmitEvaluated = { _, ok -> onResult(ok == true) },
                isSubmittingAnswer = false,
                onPlayAudio = {}
            )
        }
        clicks.forEach { onNodeWithText(it).performClick(); waitForIdle() }
    }

    @Test
    fun matchingPassesOnceEveryPairIsFoundAfterOneMiss() {
        val results = mutableListOf<Boolean>()
        // Clicking one and then dew is a miss, since dew belongs with two, so a pair can be picked
        // option first as well as item first. After the miss both pairs are found, and the view
        // gives a single passing result.
        matching({ results += it }, listOf("one", "dew", "one", "onan", "dew", "two"))
        assertEquals(listOf(true), results)
    }

    @Test
    fun matchingFailsOnTheSecondMissOfOneItem() {
        val results = mutableListOf<Boolean>()
        // The same two, one and dew, are mismatched twice, in either order. The second miss ends
        // the exercise with exactly one failing result.
        matching({ results += it }, listOf("one", "dew", "dew", "one"))
        assertEquals(listOf(false), results)
    }
}
