// Part of the stand-in for the app's backend: classes, invitations, assignments, live sessions, class (peer) challenges.
package braroria.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import kotlinx.serialization.json.JsonObject
import java.util.concurrent.ConcurrentHashMap

internal class ClassRoom(val id: String, val name: String, val joinCode: String, val teacherName: String) {
    val members = java.util.Collections.synchronizedSet(mutableSetOf<String>())
    var leaderboardEnabled = true
    val createdAt = now()
}

private class Invitation(val id: String, val classId: String, val from: String, val to: String, val message: String?) {
    var status = "PENDING"
}

private class LiveAnswer(val questionId: String, val correct: Boolean, val points: Int)

/** One class stands ready to join; its code comes from env BRARORIA_STUB_CLASS_CODE (default KERNOW1). */
private val classes = ConcurrentHashMap<String, ClassRoom>().also {
    val c = ClassRoom("1", "Kernewek Class", System.getenv("BRARORIA_STUB_CLASS_CODE") ?: "KERNOW1", "Class teacher")
    it[c.id] = c
}
private val invitations = ConcurrentHashMap<String, Invitation>()
private val liveAnswers = ConcurrentHashMap<String, MutableMap<String, MutableList<LiveAnswer>>>()

private fun ClassRoom.json(uid: String) = o("id" to idj(id), "classId" to idj(id), "name" to name, "title" to name,
    "description" to "Learning ${content.course.title} together", "teacherId" to null, "teacherName" to teacherName,
    "memberCount" to members.size, "studentCount" to members.size, "leaderboardEnabled" to leaderboardEnabled,
    "isArchived" to false, "courseId" to content.course.id, "isMember" to (uid in members), "createdAt" to createdAt)

private val ITEM_GAMES = listOf("WORD_SCRAMBLE", "HANGMAN", "SPELLING_BEE", "FLASHCARD_SPRINT")

/** An assignment's items, as item type to reference: the lesson, a word game, the lesson's grammar rule (if it has one),
 *  the verb game, the daily challenge and the whole course. */
private fun assignmentItems(l: Lesson) = listOfNotNull("LESSON" to l.id,
    "MINI_GAME" to ITEM_GAMES[content.lessons.indexOf(l) % ITEM_GAMES.size],
    content.grammar.firstOrNull { l.id in it.lessons }?.let { "GRAMMAR_EXERCISE" to it.id },
    "VERB_CONJUGATION" to null, "DAILY_CHALLENGE" to null, "COURSE" to content.course.id)

private fun status(done: Boolean, started: Boolean) = when { done -> "COMPLETED"; started -> "IN_PROGRESS"; else -> "NOT_STARTED" }

/** The user's submission for an item, worked out from what they did: words mastered, exercises right, games and challenges played.
 *  The app shows the score as a percentage. */
private fun UserState.submission(type: String, ref: String?): JsonObject = when (type) {
    "LESSON", "COURSE" -> {
        val words = if (type == "LESSON") content.lessonWords(ref!!) else content.words
        val mastered = words.count { progress[it.id]?.mastered == true }
        val pct = if (words.isEmpty()) 0 else mastered * 100 / words.size
        o("status" to status(pct >= 80, words.any { progress.containsKey(it.id) }), "score" to pct, "maxScore" to 100, "xpEarned" to mastered * 10)
    }
    "GRAMMAR_EXERCISE" -> {
        val rule = content.grammar.first { it.id == ref }
        val tries = grammarAttempts[rule.id].orEmpty()
        val right = tries.count { it.value }
        o("status" to status(right >= rule.exercises.size, tries.isNotEmpty()), "score" to right * 100 / rule.exercises.size, "maxScore" to 100)
    }
    "DAILY_CHALLENGE" -> o("status" to status(dailyChallenges.values.any { it.completed }, dailyChallenges.values.any { it.results.isNotEmpty() }))
    else -> o("status" to status(highScores.containsKey(ref ?: type), false))
}

/** Each lesson is a class assignment of the items above (see my-progress). */
private fun assignmentJson(classId: String, l: Lesson) = o("id" to idj("${classId}0${content.lessons.indexOf(l) + 1}"),
    "classId" to idj(classId), "title" to "Lesson: ${l.title}", "name" to l.title, "description" to l.description,
    "lessonId" to l.id, "courseId" to content.course.id, "completionCriteria" to "MASTER_ITEMS", "completionThreshold" to 80,
    "itemCount" to assignmentItems(l).size,
    "dueAt" to due(classId, l), "dueDate" to java.time.Instant.ofEpochMilli(due(classId, l)).toString())

/** One lesson a week from the day the class opened. */
private fun due(classId: String, l: Lesson) = (classes[classId]?.createdAt ?: now()) + (content.lessons.indexOf(l) + 1) * 7 * 86_400_000L

