// Part of the stand-in for the app's backend: streak, friends, leaderboard, notification inbox, challenges.
package braroria.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import kotlinx.serialization.json.JsonObject
import java.time.DayOfWeek
import java.time.temporal.TemporalAdjusters
import java.util.concurrent.ConcurrentHashMap

private val MILESTONES = listOf(3, 7, 14, 30, 50, 100, 365)
private val EMOJI = listOf("🦊", "🐬", "🦉", "🐢", "🐝", "🦋", "🐙", "🦭", "🐞", "🦔")

internal fun avatarEmoji(uid: String) = EMOJI[Math.floorMod(uid.hashCode(), EMOJI.size)]

private fun UserState.dailyGoal() = o("targetXp" to targetXp, "currentXp" to (xpByDay[today()] ?: 0),
    "isCompleted" to ((xpByDay[today()] ?: 0) >= targetXp), "itemsLearned" to (learnedByDay[today()] ?: 0),
    "itemsReviewed" to (reviewedByDay[today()] ?: 0), "date" to today().toString(),
    "progress" to minOf(1.0, (xpByDay[today()] ?: 0).toDouble() / maxOf(1, targetXp)))

private fun UserState.streakJson() = o("currentStreak" to streak(), "longestStreak" to longestStreak(),
    "freezeCount" to freezes, "freezesAvailable" to freezes, "isActiveToday" to ((xpByDay[today()] ?: 0) > 0),
    "frozenToday" to (today() in frozenDays), "lastActivityDate" to xpByDay.filterValues { it > 0 }.keys.maxOrNull()?.toString(),
    "totalXp" to totalXp())

/** Adds XP from a learning answer; pays streak milestones (a freeze each week) and records feed activities. */
private fun UserState.recordActivity(xp: Int) {
    val before = streak()
    val goalBefore = (xpByDay[today()] ?: 0) >= targetXp
    val totalBefore = totalXp()
    xpByDay.merge(today(), xp, Int::plus)
    completeChecklist("first_streak")
    val after = streak()
    if (after > before && after in MILESTONES) {
        activities.add(Activity("STREAK_MILESTONE", mapOf("streak" to "$after")))
        if (after % 7 == 0) freezes++
    }
    if (!goalBefore && (xpByDay[today()] ?: 0) >= targetXp) activities.add(Activity("DAILY_GOAL_ACHIEVED", mapOf("xp" to "$targetXp")))
    if (totalBefore / 500 < totalXp() / 500) activities.add(Activity("XP_MILESTONE", mapOf("xp" to "${totalXp() / 500 * 500}")))
}

private fun periodStart(period: String?) = when (period?.lowercase()) {
    "daily" -> today()
    "monthly" -> today().withDayOfMonth(1)
    "all_time", "alltime", "all" -> java.time.LocalDate.MIN
    else -> today().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
}

/** Leaderboard over [members], by XP since the period start; opted-out users show only to themselves. */
internal fun leaderboard(me: String, members: Collection<String>, period: String?): JsonObject {
    val start = periodStart(period)
    val rows = members.distinct().filter { it == me || Store.user(it).privacy["optOutOfLeaderboards"] != true }
        .map { it to Store.user(it).xpSince(start) }.sortedByDescending { it.second }
    val entries = rows.mapIndexed { n, (id, xp) -> o("rank" to n + 1, "userId" to id, "displayName" to Store.displayName(id),
        "xp" to xp, "avatarEmoji" to avatarEmoji(id), "profilePictureUrl" to Store.pictureUrl(id), "isCurrentUser" to (id == me)) }
    return o("entries" to entries, "period" to (period ?: "weekly"), "currentUserRank" to (rows.indexOfFirst { it.first == me } + 1).takeIf { it > 0 },
        "currentUserEntry" to entries.firstOrNull { it.s("userId") == me })
}

