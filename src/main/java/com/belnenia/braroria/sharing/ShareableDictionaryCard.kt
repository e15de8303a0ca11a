/*
 * Renders one dictionary search result as a fixed-width card for sharing. ShareableDictionaryCard
 * works out what to show from the result: the title, an optional singular form and whether to show
 * the match banner. It passes these to the banner, the part-of-speech badge and the related-forms
 * row. Those pieces turn raw codes (part of speech, gender, mutation, person, tense, mood) into
 * labels through the private formatters at the end, some of which read abbreviations from
 * StringResources. Colours and strings come from the composition locals LocalBraroriaColors and
 * LocalStringResources.
 */
package com.belnenia.braroria.sharing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.ConjugationContext
import com.belnenia.braroria.model.DictionarySearchResult
import com.belnenia.braroria.model.MutationInfo
import com.belnenia.braroria.model.RelatedForm
import com.belnenia.braroria.model.SearchDirection
import resources.BraroriaColors
import resources.StringResources
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Composable for rendering a dictionary search result as a shareable card image.
 *
 * Features:
 * - Word prominently displayed at top with POS label
 * - Translation list
 * - Gender and subject field when available
 * - Related forms (mutations, plurals) when available
 * - Watermark at bottom
 *
 * @param result The dictionary search result to display
 * @param searchLanguage The original search language code
 * @param modifier Modifier for the card
 */
@Composable
fun ShareableDictionaryCard(
    result: DictionarySearchResult,
    searchLanguage: String = "kw",
    modifier: Modifier = Modifier
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    // The caller's modifier is chained before the 400dp width. Elevation is zero, so the card
    // relies on its container colour alone.
    Card(
        modifier = modifier.width(400.dp), // Fixed width
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Match context is only used when the search is not English-to-Cornish; for EN_TO_KW
            // the banner and the plural-title swap are both skipped.
            val isEnglishSearch = result.direction == SearchDirection.EN_TO_KW
            val isCornishPluralMatch = !isEnglishSearch && result.matchContext?.formType == "plural"
            // For a plural match the matched plural becomes the title and the lemma moves to the
            // singular slot. For example, matchedForm "A" and term "B" give the title "A", the
            // banner "A → B (plural)" (when there is no grammatical info) and the related row
            // "Singular: B".
            val displayTitle = if (isCornishPluralMatch) result.matchContext?.matchedForm ?: result.term else result.term
            val displayTranslation = result.translations.joinToString(", ")
            val displaySingular = if (isCornishPluralMatch) result.term else null
            // The banner shows for any non-English match context, including a plain lemma match,
            // which renders as "form → lemma" with no parentheses.
            val showMatchContext = !isEnglishSearch && result.matchContext != null

            if (showMatchContext) {
                result.matchContext?.let { context ->
                    ShareableMatchContextBanner(
                        matchedForm = context.matchedForm,
                        lemma = result.term,
                        formType = context.formType,
                        grammaticalInfo = context.grammaticalInfo,
                        mutationInfo = context.mutationInfo,
                        strings = strings
                    )
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Top row: Cornish word
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = displayTitle,
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontWeight = FontWeight.Bold
                        ),
                        color = colors.primaryText
                    )
                    // A blank part of speech hides the badge entirely instead of rendering an
                    // empty pill.
                    if (result.pos.isNotBlank()) {
                        ShareablePosBadge(pos = result.pos)
                    }
                }

                // Gender
                result.gender?.let { gender ->
                    Text(
                        text = formatGender(gender),
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontStyle = FontStyle.Italic
                        ),
                        color = colors.secondaryText
                    )
                }

                // Subject field
                result.subjectField?.let { field ->
                    Text(
                        text = field,
                        style = MaterialTheme.typography.bodySmall.copy(fontStyle = FontStyle.Italic),
                        color = colors.tertiaryText
                    )
                }

                // Translations
                val cleanedDisambiguator = result.disambiguator?.let { cleanDisambiguator(it) }?.takeIf { it.isNotBlank() }
                // The disambiguator is cleaned first and dropped if nothing is left. For example,
                // translations ["a", "b"] with disambiguator "[c]" give "a, b (c)".
                val translationText = if (cleanedDisambiguator != null) {
                    "$displayTranslation ($cleanedDisambiguator)"
                } else {
                    displayTranslation
                }
                Text(
                    text = translationText,
                    style = MaterialTheme.typography.bodyLarge,
                    color = colors.primaryText
                )

                // Related forms row (mutations, plurals)
                val plurals = result.plurals
                // The row is also created when only a singular form exists, so a plural match
                // shows "Singular: …" even with no plurals or related forms.
                if (result.relatedForms.isNotEmpty() || plurals.isNotEmpty() || displaySingular != null) {
                    ShareableRelatedFormsRow(
                        relatedForms = result.relatedForms,
                        plurals = plurals,
                        singularForm = displaySingular
                    )
                }

                // Divider before watermark
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = colors.progressTrack.copy(alpha = 0.5f)
                )

                // Watermark
                Text(
                    text = "wordcard.example",
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.tertiaryText,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Simplified match context banner for sharing cards.
 */
@Composable
private fun ShareableMatchContextBanner(
    matchedForm: String,
    lemma: String,
    formType: String,
    grammaticalInfo: ConjugationContext?,
    mutationInfo: MutationInfo?,
    strings: StringResources
) {
    val colors = LocalBraroriaColors.current
    // The banner tint comes from BraroriaColors.info, not from the local palette. It is drawn at
    // 10% alpha as the background and at full or 90% alpha for the text.
    val bannerColor = BraroriaColors.info

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(bannerColor.copy(alpha = 0.1f))
            .padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
        when {
            // The two-step layout needs both mutationInfo and the "mutated_conjugation" form type.
            // A mutated conjugation without mutationInfo falls through to the single-line branch.
            mutationInfo != null && formType == "mutated_conjugation" -> {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The first line explains the mutation. For example, originalSearchTerm "x",
                    // unmutatedForm "y" and type "soft" give "x → y (" + abbrSoftMutation + ")".
                    val step1 = buildString {
                        append(mutationInfo.originalSearchTerm)
                        append(" → ")
                        append(mutationInfo.unmutatedForm)
                        append(" (")
                        append(formatMutationType(mutationInfo.mutationType, strings))
                        append(")")
                    }
                    Text(
                        text = step1,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = bannerColor
                    )
                    // The second line, from the unmutated form to the lemma, appears only when the
                    // grammatical info yields at least one label. Otherwise the banner shows just
                    // the mutation step.
                    val conjInfo = grammaticalInfo?.let { formatGrammaticalInfo(it, strings) }
                    if (conjInfo != null) {
                        val step2 = "${mutationInfo.unmutatedForm} → $lemma ($conjInfo)"
                        Text(
                            text = step2,
                            style = MaterialTheme.typography.bodySmall,
                            color = bannerColor.copy(alpha = 0.9f)
                        )
                    }
                }
            }
            else -> {
                // Grammatical info takes priority over the form type. If grammaticalInfo is
                // present but formats to null, details stays null and the form type is not used as
                // a fallback. A "lemma" form type never adds parentheses.
                val details = when {
                    grammaticalInfo != null -> formatGrammaticalInfo(grammaticalInfo, strings)
                    formType != "lemma" -> formatFormType(formType)
                    else -> null
                }
                Text(
                    text = if (details != null) "$matchedForm → $lemma ($details)" else "$matchedForm → $lemma",
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = bannerColor
                )
            }
        }
    }
}

