/*
 * Renders one dictionary search result as a Material 3 card. DictionaryEntryCard reads the theme
 * colors, clipboard, URI handler and locale code from composition locals. It also holds the
 * expanded flag for the conjugations section, keyed to primaryLemmaId, and hands everything to
 * DictionaryEntryCardContent. That content works out the title, the match banner and the
 * related-forms text from the result, and private formatters turn raw codes for part of speech,
 * gender, form type, mutation, person, tense and mood into display labels, several of them taken
 * from StringResources. Conjugations are fetched on demand: tapping the toggle while no
 * VerbConjugationTable is present calls onLoadConjugations, and a loading text shows until the
 * caller recomposes the card with a table.
 */
package com.belnenia.braroria.dictionary

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowRight
import com.adamglin.phosphoricons.regular.ArrowSquareOut
import com.adamglin.phosphoricons.regular.CaretDown
import com.adamglin.phosphoricons.regular.CaretUp
import com.adamglin.phosphoricons.regular.Copy
import com.belnenia.braroria.model.ConjugationContext
import com.belnenia.braroria.model.DictionarySearchResult
import com.belnenia.braroria.model.MutationInfo
import com.belnenia.braroria.model.RelatedForm
import com.belnenia.braroria.model.SearchDirection
import com.belnenia.braroria.model.VerbConjugationTable
import com.belnenia.braroria.sharing.DictionaryShareButton
import resources.BraroriaColorScheme
import resources.BraroriaColors
import resources.LocalBraroriaColors
import resources.LocalStringResources
import resources.StringResources

// A styled card for displaying a dictionary search result
@Composable
fun DictionaryEntryCard(
    result: DictionarySearchResult,
    searchLanguage: String = "kw",
    conjugationTable: VerbConjugationTable? = null,
    onLoadConjugations: (Int) -> Unit = {},
    onTranslationClick: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    val colors = LocalBraroriaColors.current
    val clipboardManager = LocalClipboardManager.current
    val uriHandler = LocalUriHandler.current
    val localeCode = LocalStringResources.current.localeCode
    // Keyed to primaryLemmaId, so a card reused for a different lemma starts collapsed again. It
    // is kept as a MutableState rather than a delegated var so the content composable can both
    // read and flip the same flag.
    val isConjugationsExpanded = remember(result.primaryLemmaId) { mutableStateOf(false) }

    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = colors.cardBackground,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // The content reports the whole result to onLoadConjugations; this adapter narrows it to
        // primaryLemmaId to fit the public (Int) -> Unit callback.
        DictionaryEntryCardContent(
            result = result,
            isConjugationsExpanded = isConjugationsExpanded,
            conjugationTable = conjugationTable,
            onLoadConjugations = { r -> onLoadConjugations(r.primaryLemmaId) },
            themeColors = colors,
            onTranslationClick = onTranslationClick,
            clipboardManager = clipboardManager,
            searchLanguage = searchLanguage,
            uriHandler = uriHandler,
            localeCode = localeCode,
        )
    }
}