private fun assignmentById(id: String): Pair<ClassRoom, Lesson>? = classes.values.firstNotNullOfOrNull { c ->
    content.lessons.firstOrNull { "${c.id}0${content.lessons.indexOf(it) + 1}" == id }?.let { c to it }
}

private fun Ctx.memberOf(classId: String): ClassRoom? = classes[classId]?.takeIf { uid in it.members }

/** Live-session questions: the course words, Cornish shown, English chosen. */
private fun liveQuestions(sessionId: String) = content.words.shuffled(kotlin.random.Random(sessionId.hashCode())).take(10)

internal fun Route.classRoutes() {
    aGet("/api/classes/enrolled") { ok(o("classes" to classes.values.filter { uid in it.members }.map { it.json(uid) })) }
    aGet("/api/classes/teaching") { ok(o("classes" to emptyList<Any>())) }
    aPost("/api/classes/join") {
        val code = body().s("joinCode", "code")?.trim()
        val c = classes.values.firstOrNull { it.joinCode.equals(code, ignoreCase = true) }
            ?: return@aPost ok(o("success" to false, "error" to "Invalid join code", "classInfo" to null), HttpStatusCode.NotFound)
        c.members.add(uid)
        ok(c.json(uid) + mapOf("success" to j(true), "classInfo" to c.json(uid), "error" to j(null)))
    }
    aGet("/api/classes/invitations/pending") {
        ok(o("invitations" to invitations.values.filter { it.to == uid && it.status == "PENDING" }.map { inv ->
            o("id" to idj(inv.id), "classId" to idj(inv.classId), "className" to classes[inv.classId]?.name,
                "invitedBy" to inv.from, "invitedByName" to Store.displayName(inv.from), "message" to inv.message, "status" to inv.status)
        }))
    }
    for (action in listOf("accept", "decline")) aPut("/api/classes/invitations/{invitationId}/$action") {
        val inv = invitations[p("invitationId")]?.takeIf { it.to == uid && it.status == "PENDING" }
            ?: return@aPut fail(HttpStatusCode.NotFound, "No pending invitation")
        inv.status = if (action == "accept") "ACCEPTED" else "DECLINED"
        if (action == "accept") classes[inv.classId]?.members?.add(uid)
        ok(o("success" to true))
    }
    aGet("/api/classes/{classId}") { ok((memberOf(p("classId")) ?: return@aGet fail(HttpStatusCode.NotFound, "Class not found")).json(uid)) }
    aGet("/api/classes/{classId}/members") {
        val c = memberOf(p("classId")) ?: return@aGet fail(HttpStatusCode.NotFound, "Class not found")
        ok(o("members" to c.members.toList().map { m -> o("id" to m, "userId" to m, "displayName" to Store.displayName(m),
            "avatarEmoji" to avatarEmoji(m), "profilePictureUrl" to Store.pictureUrl(m), "role" to "STUDENT",
            "weeklyXp" to Store.user(m).xpSince(today().minusDays(6))) }))
    }
    aDelete("/api/classes/{classId}/members/{userId}") {
        val c = memberOf(p("classId")) ?: return@aDelete fail(HttpStatusCode.NotFound, "Class not found")
        if (p("userId") != uid) return@aDelete fail(HttpStatusCode.Forbidden, "Only the teacher can remove others")
        c.members.remove(uid)
        ok(o("success" to true))
    }
    for (path in listOf("/api/classes/{classId}/assignments", "/api/classes/{classId}/assignments/student")) aGet(path) {
        val c = memberOf(p("classId")) ?: return@aGet fail(HttpStatusCode.NotFound, "Class not found")
        ok(o("assignments" to content.lessons.map { assignmentJson(c.id, it) }))
    }
    aGet("/api/assignments/{assignmentId}/my-progress") {
        val (c, l) = assignmentById(p("assignmentId"))?.takeIf { uid in it.first.members }
            ?: return@aGet fail(HttpStatusCode.NotFound, "Assignment not found")
        val u = user
        ok(o("assignment" to assignmentJson(c.id, l), "items" to assignmentItems(l).mapIndexed { n, (type, ref) ->
            o("item" to o("id" to "${p("assignmentId")}-${n + 1}", "orderNumber" to n + 1, "itemType" to type, "referenceId" to ref,
                "resolvedCourseId" to content.course.id), "submission" to u.submission(type, ref))
        }))
    }
    aGet("/api/classes/{classId}/leaderboard") {
        val c = memberOf(p("classId")) ?: return@aGet fail(HttpStatusCode.NotFound, "Class not found")
        if (!c.leaderboardEnabled) return@aGet fail(HttpStatusCode.Forbidden, "Leaderboard is off for this class")
        ok(leaderboard(uid, c.members.toList(), "weekly"))
    }
    aPost("/api/classes/{classId}/invitations") { invite(p("classId"), body().let { it.s("userId") to it.s("message") }) }
    aPost("/api/classes/{classId}/invitations/by-email") {
        val b = body()
        invite(p("classId"), Store.accountByEmail(b.s("email"))?.uid to b.s("message"))
    }

    aGet("/api/live-sessions/{sessionId}") {
        val id = p("sessionId")
        val answers = liveAnswers[id].orEmpty()
        val board = answers.entries.map { (u, list) -> u to list.sumOf { it.points } }.sortedByDescending { it.second }
        ok(o("session" to o("id" to idj(id), "classId" to idj(classes.keys.first()), "title" to "Live quiz", "status" to "ACTIVE",
                "questions" to liveQuestions(id).mapIndexed { n, w -> o("id" to "${n + 1}", "questionText" to "What does '${w.kw}' mean?",
                    "correctAnswer" to w.en, "timeLimitSeconds" to 20, "options" to (content.words.filter { it != w }.shuffled().take(3).map { it.en } + w.en).shuffled()) },
                "participantCount" to answers.size),
            "leaderboard" to board.mapIndexed { n, (u, pts) -> o("rank" to n + 1, "userId" to u, "displayName" to Store.displayName(u),
                "points" to pts, "score" to pts, "correctCount" to answers[u]!!.count { it.correct }) }))
    }
    aPost("/api/live-sessions/{sessionId}/respond") {
        val b = body()
        val id = p("sessionId")
        val qid = b.s("questionId").orEmpty()
        val w = liveQuestions(id).getOrNull((qid.toIntOrNull() ?: 0) - 1) ?: return@aPost fail(HttpStatusCode.NotFound, "No such question")
        val list = liveAnswers.getOrPut(id) { ConcurrentHashMap() }.getOrPut(uid) { mutableListOf() }
        if (list.any { it.questionId == qid }) return@aPost fail(HttpStatusCode.Conflict, "Already answered")
        val correct = norm(b.s("answer")) == norm(w.en)
        val ms = b.l("responseTimeMs") ?: 10_000
        val points = if (correct) maxOf(100, 1000 - (ms / 20).toInt()) else 0
        list.add(LiveAnswer(qid, correct, points))
        ok(o("isCorrect" to correct, "pointsAwarded" to points, "correctAnswer" to w.en))
    }

    // Class (peer) challenges: the same challenge rules as global ones, kept to one class.
    aPost("/api/classes/{classId}/challenges") {
        memberOf(p("classId")) ?: return@aPost fail(HttpStatusCode.NotFound, "Class not found")
        createChallenge(p("classId"))
    }
    aGet("/api/classes/{classId}/challenges") { ok(o("challenges" to myChallenges(p("classId")).map { it.json() })) }
    aGet("/api/peer-challenges/{id}") {
        val c = challenges[p("id")]?.takeIf { it.challengerId == uid || it.challengedId == uid } ?: return@aGet fail(HttpStatusCode.NotFound, "Challenge not found")
        ok(c.json())
    }
    aPut("/api/peer-challenges/{id}/accept") { challengeAction(p("id"), "accept") }
    aPut("/api/peer-challenges/{id}/decline") { challengeAction(p("id"), "decline") }
    aPut("/api/peer-challenges/{id}/score") { submitChallengeScore(p("id")) }
    aGet("/api/peer-challenges/{id}/results") {
        val c = challenges[p("id")]?.takeIf { it.challengerId == uid || it.challengedId == uid } ?: return@aGet fail(HttpStatusCode.NotFound, "Challenge not found")
        ok(c.results())
    }
}

private suspend fun Ctx.invite(classId: String, target: Pair<String?, String?>) {
    val c = memberOf(classId) ?: return fail(HttpStatusCode.NotFound, "Class not found")
    val to = target.first?.takeIf { Store.accounts.containsKey(it) } ?: return fail(HttpStatusCode.NotFound, "User not found")
    if (to in c.members) return fail(HttpStatusCode.Conflict, "Already a member")
    val inv = Invitation(Store.seq().toString(), c.id, uid, to, target.second).also { invitations[it.id] = it }
    Store.user(to).notify("Class invitation", "${Store.displayName(uid)} invited you to ${c.name}", "CLASS_INVITATION",
        null, o("invitationId" to inv.id, "classId" to c.id).toString())
    ok(o("id" to idj(inv.id), "classId" to idj(c.id), "className" to c.name, "invitedUserId" to to,
        "invitedBy" to uid, "message" to inv.message, "status" to inv.status), HttpStatusCode.Created)
}
