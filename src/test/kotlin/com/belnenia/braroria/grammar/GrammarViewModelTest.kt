/*
 * Tests GrammarViewModel's rule list, rule detail, exercise and progress states, waiting on each
 * separate flow until loading ends. It also checks how a graded exercise card is shown. Filters
 * are set one after another on the same view model, so each later load sees the filters that
 * earlier calls left in place. The shared exercise at the bottom serves both the blank-answer
 * check and the card test.
 */
package com.belnenia.braroria.grammar

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import com.belnenia.braroria.games.GameTestSupport
import com.belnenia.braroria.model.GrammarCategory
import com.belnenia.braroria.model.GrammarExerciseData
import com.belnenia.braroria.model.GrammarExerciseResult
import com.belnenia.braroria.model.GrammarExerciseType
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The grammar jobs through GrammarViewModel against the stand-in backend. */
class GrammarViewModelTest {
    private val g = GameTestSupport()

    @BeforeTest fun setUp() = g.start()
    @AfterTest fun tearDown() = g.stop()

    /**
     * Waits on referenceState, the state the rule list and its filters update, until it is no
     * longer loading.
     */
    private fun GrammarViewModel.loaded() = g.until(referenceState) { !it.isLoading }

    @Test
    fun browsesRulesWithCategoryAndDifficultyFilters() {
        val vm = GrammarViewModel()
        vm.loadGrammarRules()
        val all = vm.loaded()
        assertNull(all.error)
        assertTrue(all.rules.size > 1)
        // All rules fit in one page: the count matches the total and there is no next page.
        assertEquals(all.rules.size.toLong(), all.totalRules)
        assertFalse(all.hasNext)

        vm.setCategory(GrammarCategory.MUTATIONS)
        val mutations = vm.loaded().rules
        assertTrue(mutations.isNotEmpty() && mutations.all { it.category == GrammarCategory.MUTATIONS })

        // Filters combine; clearing the category keeps the difficulty.
        vm.setDifficulty(1)
        // Mutations at difficulty 1 give no rules, which shows the two filters apply together.
        assertTrue(vm.loaded().rules.isEmpty())
        vm.setCategory(null)
        val level1 = vm.loaded().rules
        assertTrue(level1.isNotEmpty() && level1.all { it.difficultyLevel == 1 })
        // Fewer level-1 rules than rules overall shows the difficulty filter still applies after
        // the category is cleared.
        assertTrue(level1.size < all.rules.size)
    }

    @Test
    fun studiesARuleAndDoesItsExercisesWithProgressKept() {
        val vm = GrammarViewModel()
        vm.loadRuleDetail("g1")
        val detail = g.until(vm.ruleDetailState) { !it.isLoading }.ruleDetail!!
        assertEquals("g1", detail.rule.id)
        assertTrue(detail.tips.isNotEmpty())
        // Destructuring needs the rule detail to hold at least two exercises.
        val (first, second) = detail.exercises

        vm.setCurrentExercise(first)
        // The padded answer is graded correct, so surrounding spaces are ignored.
        vm.updateAnswer("  ${first.correctAnswer} ")
        vm.submitExerciseAnswer()
        assertTrue(g.until(vm.exerciseState) { it.result != null }.result!!.correct)

        // A wrong answer is graded wrong and explained.
        vm.setCurrentExercise(second)
        // Choosing another exercise clears the previous result.
        assertNull(vm.exerciseState.value.result)
        vm.updateAnswer("na")
        vm.submitExerciseAnswer()
        val wrong = g.until(vm.exerciseState) { it.result != null }.result!!
        assertFalse(wrong.correct)
        assertTrue(wrong.explanation!!.contains(second.correctAnswer))

        vm.loadProgress()
        assertTrue(g.until(vm.progressState) { !it.isLoading }.progressList.isNotEmpty())
    }

    @Test
    fun aMissingRuleShowsAnErrorAndABlankAnswerIsNotSent() {
        val vm = GrammarViewModel()
        vm.loadRuleDetail("no-such-rule")
        val s = g.until(vm.ruleDetailState) { !it.isLoading }
        assertNotNull(s.error)
        assertNull(s.ruleDetail)

        vm.setCurrentExercise(exercise)
        vm.updateAnswer("   ")
        vm.submitExerciseAnswer()
        // isSubmitting stays false, so an answer of only spaces never starts a submission.
        assertFalse(vm.exerciseState.value.isSubmitting)
    }

    @Test
    fun aFailedRuleLoadIsTriedAgainOnRetry() {
        val vm = GrammarViewModel()
        vm.loadRuleDetail("no-such-rule")
        assertNotNull(g.until(vm.ruleDetailState) { !it.isLoading }.error)
        vm.retry()
        // retry sets loading at once, before the second attempt fails.
        assertTrue(vm.ruleDetailState.value.isLoading)
        assertNotNull(g.until(vm.ruleDetailState) { !it.isLoading }.error)
    }

}

/** How a graded exercise is shown. */
@OptIn(ExperimentalTestApi::class)
class GrammarExerciseCardTest {
    @Test
    fun aWrongAnswerIsShownWithTheCorrectOne() = runComposeUiTest {
        setContent { GrammarExerciseCard(exercise, result = GrammarExerciseResult(correct = false, explanation = "Use 'an'.")) }
        onNodeWithText("Not quite").assertExists()
        // After a wrong answer, the card shows the exercise's own correctAnswer, "an ki", and
        // hides the check button.
        onNodeWithText("Correct answer: an ki").assertExists()
        onNodeWithText("Check Answer").assertDoesNotExist()
    }
}

/**
 * Top-level so both test classes share it; its correctAnswer is the text the card test expects to
 * see.
 */
private val exercise = GrammarExerciseData(
    id = "x1", ruleId = "g1", exerciseType = GrammarExerciseType.FILL_BLANK, questionText = "___ ki",
    promptEn = "The dog", correctAnswer = "an ki"
)
