/*
 * Drives each account task end to end, through the same view models and form functions the screens
 * use. Each test checks the outcome in view-model state and, where it matters, by reading it back
 * from the backend. The helpers in AccountTestSupport build fresh local databases, so passing the
 * same driver to startApp twice models an app restart. The settings tests pair a
 * UserSettingsRepository with a SyncManager and poll with eventually until a sync has reached the
 * server.
 */
package com.belnenia.braroria.account

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.runComposeUiTest
import com.belnenia.braroria.authentication.ResendVerification
import com.belnenia.braroria.authentication.UserService
import com.belnenia.braroria.authentication.VerificationCheck
import com.belnenia.braroria.authentication.changePassword
import com.belnenia.braroria.firebase.Firebase
import com.belnenia.braroria.firebase.FirebaseAuth
import com.belnenia.braroria.network.HttpClientFactory
import network.LeaderboardApiService
import network.StreakApiService
import network.SyncApiService
import com.belnenia.braroria.onboarding.OnboardingViewModel
import com.belnenia.braroria.profile.ProfileSettingsScreen
import com.belnenia.braroria.service.LocalStorageService
import com.belnenia.braroria.settings.AccountViewModel
import com.belnenia.braroria.settings.UserSettingsRepository
import com.belnenia.braroria.sync.SyncManager
import com.belnenia.braroria.utils.ConnectivityMonitor
import com.belnenia.patron.Yeth
import firebase.AuthResponse
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import resources.stringResourcesEn
import testsupport.TestUsers
import testsupport.await
import unnamed.BraroriaViewModel
import unnamed.UserProfile

/** One test per account job, through the app's view models against the stand-in backend. */
class AccountJobsTest {
    /**
     * Runs before every test; each test then signs up or picks its own user, so tests do not share
     * accounts.
     */
    @BeforeTest
    fun start() = TestUsers.start()

    @Test
    fun `sign up, verify the address and complete onboarding`() {
        val vm = signUpThroughApp(newDriver())
        val profile = vm.uiState.value.userProfile!!
        assertEquals("Jenifer", profile.displayName)
        // A new sign-up starts unverified, and the steps below must turn that into true.
        assertEquals(false, vm.uiState.value.emailVerified)

        val resent = mutableStateOf(false)
        val error = mutableStateOf<String?>(null)
        // This is called directly instead of through a button, and success is read back from the
        // resent state passed in.
        runBlocking { ResendVerification(vm, mutableStateOf(true), resent, stringResourcesEn(), error).send() }
        assertTrue(resent.value)
        runBlocking { VerificationCheck(vm, stringResourcesEn(), mutableStateOf(true), error).check() }
        assertEquals(true, vm.uiState.value.emailVerified)

        completeOnboarding(profile, minutes = 10)
        // The profile is read from the backend rather than the view model, so onboarding must have
        // saved the flag.
        val stored = awaitResult<UserProfile> { UserService(Firebase.currentUser!!).readFromDatabase(profile.id, it) }
        assertTrue(stored.onboardingCompleted)
    }

    @Test
    fun `the daily goal picked in onboarding leaves Home's XP goal to the settings`() {
        val auth = signUpThroughApp(newDriver())
        val profile = auth.uiState.value.userProfile!!
        completeOnboarding(profile, minutes = 15)
        val storage = LocalStorageService(newDriver())
        val repo = UserSettingsRepository(storage, SyncManager(localStorageService = storage, connectivityMonitor = ConnectivityMonitor(), userId = profile.id), profile.id)
        runBlocking { repo.loadSettings() }
        val home = BraroriaViewModel(profile, auth, repo).apply { fetchDailyGoal() }
        // The expected value is the settings' target XP, not anything computed from the fifteen
        // minutes chosen in onboarding. await waits until the first non-null goal arrives.
        assertEquals(repo.settings.value!!.targetDailyXp, home.dailyGoal.await { it != null }!!.targetXp)
    }

    private fun completeOnboarding(profile: UserProfile, minutes: Int) {
        HttpClientFactory.reset()
        val onboarding = OnboardingViewModel(userProfile = profile)
        // Courses load asynchronously, so the first course id can only be taken once the list is
        // non-empty.
        val courseId = onboarding.uiState.await { it.courses.isNotEmpty() }.courses.first().id
        onboarding.nextStep()
        onboarding.setMotivation("Family")
        onboarding.nextStep()
        onboarding.setDailyGoal(minutes)
        onboarding.nextStep()
        onboarding.selectCourse(courseId)
        onboarding.nextStep()
        onboarding.setLanguage(Yeth.Kernewek)
        onboarding.setTheme("night")
        runBlocking {
            // UNDISPATCHED starts first() right away, so it is already collecting when the last
            // nextStep emits the navigation event.
            val done = async(start = CoroutineStart.UNDISPATCHED) { onboarding.navigationEvent.first() }
            onboarding.nextStep()
            // Onboarding counts as done only once the navigation event arrives, within 20 s.
            withTimeout(20_000) { done.await() }
        }
    }

