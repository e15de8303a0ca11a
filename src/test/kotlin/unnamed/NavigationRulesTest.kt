/*
 * Drives the real `MainScreen` inside a Compose UI test, signing a new user up through the app
 * first and then moving through the `NavHostController` the screen was given. `startMainScreen`
 * owns the setup: it sets the main dispatcher, starts the backend, signs up, lets a test change
 * the stored user, composes the screen and waits for Home; `nav` and `strings` are filled in
 * during that composition, and the tests read both afterwards. The tests then navigate directly or
 * click nodes found by text, and check the current route, whether the navigation bar's Home label
 * is shown, or values passed back through `savedStateHandle`. A single test composes only the
 * milestone celebration and reads its pixels on a manually driven clock.
 */
package unnamed

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.runComposeUiTest
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import braroria.stub.Store
import braroria.stub.UserState
import braroria.stub.today
import com.belnenia.braroria.account.newDriver
import com.belnenia.braroria.account.newEmail
import com.belnenia.braroria.account.signUpThroughApp
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.analytics.rememberAnalyticsService
import com.belnenia.braroria.games.DAILY_CHALLENGE_RESULT_KEY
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
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.streak.MilestoneCelebration
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.math.abs
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import model.game.DailyChallengeRoundResult
import model.game.MiniGameType
import resources.GisBraroria
import resources.LocalStringResources
import resources.StringResources
import testsupport.StubBackend
import testsupport.TestUsers
import tre.MainScreen

/**
 * MainScreen's navigation: a route for each screen, the bars hidden for games and sessions, back to where one came
 * from; the side menu's tabs, the inbox on opening, the daily challenge's rounds; Home's links; the subscription state.
 */
@OptIn(ExperimentalTestApi::class)
class NavigationRulesTest {
    /**
     * `startMainScreen` replaces the main dispatcher, and this puts it back after every test.
     */
    @AfterTest
    fun restoreMain() = Dispatchers.resetMain()

    /**
     * Top-level screens, reached by their enum name as a string route, which keep the navigation
     * bar.
     */
    private val pages = listOf(
        BraroriaScreen.Tre, BraroriaScreen.Lessons, BraroriaScreen.Practice, BraroriaScreen.Community,
        BraroriaScreen.Profile, BraroriaScreen.Resources, BraroriaScreen.Account, BraroriaScreen.ChangePassword,
        BraroriaScreen.SettingsAccount, BraroriaScreen.Subscription, BraroriaScreen.Friends, BraroriaScreen.Grammar,
        BraroriaScreen.Dictionary, BraroriaScreen.Leaderboard, BraroriaScreen.GameAchievements,
        BraroriaScreen.ActivityFeed, BraroriaScreen.Credits
    )
    /**
     * Game screens, also reached by name, which hide the navigation bar.
     */
    private val games = listOf(
        BraroriaScreen.DailyChallenge, BraroriaScreen.GuessTheWord, BraroriaScreen.Hangman, BraroriaScreen.WordScramble,
        BraroriaScreen.WordSearch, BraroriaScreen.SentenceBuilder, BraroriaScreen.CrosswordPuzzle,
        BraroriaScreen.FillInBlank, BraroriaScreen.ListeningChallenge, BraroriaScreen.MatchingPairs,
        BraroriaScreen.PictureMatch, BraroriaScreen.SpellingBee, BraroriaScreen.VerbConjugationGame,
        BraroriaScreen.DictionaryPractice, BraroriaScreen.FlashcardSprint
    )

    /**
     * Both are assigned inside `setContent`, so reading either before the content has composed
     * throws `UninitializedPropertyAccessException`.
     */
    private lateinit var nav: NavHostController
    private lateinit var strings: StringResources