private fun relationJson(f: Friendship, me: String): JsonObject {
    val other = if (f.from == me) f.to else f.from
    val u = Store.user(other)
    return o("id" to "${f.from}_${f.to}", "userId" to me, "friendId" to other, "displayName" to Store.displayName(other),
        "friendName" to Store.displayName(other), "friendEmail" to Store.accounts[other]?.email, "email" to Store.accounts[other]?.email,
        "avatarEmoji" to avatarEmoji(other), "profilePictureUrl" to Store.pictureUrl(other),
        "status" to if (f.accepted) "ACCEPTED" else "PENDING", "isIncoming" to (f.to == me), "createdAt" to f.at,
        "currentStreak" to u.streak(), "totalXp" to u.totalXp(), "weeklyXp" to u.xpSince(periodStart("weekly")))
}

private suspend fun Ctx.addFriend(target: Account?) {
    if (target == null) return fail(HttpStatusCode.NotFound, "User not found")
    if (target.uid == uid) return fail(HttpStatusCode.BadRequest, "You cannot add yourself")
    val f = synchronized(Store.friendships) {
        if (Store.friendship(uid, target.uid) != null) null else Friendship(uid, target.uid).also { Store.friendships.add(it) }
    } ?: return fail(HttpStatusCode.Conflict, "Already friends or request pending")
    Store.user(target.uid).notify("Friend request", "${Store.displayName(uid)} wants to be your friend", "FRIEND_REQUEST")
    ok(relationJson(f, uid), HttpStatusCode.Created)
}

// ---- challenges (global ones here; class ones reuse this with a classId) ----

internal class Challenge(val id: String, val classId: String?, val challengerId: String, val challengedId: String,
                         val gameType: String, val difficulty: String, val createdAt: Long = now()) {
    var status = "PENDING"
    val scores = mutableMapOf<String, Int>()
    val answers = mutableMapOf<String, JsonObject?>()
    var completedAt: Long? = null

    fun winner(): String? = if (status != "COMPLETED") null else {
        val a = scores[challengerId] ?: 0; val b = scores[challengedId] ?: 0
        if (a == b) null else if (a > b) challengerId else challengedId
    }

    fun json() = o("id" to idj(id), "challengeId" to idj(id), "classId" to idj(classId), "status" to status, "gameType" to gameType,
        "difficulty" to difficulty, "challengerId" to challengerId, "challengerName" to Store.displayName(challengerId),
        "challengerScore" to scores[challengerId], "challengedId" to challengedId, "challengedName" to Store.displayName(challengedId),
        "challengedScore" to scores[challengedId], "winnerId" to winner(), "createdAt" to createdAt, "completedAt" to completedAt,
        "challengerAvatarEmoji" to avatarEmoji(challengerId), "challengedAvatarEmoji" to avatarEmoji(challengedId))

    fun results() = o("challenge" to json(), "winnerId" to winner(), "isTie" to (status == "COMPLETED" && winner() == null),
        "challengerScore" to scores[challengerId], "challengedScore" to scores[challengedId],
        "challengerAnswers" to answers[challengerId], "challengedAnswers" to answers[challengedId],
        "challengerName" to Store.displayName(challengerId), "challengedName" to Store.displayName(challengedId))
}

internal val challenges = ConcurrentHashMap<String, Challenge>()

/** The inbox opens challenge notices as global ones, so a class challenge's notice carries no action and a type of its own. */
private fun Challenge.payload(game: Boolean) = o("challengeId" to id, "gameType" to gameType, "classId" to classId).toString() to
    if (classId != null) null else if (game) "NAVIGATE_CHALLENGE_GAME" else "NAVIGATE_CHALLENGE_DETAIL"

private fun Challenge.noticeType(type: String) = if (classId != null) "CLASS_$type" else type

/** A game generated for a challenge plays at the challenge's own difficulty. */
internal fun challengeDifficulty(id: String?) = id?.let { challenges[it]?.difficulty }