// Card content for one search result: the title and badges, gender and field labels, translations,
// related forms, a divider, the copy, share and open-link buttons, and the expandable conjugations section.
@Composable
private fun ColumnScope.DictionaryEntryCardContent(
    result: DictionarySearchResult,
    isConjugationsExpanded: MutableState<Boolean>,
    conjugationTable: VerbConjugationTable?,
    onLoadConjugations: (DictionarySearchResult) -> Unit,
    themeColors: BraroriaColorScheme,
    onTranslationClick: (String) -> Unit,
    clipboardManager: ClipboardManager,
    searchLanguage: String,
    uriHandler: UriHandler,
    localeCode: String,
) {
    // The derived values below drive the layout. For a KW→EN result whose matchContext.formType is
    // "plural", the title becomes the matched form and the term moves into the related-forms row.
    // For example, term "X" matched through plural "Y" shows the title "Y" and "Singular: X". If
    // matchedForm is null, the title falls back to the term. For EN→KW results the title is always
    // the term.
    Column(modifier = Modifier.fillMaxWidth()) {
        // === Smart Matching Logic ===

        val isEnglishSearch = result.direction == com.belnenia.braroria.model.SearchDirection.EN_TO_KW

        // For KW→EN search, check if the search matched a plural form
        val isCornishPluralMatch = !isEnglishSearch && result.matchContext?.formType == "plural"

        // === Header title ===

        val displayTitle = if (isCornishPluralMatch) {
            // KW→EN plural match: show the matched form
            result.matchContext?.matchedForm ?: result.term
        } else {
            // Otherwise show the term as the main title
            result.term
        }

        // === Translations ===
        val displayTranslations = result.translations.joinToString(", ")

        // === Related Forms ===
        // For Cornish plural match: show singular form as separate Row
        val singularForm = if (isCornishPluralMatch) result.term else null

        // === Match Context Banner ===
        // Shown above the term for KW→EN searches that carry a match context.
        val showMatchBanner = !isEnglishSearch && result.matchContext != null

        // The banner is only for KW→EN results carrying a match context. The let unwraps the
        // nullable context so its fields can be passed on.
        if (showMatchBanner) {
            result.matchContext?.let { context ->
                MatchContextBanner(
                    context.matchedForm,
                    result.term,
                    context.formType,
                    context.grammaticalInfo,
                    context.mutationInfo
                )
            }
        }

        // === Main content ===
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Header: term + POS Badge
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The copy button below puts this same displayTitle on the clipboard, so a plural
                // match copies the plural form rather than the term.
                Text(
                    text = displayTitle,
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontWeight = FontWeight.Bold
                    ),
                    color = themeColors.primaryText
                )

                // POS Badge
                if (result.pos.isNotBlank()) {
                    // The badge is skipped for a blank pos. formatPartOfSpeech maps short codes
                    // such as "vb" to "Verb".
                    PosBadge(result.pos)
                }
            }

            // Gender Label (shown under header, before translations)
            result.gender?.let { gender ->
                val genderLabel = formatGender(gender)
                // formatGender maps codes case-insensitively, for example "F" to "feminine";
                // unrecognised values are shown as given.
                Text(
                    text = genderLabel,
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontStyle = FontStyle.Italic
                    ),
                    color = themeColors.secondaryText
                )
            }

            // Field Label (shown under header, before translations)
            result.subjectField?.let { field ->
                Text(
                    text = field,
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontStyle = FontStyle.Italic
                    ),
                    color = themeColors.tertiaryText
                )
            }

            // Translations (clickable)
            val disambiguator = result.disambiguator
                ?.let { cleanDisambiguator(it) }
                ?.takeIf { it.isNotBlank() }

            // The disambiguator was cleaned just above. One that is blank after cleaning becomes
            // null, so no empty "()" is drawn after the translations.
            ClickableTranslationsRow(
                translations = result.translations,
                disambiguator = disambiguator,
                onTranslationClick = onTranslationClick
            )

            // Related Forms & Plurals (only show if at least one is present)
            if (result.relatedForms.isNotEmpty() || result.plurals.isNotEmpty() || singularForm != null) {
                // This guard only checks the raw lists. RelatedFormsRow still draws nothing when
                // its built text is blank, for example when every related form has formType
                // "plural", plurals is empty and there is no singular.
                RelatedFormsRow(
                    relatedForms = result.relatedForms,
                    plurals = result.plurals,
                    singularForm = singularForm
                )
            }

            // Divider
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 4.dp),
                color = themeColors.progressTrack.copy(alpha = 0.5f)
            )

            // Action Row (Copy + Share + Open on left, Conjugation toggle on right)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Left actions: Copy + Share + Open
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Copy to clipboard button
                    IconButton(
                        onClick = {
                            clipboardManager.setText(AnnotatedString(displayTitle))
                        },
                        modifier = Modifier.size(36.dp)
                    ) {
                        // The icon tint comes from the theme's secondaryText; the 36dp button
                        // wraps a 20dp icon.
                        CopyIcon(themeColors)
                    }

                    // Share button
                    DictionaryShareButton(
                        result = result,
                        searchLanguage = searchLanguage
                    )

                    // Open in browser button
                    IconButton(
                        onClick = {
                            val url = "https://www.cornishdictionary.org.uk/?locale=$localeCode#${result.term}"
                            uriHandler.openUri(url)
                        },
                        modifier = Modifier.size(36.dp)
                    ) {
                        // The address is built from localeCode and result.term and handed to the
                        // platform UriHandler, which opens it outside the app.
                        OpenInDictionaryIcon(themeColors)
                    }
                }

                // Right action: Conjugation toggle (only when the entry has conjugations)
                if (result.hasConjugations) {
                    // The toggle appears only when result.hasConjugations is true, whether or not
                    // a table has been loaded yet.
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable {
                                // If conjugation data is not yet loaded, request it
                                if (conjugationTable == null) {
                                    // The request is made on any tap while conjugationTable is
                                    // null, whether the tap expands or collapses the section. The
                                    // caller receives primaryLemmaId through the adapter in
                                    // DictionaryEntryCard.
                                    onLoadConjugations(result)
                                }
                                // The flag flips even when no table has arrived. The expanded
                                // section then shows the loading text, because conjugationsContent
                                // checks the table for null.
                                isConjugationsExpanded.value = !isConjugationsExpanded.value
                            }
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Use secondaryText for dark themes, accent otherwise
                        val conjugationIconColor = if (themeColors.isDark) {
                            themeColors.secondaryText
                        } else {
                            themeColors.accent
                        }

                        // The label and the caret both follow the expanded flag. The label strings
                        // are literal English, not taken from StringResources.
                        Text(
                            text = if (isConjugationsExpanded.value) "Hide conjugations" else "Show conjugations",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = FontWeight.Medium
                            ),
                            color = conjugationIconColor
                        )
                        Icon(
                            imageVector = if (isConjugationsExpanded.value)
                                PhosphorIcons.Regular.CaretUp
                            else
                                PhosphorIcons.Regular.CaretDown,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = conjugationIconColor
                        )
                    }
                }
            }

            // Verb Conjugations (expandable section)
            AnimatedVisibility(
                visible = isConjugationsExpanded.value,
                enter = expandVertically(
                    animationSpec = spring(
                        dampingRatio = Spring.DampingRatioMediumBouncy,
                        stiffness = Spring.StiffnessMedium
                    )
                ),
                exit = shrinkVertically(
                    animationSpec = spring(
                        dampingRatio = Spring.DampingRatioMediumBouncy,
                        stiffness = Spring.StiffnessMedium
                    )
                )
            ) {
                // Shows the table or the loading text. Enter and exit both use a medium-stiffness
                // spring with medium-bouncy damping, so the height overshoots slightly.
                conjugationsContent(
                    conjugationTable = conjugationTable,
                    themeColors = themeColors,
                    animatedVisibilityScope = this
                )
            }
        }
    }
}

