// Part of the stand-in for the app's backend: courses, lessons, items, recommendations and learning sessions.
package braroria.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlinx.serialization.json.JsonObject

/** Stages an item goes through; the last one means mastered. */
private const val MASTERED_STAGE = 4
/** Answers a learning session holds when it is complete. */
private const val SESSION_ANSWERS = 20

internal fun audioUrl(w: Word) = "${Store.baseUrl}/media/audio/${w.id}.wav"
internal fun imageUrl(w: Word) = "${Store.baseUrl}/media/image/${w.id}.png"

private fun UserState.mastered(w: Word) = progress[w.id]?.mastered == true
private fun UserState.lessonDone(l: Lesson) = content.lessonWords(l.id).all { mastered(it) }

/** A lesson opens when the one before it is done. */
private fun UserState.lessonUnlocked(l: Lesson): Boolean {
    val idx = content.lessons.indexOf(l)
    return idx <= 0 || lessonDone(content.lessons[idx - 1])
}

private fun UserState.currentLesson(): Lesson? = content.lessons.firstOrNull { !lessonDone(it) }

private fun UserState.courseProgress(): Double =
    content.words.count { mastered(it) }.toDouble() / content.words.size

private fun UserState.courseStreak(courseId: String): Int {
    val days = courseDays[courseId] ?: return 0
    var d = today()
    if (d !in days) d = d.minusDays(1)
    var n = 0
    while (d in days) { n++; d = d.minusDays(1) }
    return n
}

private fun UserState.started() = content.words.any { progress.containsKey(it.id) }

internal fun UserState.courseJson(): JsonObject {
    val c = content.course
    return o("id" to c.id, "courseId" to c.id, "title" to c.title, "name" to c.title, "titleKw" to c.titleKw,
        "titleEs" to null, "titleEnAnglicized" to c.title, "description" to c.description, "descriptionEs" to null,
        "thumbnailUrl" to null, "bannerUrl" to null, "accentColor" to c.accentColor,
        "creator" to o("id" to "course-team", "name" to c.creator), "creatorName" to c.creator,
        "lessonCount" to content.lessons.size, "itemCount" to content.words.size, "status" to "PUBLISHED",
        "textbooks" to emptyList<String>(), "isFeatured" to true, "isEnrolled" to started(),
        "progress" to courseProgress(), "completionPercent" to (courseProgress() * 100).toInt(),
        "currentLessonId" to currentLesson()?.id, "currentLessonName" to currentLesson()?.title,
        "masteredCount" to content.words.count { mastered(it) }, "lastStudiedAt" to progress.values.maxOfOrNull { it.updatedAt })
}

private fun UserState.lessonJson(l: Lesson): JsonObject {
    val words = content.lessonWords(l.id)
    val mastered = words.count { mastered(it) }
    return o("id" to l.id, "lessonId" to l.id, "name" to l.title, "title" to l.title, "titleKw" to l.titleKw,
        "sequence" to content.lessons.indexOf(l), "description" to l.description, "thumbnailUrl" to null,
        "accentColor" to content.course.accentColor, "itemCount" to words.size, "masteredCount" to mastered,
        "completionPercent" to if (words.isEmpty()) 0 else mastered * 100 / words.size,
        "isCompleted" to lessonDone(l), "isUnlocked" to lessonUnlocked(l), "courseId" to content.course.id,
        "courseName" to content.course.title)
}

private fun UserState.itemJson(w: Word) = o("id" to w.id, "learnableItemId" to w.id, "cornishText" to w.kw,
    "englishText" to w.en, "partOfSpeech" to w.pos, "gender" to w.gender, "plural" to w.plural,
    "audioUrl" to audioUrl(w), "imageUrl" to imageUrl(w), "lessonId" to w.lesson, "courseId" to content.course.id, "links" to linksFor(w.kw),
    "lesson" to content.lessons.firstOrNull { it.id == w.lesson }?.title, "isMastered" to mastered(w),
    "timesSeen" to (progress[w.id]?.timesSeen ?: 0), "currentStageIndex" to (progress[w.id]?.stage ?: 0))

private fun optionsFor(w: Word, english: Boolean): List<JsonObject> {
    val pool = content.words.filter { it.id != w.id && it.pos == w.pos }.ifEmpty { content.words.filter { it.id != w.id } }
    return (pool.shuffled().take(3) + w).shuffled().map {
        o("id" to it.id, "text" to if (english) it.en else it.kw, "audioUrl" to if (english) null else audioUrl(it))
    }
}