internal suspend fun Ctx.createChallenge(classId: String?) {
    val b = body()
    val other = b.s("challengedId", "opponentId", "userId") ?: return fail(HttpStatusCode.BadRequest, "challengedId is required")
    if (other == uid || !Store.accounts.containsKey(other)) return fail(HttpStatusCode.BadRequest, "Unknown opponent")
    val c = Challenge(Store.seq().toString(), classId, uid, other, b.s("gameType") ?: "WORD_SCRAMBLE", b.s("difficulty") ?: "MEDIUM")
    challenges[c.id] = c
    val (payload, action) = c.payload(false)
    Store.user(other).notify("New challenge", "${Store.displayName(uid)} challenged you", c.noticeType("CHALLENGE_RECEIVED"), action, payload)
    ok(c.json(), HttpStatusCode.Created)
}

internal suspend fun Ctx.challengeAction(id: String, action: String) {
    val c = challenges[id] ?: return fail(HttpStatusCode.NotFound, "Challenge not found")
    if (uid != c.challengerId && uid != c.challengedId) return fail(HttpStatusCode.Forbidden, "Not your challenge")
    val other = if (uid == c.challengerId) c.challengedId else c.challengerId
    synchronized(c) {
        when (action) {
            "accept", "decline" -> {
                if (uid != c.challengedId || c.status != "PENDING") return@synchronized "Only a pending challenge sent to you can be answered"
                c.status = if (action == "accept") "ACTIVE" else "DECLINED"
                val done = if (action == "accept") "accepted" else "declined"
                val (payload, act) = c.payload(action == "accept")
                Store.user(other).notify("Challenge $done", "${Store.displayName(uid)} $done your challenge",
                    c.noticeType(if (action == "accept") "CHALLENGE_ACCEPTED" else "CHALLENGE_DECLINED"), act, payload)
                null
            }
            else -> null
        }
    }?.let { return fail(HttpStatusCode.Conflict, it) }
    ok(c.json())
}

internal suspend fun Ctx.submitChallengeScore(id: String) {
    val c = challenges[id] ?: return fail(HttpStatusCode.NotFound, "Challenge not found")
    if (uid != c.challengerId && uid != c.challengedId) return fail(HttpStatusCode.Forbidden, "Not your challenge")
    val b = body()
    val other = if (uid == c.challengerId) c.challengedId else c.challengerId
    val err = synchronized(c) {
        if (c.status == "DECLINED" || c.status == "COMPLETED") return@synchronized "Challenge is ${c.status.lowercase()}"
        if (c.scores.containsKey(uid)) return@synchronized "Score already submitted"
        c.scores[uid] = b.i("score") ?: 0
        c.answers[uid] = b.obj("answers", "answerData")
        if (c.scores.size == 2) { c.status = "COMPLETED"; c.completedAt = now() }
        null
    }
    if (err != null) return fail(HttpStatusCode.Conflict, err)
    val (payload, act) = c.payload(false)
    if (c.status == "COMPLETED") listOf(uid, other).forEach {
        Store.user(it).notify("Challenge finished", if (c.winner() == it) "You won!" else if (c.winner() == null) "It's a tie" else "Better luck next time",
            c.noticeType("CHALLENGE_COMPLETED"), act, payload)
    } else Store.user(other).notify("Score in", "${Store.displayName(uid)} scored ${c.scores[uid]}", c.noticeType("CHALLENGE_SCORE_SUBMITTED"),
        if (c.scores.containsKey(other)) act else c.payload(true).second, payload)
    ok(c.json())
}

internal fun Ctx.myChallenges(classId: String?) = challenges.values.filter {
    (it.challengerId == uid || it.challengedId == uid) && it.classId == classId
}.sortedByDescending { it.createdAt }

private fun Notice.json() = o("id" to idj(id), "title" to title, "body" to body, "notificationType" to type, "actionType" to actionType,
    "actionPayload" to payload, "isRead" to read, "createdAt" to createdAt)

