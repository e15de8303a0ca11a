/*
 * Turns a dictionary search result into plain text for copying, and provides the small composables
 * a result card uses: two icons, a conjugation toggle and the conjugation area. Expanding goes
 * through toggleConjugations, which flips a shared MutableState<Boolean> and, on the first expand,
 * asks the caller to load the table through onLoadConjugations. conjugationsContent then shows
 * placeholder text until the caller passes in a non-null table. The table is only requested, never
 * stored here.
 */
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
 * Builds a copyable text representation of all available search result data.
 */
private fun buildCopyText(result: DictionarySearchResult): String {
    val sb = StringBuilder()
    sb.appendLine(result.displayHeadword)

    // A locked result yields just two lines, the headword and the marker, and skips every other
    // field.
    if (result.isGaeilgeLocked) {
        sb.appendLine("[Gaeilge locked]")
        return sb.toString().trim()
    }

    result.senseDisambiguator?.let { disambig ->
        val cleaned = cleanDisambiguator(disambig)
        if (cleaned.isNotEmpty()) sb.appendLine(cleaned)
    }

    // If allPartsOfSpeech is null or empty, the elvis falls back to the single partOfSpeech, so at
    // most one part-of-speech line is written.
    result.allPartsOfSpeech?.takeIf { it.isNotEmpty() }?.let {
        sb.appendLine(it.joinToString(", ") { pos -> formatPartOfSpeech(pos) })
    } ?: result.partOfSpeech?.takeIf { it.isNotEmpty() }?.let {
        sb.appendLine(formatPartOfSpeech(it))
    }

    // Each major section starts with a blank line, and its entries are indented two spaces. For
    // example, headword "x" with one Irish definition "a" gives "x", an empty line, then "  a".
    result.gaeilgeDefinitions.takeIf { it.isNotEmpty() }?.let { defs ->
        sb.appendLine()
        defs.forEach { sb.appendLine("  $it") }
    }

    result.englishDefinitions.takeIf { it.isNotEmpty() }?.let { defs ->
        sb.appendLine()
        defs.forEach { def ->
            sb.appendLine("  ${def.definition}")
            // A cleaned disambiguator goes under its definition, indented four spaces, and is
            // dropped if cleaning leaves it empty.
            def.disambiguator?.let { dis ->
                val cleaned = cleanDisambiguator(dis)
                if (cleaned.isNotEmpty()) sb.appendLine("    $cleaned")
            }
        }
    }

    result.synonyms.takeIf { it.isNotEmpty() }?.let {
        sb.appendLine()
        sb.appendLine("Synonyms: ${it.joinToString(", ")}")
    }

    // Antonyms and see-also have no blank line of their own, so they sit in the same block as
    // synonyms.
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

    // Metadata lines follow the last section without a separating blank line.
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

    // trim removes the line break left by the last appendLine, so the text never ends with a
    // newline.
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
    // The check reads the state before it flips, so a load is requested only when expanding with
    // no table. Collapsing never triggers a load.
    if (!isConjugationsExpanded.value && conjugationTable == null) {
        onLoadConjugations(result.primaryLemmaId)
    }
    // The flip happens right after the load request, so the area expands at once and shows the
    // loading text until a table arrives.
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
    // A null table stands for "not yet loaded" here, so the loading text stays until the caller
    // supplies one.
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