/** The question for [w] at its current stage: introduce, recognise, recall by choice, then produce. */
internal fun UserState.questionFor(w: Word, noAudio: Boolean, stage: Int = progress[w.id]?.stage ?: 0): JsonObject {
    val base = mutableMapOf<String, Any?>("id" to newId(), "learnableItemId" to w.id, "stimulusCornish" to w.kw,
        "stimulusEnglish" to w.en, "audioUrlCornish" to audioUrl(w), "imageUrl" to null, "notes" to null,
        "links" to linksFor(w.kw), "options" to emptyList<Any>(), "wordTiles" to emptyList<String>())
    when {
        stage == 0 -> base += mapOf("questionType" to "INTRODUCTION", "answerFormat" to "NO_INPUT_REQUIRED",
            "stimulusType" to "INTRODUCTION", "promptText" to "New word", "correctAnswer" to w.en)
        stage == 1 -> base += mapOf("questionType" to "CORNISH_TO_ENGLISH", "answerFormat" to "SINGLE_CHOICE_OPTION",
            "stimulusType" to if (noAudio) "TEXT_CORNISH" else "AUDIO_CORNISH",
            "promptText" to "What does this mean?", "correctAnswer" to w.en, "options" to optionsFor(w, true))
        stage == 2 -> base += mapOf("questionType" to "ENGLISH_TO_CORNISH", "answerFormat" to "SINGLE_CHOICE_OPTION",
            "stimulusType" to "TEXT_ENGLISH", "promptText" to "Choose the Cornish", "correctAnswer" to w.kw,
            "options" to optionsFor(w, false))
        w.kw.contains(' ') -> base += mapOf("questionType" to "WORD_TILES", "answerFormat" to "WORD_TILE_CONSTRUCTION",
            "stimulusType" to "TEXT_ENGLISH", "promptText" to "Build the Cornish", "correctAnswer" to w.kw,
            "wordTiles" to (w.kw.split(' ') + content.words.filter { !it.kw.contains(' ') }.shuffled().take(2).map { it.kw }).shuffled())
        else -> base += mapOf("questionType" to "TYPE_CORNISH", "answerFormat" to "TEXT_INPUT",
            "stimulusType" to "TEXT_ENGLISH", "promptText" to "Type the Cornish", "correctAnswer" to w.kw)
    }
    return j(base) as JsonObject
}

internal fun expectedFor(type: String?, w: Word) = if (type == "CORNISH_TO_ENGLISH" || type == "INTRODUCTION") w.en else w.kw

/** Records an answer on [w]; returns whether it was right by the server's own check when text is given. */
internal fun UserState.recordAnswer(w: Word, type: String?, answer: String?, clientCorrect: Boolean): Pair<Boolean, ItemProgress> {
    val correct = when {
        type == "INTRODUCTION" -> true
        answer.isNullOrBlank() -> clientCorrect
        else -> norm(answer) == norm(expectedFor(type, w)) || answer == w.id
    }
    synchronized(this) {
        val p = progress.getOrPut(w.id) { ItemProgress(w.id) }
        p.timesSeen++
        if (p.timesSeen == 1) learnedByDay.merge(today(), 1, Int::plus) else reviewedByDay.merge(today(), 1, Int::plus)
        if (correct) {
            p.stage = minOf(p.stage + 1, MASTERED_STAGE)
            p.correctInARow++
            p.lastCorrectAt = now()
        } else {
            p.correctInARow = 0
            p.stage = maxOf(1, p.stage - 1)
        }
        p.mastered = p.stage >= MASTERED_STAGE
        p.nextReviewAt = now() + p.stage * 60_000L
        p.updatedAt = now()
        return correct to p
    }
}

private fun UserState.nextQuestion(courseId: String, lessonId: String?, practice: Boolean, noAudio: Boolean): Pair<Boolean, JsonObject> {
    val session = courseSessions.getOrPut(courseId) { CourseSession(courseId) }
    val scope = lessonId?.let { content.lessonWords(it) }?.takeIf { it.isNotEmpty() }
        ?: currentLesson()?.let { content.lessonWords(it.id) } ?: content.words
    val pick = if (practice) scope.minByOrNull { progress[it.id]?.updatedAt ?: 0 }
    else scope.filter { !mastered(it) }.minByOrNull { progress[it.id]?.nextReviewAt ?: 0 }
    fun result(q: JsonObject?, err: String?) = o("question" to q, "sessionComplete" to (q == null),
        "sessionCorrectCount" to session.correct, "sessionAnsweredCount" to session.answered,
        "speechPassThreshold" to 0.7, "lessonId" to (pick?.lesson ?: lessonId), "canSkipStage" to false, "error" to err)
    if (session.answered >= SESSION_ANSWERS) return true to result(null, null)
    if (pick == null) return false to result(null, "All items in this lesson are mastered")
    session.lastLessonId = pick.lesson
    return true to result(questionFor(pick, noAudio), null)
}

