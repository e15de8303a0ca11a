package com.belnenia.braroria.dictionary

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowSquareOut
import com.adamglin.phosphoricons.regular.Copy
import com.belnenia.braroria.model.ConjugationContext
import com.belnenia.braroria.model.DictionarySearchResult
import com.belnenia.braroria.model.VerbConjugationTable

import resources.BraroriaColorScheme
import resources.StringResources

/**
 * Formats a part-of-speech abbreviation for display.
 */
private fun formatPartOfSpeech(pos: String): String {
    return when (pos.lowercase()) {
        "n", "noun" -> "Noun"
        "v", "verb", "vb" -> "Verb"
        "adj", "adjective" -> "Adjective"
        "adv", "adverb" -> "Adverb"
        "prep", "preposition" -> "Preposition"
        "conj", "conjunction" -> "Conjunction"
        "num", "numeral" -> "Numeral"
        "pron", "pronoun" -> "Pronoun"
        "det", "determiner" -> "Determiner"
        "part", "particle" -> "Particle"
        "interj", "interjection" -> "Interjection"
        else -> pos.capitalize()
    }
}

/**
 * Formats a form type abbreviation for display.
 */
private fun formatFormType(formType: String): String {
    return when (formType.lowercase()) {
        "plural" -> "plural"
        "soft", "soft_mutation" -> "soft"
        "hard", "hard_mutation" -> "hard"
        "aspirate", "aspirate_mutation" -> "aspirate"
        "mixed", "mixed_mutation" -> "mixed"
        "conjugation" -> "conjugated"
        "mutated_conjugation" -> "mutated conjugation"
        else -> formType
    }
}

/**
 * Formats a mutation type for display.
 */
private fun formatMutationType(mutationType: String, strings: StringResources): String {
    return when (mutationType.lowercase()) {
        "soft" -> strings.abbrSoftMutation
        "hard" -> strings.abbrHardMutation
        "aspirate" -> strings.abbrAspirateMutation
        "provection" -> strings.abbrProvection
        "mixed" -> strings.abbrMixedMutation
        else -> "$mutationType ${strings.abbrMutationSuffix}"
    }
}

/**
 * Formats a gender indicator for display.
 */
private fun formatGender(gender: String): String {
    return when (gender.lowercase()) {
        "m", "masculine", "masc" -> "masculine"
        "f", "feminine", "fem" -> "feminine"
        "m/f", "mf" -> "masculine/feminine"
        else -> gender
    }
}

private fun formatGrammaticalInfo(info: ConjugationContext, strings: StringResources): String? {
    val parts = mutableListOf<String>()
    info.person?.let { parts.add(formatPerson(it, strings)) }
    info.tense?.let { parts.add(formatTense(it, strings)) }
    // Mood is non-null but may yield no text, since infinitive is dropped. For example, "1sg",
    // "present" and "infinitive" give only the person and tense abbreviations joined by a space.
    formatMood(info.mood, strings)?.let { parts.add(it) }
    // Null rather than an empty string when person, tense and mood all yield nothing.
    return if (parts.isEmpty()) null else parts.joinToString(" ")
}

/**
 * Formats person code for display.
 */
private fun formatPerson(person: String, strings: StringResources): String {
    return when (person.lowercase()) {
        "1sg" -> strings.abbr1sg
        "2sg" -> strings.abbr2sg
        "3sg" -> strings.abbr3sg
        "1pl" -> strings.abbr1pl
        "2pl" -> strings.abbr2pl
        "3pl" -> strings.abbr3pl
        "impersonal" -> strings.abbrImpersonal
        else -> person
    }
}

/**
 * Formats tense for display.
 */
private fun formatTense(tense: String, strings: StringResources): String {
    return when (tense.lowercase()) {
        "present" -> strings.abbrPresent
        "present_long" -> strings.abbrPresentLong
        "preterite" -> strings.abbrPreterite
        "imperfect" -> strings.abbrImperfect
        "imperfect_long" -> strings.abbrImperfectLong
        "pluperfect" -> strings.abbrPluperfect
        "perfect" -> strings.abbrPerfect
        "future" -> strings.abbrFuture
        "conditional" -> strings.abbrConditional
        "habitual_imperfect" -> strings.abbrHabitualImperfect
        else -> tense.replace("_", " ")
    }
}

/**
 * Formats mood for display. Returns null for infinitive.
 */
private fun formatMood(mood: String, strings: StringResources): String? {
    return when (mood.lowercase()) {
        "indicative" -> strings.abbrIndicative
        "subjunctive" -> strings.abbrSubjunctive
        "imperative" -> strings.abbrImperative
        "participle" -> strings.abbrParticiple
        "infinitive" -> null
        else -> mood
    }
}

/**
 * Capitalizes the first letter of a string.
 */
private fun String.capitalize(): String {
    // Uses titlecase, not uppercase, so characters with a distinct titlecase form render
    // correctly. An empty string or a first character that is not lowercase is returned unchanged.
    return replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
}

/**
 * Cleans a disambiguator string by trimming it and removing surrounding brackets, quotes and parentheses.
 */
private fun cleanDisambiguator(raw: String): String {
    // Each wrapper is removed only when both ends match, in this order: "[ (x) ]" becomes "x", but
    // "(x]" stays as "(x]". The final trim clears spaces left inside a removed wrapper.
    return raw
        .trim()
        .removeSurrounding("[", "]")
        .removeSurrounding("'", "'")
        .removeSurrounding("\"", "\"")
        .removeSurrounding("(", ")")
        .trim()
}

