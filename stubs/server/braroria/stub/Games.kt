// Part of the stand-in for the app's backend: mini-games, hints, high scores, verb game, daily challenge, game achievements.
package braroria.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlinx.serialization.json.JsonObject
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

internal fun Word.num(): Int = id.removePrefix("w").toIntOrNull() ?: 0
private fun wordByLemma(v: String?): Word? = content.words.firstOrNull { it.num().toString() == v || it.id == v }

/** One generated game; [expected] holds the right answer per question id. */
private class GameSession(val id: String, val uid: String, val type: String, val difficulty: String,
                          val expected: Map<String, String>) {
    var wordle: Word? = null
    val guesses = mutableListOf<String>()
    var finished = false
    var resultDone = false
}

private val sessions = ConcurrentHashMap<String, GameSession>()

private fun Ctx.difficulty() = (challengeDifficulty(q("challengeId")) ?: q("difficulty") ?: "MEDIUM").uppercase()
/** The same challenge id gives both players the same content. */
private fun Ctx.rnd(): Random = q("challengeId")?.takeIf { it.isNotBlank() }?.let { Random(it.hashCode()) } ?: Random.Default
private fun Ctx.count(default: Int) = (q("count") ?: q("wordCount"))?.toIntOrNull()?.coerceIn(1, 30) ?: default

private fun single(d: String) = content.words.filter { !it.kw.contains(' ') }.filter {
    when (d) { "EASY" -> it.kw.length <= 4; "HARD" -> it.kw.length >= 4; else -> true }
}.ifEmpty { content.words.filter { !it.kw.contains(' ') } }

private fun Ctx.newSession(type: String, expected: Map<String, String>): GameSession =
    GameSession(newId(), uid, type, difficulty(), expected).also { sessions[it.id] = it }

private val ACHIEVEMENTS = listOf(
    listOf("first_game", "First game", "Finish any mini-game", "🎮"),
    listOf("perfect_round", "Perfect round", "Answer every question right", "⭐"),
    listOf("high_scorer", "High scorer", "Score 1000 points in one game", "🏆"),
    listOf("word_detective", "Word detective", "Guess the hidden word", "🔍"),
    listOf("explorer", "Explorer", "Get every place right in a place game", "🗺️"),
    listOf("dedicated", "Dedicated player", "Finish 10 mini-games", "💪"),
    listOf("daily_champion", "Daily champion", "Complete a daily challenge", "📅"))

internal fun UserState.achievementJson(a: List<String>) = achievements[a[0]].let { u ->
    o("id" to a[0], "name" to a[1], "title" to a[1], "description" to a[2], "iconEmoji" to a[3], "icon" to a[3],
        "unlocked" to (u != null), "isUnlocked" to (u != null), "unlockedAt" to u?.at?.let { java.time.Instant.ofEpochMilli(it).toString() },
        "celebrated" to (u?.celebrated ?: false))
}

/** Unlocks [id] once; returns its JSON when newly unlocked. */
internal fun UserState.unlock(id: String): JsonObject? {
    val a = ACHIEVEMENTS.firstOrNull { it[0] == id } ?: return null
    synchronized(achievements) { if (achievements.containsKey(id)) return null; achievements[id] = Unlocked(now()) }
    return achievementJson(a)
}

/** Records a finished game: XP, high score, achievements. */
private fun UserState.finishGame(type: String, correct: Int, total: Int, score: Int, extra: List<String> = emptyList()): JsonObject {
    val xp = score / 10
    xpByDay.merge(today(), xp, Int::plus)
    gamesPlayed++
    completeChecklist("first_minigame")
    val prev = highScores[type]?.first ?: 0
    val isNew = score > prev
    if (isNew) highScores[type] = score to now()
    val ids = buildList {
        add("first_game")
        if (total > 0 && correct == total) add("perfect_round")
        if (score >= 1000) add("high_scorer")
        if (gamesPlayed >= 10) add("dedicated")
        addAll(extra)
    }
    return o("success" to true, "score" to score, "xpEarned" to xp, "isNewHighScore" to isNew, "newHighScore" to isNew,
        "highScore" to maxOf(prev, score), "previousHighScore" to prev, "correctCount" to correct,
        "totalQuestions" to total, "accuracy" to if (total == 0) 0.0 else correct.toDouble() / total,
        "achievements" to ids.mapNotNull { unlock(it) }, "gameType" to type)
}

/** Judges each answer against the session's own answer when the text is sent, else takes the client's flag. */
private fun GameSession.judge(answers: List<JsonObject>, textKeys: Array<String>, flagKeys: Array<String>): Int =
    answers.count { a ->
        val exp = expected[a.s("questionId", "id").orEmpty()]
        val given = a.s(*textKeys)
        if (exp != null && given != null) norm(given) == norm(exp) else a.b(*flagKeys) ?: false
    }