internal fun Route.courseRoutes() {
    aGet("/courses") { ok(listOf(user.courseJson())) }
    aGet("/api/browse/courses") {
        val search = q("search")?.let(::norm)
        val inProgress = q("inProgress")?.toBoolean() == true
        val all = listOf(user.courseJson()).filter { c ->
            (search.isNullOrBlank() || norm(c.s("title")).contains(search) || norm(c.s("description")).contains(search)) &&
                (!inProgress || user.started()) && (q("creatorId") == null || q("creatorId") == "course-team")
        }
        val page = q("page")?.toIntOrNull() ?: 1
        val limit = q("limit")?.toIntOrNull() ?: 20
        val data = all.drop((page - 1) * limit).take(limit)
        ok(o("data" to data, "page" to page, "limit" to limit, "total" to all.size, "hasNext" to (page * limit < all.size)))
    }
    aGet("/api/browse/featured") { ok(user.courseJson()) }
    aGet("/api/creators") {
        ok(o("creators" to listOf(o("id" to "course-team", "name" to content.course.creator, "courseCount" to 1, "avatarUrl" to null))))
    }
    aGet("/api/browse/active-courses") {
        val data = if (user.started()) listOf(user.courseJson()) else emptyList()
        ok(o("data" to data, "page" to 1, "limit" to 20, "total" to data.size, "hasNext" to false))
    }
    aGet("/api/courses/{courseId}/detail") {
        if (p("courseId") != content.course.id) return@aGet fail(HttpStatusCode.NotFound, "Course not found")
        val u = user
        val lessons = content.lessons.map { u.lessonJson(it) }
        ok(o("course" to (u.courseJson() + ("lessons" to j(lessons))), "lessons" to lessons,
            "progress" to u.courseProgress(), "overallProgress" to u.courseProgress(),
            "currentLessonId" to u.currentLesson()?.id, "currentLessonName" to u.currentLesson()?.title,
            "hasActiveSession" to (u.courseSessions[content.course.id]?.active == true),
            "sessionCompletedToday" to (u.courseDays[content.course.id]?.contains(today()) == true),
            "courseStreak" to u.courseStreak(content.course.id)))
    }
    aGet("/api/courses/{courseId}/lessons/{lessonId}/detail") {
        val lesson = content.lessons.firstOrNull { it.id == p("lessonId") } ?: return@aGet fail(HttpStatusCode.NotFound, "Lesson not found")
        val u = user
        ok(o("lesson" to u.lessonJson(lesson), "items" to content.lessonWords(lesson.id).map { u.itemJson(it) },
            "isUnlocked" to u.lessonUnlocked(lesson), "isCompleted" to u.lessonDone(lesson)))
    }
    aGet("/api/items/{itemId}/detail") {
        val w = content.word(p("itemId")) ?: return@aGet fail(HttpStatusCode.NotFound, "Item not found")
        val u = user
        val pr = u.progress[w.id]
        ok(o("item" to u.itemJson(w), "progress" to o("timesSeen" to (pr?.timesSeen ?: 0),
            "currentStageIndex" to (pr?.stage ?: 0), "totalStages" to MASTERED_STAGE, "timesCorrectInARow" to (pr?.correctInARow ?: 0),
            "isMastered" to (pr?.mastered ?: false), "lastAnsweredCorrectlyAt" to pr?.lastCorrectAt, "nextReviewAt" to pr?.nextReviewAt)))
    }
    aGet("/api/courses/{courseId}/first-incomplete-lesson") {
        val l = user.currentLesson() ?: return@aGet fail(HttpStatusCode.NotFound, "All lessons complete")
        ok(mapOf("lessonId" to l.id, "lessonName" to l.title))
    }
    aGet("/api/recommendations") {
        val u = user
        val l = u.currentLesson()
        val due = content.words.filter { u.progress[it.id]?.let { p -> !p.mastered && (p.nextReviewAt ?: 0) <= now() } == true }
        val recs = buildList {
            if (l != null) add(o("id" to "lesson-${l.id}", "type" to "LESSON", "courseId" to content.course.id,
                "courseTitle" to content.course.title, "lessonId" to l.id, "lessonName" to l.title, "title" to l.title,
                "reason" to if (u.started()) "Continue where you left off" else "Start here"))
            if (due.isNotEmpty()) add(o("id" to "review", "type" to "REVIEW", "courseId" to content.course.id,
                "courseTitle" to content.course.title, "lessonId" to due.first().lesson, "title" to "Review ${due.size} words",
                "reason" to "Due for review", "itemIds" to due.map { it.id }))
        }
        ok(o("recommendations" to recs, "courses" to listOf(u.courseJson())))
    }

    aPost("/learning-session/start") {
        val courseId = body().s("courseId") ?: content.course.id
        user.courseSessions[courseId] = CourseSession(courseId)
        ok(o("success" to true))
    }
    aGet("/learning-session/next-question") {
        val (found, result) = user.nextQuestion(q("courseId") ?: content.course.id, q("lessonId"),
            q("practiceMode") == "true", q("excludeAudioQuestions") == "true")
        ok(result, if (found) HttpStatusCode.OK else HttpStatusCode.NotFound)
    }
    aPost("/learning-session/submit-answer") {
        val b = body()
        val w = content.word(b.s("learnableItemId")) ?: return@aPost fail(HttpStatusCode.NotFound, "Unknown item")
        val u = user
        val (correct, p) = u.recordAnswer(w, b.s("questionTypeAnswered"), b.s("userAnswerText"), b.b("isCorrect") ?: false)
        val session = u.courseSessions.getOrPut(b.s("courseId") ?: content.course.id) { CourseSession(content.course.id) }
        session.answered++
        if (correct) session.correct++
        ok(o("wasCorrect" to correct, "correctAnswerText" to expectedFor(b.s("questionTypeAnswered"), w),
            "newProgress" to u.progressJson(p)))
    }
    aPost("/learning-session/complete") {
        val courseId = body().s("courseId") ?: content.course.id
        val u = user
        u.courseSessions[courseId]?.active = false
        u.courseDays.getOrPut(courseId) { mutableSetOf() }.add(today())
        u.completeChecklist("first_lesson")
        u.activities.add(Activity("LESSON_COMPLETED", mapOf("courseId" to courseId, "courseName" to content.course.title)))
        ok(o("courseStreak" to u.courseStreak(courseId)))
    }
    aPost("/learning-session/abandon") {
        user.courseSessions.remove(body().s("courseId") ?: content.course.id)
        ok(o("success" to true))
    }
    get("/media/audio/{file}") {
        val w = content.word(call.parameters["file"]?.substringBefore('.')) ?: return@get call.respond(HttpStatusCode.NotFound, "")
        call.respondBytes(toneWav(w), io.ktor.http.ContentType("audio", "wav"))
    }
    get("/media/image/{file}") {
        val w = content.word(call.parameters["file"]?.substringBefore('.')) ?: return@get call.respond(HttpStatusCode.NotFound, "")
        call.respondBytes(placeholderPng(w), io.ktor.http.ContentType.Image.PNG)
    }
}

