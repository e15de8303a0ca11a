/*
 * Drives mainScreenAssignmentItemNavigation against a NavHost whose destinations are all empty,
 * then reads back where it went. The open helper builds a one-item assignment, runs the navigation
 * on the UI thread and turns the top back-stack entry into a typed route or a plain route string,
 * so each case can be compared with assertEquals. Every case runs on the same controller, so each
 * navigation stacks on top of the one before it.
 */
package com.belnenia.braroria.classes

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.belnenia.braroria.model.AssignmentItemData
import com.belnenia.braroria.model.AssignmentItemWithSubmissionData
import com.belnenia.braroria.navigation.CourseDetailRoute
import com.belnenia.braroria.navigation.GrammarRuleDetailRoute
import com.belnenia.braroria.navigation.LearningSessionRoute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.resetMain
import tre.mainScreenAssignmentItemNavigation
import unnamed.BraroriaScreen
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

/** Doing an assignment item: each kind of item opens the screen of its own job. */
class AssignmentItemRoutingTest {
    /** The NavHost needs the real Main dispatcher, which other tests in this JVM may have replaced. */
    @OptIn(ExperimentalCoroutinesApi::class)
    @BeforeTest
    fun realMain() = Dispatchers.resetMain()

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `each kind of assignment item opens its own job, unknown games fall back to word scramble`() = runComposeUiTest {
        // Assigned inside setContent, so it can only be used once composition has run; runOnIdle
        // in open waits for that.
        lateinit var nav: NavHostController
        val games = listOf(BraroriaScreen.WordScramble, BraroriaScreen.Hangman, BraroriaScreen.DailyChallenge, BraroriaScreen.VerbConjugationGame)
        setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "start") {
                composable("start") {}
                composable<LearningSessionRoute> {}
                composable<CourseDetailRoute> {}
                composable<GrammarRuleDetailRoute> {}
                // Mini-game destinations are registered under the screen enum's name, and that
                // name is the plain route string open returns for them.
                games.forEach { composable(it.name) {} }
            }
        }
        fun open(type: String, ref: String?, course: String? = null): Any? {
            // The item id and number stay fixed across cases; only the type, reference and course
            // change.
            runOnIdle { mainScreenAssignmentItemNavigation(AssignmentItemWithSubmissionData(AssignmentItemData("i", 1, type, ref, course)), nav) }
            val entry = nav.currentBackStackEntry!!
            val destination = entry.destination
            // Typed routes are tried first because hasRoute tells which serializable route the
            // entry holds; anything else is one of the string routes.
            return when {
                destination.hasRoute<LearningSessionRoute>() -> entry.toRoute<LearningSessionRoute>()
                destination.hasRoute<CourseDetailRoute>() -> entry.toRoute<CourseDetailRoute>()
                destination.hasRoute<GrammarRuleDetailRoute>() -> entry.toRoute<GrammarRuleDetailRoute>()
                else -> destination.route
            }
        }
        // Lowercase "lesson" with a course opens a learning session holding course c1 and lesson
        // l1.
        assertEquals(LearningSessionRoute("c1", "l1"), open("lesson", "l1", "c1"))
        assertEquals("Hangman", open("MINI_GAME", "hangman"))
        // An unrecognised mini-game reference lands on WordScramble instead of leaving the
        // controller where it was.
        assertEquals("WordScramble", open("MINI_GAME", "NO_SUCH_GAME"))
        assertEquals("DailyChallenge", open("DAILY_CHALLENGE", null))
        assertEquals("VerbConjugationGame", open("VERB_CONJUGATION", null))
        assertEquals(CourseDetailRoute("c2"), open("COURSE", "c2"))
        assertEquals(GrammarRuleDetailRoute("r1"), open("GRAMMAR_EXERCISE", "r1"))
        // Nothing opens for a lesson with no course, nor for a kind the app does not know.
        runOnIdle { nav.popBackStack("start", inclusive = false) }
        assertEquals("start", open("LESSON", "l2"))
        assertEquals("start", open("CUSTOM_QUIZ", "q"))
    }
}