private suspend fun Ctx.result(type: String, scoreOf: (GameSession, JsonObject) -> Triple<Int, Int, Int>, extra: (GameSession, Int, Int) -> List<String> = { _, _, _ -> emptyList() }) {
    val b = body()
    val s = sessions[b.s("sessionId").orEmpty()]?.takeIf { it.uid == uid && it.type == type }
        ?: return fail(HttpStatusCode.NotFound, "Unknown game session")
    if (s.resultDone) return fail(HttpStatusCode.Conflict, "Result already submitted")
    s.resultDone = true
    val (correct, total, score) = scoreOf(s, b)
    ok(user.finishGame(type, correct, total, score, extra(s, correct, total)))
}

private fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = 6371.0
    val dLat = Math.toRadians(lat2 - lat1); val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
    return 2 * r * atan2(sqrt(a), sqrt(1 - a))
}

private fun radiusKm(d: String) = when (d) { "EASY" -> 25.0; "HARD" -> 8.0; else -> 15.0 }

private fun scramble(word: String, rnd: Random): List<String> {
    val letters = word.map { it.toString() }
    if (letters.distinct().size < 2) return letters
    var out: List<String>
    do out = letters.shuffled(rnd) while (out == letters)
    return out
}

/** Wordle feedback, duplicates counted: CORRECT, PRESENT or ABSENT per letter. */
private fun wordleFeedback(guess: String, answer: String): List<String> {
    val res = MutableList(guess.length) { "ABSENT" }
    val left = mutableMapOf<Char, Int>()
    for (k in answer.indices) if (guess.getOrNull(k) == answer[k]) res[k] = "CORRECT" else left.merge(answer[k], 1, Int::plus)
    for (k in guess.indices) if (res[k] != "CORRECT" && (left[guess[k]] ?: 0) > 0) { res[k] = "PRESENT"; left.merge(guess[k], -1, Int::plus) }
    return res
}

// ---- crossword and word search grids ----

private class Placed(val word: Word, val answer: String, val row: Int, val col: Int, val across: Boolean)

private fun buildCrossword(words: List<Word>, size: Int): List<Placed> {
    val grid = Array(size) { arrayOfNulls<Char>(size) }
    val placed = mutableListOf<Placed>()
    fun cell(r: Int, c: Int) = if (r in 0 until size && c in 0 until size) grid[r][c] else null
    fun fits(a: String, r: Int, c: Int, across: Boolean): Boolean {
        val dr = if (across) 0 else 1; val dc = if (across) 1 else 0
        if (r < 0 || c < 0 || r + dr * (a.length - 1) >= size || c + dc * (a.length - 1) >= size) return false
        if (cell(r - dr, c - dc) != null || cell(r + dr * a.length, c + dc * a.length) != null) return false
        var crosses = 0
        for (k in a.indices) {
            val rr = r + dr * k; val cc = c + dc * k
            val existing = grid[rr][cc]
            if (existing != null) { if (existing != a[k]) return false; crosses++ }
            else if (cell(rr + dc, cc + dr) != null || cell(rr - dc, cc - dr) != null) return false
        }
        return placed.isEmpty() || crosses > 0
    }
    fun put(w: Word, a: String, r: Int, c: Int, across: Boolean) {
        for (k in a.indices) grid[r + if (across) 0 else k][c + if (across) k else 0] = a[k]
        placed += Placed(w, a, r, c, across)
    }
    for (w in words) {
        val a = w.kw.uppercase()
        if (placed.isEmpty()) { if (a.length <= size) put(w, a, size / 2, (size - a.length) / 2, true); continue }
        val spot = placed.flatMap { p -> p.answer.indices.flatMap { k -> a.indices.filter { a[it] == p.answer[k] }.map { m ->
            val across = !p.across
            val r = if (p.across) p.row - m else p.row + k
            val c = if (p.across) p.col + k else p.col - m
            Triple(r, c, across)
        } } }.firstOrNull { (r, c, across) -> fits(a, r, c, across) }
        if (spot != null) put(w, a, spot.first, spot.second, spot.third)
    }
    return placed
}

private fun buildWordSearch(words: List<String>, size: Int, d: String, rnd: Random): Pair<List<List<String>>, List<String>> {
    val grid = Array(size) { arrayOfNulls<Char>(size) }
    val dirs = buildList {
        add(0 to 1); add(1 to 0)
        if (d != "EASY") add(1 to 1)
        if (d == "HARD") { add(0 to -1); add(-1 to 0); add(-1 to 1) }
    }
    val placed = mutableListOf<String>()
    for (w in words) {
        repeat(200) {
            if (w in placed) return@repeat
            val (dr, dc) = dirs.random(rnd)
            val r = rnd.nextInt(size); val c = rnd.nextInt(size)
            val ok = w.indices.all { k ->
                val rr = r + dr * k; val cc = c + dc * k
                rr in 0 until size && cc in 0 until size && (grid[rr][cc] == null || grid[rr][cc] == w[k])
            }
            if (ok) { w.indices.forEach { k -> grid[r + dr * k][c + dc * k] = w[k] }; placed += w }
        }
    }
    val alphabet = "ABDEGHIKLMNOPRSTUVWY"
    return grid.map { row -> row.map { (it ?: alphabet[rnd.nextInt(alphabet.length)]).toString() } } to placed
}

