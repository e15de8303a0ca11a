/*
 * Serializable shapes for the dictionary: search results in either direction with match context,
 * verb conjugation tables, offline download status, offline entries and phrase-pattern lookups.
 * MatchContext explains a Cornish hit through its grammatical info or mutation info.
 * DictionaryResult names its source, and only one of its two payloads is expected for that source.
 * Fields without defaults, such as primaryLemmaId or mood, must be present when decoding.
 */
package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

/** Which way a dictionary search went. */
@Serializable
enum class SearchDirection {
    /**
     * Constants are serialized by name, so renaming one changes the wire value that is sent and
     * accepted.
     */
    EN_TO_KW,
    KW_TO_EN
}

/** Grammar of a conjugated form: [person] e.g. "1sg", [tense] e.g. "present", [mood] e.g. "indicative". */
@Serializable
data class ConjugationContext(
    val person: String? = null,
    val tense: String? = null,
    val mood: String
)

/** How a searched word relates to its unmutated form ([mutationType] e.g. "soft"). */
@Serializable
data class MutationInfo(
    val originalSearchTerm: String,
    val unmutatedForm: String,
    val mutationType: String
)

/** Why a Cornish search matched an entry: the [matchedForm] found, and what kind of form it is. */
@Serializable
data class MatchContext(
    val matchedForm: String,
    val formType: String,
    val grammaticalInfo: ConjugationContext? = null,
    val mutationInfo: MutationInfo? = null
)

/** Another form of an entry, e.g. a plural or a mutation ([formType]). */
@Serializable
data class RelatedForm(
    val form: String,
    val formType: String
)

/** One entry found by a dictionary search. */
@Serializable
data class DictionarySearchResult(
    val term: String,
    val direction: SearchDirection,
    val pos: String = "",
    val translations: List<String> = emptyList(),
    val gender: String? = null,
    val subjectField: String? = null,
    val disambiguator: String? = null,
    val plurals: List<String> = emptyList(),
    val relatedForms: List<RelatedForm> = emptyList(),
    val matchContext: MatchContext? = null,
    val hasConjugations: Boolean = false,
    val primaryLemmaId: Int
)

/** One cell of a conjugation table. */
@Serializable
data class ConjugatedForm(
    val mood: String,
    val tense: String,
    val person: String,
    val form: String,
    val negative: Boolean = false,
    val notes: String? = null
)

/**
 * A missing conjugations field decodes as an empty table.
 */
@Serializable
data class VerbConjugationTable(
    val conjugations: List<ConjugatedForm> = emptyList()
)

/** State of the offline dictionary download. */
@Serializable
enum class DownloadStatus {
    /**
     * This is also the status to show before any download begins. DownloadProgress has no default
     * status, so a status must always be supplied.
     */
    NOT_DOWNLOADED,
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    FAILED
}

/** Download progress; [percentComplete] runs from 0 to 100. */
@Serializable
data class DownloadProgress(
    val status: DownloadStatus,
    val bytesDownloaded: Long = 0,
    val totalBytes: Long = 0,
    val percentComplete: Int = 0,
    val errorMessage: String? = null
)

/** An entry of the offline Cornish–English dictionary. */
@Serializable
data class PyYethEntry(
    val cornishTerm: String,
    val englishTerm: String,
    val cornishPos: String,
    val englishPos: String,
    val cornishGender: String? = null,
    val cornishPlurals: List<String> = emptyList(),
    val formType: String,
    val grammaticalInfo: Map<String, String>? = null,
    val disambiguator: String? = null
)

/** A phrase-pattern dictionary entry; [englishTranslationTemplate] may hold slots of the pattern. */
@Serializable
data class WordDictionaryEntryData(
    val cornishPattern: String,
    val englishTranslationTemplate: String,
    val partOfSpeech: String? = null
)

/** A phrase-pattern match: the pattern's translation with its slots filled. */
@Serializable
data class LookupResultData(
    val instantiatedTranslation: String? = null
)

/** Answer of a phrase-aware lookup: [source] "pattern" fills [patternResult], "pyyeth" fills [pyYethResult]. */
@Serializable
data class DictionaryResult(
    val source: String,
    val patternResult: LookupResultData? = null,
    val pyYethResult: PyYethEntry? = null
)