    /** Signs a new user with [email] up, hands the stand-in's account to [given], shows MainScreen and waits for Home. */
    private fun ComposeUiTest.startMainScreen(email: String = newEmail(), given: (UserState) -> Unit = {}) {
        // An unconfined main dispatcher runs the view models' main-thread coroutines at once, on
        // the calling thread, until they first suspend.
        Dispatchers.setMain(Dispatchers.Unconfined)
        StubBackend.start()
        val auth = signUpThroughApp(newDriver(), email)
        // `given` receives the stored user record for the new account before the view model is
        // built, so any data it sets is already there when `MainScreen` first loads.
        given(Store.user(auth.uiState.value.userProfile!!.id))
        HttpClientFactory.reset()
        // The view model is built from the profile that sign-up produced, reusing the same auth
        // object, with no settings repository.
        val viewModel = BraroriaViewModel(auth.uiState.value.userProfile!!, auth, userSettingsRepository = null)
        setContent {
            nav = rememberNavController()
            CompositionLocalProvider(LocalAnalyticsService provides rememberAnalyticsService()) {
                GisBraroria {
                    // Captures the strings in use, so tests can find nodes by the same labels the
                    // screen shows.
                    strings = LocalStringResources.current
                    MainScreen(navController = nav, viewModel = viewModel)
                }
            }
        }
        // The Home label appearing means the main screen and its bar are up; this waits up to 20 s
        // for it.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(strings.home).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun `every screen has a route, games hide the navigation bar, and back returns to the screen before`() {
        runComposeUiTest {
            startMainScreen()
            val home = strings.home
            // Each screen is opened on top of Home and then popped, so every pass starts from
            // Home.
            for (screen in pages + games) {
                runOnIdle { nav.navigate(screen.name) }
                waitForIdle()
                // Name routes compare as strings, so the destination's route must equal the enum
                // name itself.
                assertEquals(screen.name, nav.currentDestination?.route)
                val barShown = onAllNodesWithText(home).fetchSemanticsNodes().isNotEmpty()
                // The bar counts as shown when any node carries the Home label; it must be present
                // exactly for screens outside `games`.
                assertEquals(screen !in games, barShown, "navigation bar on ${screen.name}")
                runOnIdle { nav.popBackStack() }
                waitForIdle()
                // Going back must always land on Home, the screen that was open before each push.
                assertEquals(BraroriaScreen.Tre.name, nav.currentDestination?.route, "back from ${screen.name}")
            }
            // Detail screens keep the bar; sessions, challenge games and games at a difficulty hide it.
            val details = listOf(CourseDetailRoute("c"), LessonDetailRoute("c", "l"), ItemDetailRoute("i"),
                GrammarRuleDetailRoute("r"), DictionarySearchRoute("dydh"), NotificationInboxRoute, ClassDetailRoute("1"),
                AssignmentDetailRoute("a"), GlobalChallengeDetailRoute("g"), PeerChallengeDetailRoute("p"),
                CourseCompleteRoute("c", 3, 4))
            // These routes must hide the bar, while the `details` routes must keep it.
            val fullscreen = listOf(LearningSessionRoute("c"), LiveSessionRoute("s"), GlobalChallengeGameRoute("g", "HANGMAN"),
                PeerChallengeGameRoute("p", "WORD_SCRAMBLE"), DailyChallengeGameRoute("d", 1, "SPELLING_BEE", 5, 60),
                LocateThePlaceRoute(), NameThatPlaceRoute(), FillInBlankRoute("EASY"))
            for (route in details + fullscreen) {
                runOnIdle { nav.navigate(route) }
                waitForIdle()
                // Typed routes are checked by class with `hasRoute`, since their route strings
                // carry arguments.
                assertTrue(nav.currentDestination!!.hasRoute(route::class), "route for $route")
                val barShown = onAllNodesWithText(home).fetchSemanticsNodes().isNotEmpty()
                assertEquals(route in details, barShown, "navigation bar on $route")
                runOnIdle { nav.popBackStack() }
                waitForIdle()
            }
        }
    }

    @Test
    fun `each side-menu item reaches its tab's top screen, from a course opened from Home and from the inbox`() {
        runComposeUiTest {
            startMainScreen()
            // Clicks the first clickable node with the label, since the same label can appear in
            // more than one place, then checks that its tab's top screen is current.
            fun choose(label: String, screen: BraroriaScreen) {
                onAllNodes(hasText(label) and hasClickAction()).onFirst().performClick()
                waitForIdle()
                assertEquals(screen.name, nav.currentDestination?.route, "after choosing $label")
            }
            // Home is chosen while a course opened from Home is on top, and must still lead to
            // Home.
            runOnIdle { nav.navigate(CourseDetailRoute("c")) }
            choose(strings.home, BraroriaScreen.Tre)
            // A game opened from an inbox notice, then left
            runOnIdle { nav.navigate(NotificationInboxRoute); nav.navigate(GlobalChallengeGameRoute("g", "HANGMAN")) }
            // Pops the game, leaving the inbox current before Profile is chosen.
            runOnIdle { nav.popBackStack() }
            // The other tabs' labels are matched in capitalized form.
            choose(strings.profile.capitalizeWords(), BraroriaScreen.Profile)
            runOnIdle { nav.navigate(NotificationInboxRoute) }
            choose(strings.home, BraroriaScreen.Tre)
            // The inbox opened over Practice does not come back when Practice is chosen again
            choose(strings.practice.capitalizeWords(), BraroriaScreen.Practice)
            runOnIdle { nav.navigate(NotificationInboxRoute) }
            choose(strings.community.capitalizeWords(), BraroriaScreen.Community)
            choose(strings.practice.capitalizeWords(), BraroriaScreen.Practice)
        }
    }