private fun dailyRounds(day: java.time.LocalDate): List<String> {
    val games = listOf("WORD_SCRAMBLE", "FLASHCARD_SPRINT", "HANGMAN", "MATCHING_PAIRS", "FILL_IN_BLANK", "SPELLING_BEE", "PICTURE_MATCH")
    return games.shuffled(Random(day.toEpochDay())).take(3)
}

private fun UserState.daily(): DailyChallengeState = dailyChallenges.getOrPut(today()) {
    val id = Store.seq().toString()
    DailyChallengeState(id, today(), dailyRounds(today()).mapIndexed { n, g ->
        mapOf("challengeId" to idj(id), "roundNumber" to n + 1, "gameType" to g, "questionCount" to 5, "timeLimitSeconds" to 90)
    })
}

private fun DailyChallengeState.json() = o("id" to idj(id), "challengeId" to idj(id), "date" to day.toString(),
    "rounds" to rounds.map { r -> r + mapOf("completed" to results.containsKey(r["roundNumber"]), "score" to results[r["roundNumber"]]) },
    "completedRoundCount" to results.size, "totalRounds" to rounds.size, "totalScore" to results.values.sum(),
    "status" to when { completed -> "COMPLETED"; results.isEmpty() -> "NOT_STARTED"; else -> "IN_PROGRESS" })