/**
 * Builds a copyable text representation of all available search result data.
 */
private fun buildCopyText(result: DictionarySearchResult): String {
    val sb = StringBuilder()
    sb.appendLine(result.displayHeadword)

    // Locked results copy only the headword and a marker line; no definitions or metadata are
    // included.
    if (result.isGaeilgeLocked) {
        sb.appendLine("[Gaeilge locked]")
        return sb.toString().trim()
    }

    result.senseDisambiguator?.let { disambig ->
        val cleaned = cleanDisambiguator(disambig)
        if (cleaned.isNotEmpty()) sb.appendLine(cleaned)
    }

    result.allPartsOfSpeech?.takeIf { it.isNotEmpty() }?.let {
        sb.appendLine(it.joinToString(", ") { pos -> formatPartOfSpeech(pos) })
    } ?: result.partOfSpeech?.takeIf { it.isNotEmpty() }?.let {
        sb.appendLine(formatPartOfSpeech(it))
    }

    result.gaeilgeDefinitions.takeIf { it.isNotEmpty() }?.let { defs ->
        sb.appendLine()
        // Definitions are indented two spaces under a blank separator line.
        defs.forEach { sb.appendLine("  $it") }
    }

    result.englishDefinitions.takeIf { it.isNotEmpty() }?.let { defs ->
        sb.appendLine()
        defs.forEach { def ->
            sb.appendLine("  ${def.definition}")
            def.disambiguator?.let { dis ->
                val cleaned = cleanDisambiguator(dis)
                // Disambiguators are indented deeper than their definition so they read as
                // subordinate.
                if (cleaned.isNotEmpty()) sb.appendLine("    $cleaned")
            }
        }
    }

    result.synonyms.takeIf { it.isNotEmpty() }?.let {
        sb.appendLine()
        sb.appendLine("Synonyms: ${it.joinToString(", ")}")
    }

    result.antonyms.takeIf { it.isNotEmpty() }?.let {
        sb.appendLine("Antonyms: ${it.joinToString(", ")}")
    }

    result.seeAlso.takeIf { it.isNotEmpty() }?.let {
        sb.appendLine("See also: ${it.joinToString(", ")}")
    }

    result.idiomaticExpressions.takeIf { it.isNotEmpty() }?.let {
        sb.appendLine()
        sb.appendLine("Phrases:")
        it.forEach { expr ->
            sb.appendLine("  ${expr.phrase}")
            sb.appendLine("    ${expr.gloss}")
        }
    }

    result.pronunciation?.takeIf { it.isNotEmpty() }?.let {
        sb.appendLine("Pronunciation: $it")
    }
    result.syllableCount?.let { sb.appendLine("Syllables: $it") }
    result.wordLength?.let { sb.appendLine("Word length: $it") }
    result.frequency?.let { sb.appendLine("Frequency: $it") }
    result.lexicon?.takeIf { it.isNotEmpty() }?.let { sb.appendLine("Lexicon: $it") }

    result.sourceUrl.takeIf { it.isNotEmpty() }?.let {
        sb.appendLine()
        sb.appendLine(it)
    }

    // Trimming drops the trailing newline left by the last appendLine and any leading whitespace
    // of the headword.
    return sb.toString().trim()
}

@Composable
private fun CopyIcon(themeColors: BraroriaColorScheme) {
    Icon(
        imageVector = PhosphorIcons.Regular.Copy,
        contentDescription = "Copy",
        modifier = Modifier.size(20.dp),
        tint = themeColors.secondaryText
    )
}

@Composable
private fun OpenInDictionaryIcon(themeColors: BraroriaColorScheme) {
    Icon(
        imageVector = PhosphorIcons.Regular.ArrowSquareOut,
        contentDescription = "Open in online dictionary",
        modifier = Modifier.size(20.dp),
        tint = themeColors.secondaryText
    )
}

/**
 * Handles toggling conjugation visibility, requesting the table when expanding without one loaded.
 */
private fun toggleConjugations(
    conjugationTable: VerbConjugationTable?,
    onLoadConjugations: (String) -> Unit,
    result: DictionarySearchResult,
    isConjugationsExpanded: MutableState<Boolean>
) {
    // Checks the state before it flips, so a load is requested only when expanding and no table is
    // present yet; collapsing or re-expanding with a loaded table never reloads.
    if (!isConjugationsExpanded.value && conjugationTable == null) {
        onLoadConjugations(result.primaryLemmaId)
    }
    // Flipped after the load request, so the request above sees the pre-toggle value.
    isConjugationsExpanded.value = !isConjugationsExpanded.value
}

/**
 * Renders conjugation content or loading state.
 */
@Composable
private fun conjugationsContent(
    conjugationTable: VerbConjugationTable?,
    themeColors: BraroriaColorScheme,
    animatedVisibilityScope: AnimatedVisibilityScope
) {
    // A null table means not yet loaded, so placeholder text is shown until one arrives.
    if (conjugationTable != null) {
        ConjugationTableView(conjugationTable)
    } else {
        Text(
            text = "Loading conjugations...",
            style = MaterialTheme.typography.bodyMedium,
            color = themeColors.secondaryText,
            modifier = Modifier.padding(vertical = 8.dp)
        )
    }
}