    @Test
    fun `the inbox opens on the current list under its own title`() {
        // The backend is started before the UI test so that Bob can be created first; its return
        // value is used as the base URL later.
        StubBackend.start()
        val bob = TestUsers.newUser("bob")
        val email = newEmail()
        runComposeUiTest {
            startMainScreen(email)
            // Bob's friend request arrives after the main screen has loaded the inbox.
            Thread.sleep(1_000)
            // Bob sends the friend request straight to the backend, with his own token and the new
            // user's email, bypassing the app.
            val request = HttpRequest.newBuilder(URI("${StubBackend.start()}/friends"))
                .header("Authorization", "Bearer ${bob.auth.idToken}").header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("""{"friendEmail":"$email"}""")).build()
            // 201 confirms that the request was created before the inbox is opened.
            assertEquals(201, HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode())
            runOnIdle { nav.navigate(NotificationInboxRoute) }
            // The request sent after the screen loaded appears only if the inbox fetches its list
            // when it is opened.
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Friend request").fetchSemanticsNodes().isNotEmpty() }
            assertTrue(onAllNodesWithText(strings.notificationInbox).fetchSemanticsNodes().isNotEmpty(), "the inbox's title")
        }
    }

    @Test
    fun `the daily challenge keeps each round's score while its rounds run, and lists today's total when done`() {
        runComposeUiTest {
            startMainScreen()
            runOnIdle { nav.navigate(BraroriaScreen.DailyChallenge.name) }
            // Matches the clickable Start buttons; one remains for each round that has not been
            // played yet.
            val start = hasText(strings.start) and hasClickAction()
            waitUntil(timeoutMillis = 20_000) { onAllNodes(start).fetchSemanticsNodes().isNotEmpty() }
            var played = 0
            // Plays rounds until no Start button is left, so the loop runs once per round in
            // today's challenge.
            while (onAllNodes(start).fetchSemanticsNodes().isNotEmpty()) {
                onAllNodes(start).onFirst().performClick()
                waitForIdle()
                // The round's game hands its result back as the games do, then closes.
                val round = nav.currentBackStackEntry!!.toRoute<DailyChallengeGameRoute>()
                // Scores the round at 100 with one of one correct in 1000 ms, keeping its round
                // number and game type.
                val result = DailyChallengeRoundResult(round.roundNumber, MiniGameType.valueOf(round.gameType), 100, 1, 1, 1000L)
                runOnIdle {
                    // The result is written as JSON to the entry below the game, the daily
                    // challenge screen, before popping back to it.
                    nav.previousBackStackEntry!!.savedStateHandle[DAILY_CHALLENGE_RESULT_KEY] = Json.encodeToString(result)
                    nav.popBackStack()
                }
                // After the pop, the count of "✓ 100" marks must equal the number of rounds played
                // so far.
                played++
                waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("✓ 100").fetchSemanticsNodes().size == played }
            }
            // With every round at 100, the total shown is 100 × played; for example, three rounds
            // show "300".
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("${100 * played}").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun `the daily challenge's flashcard round deals the round's cards against the round's clock`() {
        runComposeUiTest {
            startMainScreen()
            // Opens a flashcard round directly, with five cards and a 90 s clock, on top of Home.
            runOnIdle { nav.navigate(DailyChallengeGameRoute("d", 2, "FLASHCARD_SPRINT", 5, 90)) }
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(strings.tapCardToReveal).fetchSemanticsNodes().isNotEmpty() }
            // Finds the first text among nodes containing "s" that is entirely digits followed by
            // "s", which is the countdown.
            val clock = onAllNodes(hasText("s", substring = true)).fetchSemanticsNodes()
                .flatMap { it.config[SemanticsProperties.Text] }.firstNotNullOf { Regex("(\\d+)s").matchEntire(it.text) }
            // A 90 s clock read just after opening is still above 60.
            assertTrue(clock.groupValues[1].toInt() > 60, "the round's 90 s, not the sprint's 60")
            repeat(5) {
                onNodeWithText(strings.tapCardToReveal).performClick()
                waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(strings.iKnow) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
                onNodeWithText(strings.iKnow).performClick()
                // On the fifth card there is no next card to wait for, so `it == 4` ends the wait
                // at once.
                waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(strings.tapCardToReveal).fetchSemanticsNodes().isNotEmpty() || it == 4 }
            }
            // When the round closes, it leaves its result on the entry below it; once the key is
            // found there, the game has popped back.
            waitUntil(timeoutMillis = 10_000) { nav.currentBackStackEntry?.savedStateHandle?.contains(DAILY_CHALLENGE_RESULT_KEY) == true }
            val result = Json.decodeFromString<DailyChallengeRoundResult>(nav.currentBackStackEntry!!.savedStateHandle[DAILY_CHALLENGE_RESULT_KEY]!!)
            // All five cards were marked known, so the result must be five correct out of five.
            assertEquals(5 to 5, result.correctAnswers to result.totalQuestions)
        }
    }

    @Test
    fun `a streak milestone's celebration offers Share`() {
        runComposeUiTest {
            // Gives the user 10 XP for today and each of the two days before, which is a three-day
            // run.
            startMainScreen { user -> (0L..2L).forEach { user.xpByDay[today().minusDays(it)] = 10 } }
            // Reaching three days shows the milestone celebration without any taps.
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("3 Day Streak!").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Share Achievement").assertIsEnabled().performClick()
        }
    }

    @Test
    fun `a milestone's confetti falls straight down in columns across the width`() {
        // Hex literals above the `Int` range are `Long`; `toInt` keeps their low 32 bits, which is
        // the signed ARGB form that `toArgb` returns.
        val confettiColors = listOf(0xFFE57373, 0xFF81C784, 0xFF64B5F6, 0xFFFFD54F, 0xFFBA68C8, 0xFFFFB74D, 0xFF4DD0E1).map { it.toInt() }
        runComposeUiTest {
            // The clock now moves only when the test advances it, so each frame is taken at a
            // known time.
            mainClock.autoAdvance = false
            setContent { GisBraroria { MilestoneCelebration(milestoneDay = 3, onDismiss = {}) } }
            // Frames taken before the card comes in at 300 ms hold only the background and the confetti.
            fun confetti(): List<Triple<Int, Int, Int>> {
                // Collects every pixel whose colour is in the confetti list, with its x and y
                // coordinates.
                val pixels = onRoot().captureToImage().toPixelMap()
                return (0 until pixels.width).flatMap { x -> (0 until pixels.height).map { y -> Triple(x, y, pixels[x, y].toArgb()) } }
                    .filter { it.third in confettiColors }
            }
            // The first frame is taken at 240 ms and the second at 290 ms; both come before the
            // card appears at 300 ms.
            mainClock.advanceTimeBy(240)
            val before = confetti()
            mainClock.advanceTimeBy(50)
            val after = confetti()
            // Half the root's width; pieces must lie on both sides of this line.
            val half = onRoot().fetchSemanticsNode().size.width / 2
            assertTrue(after.any { it.first > half } && after.any { it.first < half }, "confetti only in ${after.minOf { it.first }}..${after.maxOf { it.first }}")
            // A piece spins about its own centre, so a rotated piece reaches at most 7 px past its column.
            val kept = after.count { (x, _, color) -> before.any { it.third == color && abs(it.first - x) <= 7 } }
            // At least 80 % of the later confetti pixels must have a same-coloured pixel within 7
            // px horizontally in the earlier frame; for example, 400 of 500 is enough.
            assertTrue(kept >= after.size * 0.8, "$kept of ${after.size} confetti pixels stayed in their columns")
        }
    }

    @Test
    fun `the subscription screen shows the app's own state, so not subscribed`() {
        runComposeUiTest {
            startMainScreen()
            runOnIdle { nav.navigate(BraroriaScreen.Subscription.name) }
            // The screen must show "Not subscribed" within 10 s for a newly signed-up user.
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Not subscribed").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun `Home opens the grammar list`() {
        runComposeUiTest {
            startMainScreen()
            // Home scrolls, so the first scrollable node is scrolled until a "Grammar" node is in
            // view.
            onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Grammar"))
            // Clicks only the clickable "Grammar" node, not any other text with that label.
            onNode(hasText("Grammar") and hasClickAction()).performClick()
            waitForIdle()
            // The grammar list is a name route, compared as a string.
            assertEquals(BraroriaScreen.Grammar.name, nav.currentDestination?.route)
        }
    }

    @Test
    fun `an item's lesson link opens that lesson`() {
        runComposeUiTest {
            startMainScreen()
            runOnIdle { nav.navigate(ItemDetailRoute("w8")) }
            // Waits for the item's details to load, since the link appears only after that.
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Practice this lesson").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Practice this lesson").performScrollTo().performClick()
            waitForIdle()
            assertTrue(nav.currentDestination!!.hasRoute(LessonDetailRoute::class), "route ${nav.currentDestination?.route}")
            // The link for item w8 must carry lesson id l2 in the typed route.
            assertEquals("l2", nav.currentBackStackEntry!!.toRoute<LessonDetailRoute>().lessonId)
        }
    }

    @Test
    fun `a getting-started milestone on Home opens the place where it is done`() {
        runComposeUiTest {
            startMainScreen()
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Play a mini-game").fetchSemanticsNodes().isNotEmpty() }
            // The milestone may sit below the fold, so it is scrolled into view before it is
            // clicked.
            onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Play a mini-game"))
            onNode(hasText("Play a mini-game")).performClick()
            waitForIdle()
            // Playing a mini-game is done from Practice, so that is where the click must lead.
            assertEquals(BraroriaScreen.Practice.name, nav.currentDestination?.route)
        }
    }
}
