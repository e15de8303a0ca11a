/*
 * Drives the home, friends, notifications, leaderboard, community and resources view models
 * against the stub backend, with fresh users in each test. The view models load on their own, so
 * results are read by awaiting their state flows. Callback-style actions are wrapped in
 * awaitCallback, which hands in success and failure callbacks. Every actAs switch is followed by
 * building new view models or services, because the client holds one token.
 */
package com.belnenia.braroria.community

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import com.belnenia.braroria.authentication.AuthenticationViewModel
import com.belnenia.braroria.classes.ClassTestSupport
import com.belnenia.braroria.community.CommunityTestSupport.actAs
import com.belnenia.braroria.community.CommunityTestSupport.newUser
import com.belnenia.braroria.friends.FriendsViewModel
import com.belnenia.braroria.leaderboard.LeaderboardViewModel
import com.belnenia.braroria.model.CreateChallengeRequestData
import com.belnenia.braroria.model.FriendStatus
import com.belnenia.braroria.network.GlobalChallengeApiService
import com.belnenia.braroria.network.PeerChallengeApiService
import com.belnenia.braroria.notifications.NotificationInboxScreen
import com.belnenia.braroria.notifications.NotificationInboxViewModel
import com.belnenia.braroria.notifications.NotificationNavEvent
import com.belnenia.braroria.resources.ResourcesViewModel
import com.belnenia.braroria.tre.HomeViewModel
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import network.FriendApiService
import network.StreakApiService
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import resources.stringResourcesEn
import unnamed.BraroriaViewModel
import unnamed.UserProfile
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import testsupport.await
import testsupport.awaitCallback

/** One test per job of the home and community tabs, through their view models and the stand-in. */
class CommunityJobsTest {
    /**
     * Starts the backend before any test in the class and stops it after all of them.
     */
    companion object {
        @JvmStatic
        @BeforeAll
        fun setUp() = CommunityTestSupport.start()

        @JvmStatic
        @AfterAll
        fun tearDown() = CommunityTestSupport.stop()
    }

    @Test
    fun `home shows the streak, daily goal, recommendations and the update check`() {
        val user = newUser()
        actAs(user)
        // One recorded activity of 20 XP gives a streak of one and at least 20 XP toward today's
        // goal.
        runBlocking { StreakApiService().recordActivity(xpEarned = 20, isNewItem = true) }
        val home = BraroriaViewModel(UserProfile(user.id, "Ana", user.email), AuthenticationViewModel(sqlDriver = null), null)
        home.fetchDailyGoal()
        home.fetchRecommendedCourses()
        assertEquals(1, home.streakData.await { it != null }!!.currentStreak)
        assertTrue(home.dailyGoal.await { it != null }!!.currentXp >= 20)
        assertTrue(home.recommendedCourses.await { it.isNotEmpty() }.isNotEmpty())
        home.fetchRecommendations()
        assertTrue(home.recommendations.await { it != null }!!.recommendations.isNotEmpty())
        // The version check stays empty until loadVersionCheck is called.
        assertNull(home.versionCheckResult.value)
        home.loadVersionCheck()
        home.versionCheckResult.await { it != null }
    }

    @Test
    fun `checklist loads and is dismissed, and a class is joined by its code`() {
        val user = newUser()
        actAs(user)
        val home = HomeViewModel(user.id)
        home.loadChecklist()
        // A new account already has its create_account step marked as done.
        assertTrue(home.checklist.await { it != null }!!.items.first { it.id == "create_account" }.completed)
        home.dismissChecklist()
        home.checklist.await { it?.shouldHide == true }

        // The callback throws if it is called, so a bad code must only set joinError.
        home.joinClass("NO-SUCH-CODE") { error("joined with a bad code") }
        home.joinError.await { it != null }
        var joined: String? = null
        // This is the code the class tests join with, and the joined class id is 1, the same as
        // ClassTestSupport.CLASS_ID.
        awaitCallback { ok, _ -> home.joinClass("KERNOW1") { joined = it; ok() } }
        assertEquals("1", joined)
    }

    @Test
    fun `a friend request by email is seen in the other user's inbox and accepted`() {
        val ana = newUser()
        val ben = newUser()
        actAs(ana)
        val anaFriends = FriendsViewModel()
        anaFriends.lookupUser(ben.email)
        // Before any request is sent, the lookup reports no relation.
        assertEquals(FriendStatus.NONE, anaFriends.lookupResult.await { it != null }!!.friendStatus)
        awaitCallback { ok, err -> anaFriends.addFriend(ben.email, ok, err) }

        actAs(ben)
        // Ben's inbox must hold the friend request notice before his friends view model is
        // checked.
        NotificationInboxViewModel().uiState.await { s -> s.notifications.any { it.notificationType == "FRIEND_REQUEST" } }
        val benFriends = FriendsViewModel()
        assertEquals(ana.id, benFriends.pendingRequests.await { it != null }!!.friends.single().friendId)
        awaitCallback { ok, _ -> benFriends.acceptFriend(ana.id, ok) }
        benFriends.friendsResponse.await { r -> r?.friends?.any { it.friendId == ana.id } == true }
        // Once the request is accepted, ana is in ben's friends and his pending list is empty.
        assertTrue(benFriends.pendingRequests.await { it?.friends?.isEmpty() == true }!!.friends.isEmpty())
    }

