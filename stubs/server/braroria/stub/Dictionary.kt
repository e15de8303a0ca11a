// Part of the stand-in for the app's backend: dictionary look-up, PyYeth dictionary, dictionary practice, grammar.
package braroria.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import kotlinx.serialization.json.JsonObject
import java.util.concurrent.ConcurrentHashMap

/** Soft-mutated first letters back to their base forms (gath -> kath, vugh -> bugh/mugh, dhowr -> dowr). */
private fun unmutated(word: String): List<String> {
    val w = norm(word)
    val rules = listOf("dh" to "d", "g" to "k", "v" to "b", "v" to "m", "b" to "p", "d" to "t", "w" to "gw", "" to "g")
    return listOf(w) + rules.filter { w.startsWith(it.first) }.map { it.second + w.removePrefix(it.first) }
}

private fun findWord(text: String): Word? = unmutated(text).firstNotNullOfOrNull { t -> content.words.firstOrNull { norm(it.kw) == t || norm(it.kw) == "an $t" } }

/** Links from the words of [text] (by index) to the entries the dictionary knows: each word, and each phrase over its words. */
internal fun linksFor(text: String): List<JsonObject> {
    val words = text.split(" ")
    fun link(from: Int, to: Int, w: Word) = o("startIndex" to from, "endIndex" to to, "dictionaryEntryId" to w.id)
    val phrases = content.words.filter { it.kw.contains(' ') }.mapNotNull { w ->
        val parts = w.kw.split(' ')
        (0..words.size - parts.size).firstOrNull { k -> parts.indices.all { norm(words[k + it]) == norm(parts[it]) } }
            ?.let { link(it, it + parts.size - 1, w) }
    }
    return phrases + words.mapIndexedNotNull { k, t -> findWord(t)?.let { link(k, k, it) } }
}

private fun entryJson(w: Word) = o("id" to w.id, "entryId" to w.id, "cornishTerm" to w.kw, "englishTerm" to w.en,
    "englishTranslationTemplate" to w.en, "cornishPos" to w.pos, "englishPos" to w.pos, "cornishGender" to w.gender,
    "cornishPlurals" to listOfNotNull(w.plural), "cornishPattern" to w.kw, "formType" to "lemma", "partOfSpeech" to w.pos,
    "grammaticalInfo" to listOfNotNull(w.gender?.let { "gender" to if (it == "f") "feminine" else "masculine" }, w.plural?.let { "plural" to it }).toMap(),
    "disambiguator" to null)

private fun examplesFor(kw: String) = content.sentences.filter { s -> s.kw.split(' ').any { norm(it) == norm(kw) } }
    .map { mapOf("first" to it.kw, "second" to it.en) }

private fun searchResult(term: String, en: String, pos: String, direction: String, gender: String? = null,
                         plural: String? = null, lemmaId: Int? = null, id: String) = o(
    "id" to id, "term" to term, "headword" to term, "displayHeadword" to term, "direction" to if (direction == "kw") "KW_TO_EN" else "EN_TO_KW",
    "pos" to pos, "partOfSpeech" to pos, "allPartsOfSpeech" to listOf(pos),
    "translations" to if (direction == "kw") listOf(en) else listOf(term), "englishDefinitions" to listOf(en),
    "gaeilgeDefinitions" to emptyList<String>(), "isGaeilgeLocked" to false,
    "examples" to examplesFor(if (direction == "kw") term else en), "plurals" to listOfNotNull(plural), "gender" to gender,
    "pronunciation" to null, "relatedForms" to emptyList<Any>(), "synonyms" to emptyList<String>(),
    "antonyms" to emptyList<String>(), "seeAlso" to emptyList<String>(), "idiomaticExpressions" to emptyList<String>(),
    "hasConjugations" to (lemmaId != null), "primaryLemmaId" to (lemmaId ?: 0), "source" to "pyyeth", "sourceUrl" to null,
    "link" to null, "lexicon" to "stand-in", "frequency" to null, "matched" to true, "matchContext" to null,
    "senseDisambiguator" to null, "subjectField" to null, "syllableCount" to null, "wordLength" to term.length)