    @Test
    fun `sign in with a wrong password shows the code's message`() {
        val user = TestUsers.newUser("account")
        // A fresh database means no stored session, so the form's login is the only way in.
        val (vm, _) = startApp(newDriver())
        val form = AuthForm(email = user.email, password = "not-the-password")
        form.login(vm)
        // The login reports through the dialog states, so the assertions wait until the dialog is
        // shown.
        eventually { form.dialog.value }
        assertEquals("Login Failed", form.title.value)
        assertEquals("Invalid email or password", form.text.value)
        assertNull(vm.uiState.value.userProfile)
    }

    @Test
    fun `sign in with the right password signs the user in`() {
        val email = newEmail()
        signUpThroughApp(newDriver(), email)
        // The account is made on one database and the sign-in runs on another, so the profile can
        // only come from the password login.
        val (vm, _) = startApp(newDriver())
        AuthForm(email = email, password = "secret123").login(vm)
        assertEquals(email, vm.uiState.await { it.userProfile != null }.userProfile!!.email)
    }

    @Test
    fun `a restart stays signed in through the stored refresh token`() {
        val driver = newDriver()
        val id = signUpThroughApp(driver).uiState.value.userProfile!!.id
        // Clears the in-memory user, leaving only the row in the shared database for the restart
        // to use.
        Firebase().setCurrentUser(null)
        val (_, state) = startApp(driver)
        assertEquals(id, state.userProfile?.id)
        // A basic profile would mean the stored profile was not read; here it must have been read.
        assertFalse(state.userProfile!!.isBasicProfile)
        assertEquals(id, Firebase.currentUser?.uid)
    }

    @Test
    fun `sign out clears the session so a restart is signed out`() {
        val driver = newDriver()
        val vm = signUpThroughApp(driver)
        vm.logout()
        // Sign-out is asynchronous, so the test waits for the profile to clear before checking the
        // global user.
        vm.uiState.await { it.userProfile == null }
        assertNull(Firebase.currentUser)
        // Starting again on the same database must find no session to restore.
        assertNull(startApp(driver).second.userProfile)
    }

    @Test
    fun `change the display name`() {
        val profile = signUpThroughApp(newDriver()).uiState.value.userProfile!!
        HttpClientFactory.reset()
        val account = AccountViewModel()
        account.enterEditMode(profile.displayName)
        // Surrounding spaces are trimmed, so "  Morwenna " is saved as "Morwenna", as both asserts
        // below expect.
        account.updateEditedName("  Morwenna ")
        val updated = awaitResult<UserProfile> { done -> account.saveProfile(profile) { done.onSuccess(it) } }
        assertEquals("Morwenna", updated.displayName)
        // A successful save leaves edit mode.
        assertFalse(account.isEditing.value)
        val stored = awaitResult<UserProfile> { UserService(Firebase.currentUser!!).readFromDatabase(profile.id, it) }
        assertEquals("Morwenna", stored.displayName)
    }