/**
 * POS badge for sharing card.
 */
@Composable
private fun ShareablePosBadge(pos: String) {
    val colors = LocalBraroriaColors.current
    // In dark mode the badge uses the secondary text colour instead of the accent. The same colour
    // tints the 15% alpha background and the label.
    val badgeColor = if (colors.isDark) colors.secondaryText else colors.accent

    Box(
        modifier = Modifier
            .background(
                color = badgeColor.copy(alpha = 0.15f),
                shape = RoundedCornerShape(6.dp)
            )
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Text(
            text = formatPartOfSpeech(pos),
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.SemiBold
            ),
            color = badgeColor
        )
    }
}

/**
 * Related forms row showing mutations and plurals.
 */
@Composable
private fun ShareableRelatedFormsRow(
    relatedForms: List<RelatedForm>,
    plurals: List<String>,
    singularForm: String?
) {
    val colors = LocalBraroriaColors.current

    // Segments are joined by " • " in a fixed order: singular, then mutations, then plurals. For
    // example, singular "B", related forms C(soft) and D(plural), and plurals ["E"] give
    // "Singular: B • Forms: C (soft)". D is filtered out as plural-type, and E is skipped because
    // a singular is present.
    val formsText = buildString {
        // For plural matches: show SINGULAR first, then plural forms
        if (singularForm != null) {
            append("Singular: $singularForm")
        }
        // Mutation forms
        val mutations = relatedForms.filter { it.formType != "plural" }
        if (mutations.isNotEmpty()) {
            // The separator is added only when an earlier segment already wrote text, so the
            // string never starts with " • ".
            if (isNotEmpty()) append(" • ")
            append("Forms: ")
            append(mutations.joinToString(", ") { "${it.form} (${formatFormType(it.formType)})" })
        }
        // For non-plural matches: show plural forms
        if (singularForm == null && plurals.isNotEmpty()) {
            if (isNotEmpty()) append(" • ")
            append("Plural: ${plurals.joinToString(", ")}")
        }
    }

    // The text can still be empty even though the caller saw non-empty inputs, for example when
    // every related form is plural-type, plurals is empty and there is no singular. In that case
    // nothing is emitted.
    if (formsText.isNotBlank()) {
        Text(
            text = formsText,
            style = MaterialTheme.typography.bodySmall,
            color = colors.secondaryText
        )
    }
}

// ============================================
// Formatting helpers
// ============================================