/** Words and verbs whose Cornish (language kw) or English (en) side matches [term]; best matches first. */
private fun search(term: String, language: String): List<JsonObject> {
    val t = norm(term)
    if (t.isEmpty()) return emptyList()
    val kw = language != "en"
    data class Hit(val rank: Int, val json: JsonObject)
    fun rank(s: String) = norm(s).let { if (it == t) 0 else if (it.startsWith(t)) 1 else if (it.contains(t)) 2 else -1 }
    val hits = content.words.mapNotNull { w ->
        val r = rank(if (kw) w.kw else w.en)
        if (r < 0) null else Hit(r, if (kw) searchResult(w.kw, w.en, w.pos, "kw", w.gender, w.plural, id = w.id)
        else searchResult(w.en, w.kw, w.pos, "en", id = w.id).let { JsonObject(it + ("translations" to j(listOf(w.kw)))) })
    } + content.verbs.mapNotNull { v ->
        val r = rank(if (kw) v.lemma else v.translation.removePrefix("to "))
        if (r < 0) null else Hit(r, searchResult(if (kw) v.lemma else v.translation, if (kw) v.translation else v.lemma,
            "verb", if (kw) "kw" else "en", lemmaId = v.id, id = "v${v.id}"))
    }
    return hits.sortedBy { it.rank }.map { it.json }
}

private class Practice(val id: String, val words: List<Word>) {
    var index = 0
    var correct = 0
    var current: JsonObject? = null
}

private val practices = ConcurrentHashMap<String, Practice>()
private const val PRACTICE_SIZE = 20

private fun GrammarRule.json() = o("id" to id, "titleEn" to titleEn, "titleKw" to titleKw, "titleVi" to null,
    "grammarRuleTitle" to titleEn, "category" to category, "difficultyLevel" to difficultyLevel, "description" to description,
    "explanationEn" to explanationEn, "explanationKw" to explanationKw,
    "examples" to examples.mapIndexed { n, e -> o("id" to "$id-x$n", "cornishText" to e.kw, "englishText" to e.en) },
    "commonMistakes" to commonMistakes.joinToString("\n"), "sourceRef" to null, "sourceTitle" to null, "sourceType" to null,
    "exerciseCount" to exercises.size)

private fun GrammarRule.exerciseJson(e: Exercise) = o("id" to e.id, "ruleId" to id, "exerciseType" to e.type,
    "questionText" to e.question, "promptEn" to e.question, "promptKw" to null, "correctAnswer" to e.answer,
    "distractors" to e.distractors, "options" to (e.distractors + e.answer).shuffled())

private fun GrammarRule.tipsJson() = tips.mapIndexed { n, t -> o("id" to "$id-t$n", "ruleId" to id, "tipTextEn" to t,
    "tipTextKw" to null, "tipContent" to t, "tipContentEn" to t, "triggerContext" to "lesson", "grammarRuleTitle" to titleEn) }