/**
 * Banner that shows how the matched form relates to its dictionary form.
 */
@Composable
private fun MatchContextBanner(
    matchedForm: String,
    lemma: String,
    formType: String,
    grammaticalInfo: ConjugationContext?,
    mutationInfo: MutationInfo? = null
) {
    // The banner colors come from the fixed BraroriaColors.info, not from the theme scheme; only
    // the string resources are read here.
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(BraroriaColors.info.copy(alpha = 0.1f))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Use multi-line layout when mutation info is available for mutated terms
        if (mutationInfo != null && formType == "mutated_conjugation") {
            // The two-row layout is used only when mutationInfo is present and formType is exactly
            // "mutated_conjugation"; any other combination uses the single row below. Row 1 shows
            // originalSearchTerm → unmutatedForm with the mutation label, and row 2 shows
            // unmutatedForm → lemma with the grammar label.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Row 1: original search term → unmutated form, with the mutation type
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = mutationInfo.originalSearchTerm,
                        color = BraroriaColors.info,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                    )
                    Icon(
                        PhosphorIcons.Regular.ArrowRight,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = BraroriaColors.info.copy(alpha = 0.7f)
                    )
                    Text(
                        text = mutationInfo.unmutatedForm,
                        color = BraroriaColors.info,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                    )
                    // formatMutationType maps known types to localized abbreviations. An unknown
                    // type such as "x" becomes "x " followed by strings.abbrMutationSuffix, and is
                    // then wrapped in parentheses here.
                    Text(
                        text = "(${formatMutationType(mutationInfo.mutationType, strings)})",
                        color = BraroriaColors.info.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                // Row 2: unmutated form → dictionary form, with the grammatical info
                grammaticalInfo?.let { info ->
                    val formatted = formatGrammaticalInfo(info, strings)
                    // The second row is dropped entirely when grammaticalInfo is null or formats
                    // to nothing, for example an infinitive context with no person and no tense.
                    if (formatted != null) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = mutationInfo.unmutatedForm,
                                color = BraroriaColors.info.copy(alpha = 0.9f),
                                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium)
                            )
                            Icon(
                                PhosphorIcons.Regular.ArrowRight,
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = BraroriaColors.info.copy(alpha = 0.5f)
                            )
                            Text(
                                text = lemma,
                                color = BraroriaColors.info.copy(alpha = 0.9f),
                                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium)
                            )
                            Text(
                                text = "($formatted)",
                                color = BraroriaColors.info.copy(alpha = 0.7f),
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        } else {
            // Single-line layout for non-mutated terms
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Show the matched form
                Text(
                    text = matchedForm,
                    color = BraroriaColors.info,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                )

                Icon(
                    PhosphorIcons.Regular.ArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = BraroriaColors.info.copy(alpha = 0.7f)
                )

                // Show the dictionary form
                Text(
                    text = lemma,
                    color = BraroriaColors.info,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                )

                // Show context: grammatical info, or the form type unless it is the lemma itself
                val contextText = grammaticalInfo?.let {
                    // The fallback is taken when grammaticalInfo is null or formatGrammaticalInfo
                    // returns null. For example, formType "soft_mutation" with no grammatical info
                    // shows "(soft)", while formType "lemma" shows no parentheses at all.
                    formatGrammaticalInfo(it, strings)
                } ?: if (formType != "lemma") formatFormType(formType) else null

                if (contextText != null) {
                    Text(
                        text = "($contextText)",
                        color = BraroriaColors.info.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/**
 * Draws the part-of-speech pill. The text uses the badge color and the background uses the same
 * color at 15% alpha; dark themes use secondaryText instead of accent, as the conjugation toggle
 * does.
 */
@Composable
private fun PosBadge(pos: String) {
    val c = LocalBraroriaColors.current
    val badgeBg = if (c.isDark) c.secondaryText else c.accent

    Box(
        modifier = Modifier
            .background(
                color = badgeBg.copy(alpha = 0.15f),
                shape = RoundedCornerShape(6.dp),
            )
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        Text(
            text = formatPartOfSpeech(pos),
            color = badgeBg,
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.SemiBold,
            ),
        )
    }
}

/**
 * Builds one line of secondary text from the singular form, the non-plural related forms and the
 * plurals, joined by " • ". For example, singular "X" plus a related form "Y" of type "soft" gives
 * "Singular: X • Forms: Y (soft)".
 */
@Composable
private fun RelatedFormsRow(
    relatedForms: List<RelatedForm>,
    plurals: List<String>,
    singularForm: String? = null,
) {
    val c = LocalBraroriaColors.current
    val text = buildString {
        if (singularForm != null) {
            append("Singular: $singularForm")
        }
        // Mutation forms (other than plural) from related_forms
        val mutations = relatedForms.filter { it.formType != "plural" }
        if (mutations.isNotEmpty()) {
            if (isNotEmpty()) append(" • ")
            append("Forms: ")
            append(mutations.joinToString(", ") { it.relatedFormName() })
        }
        // Plural forms from the plurals field
        if (singularForm == null && plurals.isNotEmpty()) {
            // A separator is added only when something has already been written, so the line never
            // starts with a bullet. Plurals are skipped when a singular is shown, because the
            // plural is then already the title.
            if (isNotEmpty()) append(" • ")
            append("Plural: ${plurals.joinToString(", ")}")
        }
    }
    // The text is empty when only plural-type related forms exist and nothing else applies, so no
    // blank line is drawn.
    if (text.isNotBlank()) {
        Text(
            text = text,
            color = c.secondaryText,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Lays out the translations in a FlowRow so they wrap across lines. The chips themselves are drawn
 * by translationChips inside the row's scope.
 */
@Composable
private fun ClickableTranslationsRow(
    translations: List<String>,
    disambiguator: String?,
    onTranslationClick: (String) -> Unit,
) {
    val c = LocalBraroriaColors.current

    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
    ) {
        translationChips(translations, disambiguator, c, onTranslationClick, this)
    }
}

/**
 * Conjugation table view with grouped forms.
 */
@Composable
private fun ConjugationTableView(table: VerbConjugationTable) {
    // Each mood-tense group heading uses the same dark-theme color rule as the badge.
    val colors = LocalBraroriaColors.current
    val accentColor = if (colors.isDark) colors.secondaryText else colors.accent

    // Group conjugations by mood and tense
    val grouped = table.conjugations.groupBy { "${it.mood} - ${it.tense}" }

    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // groupBy keeps the order in which each "mood - tense" key first appears in
        // table.conjugations. For example, mood "indicative" and tense "present" give the heading
        // "Indicative - present", because only the first character is capitalized.
        for ((tenseLabel, forms) in grouped) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = tenseLabel.capitalize(),
                    color = accentColor,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.Bold
                    )
                )

                for (form in forms) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(start = 12.dp, top = 2.dp, bottom = 2.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The person sits in a fixed 40dp column so the forms line up down each
                        // group, and the form takes the remaining width through weight(1f).
                        Text(
                            text = form.person,
                            modifier = Modifier.width(40.dp),
                            color = colors.secondaryText,
                            style = MaterialTheme.typography.bodySmall
                        )
                        Text(
                            text = form.form,
                            modifier = Modifier.weight(1f),
                            color = colors.primaryText,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // Negative forms get a trailing "(neg)" marker after the form.
                        if (form.negative) {
                            Text(
                                text = "(neg)",
                                color = colors.tertiaryText,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }

                    // The 60dp start padding equals the 12dp row indent plus the 40dp person
                    // column plus the 8dp spacing, so notes align under the form text.
                    form.notes?.let { note ->
                        Text(
                            text = note,
                            modifier = Modifier.padding(start = 60.dp),
                            color = colors.tertiaryText,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}

/**
 * Formats a part-of-speech abbreviation for display.
 */
private fun formatPartOfSpeech(pos: String): String {
    // Matching is case-insensitive. Any unlisted code is shown with only its first letter
    // capitalized, for example "abbr" becomes "Abbr".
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
    // Matching uses the lowercased value, but the fallback returns the input unchanged. For
    // example, "Soft_Mutation" becomes "soft", while an unknown "Foo" stays "Foo".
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
    // "provection" has its own abbreviation here, but it has no entry in formatFormType.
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
    // "m/f" and "mf" both map to "masculine/feminine"; any other value, including an empty one, is
    // returned as given.
    return when (gender.lowercase()) {
        "m", "masculine", "masc" -> "masculine"
        "f", "feminine", "fem" -> "feminine"
        "m/f", "mf" -> "masculine/feminine"
        else -> gender
    }
}

/**
 * Joins the person, tense and mood labels with single spaces, and returns null when none apply.
 * For example, person "3sg", tense "present" and mood "indicative" give abbr3sg, abbrPresent and
 * abbrIndicative in that order. With mood "infinitive" and no person or tense, the result is null.
 */
private fun formatGrammaticalInfo(info: ConjugationContext, strings: StringResources): String? {
    val parts = mutableListOf<String>()
    info.person?.let { parts.add(formatPerson(it, strings)) }
    info.tense?.let { parts.add(formatTense(it, strings)) }
    formatMood(info.mood, strings)?.let { parts.add(it) }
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
    // For an unknown tense, underscores become spaces, so "x_y" is shown as "x y".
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
    // Returning null drops the mood from formatGrammaticalInfo's output rather than showing an
    // empty label.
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
    // Only the first character is changed, using titlecase so single characters whose title case
    // differs from upper case are handled. The rest is left as is, and an empty string is returned
    // unchanged.
    return replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
}

/**
 * Cleans a disambiguator string by trimming it and removing surrounding brackets, quotes and parentheses.
 */
private fun cleanDisambiguator(raw: String): String {
    // Each removeSurrounding strips only when both ends match, and the steps run in this order.
    // For example, "  ('a') " trims to "('a')", the bracket and quote steps leave it alone because
    // it starts with "(", the parenthesis step gives "'a'", and the final trim leaves "'a'".
    return raw
        .trim()
        .removeSurrounding("[", "]")
        .removeSurrounding("'", "'")
        .removeSurrounding("\"", "\"")
        .removeSurrounding("(", ")")
        .trim()
}

/**
 * The icon carries the "Copy" content description for accessibility; the clickable area and the
 * action belong to the surrounding IconButton.
 */
@Composable
private fun CopyIcon(themeColors: BraroriaColorScheme) {
    Icon(
        imageVector = PhosphorIcons.Regular.Copy,
        contentDescription = "Copy",
        modifier = Modifier.size(20.dp),
        tint = themeColors.secondaryText
    )
}

/**
 * The 20dp icon is tinted with secondaryText to match the copy icon beside it.
 */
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
    onLoadConjugations: (Int) -> Unit,
    result: DictionarySearchResult,
    isConjugationsExpanded: MutableState<Boolean>
) {
    // Unlike the inline toggle, this asks for the table only when going from collapsed to expanded
    // with no table, then flips the flag.
    if (!isConjugationsExpanded.value && conjugationTable == null) {
        onLoadConjugations(result.primaryLemmaId)
    }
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
    // A null table means the data has not arrived yet. The loading text stays until the caller
    // recomposes with a non-null table.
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

/**
 * The translations as tappable words separated by commas, then the cleaned disambiguator in
 * parentheses; each word is handed to onTranslationClick.
 */
@Composable
private fun translationChips(
    translations: List<String>,
    disambiguator: String?,
    c: BraroriaColorScheme,
    onTranslationClick: (String) -> Unit,
    scope: FlowRowScope,
) {
    // Each translation is its own Text so the FlowRow can wrap between words. For example, ["a",
    // "b", "c"] draws a, b and c with ", " after a and b only. An empty list draws only the
    // disambiguator.
    translations.forEachIndexed { index, translation ->
        Text(
            text = translation,
            color = c.accent,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .clickable { onTranslationClick(translation) }
        )
        if (index < translations.lastIndex) {
            Text(text = ", ", color = c.primaryText, style = MaterialTheme.typography.bodyLarge)
        }
    }
    disambiguator?.let {
        Text(
            text = " ($it)",
            color = c.secondaryText,
            style = MaterialTheme.typography.bodyMedium.copy(fontStyle = FontStyle.Italic)
        )
    }
}

/** A related form with its kind, e.g. "vamm (soft)". */
private fun RelatedForm.relatedFormName(): String = "$form (${formatFormType(formType)})"
