// Part of the stand-in for the app's backend: users, profile, onboarding, privacy, preferences, sync, misc.
package braroria.stub

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.contentType
import io.ktor.server.request.receiveChannel
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.utils.io.toByteArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private val CHECKLIST = listOf(
    Triple("create_account", "Create your account", 10), Triple("first_lesson", "Finish your first lesson", 20),
    Triple("first_minigame", "Play a mini-game", 15), Triple("set_daily_goal", "Set a daily goal", 10),
    Triple("first_streak", "Start a streak", 15), Triple("profile_photo", "Add a profile photo", 10))

/** Marks a checklist milestone done and pays its XP once. */
internal fun UserState.completeChecklist(id: String) {
    val item = CHECKLIST.firstOrNull { it.first == id } ?: return
    if (checklistDone.add(id)) xpByDay.merge(today(), item.third, Int::plus)
}

private fun UserState.checklistJson() = o("dismissed" to checklistDismissed,
    "items" to CHECKLIST.map { (id, name, xp) -> o("id" to id, "name" to name, "completed" to (id in checklistDone), "xpReward" to xp) },
    "progress" to checklistDone.count { id -> CHECKLIST.any { it.first == id } } * 100f / CHECKLIST.size)

/** Sets the first of [keys] the stored profile already has (the app decodes profiles strictly). */
internal fun UserState.setProfileField(value: Any?, vararg keys: String) {
    val p = profile ?: return
    val present = keys.filter { it in p }
    if (present.isEmpty()) return
    profile = JsonObject(p + present.associateWith { j(value) })
}

private fun UserState.profileDto(): JsonObject {
    val p = profile ?: JsonObject(emptyMap())
    return o("id" to uid, "uid" to uid, "googleId" to p.s("googleId"), "email" to Store.accounts[uid]?.email,
        "displayName" to Store.displayName(uid), "name" to Store.displayName(uid),
        "profilePictureUrl" to Store.pictureUrl(uid), "profileImageUrl" to Store.pictureUrl(uid),
        "onboardingCompleted" to (p.b("onboardingCompleted") ?: onboarding?.b("onboardingCompleted") ?: false))
}

internal fun UserState.progressJson(p: ItemProgress) = o("id" to "${uid}_${p.itemId}", "userId" to uid,
    "learnableItemId" to p.itemId, "currentStageIndex" to p.stage, "lastAnsweredCorrectlyAt" to p.lastCorrectAt,
    "timesCorrectInARow" to p.correctInARow, "timesSeen" to p.timesSeen, "nextReviewAt" to p.nextReviewAt,
    "isMastered" to p.mastered, "lastSyncedAt" to p.updatedAt, "deviceId" to null)

private fun section(id: String, title: String, titleKw: String, description: String, emoji: String, items: List<JsonObject>) =
    o("id" to id, "titleEn" to title, "titleKw" to titleKw, "descriptionEn" to description, "descriptionKw" to description,
        "iconEmoji" to emoji, "items" to items)

private fun versionParts(v: String) = v.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }

private fun older(a: String, b: String): Boolean {
    val x = versionParts(a); val y = versionParts(b)
    for (k in 0 until maxOf(x.size, y.size)) {
        val c = (x.getOrNull(k) ?: 0).compareTo(y.getOrNull(k) ?: 0)
        if (c != 0) return c < 0
    }
    return false
}

internal val crashReports = java.util.Collections.synchronizedList(mutableListOf<JsonObject>())