private fun formatPartOfSpeech(pos: String): String {
    // Matching is case-insensitive. Unknown codes keep their text with only the first character
    // title-cased, so "phrase" becomes "Phrase".
    return when (pos.lowercase()) {
        "n", "noun" -> "Noun"
        "v", "vb", "verb" -> "Verb"
        "adj", "adjective" -> "Adjective"
        "adv", "adverb" -> "Adverb"
        "prep", "preposition" -> "Preposition"
        "conj", "conjunction" -> "Conjunction"
        "pron", "pronoun" -> "Pronoun"
        "det", "determiner" -> "Determiner"
        "num", "numeral" -> "Numeral"
        "interj", "interjection" -> "Interjection"
        "part", "particle" -> "Particle"
        else -> pos.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
    }
}

/**
 * Aliases with and without the "_mutation" suffix collapse to one word. Unknown types are returned
 * in their original case, not lowercased.
 */
private fun formatFormType(formType: String): String {
    return when (formType.lowercase()) {
        "soft", "soft_mutation" -> "soft"
        "hard", "hard_mutation" -> "hard"
        "plural" -> "plural"
        "aspirate", "aspirate_mutation" -> "aspirate"
        "mixed", "mixed_mutation" -> "mixed"
        "conjugation" -> "conjugated"
        "mutated_conjugation" -> "mutated conjugation"
        else -> formType
    }
}

/**
 * Known mutation types map to localized abbreviations. Any other type is kept and followed by the
 * mutation suffix, so "foo" becomes "foo " + abbrMutationSuffix.
 */
private fun formatMutationType(mutationType: String, strings: StringResources): String {
    return when (mutationType.lowercase()) {
        "soft" -> strings.abbrSoftMutation
        "hard" -> strings.abbrHardMutation
        "provection" -> strings.abbrProvection
        "aspirate" -> strings.abbrAspirateMutation
        "mixed" -> strings.abbrMixedMutation
        else -> "$mutationType ${strings.abbrMutationSuffix}"
    }
}

/**
 * Single-letter and short codes expand to full words. Unrecognised values pass through unchanged.
 */
private fun formatGender(gender: String): String {
    return when (gender.lowercase()) {
        "m", "masc", "masculine" -> "masculine"
        "f", "fem", "feminine" -> "feminine"
        "mf", "m/f" -> "masculine/feminine"
        else -> gender
    }
}

/**
 * Labels are joined with spaces in the order person, tense, mood, and null is returned when none
 * apply. For example, person "1sg", tense "present" and mood "infinitive" give abbr1sg + " " +
 * abbrPresent, with the mood dropped.
 */
private fun formatGrammaticalInfo(
    info: ConjugationContext,
    strings: StringResources
): String? {
    val parts = mutableListOf<String>()

    info.person?.let { parts.add(formatPerson(it, strings)) }
    info.tense?.let { parts.add(formatTense(it, strings)) }
    // Unlike person and tense, mood is always present, but its formatter can return null, so it is
    // added only when a label comes back.
    formatMood(info.mood, strings)?.let { parts.add(it) }

    return if (parts.isEmpty()) null else parts.joinToString(" ")
}

private fun formatPerson(person: String, strings: StringResources): String {
    // Person codes must match exactly after lowercasing. Anything else, such as "4sg", is shown as
    // given.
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
 * Unknown tenses keep their text with underscores turned into spaces, so "past_simple" becomes
 * "past simple".
 */
private fun formatTense(tense: String, strings: StringResources): String {
    return when (tense.lowercase()) {
        "present" -> strings.abbrPresent
        "present_long" -> strings.abbrPresentLong
        "preterite" -> strings.abbrPreterite
        "imperfect" -> strings.abbrImperfect
        "imperfect_long" -> strings.abbrImperfectLong
        "future" -> strings.abbrFuture
        "conditional" -> strings.abbrConditional
        "perfect" -> strings.abbrPerfect
        "pluperfect" -> strings.abbrPluperfect
        "habitual_imperfect" -> strings.abbrHabitualImperfect
        else -> tense.replace("_", " ")
    }
}

/**
 * "infinitive" returns null, so the infinitive adds no mood label to the grammatical info. Unknown
 * moods are shown as given.
 */
private fun formatMood(mood: String, strings: StringResources): String? {
    return when (mood.lowercase()) {
        "indicative" -> strings.abbrIndicative
        "subjunctive" -> strings.abbrSubjunctive
        "imperative" -> strings.abbrImperative
        "infinitive" -> null
        "participle" -> strings.abbrParticiple
        else -> mood
    }
}

/**
 * Clean up disambiguator text by removing quotation marks and brackets.
 */
private fun cleanDisambiguator(raw: String): String {
    // Each wrapper is removed at most once, in the order brackets, single quotes, double quotes,
    // parentheses, and the final trim clears spaces the wrappers enclosed. For example, "[ x ]"
    // becomes "x", while "('x')" only loses its parentheses and comes out as 'x'.
    return raw.trim()
        .removeSurrounding("[", "]")
        .removeSurrounding("'", "'")
        .removeSurrounding("\"", "\"")
        .removeSurrounding("(", ")")
        .trim()
}
