// Part of the stand-in for the app's backend and sign-in service: all state, kept in memory.
package braroria.stub

import kotlinx.serialization.json.JsonObject
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal fun now(): Long = System.currentTimeMillis()
internal fun today(): LocalDate = LocalDate.now(ZoneOffset.UTC)
internal fun newId(): String = UUID.randomUUID().toString()

internal class Account(val uid: String, val email: String, var password: String, val refreshToken: String,
                       var emailVerified: Boolean = false)

internal class ItemProgress(val itemId: String) {
    var stage = 0
    var timesSeen = 0
    var correctInARow = 0
    var lastCorrectAt: Long? = null
    var nextReviewAt: Long? = null
    var mastered = false
    var updatedAt = now()
}

internal class CourseSession(val courseId: String) {
    var answered = 0
    var correct = 0
    var lastLessonId: String? = null
    var active = true
}

internal class Unlocked(val at: Long, var celebrated: Boolean = false)

internal class Notice(val id: String, val title: String, val body: String, val type: String, val actionType: String?,
                      val payload: String?, var read: Boolean = false, val createdAt: Long = now())

internal class Activity(val type: String, val metadata: Map<String, String>, val at: Long = now())

internal class Download(var status: String = "NOT_DOWNLOADED", var bytes: Long = 0, var startedAt: Long = 0)

internal class UserState(val uid: String) {
    var profile: JsonObject? = null
    var onboarding: JsonObject? = null
    val checklistDone = mutableSetOf("create_account")
    var checklistDismissed = false
    val privacy = mutableMapOf("optOutOfLeaderboards" to false, "showActivityToFriends" to true, "allowProgressSharing" to true)
    val notificationPrefs = mutableMapOf<String, Any?>(
        "dailyReminderEnabled" to true, "dailyReminderTime" to "19:00", "streakWarningsEnabled" to true,
        "achievementNotificationsEnabled" to true, "challengeNotificationsEnabled" to true,
        "dailyGoalNotificationsEnabled" to true, "socialNotificationsEnabled" to true, "weeklySummaryEnabled" to true,
        "timeZone" to "UTC")
    val xpByDay = mutableMapOf<LocalDate, Int>()
    val learnedByDay = mutableMapOf<LocalDate, Int>()
    val reviewedByDay = mutableMapOf<LocalDate, Int>()
    val frozenDays = mutableSetOf<LocalDate>()
    var freezes = 1
    val celebratedMilestones = mutableSetOf<Int>()
    var targetXp = 50
    val progress = mutableMapOf<String, ItemProgress>()
    val courseSessions = mutableMapOf<String, CourseSession>()
    val courseDays = mutableMapOf<String, MutableSet<LocalDate>>()
    val syncItems = mutableMapOf<String, Pair<Long, JsonObject>>()
    var syncSettings: Pair<Long, JsonObject>? = null
    val highScores = mutableMapOf<String, Pair<Int, Long>>()
    val achievements = mutableMapOf<String, Unlocked>()
    val notices = mutableListOf<Notice>()
    val grammarAttempts = mutableMapOf<String, MutableMap<String, Boolean>>()
    val dailyChallenges = mutableMapOf<LocalDate, DailyChallengeState>()
    var wordleWinStreak = 0
    val wordleDaysWon = mutableSetOf<LocalDate>()
    val activities = mutableListOf<Activity>()
    val download = Download()
    var practiceAnswered = 0
    var practiceCorrect = 0
    var gamesPlayed = 0

    fun totalXp() = xpByDay.values.sum()
    fun xpSince(day: LocalDate) = xpByDay.filterKeys { !it.isBefore(day) }.values.sum()

    /** Days in a row with XP or a freeze, ending today (or yesterday if today has none yet). */
    fun streak(): Int {
        fun active(d: LocalDate) = (xpByDay[d] ?: 0) > 0 || d in frozenDays
        var d = today()
        if (!active(d)) d = d.minusDays(1)
        var n = 0
        while (active(d)) { n++; d = d.minusDays(1) }
        return n
    }

    fun longestStreak(): Int {
        val days = (xpByDay.filterValues { it > 0 }.keys + frozenDays).sorted()
        var best = 0; var run = 0; var prev: LocalDate? = null
        for (d in days) { run = if (prev != null && prev.plusDays(1) == d) run + 1 else 1; best = maxOf(best, run); prev = d }
        return best
    }

    fun notify(title: String, body: String, type: String, actionType: String? = null, payload: String? = null) {
        synchronized(notices) { notices.add(0, Notice(Store.seq().toString(), title, body, type, actionType, payload)) }
    }
}

internal class DailyChallengeState(val id: String, val day: LocalDate, val rounds: List<Map<String, Any?>>) {
    val results = mutableMapOf<Int, Int>()
    var completed = false
}

internal class Friendship(val from: String, val to: String, var accepted: Boolean = false, val at: Long = now())

internal object Store {
    private val counter = java.util.concurrent.atomic.AtomicLong(1000)
    /** Numeric ids decode as numbers or (leniently) as strings on the app side. */
    fun seq(): Long = counter.incrementAndGet()
    @Volatile var baseUrl = "http://127.0.0.1:8085"
    val accounts = ConcurrentHashMap<String, Account>()
    val idTokens = ConcurrentHashMap<String, String>()
    val refreshTokens = ConcurrentHashMap<String, String>()
    private val users = ConcurrentHashMap<String, UserState>()
    val friendships = mutableListOf<Friendship>()
    val uploads = ConcurrentHashMap<String, Pair<String, ByteArray?>>()

    fun user(uid: String): UserState = users.getOrPut(uid) { UserState(uid) }
    fun allUsers(): List<UserState> = accounts.keys.map { user(it) }
    fun accountByEmail(email: String?) = accounts.values.firstOrNull { it.email.equals(email?.trim(), ignoreCase = true) }

    fun displayName(uid: String): String {
        val p = users[uid]?.profile
        return p?.s("displayName", "name")?.takeIf { it.isNotBlank() }
            ?: accounts[uid]?.email?.substringBefore('@') ?: "Learner"
    }

    fun pictureUrl(uid: String): String? = users[uid]?.profile?.s("profileImageUrl", "profilePictureUrl")?.takeIf { it.isNotBlank() }

    fun removeUser(uid: String) {
        accounts.remove(uid)
        users.remove(uid)
        idTokens.values.removeIf { it == uid }
        refreshTokens.values.removeIf { it == uid }
        synchronized(friendships) { friendships.removeIf { it.from == uid || it.to == uid } }
    }

    fun friendsOf(uid: String): List<String> = synchronized(friendships) {
        friendships.filter { it.accepted && (it.from == uid || it.to == uid) }.map { if (it.from == uid) it.to else it.from }
    }

    fun friendship(a: String, b: String): Friendship? = synchronized(friendships) {
        friendships.firstOrNull { (it.from == a && it.to == b) || (it.from == b && it.to == a) }
    }
}
