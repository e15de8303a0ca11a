/*
 * Renders the pieces of a grammar rule detail screen: an explanation card, example cards, tip
 * cards and a centered empty-state message. Colors come from LocalBraroriaColors and the fixed
 * BraroriaColors palette. ExplanationSection shows the rule's title, description and common
 * mistakes, then a source line that becomes a tappable link once viewModel returns a non-empty
 * URL. The example and tip cards pick which translations to show from
 * viewModel.getDisplayLanguage(), so what they show depends on that shared setting.
 */
package com.belnenia.braroria.grammar

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnenia.braroria.model.GrammarExampleData
import com.belnenia.braroria.model.GrammarRuleData
import com.belnenia.braroria.model.GrammarTipData
import resources.BraroriaColors
import resources.LocalBraroriaColors

/**
 * Builds the rule's main card: title, description, an optional "Common mistakes" block and an
 * optional source line. Each block is shown only when its field is non-empty.
 */
@Composable private fun ExplanationSection(rule: GrammarRuleData) {
    val themeColors = LocalBraroriaColors.current
    Card(
        colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        shape = RoundedCornerShape(12.dp)
    ) {
        val uriHandler = LocalUriHandler.current
        Column {
            // The title falls back to grammarRuleTitle when titleVi is empty. For example, titleVi
            // "" with grammarRuleTitle "Past tense" shows "Past tense".
            Text(
                if (rule.titleVi.isNotEmpty()) rule.titleVi else rule.grammarRuleTitle,
                style = MaterialTheme.typography.titleMedium, color = themeColors.textPrimary
            )
            Spacer(Modifier.height(8.dp))
            Text(
                rule.description,
                style = MaterialTheme.typography.bodyMedium, color = themeColors.textSecondary,
                lineHeight = 22.sp
            )
            if (rule.commonMistakes.isNotEmpty()) {
                Spacer(Modifier.height(16.dp))
                Text(
                    "Common mistakes",
                    style = MaterialTheme.typography.labelLarge, color = BraroriaColors.wrong
                )
                Spacer(Modifier.height(4.dp))
                // Each newline-separated entry becomes its own Text, trimmed, and blank entries
                // are dropped. So "a\n\n  b " yields two lines, "a" and "b".
                rule.commonMistakes.split("\n").forEach { line ->
                    if (line.isNotBlank()) {
                        Text(
                            text = line.trim(),
                            style = MaterialTheme.typography.bodySmall, color = themeColors.textSecondary,
                            lineHeight = 20.sp, modifier = Modifier.padding(bottom = 2.dp)
                        )
                    }
                }
            }
            if (rule.sourceTitle.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                // sourceUrl starts as null, so the source first appears as plain hint text.
                // remember keeps the fetched value across recompositions.
                var sourceUrl by remember { mutableStateOf<String?>(null) }
                // Keyed on sourceType and sourceRef, so the lookup reruns only when either
                // changes. takeIf turns an empty result into null, so an empty URL is treated the
                // same as having no link.
                LaunchedEffect(rule.sourceType, rule.sourceRef) {
                    sourceUrl = viewModel.getSourceUrl(rule.sourceType, rule.sourceRef).takeIf { it.isNotEmpty() }
                }
                // "book" maps to MenuBook and "dictionary" to Book. Any other value, including an
                // empty one, gets the Language icon.
                val srcIcon = when (rule.sourceType) {
                    "book" -> Icons.Default.MenuBook; "dictionary" -> Icons.Default.Book
                    else -> Icons.Default.Language
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(srcIcon, null, Modifier.size(14.dp), tint = themeColors.textHint)
                    Spacer(Modifier.width(4.dp))
                    // The reference is joined with a bullet only when present. For example,
                    // sourceTitle "Grammar Guide" with sourceRef "p. 12" gives "Grammar Guide • p.
                    // 12", and an empty sourceRef gives just "Grammar Guide".
                    val srcText = buildString {
                        append(rule.sourceTitle)
                        if (rule.sourceRef.isNotEmpty()) append(" \u2022 ${rule.sourceRef}")
                    }
                    // Only a non-null URL makes the text tappable, underlined and in the info
                    // color. Any exception thrown by openUri is caught and dropped, so a failed
                    // open leaves the screen as it was.
                    if (sourceUrl != null) {
                        Text(
                            srcText, style = MaterialTheme.typography.bodySmall,
                            color = BraroriaColors.info, textDecoration = TextDecoration.Underline,
                            modifier = Modifier.clickable { try { uriHandler.openUri(sourceUrl!!) } catch (e: Exception) {} }
                        )
                    } else {
                        Text(srcText, style = MaterialTheme.typography.bodySmall, color = themeColors.textHint)
                    }
                }
            }
        }
    }
}
/**
 * Shows one example sentence, its optional romanization and a single translation, all inside a
 * lightly tinted accent card.
 */