internal fun Route.socialRoutes() {
    aGet("/streak") { ok(user.streakJson()) }
    aPost("/streak/activity") {
        val b = body()
        val u = user
        synchronized(u) { u.recordActivity(b.i("xpEarned") ?: 0) }
        ok(u.dailyGoal())
    }
    aPost("/streak/freeze") {
        val u = user
        val msg = synchronized(u) {
            when {
                u.freezes <= 0 -> "No streak freezes left"
                today() in u.frozenDays || (u.xpByDay[today()] ?: 0) > 0 -> "Today is already covered"
                else -> { u.freezes--; u.frozenDays.add(today()); null }
            }
        }
        if (msg != null) ok(o("success" to false, "message" to msg), HttpStatusCode.BadRequest)
        else ok(o("success" to true, "message" to "Streak protected for today", "freezesRemaining" to u.freezes))
    }
    aGet("/streak/daily-goal") { ok(user.dailyGoal()) }
    aGet("/streak/weekly-progress") {
        val u = user
        val monday = today().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        val days = (0..6).map { monday.plusDays(it.toLong()) }
        ok(o("dailyBreakdown" to days.map { d -> o("date" to d.atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli(), "dayOfWeek" to d.dayOfWeek.name,
                "xpEarned" to (u.xpByDay[d] ?: 0), "itemsLearned" to (u.learnedByDay[d] ?: 0),
                "itemsReviewed" to (u.reviewedByDay[d] ?: 0), "goalCompleted" to ((u.xpByDay[d] ?: 0) >= u.targetXp)) },
            "totalXpEarned" to days.sumOf { u.xpByDay[it] ?: 0 }, "totalItemsLearned" to days.sumOf { u.learnedByDay[it] ?: 0 },
            "totalItemsReviewed" to days.sumOf { u.reviewedByDay[it] ?: 0 }, "daysActive" to days.count { (u.xpByDay[it] ?: 0) > 0 }))
    }
    aGet("/streak/milestones/uncelebrated") {
        val u = user
        ok(o("milestones" to MILESTONES.filter { it <= u.longestStreak() && it !in u.celebratedMilestones }))
    }
    aPost("/streak/milestones/{milestone}/celebrate") {
        val m = p("milestone").toIntOrNull()
        val u = user
        if (m == null || m !in MILESTONES || m > u.longestStreak()) return@aPost ok(o("success" to false, "message" to "Milestone not reached"))
        u.celebratedMilestones.add(m)
        ok(o("success" to true, "message" to null))
    }

    aPost("/friends") { addFriend(Store.accountByEmail(body().s("friendEmail", "email"))) }
    aPost("/friends/by-id/{friendId}") { addFriend(Store.accounts[p("friendId")]) }
    aGet("/friends") {
        val list = synchronized(Store.friendships) { Store.friendships.filter { it.accepted && (it.from == uid || it.to == uid) } }
        ok(o("friends" to list.map { relationJson(it, uid) }, "count" to list.size))
    }
    aGet("/friends/pending") {
        val list = synchronized(Store.friendships) { Store.friendships.filter { !it.accepted && it.to == uid } }
        ok(o("friends" to list.map { relationJson(it, uid) }, "requests" to list.map { relationJson(it, uid) }, "count" to list.size))
    }
    aPut("/friends/{friendId}/accept") {
        val f = Store.friendship(uid, p("friendId"))?.takeIf { !it.accepted && it.to == uid }
            ?: return@aPut fail(HttpStatusCode.NotFound, "No pending request")
        f.accepted = true
        Store.user(f.from).notify("Friend request accepted", "${Store.displayName(uid)} accepted your request", "FRIEND_ACCEPTED")
        ok(relationJson(f, uid))
    }
    aDelete("/friends/{friendId}") {
        val removed = synchronized(Store.friendships) { Store.friendships.removeIf { (it.from == uid && it.to == p("friendId")) || (it.to == uid && it.from == p("friendId")) } }
        if (!removed) return@aDelete fail(HttpStatusCode.NotFound, "Not a friend")
        ok(o("success" to true))
    }
    aGet("/friends/lookup") {
        val a = Store.accountByEmail(q("email")) ?: return@aGet fail(HttpStatusCode.NotFound, "User not found")
        val f = Store.friendship(uid, a.uid)
        ok(o("found" to true, "userId" to a.uid, "id" to a.uid, "displayName" to Store.displayName(a.uid), "email" to a.email,
            "avatarEmoji" to avatarEmoji(a.uid), "profilePictureUrl" to Store.pictureUrl(a.uid),
            "friendStatus" to when { f == null -> "NONE"; f.accepted -> "ACCEPTED"; else -> "PENDING" }))
    }
    aGet("/friends/status/{userId}") {
        val f = Store.friendship(uid, p("userId"))
        ok(o("status" to when { f == null -> "NONE"; f.accepted -> "ACCEPTED"; else -> "PENDING" }))
    }
    aGet("/friends/activity") {
        val feed = Store.friendsOf(uid).filter { Store.user(it).privacy["showActivityToFriends"] != false }.flatMap { id ->
            Store.user(id).activities.toList().map { id to it }
        }.sortedByDescending { it.second.at }.take(50)
        ok(o("activities" to feed.map { (id, a) -> o("id" to "${id}_${a.at}", "userId" to id, "activityType" to a.type,
            "userName" to Store.displayName(id), "avatarEmoji" to avatarEmoji(id), "profilePictureUrl" to Store.pictureUrl(id),
            "metadata" to (a.metadata.values.firstOrNull() ?: ""), "timestamp" to a.at) }))
    }
    aGet("/leaderboard") {
        val members = if (q("scope")?.lowercase() == "friends") Store.friendsOf(uid) + uid else Store.accounts.keys.toList()
        ok(leaderboard(uid, members, q("period")) + ("scope" to j(q("scope") ?: "global")))
    }

    aGet("/notifications/inbox") {
        val all = synchronized(user.notices) { user.notices.toList() }
        val list = if (q("unreadOnly") == "true") all.filter { !it.read } else all
        val offset = q("offset")?.toIntOrNull() ?: 0
        val limit = q("limit")?.toIntOrNull() ?: 50
        ok(o("notifications" to list.drop(offset).take(limit).map { it.json() }, "unreadCount" to all.count { !it.read },
            "total" to list.size))
    }
    aGet("/notifications/inbox/unread-count") { ok(o("count" to user.notices.count { !it.read })) }
    aPut("/notifications/inbox/read-all") { synchronized(user.notices) { user.notices.forEach { it.read = true } }; ok(o("success" to true)) }
    aPut("/notifications/inbox/{id}/read") {
        val n = user.notices.firstOrNull { it.id == p("id") } ?: return@aPut fail(HttpStatusCode.NotFound, "No such notification")
        n.read = true
        ok(o("success" to true))
    }
    aDelete("/notifications/inbox/{id}") {
        if (!synchronized(user.notices) { user.notices.removeIf { it.id == p("id") } }) return@aDelete fail(HttpStatusCode.NotFound, "No such notification")
        ok(o("success" to true))
    }

    aPost("/challenges") { createChallenge(null) }
    aGet("/challenges/pending") { ok(o("challenges" to myChallenges(null).filter { it.status == "PENDING" }.map { it.json() })) }
    aGet("/challenges/active") { ok(o("challenges" to myChallenges(null).filter { it.status == "ACTIVE" || it.status == "PENDING" && it.challengerId == uid }.map { it.json() })) }
    aGet("/challenges/history") {
        ok(o("challenges" to myChallenges(null).filter { it.status == "COMPLETED" || it.status == "DECLINED" }
            .take(q("limit")?.toIntOrNull() ?: 50).map { it.json() }))
    }
    aGet("/challenges/{challengeId}") {
        val c = challenges[p("challengeId")]?.takeIf { it.challengerId == uid || it.challengedId == uid }
            ?: return@aGet fail(HttpStatusCode.NotFound, "Challenge not found")
        ok(c.json())
    }
    aPut("/challenges/{challengeId}/accept") { challengeAction(p("challengeId"), "accept") }
    aPut("/challenges/{challengeId}/decline") { challengeAction(p("challengeId"), "decline") }
    aPut("/challenges/{challengeId}/score") { submitChallengeScore(p("challengeId")) }
    aGet("/challenges/{challengeId}/results") {
        val c = challenges[p("challengeId")]?.takeIf { it.challengerId == uid || it.challengedId == uid }
            ?: return@aGet fail(HttpStatusCode.NotFound, "Challenge not found")
        ok(c.results())
    }
}