/** Placeholder sound for a word (no recordings ship): one short tone, its pitch set by the word. */
private fun toneWav(w: Word): ByteArray {
    val rate = 8000; val n = rate * 6 / 10
    val freq = 300.0 + (w.kw.hashCode().toLong().and(0x1ff))
    val out = java.io.ByteArrayOutputStream()
    val pcm = ByteArray(n * 2)
    for (k in 0 until n) {
        val v = (Math.sin(2 * Math.PI * freq * k / rate) * 8000).toInt()
        pcm[2 * k] = v.toByte(); pcm[2 * k + 1] = (v shr 8).toByte()
    }
    javax.sound.sampled.AudioSystem.write(
        javax.sound.sampled.AudioInputStream(java.io.ByteArrayInputStream(pcm),
            javax.sound.sampled.AudioFormat(rate.toFloat(), 16, 1, true, false), n.toLong()),
        javax.sound.sampled.AudioFileFormat.Type.WAVE, out)
    return out.toByteArray()
}

/** Placeholder picture for a word (no artwork ships): one solid colour with the English word on it. */
private fun placeholderPng(w: Word): ByteArray {
    val img = java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.color = java.awt.Color.getHSBColor((w.en.hashCode() and 0xff) / 255f, 0.5f, 0.85f)
    g.fillRect(0, 0, 256, 256)
    g.color = java.awt.Color.BLACK
    g.font = java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 28)
    val width = g.fontMetrics.stringWidth(w.en)
    g.drawString(w.en, (256 - width) / 2, 140)
    g.dispose()
    return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(img, "png", it) }.toByteArray()
}
