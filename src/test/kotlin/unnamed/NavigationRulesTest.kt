package unnamed

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.runComposeUiTest
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.belnenia.braroria.account.newDriver
import com.belnenia.braroria.account.signUpThroughApp
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.analytics.rememberAnalyticsService
import com.belnenia.braroria.navigation.AssignmentDetailRoute
import com.belnenia.braroria.navigation.ClassDetailRoute
import com.belnenia.braroria.navigation.CourseCompleteRoute
import com.belnenia.braroria.navigation.CourseDetailRoute
import com.belnenia.braroria.navigation.DailyChallengeGameRoute
import com.belnenia.braroria.navigation.DictionarySearchRoute
import com.belnenia.braroria.navigation.FillInBlankRoute
import com.belnenia.braroria.navigation.GlobalChallengeDetailRoute
import com.belnenia.braroria.navigation.GlobalChallengeGameRoute
import com.belnenia.braroria.navigation.GrammarRuleDetailRoute
import com.belnenia.braroria.navigation.ItemDetailRoute
import com.belnenia.braroria.navigation.LearningSessionRoute
import com.belnenia.braroria.navigation.LessonDetailRoute
import com.belnenia.braroria.navigation.LiveSessionRoute
import com.belnenia.braroria.navigation.LocateThePlaceRoute
import com.belnenia.braroria.navigation.NameThatPlaceRoute
import com.belnenia.braroria.navigation.NotificationInboxRoute
import com.belnenia.braroria.navigation.PeerChallengeDetailRoute
import com.belnenia.braroria.navigation.PeerChallengeGameRoute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import resources.GisBraroria
import resources.LocalStringResources
import testsupport.StubBackend
import tre.MainScreen
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** MainScreen's navigation: a route for each screen, the bars hidden for games and sessions, back to where one came from; Home's links; the subscription state. */
@OptIn(ExperimentalTestApi::class)
class NavigationRulesTest {
    @AfterTest
    fun restoreMain() = Dispatchers.resetMain()

    private val pages = listOf(
        BraroriaScreen.Tre, BraroriaScreen.Lessons, BraroriaScreen.Practice, BraroriaScreen.Community,
        BraroriaScreen.Profile, BraroriaScreen.Resources, BraroriaScreen.Account, BraroriaScreen.ChangePassword,
        BraroriaScreen.SettingsAccount, BraroriaScreen.Subscription, BraroriaScreen.Friends, BraroriaScreen.Grammar,
        BraroriaScreen.Dictionary, BraroriaScreen.Leaderboard, BraroriaScreen.GameAchievements,
        BraroriaScreen.ActivityFeed, BraroriaScreen.Credits
    )
    private val games = listOf(
        BraroriaScreen.DailyChallenge, BraroriaScreen.GuessTheWord, BraroriaScreen.Hangman, BraroriaScreen.WordScramble,
        BraroriaScreen.WordSearch, BraroriaScreen.SentenceBuilder, BraroriaScreen.CrosswordPuzzle,
        BraroriaScreen.FillInBlank, BraroriaScreen.ListeningChallenge, BraroriaScreen.MatchingPairs,
        BraroriaScreen.PictureMatch, BraroriaScreen.SpellingBee, BraroriaScreen.VerbConjugationGame,
        BraroriaScreen.DictionaryPractice, BraroriaScreen.FlashcardSprint
    )

    /** A new user's MainScreen, shown once the navigation bar (its Home item) is up; [test] gets the controller and that label. */
    private fun mainScreen(test: ComposeUiTest.(nav: NavHostController, home: String) -> Unit) {
        Dispatchers.setMain(Dispatchers.Unconfined)
        StubBackend.start()
        val auth = signUpThroughApp(newDriver())
        val viewModel = BraroriaViewModel(auth.uiState.value.userProfile!!, auth, userSettingsRepository = null)
        runComposeUiTest {
            lateinit var nav: NavHostController
            lateinit var home: String
            setContent {
                nav = rememberNavController()
                CompositionLocalProvider(LocalAnalyticsService provides rememberAnalyticsService()) {
                    GisBraroria {
                        home = LocalStringResources.current.home
                        MainScreen(navController = nav, viewModel = viewModel)
                    }
                }
            }
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(home).fetchSemanticsNodes().isNotEmpty() }
            test(nav, home)
        }
    }

    @Test
    fun `every screen has a route, games hide the navigation bar, and back returns to the screen before`() {
        mainScreen { nav, home ->
            for (screen in pages + games) {
                runOnIdle { nav.navigate(screen.name) }
                waitForIdle()
                assertEquals(screen.name, nav.currentDestination?.route)
                val barShown = onAllNodesWithText(home).fetchSemanticsNodes().isNotEmpty()
                assertEquals(screen !in games, barShown, "navigation bar on ${screen.name}")
                runOnIdle { nav.popBackStack() }
                waitForIdle()
                assertEquals(BraroriaScreen.Tre.name, nav.currentDestination?.route, "back from ${screen.name}")
            }
            // Detail screens keep the bar; sessions, challenge games and games at a difficulty hide it.
            val details = listOf(CourseDetailRoute("c"), LessonDetailRoute("c", "l"), ItemDetailRoute("i"),
                GrammarRuleDetailRoute("r"), DictionarySearchRoute("dydh"), NotificationInboxRoute, ClassDetailRoute("1"),
                AssignmentDetailRoute("a"), GlobalChallengeDetailRoute("g"), PeerChallengeDetailRoute("p"),
                CourseCompleteRoute("c", 3, 4))
            val fullscreen = listOf(LearningSessionRoute("c"), LiveSessionRoute("s"), GlobalChallengeGameRoute("g", "HANGMAN"),
                PeerChallengeGameRoute("p", "WORD_SCRAMBLE"), DailyChallengeGameRoute("d", 1, "SPELLING_BEE", 5, 60),
                LocateThePlaceRoute(), NameThatPlaceRoute(), FillInBlankRoute("EASY"))
            for (route in details + fullscreen) {
                runOnIdle { nav.navigate(route) }
                waitForIdle()
                assertTrue(nav.currentDestination!!.hasRoute(route::class), "route for $route")
                val barShown = onAllNodesWithText(home).fetchSemanticsNodes().isNotEmpty()
                assertEquals(route in details, barShown, "navigation bar on $route")
                runOnIdle { nav.popBackStack() }
                waitForIdle()
            }
        }
    }

    @Test
    fun `the subscription screen shows the app's own state, so not subscribed`() {
        mainScreen { nav, _ ->
            runOnIdle { nav.navigate(BraroriaScreen.Subscription.name) }
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Not subscribed").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun `Home opens the grammar list`() {
        mainScreen { nav, _ ->
            onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Grammar"))
            onNode(hasText("Grammar") and hasClickAction()).performClick()
            waitForIdle()
            assertEquals(BraroriaScreen.Grammar.name, nav.currentDestination?.route)
        }
    }

    @Test
    fun `a getting-started milestone on Home opens the place where it is done`() {
        mainScreen { nav, _ ->
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Play a mini-game").fetchSemanticsNodes().isNotEmpty() }
            onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Play a mini-game"))
            onNode(hasText("Play a mini-game")).performClick()
            waitForIdle()
            assertEquals(BraroriaScreen.Practice.name, nav.currentDestination?.route)
        }
    }
}
