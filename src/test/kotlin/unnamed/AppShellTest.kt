/*
 * Runs the whole App composable against the stub server. A helper signs a new user up and onboards
 * them through the app's own view models, and each test then signs in through the real sign-in
 * form. A visible Practice label stands for the navigation bar, so screens are told apart by which
 * labels are on show. The settings test writes through the repository and sync manager directly,
 * then signs in through App on the same local database and checks that the local and server copies
 * agree. Dispatchers.Main is replaced during each test and restored after it.
 */
package unnamed

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.belnenia.braroria.account.AuthForm
import com.belnenia.braroria.account.eventually
import com.belnenia.braroria.account.newDriver
import com.belnenia.braroria.account.signUpThroughApp
import com.belnenia.braroria.account.startApp
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.onboarding.OnboardingViewModel
import com.belnenia.braroria.service.LocalStorageService
import com.belnenia.braroria.settings.UserSettingsRepository
import com.belnenia.braroria.sync.SyncManager
import com.belnenia.braroria.utils.ConnectivityMonitor
import com.belnenia.patron.Yeth
import network.SyncApiService
import resources.stringResourcesEn
import resources.stringResourcesKw
import kotlin.test.assertEquals
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import testsupport.StubBackend
import testsupport.await

/** The program's shell: App signs a user in, shows the main screen, changes tab and opens a game full screen. */
@OptIn(ExperimentalTestApi::class)
class AppShellTest {
    /**
     * onboardedUser sets Main to Unconfined in every test, so resetting it here keeps that setting
     * out of other test classes.
     */
    @AfterTest
    fun restoreMain() = Dispatchers.resetMain()

    /** A new user, signed up, verified and onboarded through the app's own view models; returns the email. */
    private fun onboardedUser(): String {
        // The test drives the UI from its own thread; lifecycle and navigation take the thread
        // that Main runs on as the UI thread, so Main runs where it is called.
        Dispatchers.setMain(Dispatchers.Unconfined)
        StubBackend.start()
        // nanoTime keeps the emails distinct between tests that run against the same server.
        val email = "shell-${System.nanoTime()}@example.org"
        val signedUp = signUpThroughApp(newDriver(), email)
        // The signed-up user's token must reach the client before onboarding calls the server.
        HttpClientFactory.reset()
        val onboarding = OnboardingViewModel(userProfile = signedUp.uiState.value.userProfile!!)
        // Onboarding picks the first course offered, so the course list has to arrive first.
        val courseId = onboarding.uiState.await { it.courses.isNotEmpty() }.courses.first().id
        // Each choice is set after the nextStep that comes before it, and the fifth nextStep,
        // below, finishes onboarding.
        onboarding.nextStep()
        onboarding.setMotivation("Travel")
        onboarding.nextStep()
        onboarding.setDailyGoal(10)
        onboarding.nextStep()
        onboarding.selectCourse(courseId)
        onboarding.nextStep()
        runBlocking {
            // Starting UNDISPATCHED means the collector is already waiting for the navigation
            // event before the last nextStep runs. withTimeout keeps an event that never comes
            // from hanging the test.
            val done = async(start = CoroutineStart.UNDISPATCHED) { onboarding.navigationEvent.first() }
            onboarding.nextStep()
            withTimeout(20_000) { done.await() }
        }
        HttpClientFactory.reset()
        return email
    }

    /** Starts App, signs in and opens the Practice tab. */
    private fun ComposeUiTest.signInAndOpenPractice(email: String) {
        // A new driver gives a fresh local database, which starts in Kernewek, so the labels are
        // looked up in the Kernewek strings.
        setContent { App(sqlDriver = newDriver()) }
        signIn(email)
        // hasClickAction leaves out any plain text that carries the same label, so the click
        // reaches the tab.
        onAllNodes(hasText(practice) and hasClickAction()).onFirst().performClick()
        // The Unscramble letters card shows that the Practice tab's content is on screen.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Unscramble letters").fetchSemanticsNodes().isNotEmpty() }
    }

    /** Signs in through App's sign-in form and waits for the main screen in [tab]'s language. */
    private fun ComposeUiTest.signIn(email: String, tab: String = practice) {
        // Waits for the sign-in form before typing. onFirst picks the first match when a label
        // appears more than once.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Email").fetchSemanticsNodes().isNotEmpty() }
        onAllNodesWithText("Email").onFirst().performTextInput(email)
        onAllNodesWithText("Password").onFirst().performTextInput("secret123")
        onAllNodes(hasText("Login") and hasClickAction()).onFirst().performClick()
        // tab must be in the language the stored settings give, so the settings test passes the
        // English label.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(tab).fetchSemanticsNodes().isNotEmpty() }
    }