internal fun Route.userRoutes() {
    aGet("/users/{id}") {
        val profile = Store.user(p("id")).profile ?: return@aGet fail(HttpStatusCode.NotFound, "User not found")
        ok(profile)
    }
    aPost("/users") {
        val b = body()
        user.profile = JsonObject(b + b.keys.filter { it == "id" || it == "uid" }.associateWith { JsonPrimitive(uid) })
        ok(user.profile, HttpStatusCode.Created)
    }
    for (path in listOf("/users/{id}", "/users/{id}/")) aPut(path) {
        if (p("id") != uid) return@aPut fail(HttpStatusCode.Forbidden, "Not your profile")
        user.profile = body()
        ok(user.profile)
    }
    aDelete("/users/{id}") {
        if (p("id") != uid) return@aDelete fail(HttpStatusCode.Forbidden, "Not your account")
        Store.removeUser(uid)
        ok(o("success" to true, "message" to "Account deleted"))
    }
    aPost("/users/{id}/reset-progress") {
        val u = user
        listOf(u.xpByDay, u.learnedByDay, u.reviewedByDay, u.progress, u.courseSessions, u.courseDays, u.syncItems,
            u.highScores, u.achievements, u.grammarAttempts, u.dailyChallenges).forEach { it.clear() }
        u.frozenDays.clear(); u.celebratedMilestones.clear(); u.wordleDaysWon.clear(); u.activities.clear()
        u.wordleWinStreak = 0; u.practiceAnswered = 0; u.practiceCorrect = 0
        ok(o("success" to true))
    }
    aPost("/profile/update") {
        val b = body()
        b.s("displayName", "name")?.let { user.setProfileField(it, "displayName", "name") }
        b.s("profilePictureUrl", "profileImageUrl")?.let { user.setProfileField(it, "profileImageUrl", "profilePictureUrl") }
        ok(user.profileDto())
    }
    aPost("/users/{id}/profile-picture/upload-url") {
        val type = body().s("contentType") ?: "image/jpeg"
        if (!type.startsWith("image/")) return@aPost fail(HttpStatusCode.BadRequest, "Unsupported content type")
        val token = newId()
        Store.uploads[token] = type to null
        ok(o("uploadUrl" to "${Store.baseUrl}/uploads/$token", "permanentUrl" to "${Store.baseUrl}/uploads/$token/file",
            "uploadToken" to token))
    }
    aPost("/users/{id}/profile-picture-url") {
        val token = newId()
        Store.uploads[token] = (body().s("contentType") ?: "image/jpeg") to null
        ok(o("uploadUrl" to "${Store.baseUrl}/uploads/$token", "publicUrl" to "${Store.baseUrl}/uploads/$token/file",
            "filePath" to "profile-pictures/$uid/$token"))
    }
    // The storage upload: a signed URL needs no sign-in.
    put("/uploads/{token}") {
        val token = call.parameters["token"].orEmpty()
        val type = Store.uploads[token]?.first ?: return@put call.respond(HttpStatusCode.NotFound, o("error" to "Unknown upload"))
        val bytes = call.receiveChannel().toByteArray()
        if (bytes.size > 5 * 1024 * 1024) return@put call.respond(HttpStatusCode.PayloadTooLarge, o("error" to "Too large"))
        Store.uploads[token] = (call.request.contentType().takeIf { it.contentType == "image" }?.toString() ?: type) to bytes
        call.respond(HttpStatusCode.OK, o("success" to true))
    }
    get("/uploads/{token}/file") {
        val (type, bytes) = Store.uploads[call.parameters["token"].orEmpty()] ?: (null to null)
        if (type == null || bytes == null) return@get call.respond(HttpStatusCode.NotFound, o("error" to "No file"))
        call.respondBytes(bytes, ContentType.parse(type))
    }
    aPost("/users/{id}/profile-picture/confirm-upload") {
        val token = body().s("uploadToken").orEmpty()
        if (Store.uploads[token]?.second == null) return@aPost fail(HttpStatusCode.BadRequest, "Nothing uploaded for this token")
        val url = "${Store.baseUrl}/uploads/$token/file"
        user.setProfileField(url, "profileImageUrl", "profilePictureUrl")
        user.completeChecklist("profile_photo")
        ok(o("profilePictureUrl" to url, "success" to true))
    }
    aGet("/users/{id}/onboarding") {
        ok(Store.user(p("id")).onboarding ?: return@aGet fail(HttpStatusCode.NotFound, "No onboarding preferences"))
    }
    aPut("/users/{id}/onboarding") {
        val b = body()
        val done = b.b("onboardingCompleted", "completeOnboarding") ?: false
        val minutes = b.i("dailyGoalMinutes", "dailyGoal")
        val u = user
        u.onboarding = o("motivation" to b.s("motivation"), "dailyGoalMinutes" to minutes,
            "selectedCourseId" to b.s("selectedCourseId", "firstCourseId"), "onboardingCompleted" to done,
            "language" to b.s("language"), "darkMode" to b.b("darkMode"), "theme" to b.s("theme", "themePreference"))
        if (minutes != null) u.completeChecklist("set_daily_goal")
        if (done) u.setProfileField(true, "onboardingCompleted")
        ok(u.onboarding)
    }
    aGet("/users/{id}/onboarding-checklist") { ok(user.checklistJson()) }
    aPost("/users/{id}/onboarding-checklist/complete") {
        val id = body().s("itemId").orEmpty()
        if (CHECKLIST.none { it.first == id }) return@aPost fail(HttpStatusCode.BadRequest, "Unknown checklist item")
        user.completeChecklist(id)
        ok(user.checklistJson())
    }
    aPost("/users/{id}/onboarding-checklist/dismiss") { user.checklistDismissed = true; ok(user.checklistJson()) }
    aGet("/privacy") { ok(user.privacy) }
    aPut("/privacy") {
        val b = body()
        user.privacy.keys.toList().forEach { k -> b.b(k)?.let { user.privacy[k] = it } }
        ok(user.privacy)
    }
    aGet("/notifications/preferences") { ok(o("preferences" to user.notificationPrefs)) }
    aPut("/notifications/preferences") {
        val b = body()
        b.forEach { (k, v) -> if (v is JsonPrimitive && v.toString() != "null") user.notificationPrefs[k] = v }
        ok(o("preferences" to user.notificationPrefs))
    }
    aDelete("/notifications/token") { ok(o("success" to true)) }

    // Sync: last write wins on lastSyncedAt; learning progress shows up here too.
    aGet("/sync/progress") {
        val since = q("since")?.toLongOrNull() ?: 0
        val u = user
        val items = synchronized(u) {
            u.progress.values.filter { it.updatedAt > since }.associate { it.itemId to u.progressJson(it) } +
                u.syncItems.filter { it.value.first > since }.mapValues { it.value.second }
        }
        ok(o("items" to items.values.toList(), "timestamp" to now()))
    }
    aPost("/sync/progress") {
        val b = body()
        var updated = 0; var conflicted = 0
        val u = user
        synchronized(u) {
            for (item in b.objs("items")) {
                val key = item.s("learnableItemId", "id") ?: continue
                val stored = u.syncItems[key]?.second?.l("lastSyncedAt") ?: u.progress[key]?.updatedAt
                val incoming = item.l("lastSyncedAt") ?: now()
                if (stored != null && stored > incoming) { conflicted++; continue }
                u.syncItems[key] = now() to item
                updated++
            }
        }
        ok(o("success" to true, "itemsUpdated" to updated, "itemsConflicted" to conflicted, "message" to null, "error" to null))
    }
    aGet("/sync/settings") {
        val since = q("since")?.toLongOrNull() ?: 0
        ok(o("settings" to user.syncSettings?.takeIf { it.first > since }?.second, "timestamp" to now()))
    }
    aPost("/sync/settings") {
        val settings = body().obj("settings") ?: return@aPost ok(o("success" to false, "itemsUpdated" to 0,
            "itemsConflicted" to 0, "error" to "No settings"))
        val u = user
        val conflict = (u.syncSettings?.second?.l("updatedAt") ?: 0) > (settings.l("updatedAt") ?: Long.MAX_VALUE)
        if (!conflict) {
            u.syncSettings = now() to settings
            // The settings are the whole record: a field left out holds its default.
            val defaults = UserState(u.uid)
            u.targetXp = settings.i("targetDailyXp") ?: defaults.targetXp
            u.privacy.keys.toList().forEach { k -> u.privacy[k] = settings.b(k) ?: defaults.privacy.getValue(k) }
        }
        ok(o("success" to !conflict, "itemsUpdated" to if (conflict) 0 else 1, "itemsConflicted" to if (conflict) 1 else 0))
    }

    aGet("/api/credits") {
        val c = content.course
        ok(o("sections" to listOf(section("courses", "Courses", "Kursow", "Who made the lessons", "📚", listOf(
            o("nameEn" to c.creator, "nameKw" to c.creator, "titleEn" to c.title, "titleKw" to c.titleKw,
                "descriptionEn" to c.description, "descriptionKw" to c.description, "description" to c.description,
                "logoUrl" to null, "url" to null, "urlLabel" to null))))))
    }
    aGet("/api/resources") {
        ok(o("sections" to listOf(section("dictionaries", "Dictionaries", "Gerlyvrow", "Look words up", "📖", listOf(
            o("nameEn" to "Cornish Dictionary", "nameKw" to "Gerlyver Kernewek", "titleEn" to "Online dictionary",
                "titleKw" to "Gerlyver warlinen", "descriptionEn" to "Search Cornish and English words.",
                "descriptionKw" to "Hwilas geryow.", "logoUrl" to null, "url" to "https://www.cornishdictionary.org.uk",
                "urlLabel" to "Open"))))))
    }
    get("/api/version/check") {
        val current = call.request.queryParameters["currentVersion"] ?: "0.0.0"
        val min = System.getenv("BRARORIA_STUB_MIN_VERSION")
        val latest = System.getenv("BRARORIA_STUB_LATEST_VERSION")
        val need = when {
            min != null && older(current, min) -> "HARD"
            latest != null && older(current, latest) -> "SOFT"
            else -> "NONE"
        }
        call.respond(o("updateRequired" to need, "releaseNotes" to null, "storeUrl" to null))
    }
    post("/crash-reports") {
        crashReports.add(parseBody(call.receiveText()))
        call.respond(HttpStatusCode.Created, o("success" to true))
    }
}
