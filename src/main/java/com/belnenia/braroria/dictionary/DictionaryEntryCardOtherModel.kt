/*
 * Renders a dictionary result as a card built from its headword, optional pronunciation, part of
 * speech and a list of translations with english and kernewek sides. The expanded flag for
 * conjugations lives in this composable, keyed to primaryLemmaId, and the collapsible section
 * appears only for verbs whose VerbConjugationTable the caller has already passed in.
 * searchLanguage sets whether each TranslationItem is marked as a headword, whether the source
 * citation shows, and which side of each translation the copy button uses. The external link,
 * grammar info and first example appear only when the result carries them.
 */
package com.belnenia.braroria.dictionary

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.DictionarySearchResult
import com.belnenia.braroria.model.VerbConjugationTable
import resources.LocalBraroriaColors
import resources.LocalStringResources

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
    // The flag is keyed to primaryLemmaId so a card reused for another entry starts collapsed.
    // Here it is a delegated var because only this composable reads and writes it.
    var isConjugationsExpanded by remember(result.primaryLemmaId) { mutableStateOf(false) }

    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = colors.cardBackground,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            // Header: Word and POS
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the headword and pronunciation the width left over, keeping the
                // part-of-speech pill at the end of the row.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = result.headword,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = colors.secondary
                    )

                    // The pronunciation is shown between slashes only when it is neither null nor
                    // empty.
                    if (!result.pronunciation.isNullOrEmpty()) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "/${result.pronunciation}/",
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.textSecondary,
                            fontStyle = FontStyle.Italic
                        )
                    }
                }

                // RoundedCornerShape(50) uses 50 percent corners, which gives a pill whose ends
                // are fully round at any height.
                Surface(
                    shape = RoundedCornerShape(50),
                    color = colors.primary.copy(alpha = 0.15f)
                ) {
                    Text(
                        text = result.pos.uppercase(),
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                        color = colors.primary,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                    )
                }
            }

            // Translations
            result.translations.forEach { translation ->
                TranslationItem(
                    translation = translation,
                    isHeadword = result.matched == searchLanguage,
                    kernewekFallback = result.headword,
                    onTranslationClick = onTranslationClick
                )
            }

            // Conjugations Section (only for verbs with conjugation data)
            if (result.pos == AppConstants.POS_VERB && conjugationTable != null) {
                // The section needs both the verb part of speech and an already supplied table, so
                // the header and toggle never appear before the data does, and no loading state is
                // drawn here.
                Spacer(modifier = Modifier.height(12.dp))
                HorizontalDivider(thickness = 1.dp, color = colors.cardBorder)
                Spacer(modifier = Modifier.height(8.dp))

                // The whole row is the tap target, and each tap flips the remembered flag.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { isConjugationsExpanded = !isConjugationsExpanded }
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Conjugations",
                        style = MaterialTheme.typography.labelMedium,
                        color = colors.secondary,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f)
                    )
                    // Both the arrow direction and its content description follow the flag, so
                    // screen readers announce "Collapse" or "Expand".
                    Icon(
                        imageVector = if (isConjugationsExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                        contentDescription = if (isConjugationsExpanded) "Collapse" else "Expand",
                        tint = colors.primary
                    )
                }

                // Vertical expand and fade are combined, so the table grows and fades in together
                // and shrinks and fades out together.
                AnimatedVisibility(
                    visible = isConjugationsExpanded,
                    enter = expandVertically() + fadeIn(),
                    exit = shrinkVertically() + fadeOut()
                ) {
                    ConjugationTableDisplay(conjugationTable)
                }

                // Each of these two blocks adds 8dp below the section while it is expanded, 16dp
                // in all.
                if (isConjugationsExpanded) {
                    Spacer(modifier = Modifier.height(8.dp))
                }

                if (isConjugationsExpanded) {
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }

            // Additional Info / Kernow Link / Source Citation
            if (searchLanguage == AppConstants.LANG_KERNEWEK) {
                // In Cornish mode the source citation is not shown.
            } else {
                // Show Source Citation in English mode
                if (result.source != null) {
                    // The citation is shown only outside AppConstants.LANG_KERNEWEK mode and only
                    // when source is non-null.
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = result.source,
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.textSecondary,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Kernow Dictionary Link
            if (!result.link.isNullOrEmpty()) {
                // The link row appears only for a non-null, non-empty link, and its label comes
                // from the localized string resources.
                Spacer(modifier = Modifier.height(4.dp))
                Row(
                    modifier = Modifier
                        .clickable {
                            // The link is passed to the platform UriHandler exactly as stored in
                            // the result.
                            uriHandler.openUri(result.link)
                        }
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.OpenInNew,
                        contentDescription = null,
                        tint = colors.primary,
                        modifier = Modifier.size(14.dp)
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = LocalStringResources.current.viewOnKernowDictionary,
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.primary
                    )
                }
            }

            // Metadata row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the grammar info and example take the width to the left of the
                // copy button.
                Column(modifier = Modifier.weight(1f)) {
                    if (!result.grammarInfo.isNullOrEmpty()) {
                        Text(
                            text = result.grammarInfo,
                            style = MaterialTheme.typography.labelSmall,
                            color = colors.textSecondary,
                            fontStyle = FontStyle.Italic
                        )
                    }

                    if (result.examples.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        // Only the first example is shown. Its first part is styled inline after
                        // the bold "Example: " prefix, and its second part follows on its own
                        // line, cut with an ellipsis after one line.
                        val example = result.examples.first()
                        // The first part is drawn bold and underlined in the secondary color; the
                        // prefix bolds only the word "Example".
                        Text(
                            text = buildStyledText(
                                text = "Example: ",
                                textColor = colors.textPrimary,
                                boldParts = listOf("Example")
                            ) + buildStyledText(
                                text = example.first,
                                textColor = colors.secondary,
                                boldParts = listOf(example.first),
                                underlineParts = listOf(example.first)
                            ),
                            style = MaterialTheme.typography.labelSmall
                        )
                        // The second line is skipped when the second part is empty, so no blank
                        // line appears under the example.
                        if (example.second.isNotEmpty()) {
                            Text(
                                text = example.second,
                                style = MaterialTheme.typography.bodySmall,
                                color = colors.textPrimary,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }

                // The copied text has one line per translation in the form "headword: word",
                // joined by newlines. In Kernewek mode the word is the english side; otherwise it
                // is the kernewek side. For example, two translations give two lines.
                IconButton(
                    onClick = {
                        val textToCopy = result.translations.joinToString("\n") { t ->
                            val word = if (searchLanguage == AppConstants.LANG_KERNEWEK) t.english else t.kernewek
                            "${result.headword}: $word"
                        }
                        clipboardManager.setText(AnnotatedString(textToCopy))
                    }
                ) {
                    Icon(
                        imageVector = Icons.Default.ContentCopy,
                        contentDescription = "Copy",
                        tint = colors.primary,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
        }
    }
}