    // A new local database starts in Kernewek.
    private val strings = stringResourcesKw()
    /**
     * Labels are compared after capitalizeWords, as the tests expect them on screen.
     */
    private val practice = strings.practice.capitalizeWords()

    @Test
    fun `sign in reaches the main screen and a tab change shows the practice games`() {
        val email = onboardedUser()
        runComposeUiTest { signInAndOpenPractice(email) }
    }

    @Test
    fun `a game opens full screen without the navigation bar, and leaving it returns to the practice tab`() {
        val email = onboardedUser()
        runComposeUiTest {
            signInAndOpenPractice(email)
            // substring = true matches a card whose text contains Rapid review among other words.
            onAllNodes(hasText("Rapid review", substring = true) and hasClickAction()).onFirst().performClick()
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithContentDescription(strings.close).fetchSemanticsNodes().isNotEmpty() }
            // No Practice text anywhere on screen shows that the navigation bar is gone while the
            // game is full screen.
            assertTrue(onAllNodesWithText(practice).fetchSemanticsNodes().isEmpty(), "the navigation bar is hidden")
            onAllNodesWithContentDescription(strings.close).onFirst().performClick()
            // Closing asks for confirmation first; only confirming leaves the game.
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(strings.exitGameConfirm).fetchSemanticsNodes().isNotEmpty() }
            onAllNodesWithText(strings.exitGameConfirm).onFirst().performClick()
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Unscramble letters").fetchSemanticsNodes().isNotEmpty() }
            assertTrue(onAllNodesWithText(practice).fetchSemanticsNodes().isNotEmpty(), "the navigation bar is back")
        }
    }

    @Test
    fun `settings are written locally, synced, and come back after signing out and in again`() {
        val email = onboardedUser()
        val driver = newDriver()
        // startApp's first value is the auth view model, used here with no UI. The same driver
        // later backs App.
        val auth = startApp(driver).first
        AuthForm(email = email, password = "secret123").login(auth)
        val id = auth.uiState.await { it.userProfile != null }.userProfile!!.id
        HttpClientFactory.reset()
        val storage = LocalStorageService(driver)
        // The sync manager and the repository share the same storage and user id, so the writes
        // land in the local database that App reads after the second sign-in.
        val sync = SyncManager(localStorageService = storage, connectivityMonitor = ConnectivityMonitor(), userId = id)
        val repo = UserSettingsRepository(storage, sync, id)
        runBlocking {
            // As App starts them: the first sync, then the settings.
            sync.initialize()
            repo.loadSettings()
            // English differs from the Kernewek that a new database starts in, so the later
            // sign-in waits for the English Practice label.
            repo.updateLanguage(Yeth.English)
            repo.updateTheme("evening")
            repo.updateDailyGoalMinutes(20)
        }
        // syncNow is repeated until the server's settings delta reports 20 minutes, so the checks
        // below do not race the upload.
        eventually {
            sync.syncNow()
            SyncApiService().getSettingsDelta().settings?.dailyGoalMinutes == 20
        }
        // Shutting down the sync manager and logging out end this session before App starts a new
        // one on the same driver.
        sync.shutdown()
        auth.logout()
        auth.uiState.await { it.userProfile == null }

        runComposeUiTest {
            setContent { App(sqlDriver = driver) }
            signIn(email, stringResourcesEn().practice.capitalizeWords())
            // The first sync and settings load end after the tabs show; leaving sooner cancels them.
            waitUntil(timeoutMillis = 20_000) { runBlocking { storage.getUserSettings(id) }?.dailyGoalMinutes == 20 }
        }
        val local = runBlocking { storage.getUserSettings(id) }!!
        val server = runBlocking { SyncApiService().getSettingsDelta().settings }!!
        for (settings in listOf(local, server)) {
            // The local row and the server copy must both hold language en, theme evening and 20
            // minutes; the theme is compared through resolvedTheme.
            assertEquals(listOf("en", "evening", 20), listOf(settings.language, settings.resolvedTheme(), settings.dailyGoalMinutes))
        }
    }
}