internal fun Route.gameRoutes() {
    aGet("/api/mini-games/word-scramble/generate") {
        val rnd = rnd()
        val words = single(difficulty()).shuffled(rnd).take(count(5))
        val qs = words.mapIndexed { n, w -> o("id" to n + 1, "scrambledLetters" to scramble(w.kw, rnd), "correctWord" to w.kw,
            "englishTranslation" to w.en, "hint" to w.en, "distractors" to if (difficulty() == "HARD") ('a'..'z').shuffled(rnd).take(2).map { it.toString() } else emptyList(),
            "lemmaId" to w.num()) }
        val s = newSession("WORD_SCRAMBLE", words.mapIndexed { n, w -> "${n + 1}" to w.kw }.toMap())
        ok(o("sessionId" to s.id, "difficulty" to s.difficulty, "questions" to qs, "totalQuestions" to qs.size, "timeLimitSeconds" to 120))
    }
    aPost("/api/mini-games/word-scramble/result") {
        result("WORD_SCRAMBLE", { s, b -> val a = b.objs("answers"); val c = s.judge(a, arrayOf("userWord"), arrayOf("isCorrect"))
            Triple(c, s.expected.size, maxOf(0, c * 100 - 20 * (b.i("hintsUsed") ?: 0))) })
    }
    aGet("/api/mini-games/flashcard/generate") {
        val words = content.words.shuffled(rnd()).take(count(20))
        val s = newSession("FLASHCARD_SPRINT", words.mapIndexed { n, w -> "${n + 1}" to w.en }.toMap())
        ok(o("sessionId" to s.id, "difficulty" to s.difficulty, "timeLimitSeconds" to (q("timeLimit")?.toIntOrNull() ?: 60),
            "totalQuestions" to words.size, "questions" to words.mapIndexed { n, w ->
                o("id" to n + 1, "cornishWord" to w.kw, "englishTranslation" to w.en, "audioUrl" to audioUrl(w), "lemmaId" to w.num()) }))
    }
    aPost("/api/mini-games/flashcard/result") {
        result("FLASHCARD_SPRINT", { s, b -> val knew = b.objs("answers").count { it.b("knew") == true }
            Triple(knew, b.objs("answers").size, knew * 100) })
    }
    aGet("/api/mini-games/sentence-builder/generate") {
        val rnd = rnd()
        val sentences = content.sentences.shuffled(rnd).take(count(5))
        val s = newSession("SENTENCE_BUILDER", sentences.mapIndexed { n, x -> "${n + 1}" to x.kw }.toMap())
        ok(o("sessionId" to s.id, "difficulty" to s.difficulty, "totalQuestions" to sentences.size, "timeLimitSeconds" to 180,
            "questions" to sentences.mapIndexed { n, x -> val parts = x.kw.split(' ')
                o("id" to n + 1, "sentence" to x.kw, "englishTranslation" to x.en, "translation" to x.en,
                    "scrambledWords" to parts.mapIndexed { k, t -> o("id" to "${n + 1}-$k", "text" to t) }.shuffled(rnd), "correctOrder" to parts.indices.map { "${n + 1}-$it" },
                    "distractorWords" to if (s.difficulty == "EASY") emptyList() else content.words.filter { !it.kw.contains(' ') && it.kw !in parts }.shuffled(rnd).take(2).mapIndexed { k, w -> o("id" to "${n + 1}-d$k", "text" to w.kw) }) }))
    }
    aPost("/api/mini-games/sentence-builder/result") {
        result("SENTENCE_BUILDER", { s, b -> val a = b.objs("answers")
            val c = a.count { x -> val exp = s.expected[x.s("questionId").orEmpty()]
                val order = x.arr("submittedOrder").map { it.str() }.map { id -> exp?.split(' ')?.getOrNull(id.substringAfter('-').toIntOrNull() ?: -1) ?: "?" }
                if (exp != null && order.isNotEmpty()) norm(order.joinToString(" ")) == norm(exp) else x.b("isCorrect") ?: false }
            Triple(c, s.expected.size, c * 100) })
    }
    aGet("/api/mini-games/crossword/generate") {
        val d = difficulty()
        val size = when (d) { "EASY" -> 9; "HARD" -> 13; else -> 11 }
        val rnd = rnd()
        val placed = buildCrossword(single(d).filter { it.kw.length in 3..size }.shuffled(rnd), size)
            .take(when (d) { "EASY" -> 5; "HARD" -> 10; else -> 7 })
        // Every clue has a number of its own: the app keys clues by their number alone.
        val clues = placed.sortedWith(compareBy({ it.row }, { it.col }, { !it.across })).mapIndexed { n, p -> o("number" to n + 1,
            "direction" to if (p.across) "ACROSS" else "DOWN",
            "startRow" to p.row, "startCol" to p.col, "answer" to p.answer, "clue" to p.word.en, "length" to p.answer.length) }
        val letters = mutableMapOf<Pair<Int, Int>, Char>()
        placed.forEach { p -> p.answer.forEachIndexed { k, ch -> letters[if (p.across) p.row to p.col + k else p.row + k to p.col] = ch } }
        val prefill = if (d == "EASY") 0.3 else if (d == "MEDIUM") 0.15 else 0.0
        val cells = letters.entries.sortedWith(compareBy({ it.key.first }, { it.key.second })).map { (rc, ch) ->
            o("row" to rc.first, "col" to rc.second, "letter" to ch.toString(), "isPreFilled" to (rnd.nextDouble() < prefill),
                "number" to clues.firstOrNull { it.i("startRow") == rc.first && it.i("startCol") == rc.second }?.i("number")) }
        val s = newSession("CROSSWORD", clues.associate { "${it.i("number")}${it.s("direction")}" to it.s("answer").orEmpty() })
        ok(o("sessionId" to s.id, "difficulty" to d, "timeLimitSeconds" to 600, "totalQuestions" to clues.size,
            "grid" to o("size" to size, "rows" to size, "cols" to size, "clues" to clues, "cells" to cells)))
    }
    aPost("/api/mini-games/crossword/result") {
        result("CROSSWORD", { s, b -> val a = b.objs("answers")
            val c = a.count { x -> val given = x.s("userAnswer")
                val exp = s.expected.filterKeys { it.startsWith(x.s("clueNumber").orEmpty()) && it.removePrefix(x.s("clueNumber").orEmpty()).all(Char::isLetter) }.values
                if (given != null && exp.isNotEmpty()) exp.any { norm(it) == norm(given) } else x.b("isCorrect") ?: false }
            Triple(c, s.expected.size, maxOf(0, c * 100 - 10 * (b.i("numberOfErrors") ?: 0))) })
    }
    aGet("/api/mini-games/word-search/generate") {
        val d = difficulty()
        val rnd = rnd()
        val size = when (d) { "EASY" -> 8; "HARD" -> 12; else -> 10 }
        val words = single(d).filter { it.kw.length <= size }.shuffled(rnd).take(count(8))
        val (grid, placed) = buildWordSearch(words.map { it.kw.uppercase() }, size, d, rnd)
        val used = words.filter { it.kw.uppercase() in placed }
        val s = newSession("WORD_SEARCH", used.associate { it.kw.uppercase() to it.kw.uppercase() })
        ok(o("sessionId" to s.id, "difficulty" to d, "grid" to grid, "gridSize" to size, "timeLimitSeconds" to 300,
            "words" to used.map { o("word" to it.kw.uppercase(), "lemmaId" to it.num(), "englishTranslation" to it.en) }))
    }
    aPost("/api/mini-games/word-search/result") {
        result("WORD_SEARCH", { s, b -> val found = b.objs("answers").filter { it.b("found") == true }
                .mapNotNull { it.s("word")?.uppercase() }.filter { it in s.expected }.distinct().size
            Triple(found, s.expected.size, maxOf(0, found * 100 - 20 * (b.i("hintsUsed") ?: 0))) })
    }
    aGet("/api/mini-games/hangman/generate") {
        val d = difficulty()
        val w = single(d).random(rnd())
        val s = newSession("HANGMAN", mapOf("1" to w.kw))
        ok(o("sessionId" to s.id, "difficulty" to d, "maxWrongGuesses" to when (d) { "EASY" -> 8; "HARD" -> 5; else -> 6 },
            "question" to o("id" to 1, "word" to w.kw, "wordLength" to w.kw.length, "lemmaId" to w.num(), "hint" to w.en, "clue" to w.en, "category" to w.pos)))
    }
    aPost("/api/mini-games/hangman/result") {
        result("HANGMAN", { s, b ->
            val word = s.expected["1"].orEmpty().lowercase()
            val guessed = b.objs("answers").mapNotNull { it.s("letter")?.lowercase()?.firstOrNull() }.toSet()
            val wrong = guessed.count { it !in word }
            val max = when (s.difficulty) { "EASY" -> 8; "HARD" -> 5; else -> 6 }
            val won = word.filter(Char::isLetter).all { it in guessed } && wrong < max
            Triple(if (won) 1 else 0, 1, if (won) 100 + (max - wrong) * 50 - 20 * (b.i("hintsUsed") ?: 0) else 0) })
    }
    aGet("/api/mini-games/picture-match/generate") {
        val rnd = rnd()
        val words = content.words.filter { it.pos == "noun" }.shuffled(rnd).take(count(8))
        val s = newSession("PICTURE_MATCH", words.mapIndexed { n, w -> "${n + 1}" to w.kw }.toMap())
        ok(o("sessionId" to s.id, "difficulty" to s.difficulty, "totalQuestions" to words.size, "timeLimitSeconds" to 120,
            "questions" to words.mapIndexed { n, w -> o("id" to n + 1, "imageUrl" to imageUrl(w), "correctWord" to w.kw,
                "englishTranslation" to w.en, "options" to (content.words.filter { it.pos == "noun" && it != w }.shuffled(rnd).take(3).map { it.kw } + w.kw).shuffled(rnd)) }))
    }
    aPost("/api/mini-games/picture-match/result") {
        result("PICTURE_MATCH", { s, b -> val c = s.judge(b.objs("answers"), arrayOf("userAnswer"), arrayOf("isCorrect")); Triple(c, s.expected.size, c * 100) })
    }
    aGet("/api/mini-games/wordle/generate") {
        val d = difficulty()
        val w = single(d).filter { it.kw.length >= 3 }.random(rnd())
        val s = newSession("GUESS_THE_WORD", mapOf("1" to w.kw)).also { it.wordle = w }
        ok(o("sessionId" to s.id, "difficulty" to d, "maxAttempts" to 6, "wordLength" to w.kw.length, "lemmaId" to w.num(), "hint" to w.en))
    }
    aPost("/api/mini-games/wordle/guess") {
        val b = body()
        val s = sessions[b.s("sessionId").orEmpty()]?.takeIf { it.uid == uid && it.wordle != null }
            ?: return@aPost fail(HttpStatusCode.NotFound, "Unknown game session")
        val answer = s.wordle!!.kw.lowercase()
        val guess = b.s("guess").orEmpty().trim().lowercase()
        if (s.finished) return@aPost fail(HttpStatusCode.Conflict, "Game is over")
        if (guess.length != answer.length) return@aPost fail(HttpStatusCode.BadRequest, "Guess must have ${answer.length} letters")
        s.guesses += guess
        val won = guess == answer
        val lost = !won && s.guesses.size >= 6
        s.finished = won || lost
        ok(o("feedback" to wordleFeedback(guess, answer), "gameWon" to won, "gameLost" to lost,
            "attemptsRemaining" to 6 - s.guesses.size, "correctWord" to if (s.finished) s.wordle!!.kw else null))
    }
    aPost("/api/mini-games/wordle/result") {
        val b = body()
        val s = sessions[b.s("sessionId").orEmpty()]?.takeIf { it.uid == uid && it.wordle != null }
            ?: return@aPost fail(HttpStatusCode.NotFound, "Unknown game session")
        if (s.resultDone) return@aPost fail(HttpStatusCode.Conflict, "Result already submitted")
        s.resultDone = true
        val won = s.guesses.lastOrNull() == s.wordle!!.kw.lowercase()
        val u = user
        val firstToday = won && u.wordleDaysWon.add(today())
        u.wordleWinStreak = if (won) u.wordleWinStreak + 1 else 0
        val score = if (won) (7 - s.guesses.size) * 100 - if ((b.i("hintUsed") ?: 0) > 0) 50 else 0 else 0
        val r = u.finishGame("GUESS_THE_WORD", if (won) 1 else 0, 1, maxOf(0, score), if (won) listOf("word_detective") else emptyList())
        ok(JsonObject(r + mapOf("isSuccess" to j(won), "attemptsUsed" to j(s.guesses.size), "correctWord" to j(s.wordle!!.kw),
            "xpAwarded" to r["xpEarned"]!!, "isFirstCompletion" to j(firstToday), "day" to j(today().toString()),
            "newWinStreak" to j(u.wordleWinStreak))))
    }
    aGet("/api/mini-games/listening-challenge/generate") {
        val rnd = rnd()
        val words = content.words.shuffled(rnd).take(count(8))
        val s = newSession("LISTENING_CHALLENGE", words.mapIndexed { n, w -> "${n + 1}" to w.kw }.toMap())
        ok(o("sessionId" to s.id, "difficulty" to s.difficulty, "replayLimitPerQuestion" to if (s.difficulty == "HARD") 1 else 3,
            "totalQuestions" to words.size, "timeLimitSeconds" to 180, "questions" to words.mapIndexed { n, w ->
                o("id" to n + 1, "audioUrl" to audioUrl(w), "correctWord" to w.kw, "englishTranslation" to w.en,
                    "options" to (content.words.filter { it != w }.shuffled(rnd).take(3).map { it.kw } + w.kw).shuffled(rnd)) }))
    }
    aPost("/api/mini-games/listening-challenge/result") {
        result("LISTENING_CHALLENGE", { s, b -> val c = s.judge(b.objs("answers"), arrayOf("submittedAnswer"), arrayOf("isCorrect")); Triple(c, s.expected.size, c * 100) })
    }
    aGet("/api/mini-games/fill-in-blank/generate") {
        val rnd = rnd()
        val sentences = content.sentences.shuffled(rnd).take(count(5))
        val s = newSession("FILL_IN_BLANK", sentences.mapIndexed { n, x -> "${n + 1}" to x.blank }.toMap())
        ok(o("sessionId" to s.id, "difficulty" to s.difficulty, "totalQuestions" to sentences.size, "timeLimitSeconds" to 120,
            "questions" to sentences.mapIndexed { n, x -> o("id" to n + 1,
                "sentence" to x.kw.split(' ').joinToString(" ") { if (it == x.blank) "___" else it }, "translation" to x.en,
                "englishTranslation" to x.en, "correctAnswer" to x.blank, "hint" to x.en,
                // Only HARD games are timed; a limit of 0 runs no timer.
                "timeLimitSeconds" to if (s.difficulty == "HARD") 30 else 0,
                "options" to (content.words.filter { !it.kw.contains(' ') && it.kw != x.blank }.shuffled(rnd).take(3).map { it.kw } + x.blank).shuffled(rnd)) }))
    }
    aPost("/api/mini-games/fill-in-blank/result") {
        result("FILL_IN_BLANK", { s, b -> val c = s.judge(b.objs("answers"), arrayOf("userAnswer"), arrayOf("isCorrect")); Triple(c, s.expected.size, c * 100) })
    }
    aGet("/api/mini-games/matching-pairs/generate") {
        val words = content.words.shuffled(rnd()).take(count(6))
        val s = newSession("MATCHING_PAIRS", words.mapIndexed { n, w -> "${n + 1}" to w.en }.toMap())
        ok(o("sessionId" to s.id, "difficulty" to s.difficulty, "totalQuestions" to words.size, "timeLimitSeconds" to 120,
            "questions" to words.mapIndexed { n, w -> o("id" to n + 1, "cornishWord" to w.kw, "englishTranslation" to w.en, "lemmaId" to w.num()) }))
    }
    aPost("/api/mini-games/matching-pairs/result") {
        result("MATCHING_PAIRS", { s, b -> val a = b.objs("answers").filter { it.s("questionId") in s.expected }
            val clean = a.count { (it.i("incorrectAttempts") ?: 0) == 0 }
            val misses = a.sumOf { it.i("incorrectAttempts") ?: 0 }
            Triple(clean, s.expected.size, maxOf(0, a.size * 100 - misses * 20)) })
    }
    aGet("/api/mini-games/spelling-bee/generate") {
        val words = single(difficulty()).shuffled(rnd()).take(count(8))
        val s = newSession("SPELLING_BEE", words.mapIndexed { n, w -> "${n + 1}" to w.kw }.toMap())
        ok(o("sessionId" to s.id, "difficulty" to s.difficulty, "totalQuestions" to words.size, "timeLimitSeconds" to 180,
            "questions" to words.mapIndexed { n, w -> o("id" to n + 1, "audioUrl" to audioUrl(w), "cornishWord" to w.kw,
                "englishTranslation" to w.en, "hint" to w.en) }))
    }
    aPost("/api/mini-games/spelling-bee/result") {
        result("SPELLING_BEE", { s, b -> val c = s.judge(b.objs("answers"), arrayOf("providedAnswer"), arrayOf("isCorrect")); Triple(c, s.expected.size, c * 100) })
    }
    aGet("/api/mini-games/locate-place/generate") {
        val d = difficulty()
        val places = content.places.shuffled().take(count(5))
        val s = newSession("LOCATE_PLACE", places.mapIndexed { n, p -> "${n + 1}" to p.id }.toMap())
        ok(o("sessionId" to s.id, "difficulty" to d, "mapStyleUrl" to "${Store.baseUrl}/map/style.json", "totalQuestions" to places.size,
            "questions" to places.mapIndexed { n, p -> o("questionId" to n + 1, "id" to n + 1, "cornishName" to p.kw,
                "englishName" to p.en, "correctLat" to p.lat, "correctLng" to p.lng,
                "acceptanceRadiusKm" to radiusKm(d), "region" to p.region, "etymology" to p.etymology, "etymologyKw" to null,
                "wikipediaUrl" to null, "hints" to listOf(o("en" to "In ${p.region}"), o("en" to "English name: ${p.en}"))) }))
    }
    aPost("/api/mini-games/locate-place/result") {
        result("LOCATE_PLACE", { s, b -> val a = b.objs("answers")
            val c = a.count { x -> val place = content.places.firstOrNull { it.id == s.expected[x.s("questionId").orEmpty()] }
                val lat = x.d("guessLat"); val lng = x.d("guessLng")
                if (place != null && lat != null && lng != null) distanceKm(lat, lng, place.lat, place.lng) <= radiusKm(s.difficulty)
                else x.b("isCorrect") ?: false }
            Triple(c, s.expected.size, c * 100) }, { s, c, _ -> if (c == s.expected.size) listOf("explorer") else emptyList() })
    }
    // The map style the place games are given: a plain background, served here rather than by a tile host.
    get("/map/style.json") {
        call.respond(HttpStatusCode.OK, o("version" to 8, "name" to "Plain", "sources" to o(),
            "layers" to listOf(o("id" to "background", "type" to "background", "paint" to o("background-color" to "#5B7B99")))))
    }
    aGet("/api/mini-games/name-place/generate") {
        val places = content.places.shuffled().take(count(5))
        val s = newSession("NAME_PLACE", places.mapIndexed { n, p -> "${n + 1}" to p.kw }.toMap())
        ok(o("sessionId" to s.id, "difficulty" to s.difficulty, "mode" to (q("mode") ?: "MCQ"), "totalQuestions" to places.size,
            "questions" to places.mapIndexed { n, p -> o("questionId" to n + 1, "id" to n + 1, "englishName" to p.en,
                "lat" to p.lat, "lng" to p.lng, "region" to p.region, "correctCornishName" to p.kw,
                "options" to (content.places.filter { it != p }.shuffled().take(3).map { it.kw } + p.kw).shuffled()) }))
    }
    aPost("/api/mini-games/name-place/result") {
        result("NAME_PLACE", { s, b -> val c = s.judge(b.objs("answers"), arrayOf("submittedCornishName"), arrayOf("isCorrect")); Triple(c, s.expected.size, c * 100) },
            { s, c, _ -> if (c == s.expected.size) listOf("explorer") else emptyList() })
    }
    aGet("/api/mini-games/high-scores") {
        val type = q("gameType")
        ok(user.highScores.filterKeys { type == null || it == type }.map { (t, v) ->
            o("gameType" to t, "score" to v.first, "highScore" to v.first, "achievedAt" to v.second) })
    }
    aPost("/api/hints/use") {
        val b = body()
        val w = wordByLemma(b.s("lemmaId")) ?: return@aPost fail(HttpStatusCode.NotFound, "Unknown word")
        val d = (b.s("difficulty") ?: "medium").lowercase()
        val game = (b.s("gameType", "gameId") ?: "").lowercase()
        val text = when {
            game == "guess_the_word" -> "Starts with '${w.kw.first()}'"
            d == "hard" -> "Starts with '${w.kw.first()}' and has ${w.kw.length} letters"
            else -> "Means '${w.en}'"
        }
        ok(o("text" to text, "hint" to text, "xpCostPercent" to when (d) { "easy" -> 10; "hard" -> 30; else -> 20 }))
    }
    aGet("/api/verb-game/generate") {
        val level = q("level")?.toIntOrNull() ?: 1
        val n = q("count")?.toIntOrNull() ?: 10
        val pool = content.verbs.flatMap { v -> v.forms.map { v to it } }
        fun formJson(f: VerbForm) = o("tense" to f.tense, "mood" to f.mood, "person" to f.person, "form" to f.form, "isNegative" to false)
        fun label(f: VerbForm) = listOf(f.mood, f.tense, f.person).joinToString(" ") { it.lowercase().replaceFirstChar(Char::uppercase) }
        // The kinds take turns: conjugate, deconjugate (name the form), tense swap from a sourceForm.
        val qs = (1..n).map { k ->
            val (v, target) = pool.random()
            val source = pool.filter { it.first == v && it.second.tense != target.tense }
                .let { c -> c.filter { it.second.person == target.person }.ifEmpty { c } }.randomOrNull()?.second
            val kind = listOf("CONJUGATE", "DECONJUGATE", "TENSE_SWAP")[(k - 1) % 3].takeIf { it != "TENSE_SWAP" || source != null } ?: "CONJUGATE"
            val answer = if (kind == "DECONJUGATE") label(target) else target.form
            o("id" to k, "questionType" to kind,
                "prompt" to when (kind) {
                    "TENSE_SWAP" -> "Change '${source!!.form}' to ${target.tense.lowercase()} ${target.person}"
                    "CONJUGATE" -> "Which form of '${v.lemma}' is ${target.tense.lowercase()} ${target.person}?"
                    else -> "What are the mood, tense and person of '${target.form}'?"
                },
                "expectedAnswer" to answer,
                "distractors" to (if (kind == "DECONJUGATE") pool.filter { it.first == v }.map { label(it.second) } else pool.map { it.second.form })
                    .filter { it != answer }.distinct().shuffled().take(3),
                "sourceForm" to if (kind == "TENSE_SWAP") formJson(source!!) else null, "targetForm" to formJson(target),
                "verbInfo" to o("id" to v.id, "lemma" to v.lemma, "translation" to v.translation))
        }
        ok(o("questions" to qs, "config" to o("level" to level, "count" to n, "timeLimitSeconds" to 120)))
    }

    aGet("/api/daily-challenge") { ok(user.daily().json()) }
    aPost("/api/daily-challenge/round") {
        val b = body()
        val dc = user.daily()
        if (b.s("challengeId") != dc.id) return@aPost fail(HttpStatusCode.NotFound, "Not today's challenge")
        val r = b.obj("roundResult") ?: b
        val round = r.i("roundNumber") ?: (dc.results.size + 1)
        if (round !in 1..dc.rounds.size) return@aPost fail(HttpStatusCode.BadRequest, "No such round")
        val score = r.i("score", "scorePoints") ?: ((r.i("correctAnswers", "correctCount") ?: 0) * 100)
        dc.results[round] = score
        ok(dc.json())
    }
    aPost("/api/daily-challenge/complete") {
        val dc = user.daily()
        if (body().s("challengeId") != dc.id) return@aPost fail(HttpStatusCode.NotFound, "Not today's challenge")
        if (dc.results.size < dc.rounds.size) return@aPost fail(HttpStatusCode.BadRequest, "Rounds left to play")
        val u = user
        val first = !dc.completed
        dc.completed = true
        val xp = dc.results.values.sum() / 10
        if (first) u.xpByDay.merge(today(), xp, Int::plus)
        ok(o("challengeId" to idj(dc.id), "success" to true, "totalScore" to dc.results.values.sum(), "xpEarned" to if (first) xp else 0,
            "roundScores" to dc.results.toSortedMap().values.toList(), "status" to "COMPLETED",
            "achievements" to listOfNotNull(u.unlock("daily_champion"))))
    }
    aGet("/api/daily-challenge/history") {
        val limit = q("limit")?.toIntOrNull() ?: 7
        ok(user.dailyChallenges.values.sortedByDescending { it.day }.take(limit).map {
            o("id" to idj(it.id), "challengeId" to idj(it.id), "date" to it.day.toString(), "totalScore" to it.results.values.sum(),
                "completedRoundCount" to it.results.size, "totalRounds" to it.rounds.size, "completed" to it.completed,
                "status" to if (it.completed) "COMPLETED" else "IN_PROGRESS")
        })
    }

    aGet("/achievements/games") { val u = user; ok(o("achievements" to ACHIEVEMENTS.map { u.achievementJson(it) })) }
    aGet("/achievements/games/uncelebrated") {
        val u = user
        ok(o("achievements" to ACHIEVEMENTS.filter { u.achievements[it[0]]?.celebrated == false }.map { u.achievementJson(it) }))
    }
    aPost("/achievements/games/{achievementId}/celebrate") {
        val a = user.achievements[p("achievementId")] ?: return@aPost ok(o("success" to false, "message" to "Not unlocked"), HttpStatusCode.NotFound)
        a.celebrated = true
        ok(o("success" to true, "message" to null))
    }
}