internal fun Route.dictionaryRoutes() {
    aGet("/dictionary/lookup") {
        val phrase = q("phrase").orEmpty()
        val clicked = q("clickedWord").orEmpty()
        // A multi-word entry in the phrase that holds the clicked word wins over the word alone.
        val pattern = content.words.filter { it.kw.contains(' ') && norm(phrase).contains(norm(it.kw)) &&
            it.kw.split(' ').any { p -> norm(p) == norm(clicked) } }.maxByOrNull { it.kw.length }
        val result = if (pattern != null) o("source" to "pattern", "patternResult" to o("pattern" to pattern.kw,
            "matchedText" to pattern.kw, "instantiatedTranslation" to pattern.en, "entryId" to pattern.id), "pyYethResult" to null)
        else {
            val w = findWord(clicked)
            val verb = content.verbs.firstOrNull { v -> norm(v.lemma) == norm(clicked) || v.forms.any { norm(it.form) == norm(clicked) } }
            when {
                w != null -> o("source" to "pyyeth", "pyYethResult" to (entryJson(w) + ("word" to j(clicked))), "patternResult" to null)
                verb != null -> o("source" to "pyyeth", "patternResult" to null, "pyYethResult" to o("cornishTerm" to verb.lemma,
                    "englishTerm" to (verb.forms.firstOrNull { norm(it.form) == norm(clicked) }
                        ?.let { "${verb.translation} (${it.tense.lowercase()}, ${it.person})" } ?: verb.translation),
                    "partOfSpeech" to "verb", "word" to clicked, "lemmaId" to verb.id))
                else -> return@aGet fail(HttpStatusCode.NotFound, "No entry for '$clicked'")
            }
        }
        ok(JsonObject(result + ("phrase" to j(phrase)) + ("clickedWord" to j(clicked)) + ("results" to j(listOf(result)))))
    }
    aGet("/dictionary/entries/{entryId}") {
        ok(entryJson(content.word(p("entryId")) ?: return@aGet fail(HttpStatusCode.NotFound, "Entry not found")))
    }

    aGet("/api/dictionary/pyyeth/status") { ok(user.download.json()) }
    aPost("/api/dictionary/pyyeth/download") {
        val d = user.download
        synchronized(d) { if (d.status != "COMPLETED" && d.status != "DOWNLOADING") { d.status = "DOWNLOADING"; d.startedAt = now() } }
        ok(d.json())
    }
    aGet("/api/dictionary/pyyeth/lookup/{lang}/{word}") {
        val lang = if (p("lang") == "english") "en" else "kw"
        ok(search(p("word"), lang).filter { it.s("term")?.let(::norm) == norm(p("word")) }.map {
            o("id" to it.s("id"), "cornishTerm" to if (lang == "kw") it.s("term") else it.arr("translations").firstOrNull()?.str(),
                "englishTerm" to if (lang == "kw") it.arr("englishDefinitions").firstOrNull()?.str() else it.s("term"),
                "partOfSpeech" to it.s("pos"), "gender" to it.s("gender"), "plural" to it.arr("plurals").firstOrNull()?.str())
        })
    }
    aGet("/api/dictionary/pyyeth/search") {
        val limit = q("limit")?.toIntOrNull() ?: 20
        val offset = q("offset")?.toIntOrNull() ?: 0
        ok(search(q("term").orEmpty(), q("language") ?: "kw").drop(offset).take(limit))
    }
    aGet("/api/dictionary/pyyeth/conjugations/{lemmaId}") {
        val v = content.verbs.firstOrNull { it.id.toString() == p("lemmaId") } ?: return@aGet fail(HttpStatusCode.NotFound, "No conjugations")
        ok(o("lemmaId" to v.id, "lemma" to v.lemma, "translation" to v.translation, "conjugations" to v.forms.map {
            o("tense" to it.tense, "mood" to it.mood, "person" to it.person, "form" to it.form, "negative" to false, "notes" to null)
        }))
    }

    aPost("/api/dictionary-practice/start") {
        val u = user
        // Words the user has met come first, then the rest, so practice follows what was learnt.
        val words = (content.words.filter { u.progress.containsKey(it.id) }.shuffled() +
            content.words.filter { !u.progress.containsKey(it.id) }.shuffled()).take(PRACTICE_SIZE)
        val pr = Practice(newId(), words).also { practices[it.id] = it }
        // The start carries the words and the first question, which the next call gives again.
        pr.current = words.firstOrNull()?.let { u.questionFor(it, true, 1) }
        ok(o("sessionId" to pr.id, "words" to words.map { o("cornishPattern" to it.kw, "englishTranslationTemplate" to it.en,
            "partOfSpeech" to it.pos) }, "firstQuestion" to pr.current, "currentWordIndex" to 0, "questionsAnswered" to 0,
            "correctAnswers" to 0))
    }
    aGet("/api/dictionary-practice/session/{sessionId}/next") {
        val pr = practices[p("sessionId")] ?: return@aGet fail(HttpStatusCode.NotFound, "No such session")
        val w = pr.words.getOrNull(pr.index) ?: return@aGet ok(o("complete" to true, "correctCount" to pr.correct))
        // Asking again before answering gives the same question.
        val q = pr.current ?: user.questionFor(w, true, 1 + pr.index % 3).also { pr.current = it }
        ok(q)
    }
    aPost("/api/dictionary-practice/session/{sessionId}/answer") {
        val pr = practices[p("sessionId")] ?: return@aPost fail(HttpStatusCode.NotFound, "No such session")
        val b = body()
        val w = content.word(b.s("questionId", "learnableItemId")) ?: return@aPost fail(HttpStatusCode.BadRequest, "Unknown item")
        val type = pr.current?.takeIf { it.s("learnableItemId") == w.id }?.s("questionType")
        val u = user
        val (correct, progress) = u.recordAnswer(w, type, b.s("userAnswer")?.takeIf { it.isNotEmpty() }, b.b("wasCorrect") ?: false)
        synchronized(pr) {
            if (pr.words.getOrNull(pr.index)?.id == w.id) { pr.index++; pr.current = null; if (correct) pr.correct++ }
        }
        u.practiceAnswered++
        if (correct) u.practiceCorrect++
        ok(o("wasCorrect" to correct, "correctAnswerText" to expectedFor(type, w), "newProgress" to u.progressJson(progress)))
    }
    aGet("/api/dictionary-practice/progress") {
        val u = user
        ok(o("totalPracticed" to u.practiceAnswered, "totalCorrect" to u.practiceCorrect,
            "accuracy" to if (u.practiceAnswered == 0) 0.0 else u.practiceCorrect.toDouble() / u.practiceAnswered,
            "wordsLearned" to u.progress.size, "wordsMastered" to u.progress.values.count { it.mastered }))
    }

    aGet("/api/grammar/rules") {
        val rules = content.grammar.filter { r ->
            (q("category") == null || r.category == q("category")) &&
                (q("difficultyLevel") == null || r.difficultyLevel.toString() == q("difficultyLevel"))
        }
        val page = q("page")?.toIntOrNull() ?: 0
        val limit = q("limit")?.toIntOrNull() ?: 20
        ok(o("rules" to rules.drop(page * limit).take(limit).map { it.json() }, "total" to rules.size, "page" to page,
            "limit" to limit, "hasMore" to ((page + 1) * limit < rules.size)))
    }
    aGet("/api/grammar/rules/{ruleId}") {
        val r = content.grammar.firstOrNull { it.id == p("ruleId") } ?: return@aGet fail(HttpStatusCode.NotFound, "Rule not found")
        ok(o("rule" to r.json(), "exercises" to r.exercises.map { r.exerciseJson(it) }, "tips" to r.tipsJson(),
            "relatedRules" to content.grammar.filter { it.id != r.id && it.category == r.category }.map { it.json() }))
    }
    aGet("/api/grammar/lessons/{lessonId}/tips") { ok(content.grammar.filter { p("lessonId") in it.lessons }.flatMap { it.tipsJson() }) }
    aGet("/api/grammar/lessons/{lessonId}/rules") { ok(content.grammar.filter { p("lessonId") in it.lessons }.map { it.json() }) }
    aPost("/api/grammar/exercises/submit") {
        val b = body()
        val exId = b.s("exercise_id", "exerciseId")
        val rule = content.grammar.firstOrNull { r -> r.exercises.any { it.id == exId } }
            ?: return@aPost fail(HttpStatusCode.NotFound, "Exercise not found")
        val ex = rule.exercises.first { it.id == exId }
        val correct = norm(b.s("answer", "userAnswer")) == norm(ex.answer)
        user.grammarAttempts.getOrPut(rule.id) { mutableMapOf() }.merge(ex.id, correct, Boolean::or)
        ok(o("correct" to correct, "isCorrect" to correct, "correctAnswer" to ex.answer,
            "explanation" to if (correct) "Right: ${rule.titleEn.lowercase()}." else "The answer is '${ex.answer}'. ${rule.explanationEn}"))
    }
    aGet("/api/grammar/progress") {
        val u = user
        ok(u.grammarAttempts.map { (ruleId, tries) ->
            val total = content.grammar.firstOrNull { it.id == ruleId }?.exercises?.size ?: 0
            o("ruleId" to ruleId, "exercisesAttempted" to tries.size, "exercisesCompleted" to tries.size,
                "exercisesCorrect" to tries.count { it.value }, "totalExercises" to total,
                "mastered" to (tries.count { it.value } >= total), "masteryLevel" to if (total == 0) 0.0 else tries.count { it.value }.toDouble() / total)
        })
    }
}

/** Download progress: a stand-in download of the data file that runs for about three seconds. */
private fun Download.json(): JsonObject {
    val total = 3_000_000L
    synchronized(this) {
        if (status == "DOWNLOADING") {
            bytes = minOf(total, (now() - startedAt) * 1000)
            if (bytes >= total) status = "COMPLETED"
        }
        if (status == "COMPLETED") bytes = total
    }
    return o("status" to status, "bytesDownloaded" to bytes, "totalBytes" to total,
        "percentComplete" to (bytes * 100 / total).toInt(), "errorMessage" to null)
}