    @Test
    fun `change the profile picture`() {
        val profile = signUpThroughApp(newDriver()).uiState.value.userProfile!!
        HttpClientFactory.reset()
        val image = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 1, 2, 3)
        val url = awaitResult<String> { done -> AccountViewModel().uploadProfilePicture(profile.id, image, "image/png") { done.onSuccess(it) } }
        val stored = awaitResult<UserProfile> { UserService(Firebase.currentUser!!).readFromDatabase(profile.id, it) }
        assertEquals(url, stored.profilePictureUrl)
        // The uploaded bytes must come back unchanged from the returned URL, which also proves the
        // stored URL points at the upload.
        assertTrue(image.contentEquals(runBlocking { HttpClientFactory.instance.get(url).readRawBytes() }))
    }

    @Test
    fun `change the password`() {
        val email = newEmail()
        val vm = signUpThroughApp(newDriver(), email)
        awaitResult<Unit> { vm.changePassword("secret123", "kernow-456", "kernow-456", it) }
        // The new password must now work and the old one must be refused.
        awaitResult<AuthResponse> { FirebaseAuth().login(email, "kernow-456", it) }
        assertFailsWith<Exception> { awaitResult<AuthResponse> { FirebaseAuth().login(email, "secret123", it) } }
    }

    @Test
    fun `reset progress`() {
        val profile = signUpThroughApp(newDriver()).uiState.value.userProfile!!
        HttpClientFactory.reset()
        val account = AccountViewModel()
        awaitResult<Unit> { done -> account.resetProgress(profile.id) { done.onSuccess(Unit) } }
        // Success is shown through the view model's message text, which is checked word for word.
        assertEquals("Learning progress has been reset", account.successMessage.value)
    }

    @Test
    fun `delete the account`() {
        val email = newEmail()
        val profile = signUpThroughApp(newDriver(), email).uiState.value.userProfile!!
        HttpClientFactory.reset()
        awaitResult<Unit> { done -> AccountViewModel().deleteAccount(profile.id) { done.onSuccess(Unit) } }
        // Deleting the account removes the sign-in, so logging in with the sign-up password must
        // fail.
        assertFailsWith<Exception> { awaitResult<AuthResponse> { FirebaseAuth().login(email, "secret123", it) } }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a new user's reminder time shows as the chosen chip`() {
        val auth = signUpThroughApp(newDriver())
        val profile = auth.uiState.value.userProfile!!
        val storage = LocalStorageService(newDriver())
        val sync = SyncManager(localStorageService = storage, connectivityMonitor = ConnectivityMonitor(), userId = profile.id)
        val repo = UserSettingsRepository(storage, sync, profile.id)
        runBlocking { repo.loadSettings() }
        val viewModel = BraroriaViewModel(profile, auth, repo)
        runComposeUiTest {
            setContent { ProfileSettingsScreen(onNavigate = {}, sharedViewModel = viewModel) }
            // Polls the composed screen until a selected node carries the repository's reminder
            // time, so the chip must match what loadSettings gave a new user.
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(repo.settings.value!!.dailyReminderTime) and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun `analytics switched off after a synced change is still off at the next start`() {
        val user = TestUsers.startSignedIn("account")
        val storage = LocalStorageService(newDriver())
        val sync = SyncManager(localStorageService = storage, connectivityMonitor = ConnectivityMonitor(), userId = user.id)
        val repo = UserSettingsRepository(storage, sync, user.id)
        runBlocking { repo.loadSettings(); repo.updateTargetDailyXp(30) }
        // Syncs and re-reads the server delta until the change to 30 is there, so the analytics
        // change below starts from a synced state.
        eventually { sync.syncNow(); SyncApiService().getSettingsDelta().settings?.targetDailyXp == 30 }
        runBlocking { repo.updateAnalyticsEnabled(false) }
        // No syncNow is called for the analytics change before shutdown. The next start must still
        // come up with analytics off and with 30 kept.
        sync.shutdown()
        // The next start, as App runs it: the first sync, then the settings.
        val nextSync = SyncManager(localStorageService = storage, connectivityMonitor = ConnectivityMonitor(), userId = user.id)
        val next = UserSettingsRepository(storage, nextSync, user.id)
        runBlocking { nextSync.initialize(); next.loadSettings() }
        assertEquals(false to 30, next.settings.value!!.let { it.analyticsEnabled to it.targetDailyXp })
    }

    @Test
    fun `a setting set back to its default reaches the server`() {
        val user = TestUsers.startSignedIn("account")
        val storage = LocalStorageService(newDriver())
        val sync = SyncManager(localStorageService = storage, connectivityMonitor = ConnectivityMonitor(), userId = user.id)
        val repo = UserSettingsRepository(storage, sync, user.id)
        runBlocking { repo.loadSettings() }
        // One change a sync; then back to the defaults, which the app's JSON leaves out: the
        // server takes them all the same.
        for (goal in listOf(100, 50)) {
            runBlocking { repo.updateTargetDailyXp(goal) }
            // Each value must reach the server's daily goal before the next is set, so the return
            // to 50 is checked on its own.
            eventually { sync.syncNow(); StreakApiService().getDailyGoal().targetXp == goal }
        }
        for (optOut in listOf(true, false)) {
            runBlocking { repo.updateOptOutOfLeaderboards(optOut) }
            // The opt-out flag is checked in the server's settings delta after each change.
            eventually { sync.syncNow(); SyncApiService().getSettingsDelta().settings?.optOutOfLeaderboards == optOut }
        }
        TestUsers.actAs(TestUsers.newUser("account"))
        // This is read as a different user, so the return to false must have taken effect on the
        // server for this user to be listed.
        assertTrue(runBlocking { LeaderboardApiService().getLeaderboard() }.entries.any { it.userId == user.id })
    }
}
