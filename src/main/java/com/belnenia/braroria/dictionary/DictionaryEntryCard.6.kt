package com.belnenia.braroria.dictionary

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CaretDown
import com.adamglin.phosphoricons.regular.CaretUp
import com.belnenia.braroria.model.DictionarySearchResult
import com.belnenia.braroria.model.SearchDirection
import com.belnenia.braroria.model.VerbConjugationTable
import com.belnenia.braroria.sharing.DictionaryShareButton
import resources.BraroriaColorScheme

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

        // The banner sits in the outer Column, outside the 16dp padding of the main content, so it
        // spans the card's full width above the term.
        if (showMatchBanner) {
            // showMatchBanner already guarantees a non-null context; the let just gives a non-null
            // local whose fields can be passed on.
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
                // For a KW→EN plural match this is the matched plural form, falling back to
                // result.term when matchedForm is null; the copy button copies this same string.
                Text(
                    text = displayTitle,
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontWeight = FontWeight.Bold
                    ),
                    color = themeColors.primaryText
                )

                // POS Badge
                if (result.pos.isNotBlank()) {
                    // A blank part of speech gives no badge rather than an empty one.
                    PosBadge(result.pos)
                }
            }

            // Gender Label (shown under header, before translations)
            result.gender?.let { gender ->
                val genderLabel = formatGender(gender)
                // Only shown when the result carries a gender; the raw value goes through
                // formatGender first.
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

            // disambiguator is null both when the result has none and when cleaning leaves only
            // whitespace.
            ClickableTranslationsRow(
                translations = result.translations,
                disambiguator = disambiguator,
                onTranslationClick = onTranslationClick
            )

            // Related Forms & Plurals (only show if at least one is present)
            if (result.relatedForms.isNotEmpty() || result.plurals.isNotEmpty() || singularForm != null) {
                // singularForm is non-null only for a KW→EN plural match, so that case shows this
                // row even when relatedForms and plurals are both empty.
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
                        CopyIconContent(themeColors)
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
                        // The link above is built from result.term, not displayTitle, so after a
                        // plural match it opens the singular term shown in the related forms row.
                        OpenLinkIconContent(themeColors)
                    }
                }

                // Right action: Conjugation toggle (only when the entry has conjugations)
                if (result.hasConjugations) {
                    // The toggle appears only for entries flagged hasConjugations; the expanded
                    // state lives in the caller's MutableState.
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable {
                                // If conjugation data is not yet loaded, request it
                                if (conjugationTable == null) {
                                    // The load is requested on any click while the table is still
                                    // null, including a click that collapses the section, so
                                    // onLoadConjugations may run more than once for one entry.
                                    onLoadConjugations(result)
                                }
                                // The flag flips whether or not the data has arrived, so the
                                // section can open before the table is available.
                                isConjugationsExpanded.value = !isConjugationsExpanded.value
                            }
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Use secondaryText for dark themes, accent otherwise
                        val conjugationIconColor = if (themeColors.isDark()) {
                            themeColors.secondaryText
                        } else {
                            themeColors.accent
                        }

                        // The label and the caret both read isConjugationsExpanded, so they switch
                        // together on each click.
                        Text(
                            text = if (isConjugationsExpanded.value) "Hide conjugations" else "Show conjugations",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = FontWeight.Medium
                            ),
                            color = conjugationIconColor
                        )
                        // The text beside the caret already names the action, so the icon has no
                        // content description.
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
                // conjugationTable can still be null here, because expanding does not wait for
                // onLoadConjugations to finish.
                ConjugationTableContent(
                    conjugationTable = conjugationTable,
                    themeColors = themeColors
                )
            }
        }
    }
}
