// Part of the stand-in for the app's backend: the learning content, loaded from content.json beside this file.
package braroria.stub

import kotlinx.serialization.Serializable
import java.io.File

@Serializable
internal data class Word(val id: String, val kw: String, val en: String, val pos: String = "noun",
                         val gender: String? = null, val plural: String? = null, val lesson: String = "")

@Serializable
internal data class Lesson(val id: String, val title: String, val titleKw: String = "", val description: String = "")

@Serializable
internal data class CourseInfo(val id: String, val title: String, val titleKw: String = "", val description: String = "",
                               val creator: String = "", val accentColor: String = "#2E7D32")

@Serializable
internal data class Sentence(val kw: String, val en: String, val blank: String)

@Serializable
internal data class Example(val kw: String, val en: String)

@Serializable
internal data class Exercise(val id: String, val type: String, val question: String, val answer: String,
                             val distractors: List<String> = emptyList())

@Serializable
internal data class GrammarRule(val id: String, val titleEn: String, val titleKw: String = "", val category: String,
                                val difficultyLevel: Int = 1, val description: String = "", val explanationEn: String = "",
                                val explanationKw: String = "", val commonMistakes: List<String> = emptyList(),
                                val lessons: List<String> = emptyList(), val examples: List<Example> = emptyList(),
                                val tips: List<String> = emptyList(), val exercises: List<Exercise> = emptyList())

@Serializable
internal data class VerbForm(val tense: String, val person: String, val form: String, val mood: String = "INDICATIVE")

@Serializable
internal data class Verb(val id: Int, val lemma: String, val translation: String, val forms: List<VerbForm>)

@Serializable
internal data class Place(val id: String, val kw: String, val en: String, val lat: Double, val lng: Double,
                          val region: String = "", val etymology: String = "")

@Serializable
internal data class Content(val course: CourseInfo, val lessons: List<Lesson>, val words: List<Word>,
                            val sentences: List<Sentence>, val grammar: List<GrammarRule>, val verbs: List<Verb>,
                            val places: List<Place>) {
    fun word(id: String?) = words.firstOrNull { it.id == id }
    fun lessonWords(lessonId: String) = words.filter { it.lesson == lessonId }
}

private const val DATA_PATH = "stubs/server/braroria/stub/content.json"

/** Found through env BRARORIA_STUB_DATA, else from the working directory (or a parent of it) as the repo root. */
internal val content: Content by lazy {
    val file = System.getenv("BRARORIA_STUB_DATA")?.let(::File)
        ?: generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
            .map { File(it, DATA_PATH) }.firstOrNull { it.isFile }
        ?: error("content.json not found: set BRARORIA_STUB_DATA or run from the project root")
    json.decodeFromString(Content.serializer(), file.readText())
}