@Composable
private fun ExampleCard(example: GrammarExampleData, modifier: Modifier = Modifier) {
    val themeColors = LocalBraroriaColors.current
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = themeColors.accent.copy(alpha = 0.06f))
    ) {
        Column(Modifier.padding(12.dp)) {
            // Example in target language
            Text(
                example.exampleThai,
                style = MaterialTheme.typography.bodyLarge,
                color = themeColors.textPrimary, lineHeight = 22.sp
            )
            // The romanization row is left out entirely when exampleRomanized is empty, which also
            // removes its vertical space.
            if (example.exampleRomanized.isNotEmpty()) {
                Text(
                    example.exampleRomanized, style = MaterialTheme.typography.bodySmall,
                    color = themeColors.textHint, fontSize = 12.sp
                )
            }
            // Translations
            Spacer(Modifier.height(6.dp))
            val displayLang = viewModel.getDisplayLanguage()
            // For "tha", exampleVi is used, falling back to exampleEn when empty. For "vie", only
            // exampleVi is used, so the line can be blank. Any other language uses exampleEn,
            // falling back to exampleVi. For example, with "fra", an empty exampleEn and a
            // non-empty exampleVi, the Vietnamese text is shown.
            val translation = when (displayLang) {
                "tha" -> example.exampleVi.ifEmpty { example.exampleEn }
                "vie" -> example.exampleVi
                else -> example.exampleEn.ifEmpty { example.exampleVi }
            }
            Text(
                translation, style = MaterialTheme.typography.bodySmall,
                color = themeColors.textSecondary, fontStyle = FontStyle.Italic, lineHeight = 18.sp
            )
        }
    }
}
/**
 * Renders the example through ExampleCard with its default modifier.
 */
@Composable
fun AnimatedExampleCard(example: GrammarExampleData, index: Int) {
    ExampleCard(example)
}
/**
 * Shows tipContent in a bordered info-tinted card, followed by an italic "label: text" line for
 * each language in tipLangMap that has a non-empty translation.
 */
@Composable
fun AnimatedTipCard(tip: GrammarTipData, index: Int) {
    val themeColors = LocalBraroriaColors.current
    Box {
        Card(
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = BraroriaColors.info.copy(alpha = 0.08f)),
            modifier = Modifier.fillMaxWidth().border(1.dp, BraroriaColors.info.copy(alpha = 0.3f), RoundedCornerShape(10.dp))
        ) {
            Column(Modifier.padding(12.dp)) {
                Text(
                    tip.tipContent,
                    style = MaterialTheme.typography.bodyMedium,
                    color = themeColors.textPrimary, lineHeight = 22.sp
                )
                // Show tip in all other languages with their names
                val allLangNames = tipLangMap
                val displayLang = viewModel.getDisplayLanguage()
                // Each entry is destructured as (prefix, suffix). prefix is the language code
                // matched in the when below, and suffix is the label printed before the text.
                for ((prefix, suffix) in allLangNames) {
                    // The entry whose prefix equals the current display language is skipped.
                    if (displayLang == prefix) continue
                    // A prefix with no matching branch maps to "", which the emptiness check below
                    // then drops.
                    val textValue = when (prefix) {
                        "eng" -> tip.tipContentEn
                        "tha" -> tip.tipContentTh
                        "fra" -> tip.tipContentFr
                        "deu" -> tip.tipContentDe
                        "ita" -> tip.tipContentIt
                        "nld" -> tip.tipContentNl
                        "rus" -> tip.tipContentRu
                        "kor" -> tip.tipContentKo
                        "cmn" -> tip.tipContentZh
                        "ind" -> tip.tipContentId
                        "vie" -> tip.tipContentVi
                        "spa" -> tip.tipContentEs
                        "jpn" -> tip.tipContentJa
                        "srp" -> tip.tipContentSr
                        else -> ""
                    }
                    // A spacer is added only together with its text, so missing translations leave
                    // no gaps. For example, suffix "English" with tipContentEn "Use it twice"
                    // renders "English: Use it twice".
                    if (textValue.isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "$suffix: $textValue", style = MaterialTheme.typography.bodySmall,
                            color = themeColors.textSecondary, fontStyle = FontStyle.Italic, lineHeight = 18.sp
                        )
                    }
                }
            }
        }
    }
}
/**
 * Centers the message in hint color inside a full-width box padded by 32dp.
 */
@Composable
private fun EmptyState(message: String) {
    val themeColors = LocalBraroriaColors.current
    Box(Modifier.fillMaxWidth().padding(32.dp), Alignment.Center) {
        Text(message, style = MaterialTheme.typography.bodyMedium, color = themeColors.textHint)
    }
}
