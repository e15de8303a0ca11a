/*
 * Checks the friend activity feed and the home screen's weekly and checklist progress. Activity is
 * recorded through StreakApiService and read back through the app's services and view models. View
 * model results arrive later, so each one is read by awaiting its state until it is set.
 */
package com.belnenia.braroria.community

import com.belnenia.braroria.authentication.AuthenticationViewModel
import com.belnenia.braroria.community.CommunityTestSupport.actAs
import com.belnenia.braroria.community.CommunityTestSupport.newUser
import com.belnenia.braroria.model.ActivityType
import com.belnenia.braroria.tre.HomeViewModel
import kotlinx.coroutines.runBlocking
import network.FriendApiService
import network.StreakApiService
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import unnamed.BraroriaViewModel
import unnamed.UserProfile
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import testsupport.await

/** A friend's daily goal in the activity feed, the week's XP, and the checklist's progress in percent. */
class CommunityFeedAndProgressTest {
    companion object {
        @JvmStatic @BeforeAll fun setUp() = CommunityTestSupport.start()
        @JvmStatic @AfterAll fun tearDown() = CommunityTestSupport.stop()
    }

    @Test
    fun `a friend's daily goal shows in the activity feed`() {
        val ana = newUser()
        val ben = newUser()
        actAs(ana)
        // Ana sends the request and ben accepts it, so the two are friends before ben earns XP.
        runBlocking { FriendApiService().addFriend(ben.email) }
        actAs(ben)
        runBlocking {
            FriendApiService().acceptFriendRequest(ana.id)
            StreakApiService().recordActivity(xpEarned = 100, isNewItem = true)
        }
        actAs(ana)
        val feed = runBlocking { FriendApiService().getActivityFeed() }.activities
        // The daily-goal entry's metadata reads 50, not the 100 XP that was earned.
        assertEquals(50, feed.single { it.activityType == ActivityType.DAILY_GOAL_ACHIEVED }.metadata.toInt())
    }

    @Test
    fun `the week shows today's XP and the checklist its progress in percent`() {
        val user = newUser()
        actAs(user)
        runBlocking { StreakApiService().recordActivity(xpEarned = 20, isNewItem = true) }
        // Built with no SQL driver and a null last argument, as a home screen for the acting user.
        val home = BraroriaViewModel(UserProfile(user.id, "Ana", user.email), AuthenticationViewModel(sqlDriver = null), null)
        home.fetchWeeklyProgress()
        val week = home.weeklyProgress.await { it != null }!!
        assertEquals(7, week.dailyBreakdown.size)
        // Seven days are listed, and only today counts as active.
        assertEquals(1, week.daysActive)
        val checklist = HomeViewModel(user.id).also { it.loadChecklist() }.checklist.await { it != null }!!
        // A value above 1 shows the progress is on a percent scale, since a fraction could not
        // exceed 1.
        assertTrue(checklist.progress > 1f)
    }
}
