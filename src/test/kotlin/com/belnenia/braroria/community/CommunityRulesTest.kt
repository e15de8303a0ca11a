/*
 * Checks community behaviour end to end through view models and API services against one shared
 * backend, which is started once for the class. Each test makes fresh users with newUser and calls
 * actAs before each step, because every API call or view model built afterwards runs as the user
 * chosen last. View models load asynchronously, so assertions read state only after await on a
 * StateFlow has seen its predicate hold. The status helper pairs the switch of user with a
 * blocking getFriendStatus call, so each check states whose view of the relation it reads.
 */
package com.belnenia.braroria.community

import com.belnenia.braroria.community.CommunityTestSupport.actAs
import com.belnenia.braroria.community.CommunityTestSupport.newUser
import com.belnenia.braroria.friends.FriendsViewModel
import com.belnenia.braroria.leaderboard.LeaderboardViewModel
import com.belnenia.braroria.model.FriendStatus
import com.belnenia.braroria.network.GlobalChallengeApiService
import com.belnenia.braroria.notifications.NotificationInboxViewModel
import kotlinx.coroutines.runBlocking
import network.FriendApiService
import network.StreakApiService
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import testsupport.await
import testsupport.awaitCallback
import testsupport.TestUser

/** The rules the community jobs rest on: unread count, leaderboard scope and period, friend status. */
class CommunityRulesTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun setUp() = CommunityTestSupport.start()

        @JvmStatic
        @AfterAll
        fun tearDown() = CommunityTestSupport.stop()
    }

    /**
     * Leaves `of` signed in after it returns, so the caller must call actAs again before any step
     * that has to run as someone else.
     */
    private fun status(of: TestUser, towards: TestUser): FriendStatus {
        actAs(of)
        return runBlocking { FriendApiService().getFriendStatus(towards.id) }
    }

    @Test
    fun `unread count follows read, delete and read-all, and agrees with the server`() {
        val ana = newUser()
        val ben = newUser()
        actAs(ana)
        // Three challenges from ana give ben three notifications, which is the unread count of 3
        // that the inbox starts from.
        runBlocking { repeat(3) { GlobalChallengeApiService().createChallenge(ben.id, "WORD_SCRAMBLE") } }

        actAs(ben)
        val inbox = NotificationInboxViewModel()
        // The destructuring needs three elements, and waiting for exactly three fixes which
        // notifications first, second and third are.
        val (first, second, third) = inbox.uiState.await { it.notifications.size == 3 }.notifications
        assertEquals(3, inbox.uiState.value.unreadCount)
        inbox.markAsRead(first.id)
        inbox.uiState.await { it.unreadCount == 2 }
        inbox.deleteNotification(first.id) // already read: the count stays
        inbox.uiState.await { it.notifications.size == 2 }
        assertEquals(2, inbox.uiState.value.unreadCount)
        // second is still unread, so deleting it lowers both the list size and the unread count,
        // from 2 to 1.
        inbox.deleteNotification(second.id)
        assertEquals(listOf(third.id), inbox.uiState.await { it.notifications.size == 1 }.notifications.map { it.id })
        assertEquals(1, inbox.uiState.value.unreadCount)
        inbox.markAllAsRead()
        inbox.uiState.await { it.unreadCount == 0 && it.notifications.all { n -> n.isRead } }

        // A second view model loads its own state, so its count of 0 comes from what was stored,
        // not from the first view model's memory.
        val fresh = NotificationInboxViewModel()
        assertEquals(0, fresh.uiState.await { !it.isLoading && it.notifications.size == 1 }.unreadCount)
    }

    @Test
    fun `friends scope holds only me and accepted friends, and the weekly board counts this week's XP`() {
        val ana = newUser()
        val ben = newUser()
        val cai = newUser()
        actAs(ben)
        // ben's 30 XP puts him ahead of ana, who records none; the global check uses >= 30 so
        // other XP ben holds cannot fail it.
        runBlocking { StreakApiService().recordActivity(xpEarned = 30, isNewItem = true) }
        runBlocking { FriendApiService().addFriend(ana.email) }
        actAs(cai)
        runBlocking { FriendApiService().addFriend(ana.email) } // left pending
        actAs(ana)
        // Only ben's request is accepted, so ana's accepted friends are ben alone while cai stays
        // pending.
        runBlocking { FriendApiService().acceptFriendRequest(ben.id) }

        val board = LeaderboardViewModel()
        // Waiting until cai appears shows that the global scope includes users who are not
        // friends; the !! holds because the predicate is true only for a non-null response.
        val global = board.leaderboardResponse.await { r -> r?.entries?.any { it.userId == cai.id } == true }!!
        assertTrue(global.entries.first { it.userId == ben.id }.xp >= 30)
        // Index 1 must be the friends tab for the wait below, which waits for a board without cai,
        // to end.
        board.selectTabByIndex(1)
        val friends = board.leaderboardResponse.await { r -> r?.entries?.none { it.userId == cai.id } == true }!!
        assertEquals(setOf(ana.id, ben.id), friends.entries.map { it.userId }.toSet())
        // ben is first because his 30 XP this week beats ana's none.
        assertEquals(ben.id, friends.entries.first().userId)
    }

    @Test
    fun `friend status goes from none to pending to accepted, and back to none on remove or decline`() {
        val ana = newUser()
        val ben = newUser()
        assertEquals(FriendStatus.NONE, status(ana, ben))
        actAs(ana)
        // awaitCallback blocks until the view model calls ok or err; the request is then read from
        // ben's side, as the receiver, where it shows as PENDING.
        awaitCallback { ok, err -> FriendsViewModel().addFriend(ben.email, ok, err) }
        assertEquals(FriendStatus.PENDING, status(ben, ana))

        actAs(ben)
        val benFriends = FriendsViewModel()
        // The decline runs only after the pending requests have loaded into this view model.
        benFriends.pendingRequests.await { it?.friends?.isNotEmpty() == true }
        awaitCallback { ok, _ -> benFriends.declineFriend(ana.id, ok) }
        // A declined request leaves no relation, which is why ana can send a new request straight
        // after.
        assertEquals(FriendStatus.NONE, status(ana, ben))

        actAs(ana)
        awaitCallback { ok, err -> FriendsViewModel().addFriend(ben.email, ok, err) }
        actAs(ben)
        val accepting = FriendsViewModel()
        awaitCallback { ok, _ -> accepting.acceptFriend(ana.id, ok) }
        assertEquals(FriendStatus.ACCEPTED, status(ana, ben))

        actAs(ana)
        awaitCallback { ok, _ -> FriendsViewModel().removeFriend(ben.id, ok) }
        // Removal clears the relation for both users: ana removed ben, and the check runs from
        // ben's side.
        assertEquals(FriendStatus.NONE, status(ben, ana))
    }

    @Test
    fun `adding oneself or an unknown email fails with the server's message`() {
        val ana = newUser()
        actAs(ana)
        val friends = FriendsViewModel()
        friends.lookupUser("nobody-${ana.id}@example.org")
        // A lookup with no matching account ends with lookupError set to a non-blank message.
        assertTrue(friends.lookupError.await { it != null }!!.isNotBlank())
        var message: String? = null
        // The success callback throws through error(), so the test fails if adding oneself
        // succeeds; the error callback keeps the message and then calls ok to release
        // awaitCallback.
        awaitCallback { ok, _ -> friends.addFriend(ana.email, { error("added oneself") }) { message = it; ok() } }
        assertFalse(message.isNullOrBlank())
        // The busy flag is cleared after a failed add as well as after a successful one.
        assertFalse(friends.isAddingFriend.value)
    }
}