    @Test
    fun `a friend is challenged and the challenge is accepted and opened from the inbox`() {
        val ana = newUser()
        val ben = newUser()
        actAs(ana)
        // The two become friends through the services first, so ana's friends list holds exactly
        // ben.
        runBlocking { FriendApiService().addFriend(ben.email) }
        actAs(ben)
        runBlocking { FriendApiService().acceptFriendRequest(ana.id) }

        actAs(ana)
        val anaFriends = FriendsViewModel()
        anaFriends.onFriendClicked(anaFriends.friendsResponse.await { it?.friends?.isNotEmpty() == true }!!.friends.single())
        awaitCallback { ok, err -> anaFriends.createChallenge("WORD_SCRAMBLE", "EASY", ok, err) }

        actAs(ben)
        val inbox = NotificationInboxViewModel()
        val note = inbox.uiState.await { s -> s.notifications.any { it.notificationType == "CHALLENGE_RECEIVED" } }
            .notifications.first { it.notificationType == "CHALLENGE_RECEIVED" }
        // The notice's action payload is JSON that carries the id of the challenge to accept.
        val challengeId = Json.parseToJsonElement(note.actionPayload!!).jsonObject["challengeId"]!!.jsonPrimitive.content
        inbox.acceptChallenge(note.id, challengeId)
        // Accepting from the inbox also marks the notice as read.
        inbox.uiState.await { s -> s.notifications.first { it.id == note.id }.isRead }
        assertEquals("ACTIVE", runBlocking { GlobalChallengeApiService().getChallenge(challengeId) }.status)

        val event = runBlocking {
            withTimeout(20_000) {
                // Started undispatched so the collector is already waiting before the tap; an
                // event sent before collection starts could otherwise be missed.
                val next = async(start = CoroutineStart.UNDISPATCHED) { inbox.navEvents.first() }
                inbox.onNotificationTapped(note)
                next.await()
            }
        }
        // Tapping the notice asks to open the challenge's detail screen.
        assertEquals(NotificationNavEvent.NavigateToChallengeDetail(challengeId), event)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a class challenge's notice shows in the inbox without head-to-head Accept and Decline`() {
        // Ben joins first, then a second classmate, who is left acting, sends ben a class
        // challenge.
        val ben = ClassTestSupport.newClassmate()
        ClassTestSupport.newClassmate()
        runBlocking { PeerChallengeApiService().createChallenge(ClassTestSupport.CLASS_ID, CreateChallengeRequestData(ben.id, "HANGMAN", "EASY")) }
        actAs(ben)
        val inbox = NotificationInboxViewModel()
        // The class challenge produces exactly one notice for ben.
        val note = inbox.uiState.await { it.notifications.isNotEmpty() }.notifications.single()
        runComposeUiTest {
            setContent { NotificationInboxScreen(inbox, {}, { _, _ -> }) }
            onNodeWithText(note.title).assertExists()
            // The Accept label, read from the English strings, must not appear for a class
            // challenge's notice.
            onNodeWithText(stringResourcesEn().accept).assertDoesNotExist()
        }
    }

    @Test
    fun `a user on the leaderboard is sent a friend request and a challenge`() {
        val ana = newUser()
        val ben = newUser()
        actAs(ana)
        val board = LeaderboardViewModel()
        // Waits until ben appears on the leaderboard, since the board loads on its own.
        val benEntry = board.leaderboardResponse.await { r -> r?.entries?.any { it.userId == ben.id } == true }!!
            .entries.first { it.userId == ben.id }
        // Selecting ben's entry with the acting user's own id makes the board look up the friend
        // status between them, which starts at NONE.
        board.onUserClicked(benEntry, ana.id)
        board.friendStatus.await { it == FriendStatus.NONE }
        awaitCallback { ok, err -> board.addFriend(ok, err) }
        assertEquals(FriendStatus.PENDING, board.friendStatus.value)
        awaitCallback { ok, err -> board.createChallenge("HANGMAN", "HARD", ok, err) }

        actAs(ben)
        val pending = runBlocking { GlobalChallengeApiService().getPendingChallenges() }.challenges.single()
        // Ben's pending challenge comes from ana, with the HARD difficulty that was chosen.
        assertEquals(ana.id to "HARD", pending.challengerId to pending.difficulty)
    }

    @Test
    fun `community hub lists my challenges`() {
        val ana = newUser()
        val ben = newUser()
        actAs(ana)
        // Sent without a difficulty argument.
        val sent = runBlocking { GlobalChallengeApiService().createChallenge(ben.id, "SPELLING_BEE") }
        actAs(ben)
        val hub = CommunityViewModel()
        hub.loadChallenges()
        // Ben's hub lists the one challenge that ana sent.
        assertEquals(sent.id, hub.pendingChallenges.await { it.isNotEmpty() }.single().id)
    }

    @Test
    fun `resources load in sections`() {
        actAs(newUser())
        val resources = ResourcesViewModel()
        // The wait ends on either sections or an error, so a failure shows up as a failed
        // assertion rather than a timeout.
        val state = resources.uiState.await { !it.isLoading && (it.sections.isNotEmpty() || it.error != null) }
        assertEquals(null, state.error)
        assertTrue(state.sections.first().items.isNotEmpty())
    }
}
