/*
 * Renders one dictionary entry as an animated Material 3 card. `DictionaryResultPopup` reads the
 * fields of a `PyYethEntry` and the colors from `LocalBraroriaColors`, then lays out the card's
 * sections top to bottom. Two helpers do part of the work: `FormTypeBadgeCompact` maps the entry's
 * form type to a colored label, and `buildGrammaticalInfoText` flattens the `grammaticalInfo` map
 * into one comma-separated line. The gender, grammar, plurals and disambiguator sections appear
 * only when their data is present, while the card border pulses for as long as the card stays in
 * composition.
 */
package com.belnenia.braroria.learning

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.PyYethEntry
import resources.BraroriaColors
import resources.LocalBraroriaColors

/**
 * Dictionary result card.
 * Displays Cornish and English terms with grammatical information.
 */
@Composable
fun DictionaryResultPopup(
    entry: PyYethEntry,
    modifier: Modifier = Modifier
) {
    // Colors come from the composition local, so the card follows whichever palette an enclosing
    // provider sets; the badge helper reads the same local on its own.
    val themeColors = LocalBraroriaColors.current

    // Spring-animated scale
    val animatedScale by animateFloatAsState(
        targetValue = 1f,
        animationSpec = spring(
            dampingRatio = 0.5f,
            stiffness = 200f
        )
    )

    // Pulsating alpha for the border
    val infiniteTransition = rememberInfiniteTransition()
    // The border alpha moves between 0.7 and 1 over 1000 ms and then reverses, so one full pulse
    // takes two seconds and repeats with no end.
    val alphaValue by infiniteTransition.animateFloat(
        initialValue = 0.7f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        )
    )

    // The scale is applied before the border in the modifier chain, so the 2 dp border is scaled
    // together with the card; the border's 12 dp corner radius is set here, separately from the
    // card's own shape.
    Card(
        modifier = modifier
            .scale(animatedScale)
            .border(
                width = 2.dp,
                color = themeColors.progressFill.copy(alpha = alphaValue),
                shape = RoundedCornerShape(12.dp)
            ),
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground,
            contentColor = themeColors.cardContentColor
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 8.dp
        )
    ) {
        // The 12 dp spacing is placed only between children that are actually emitted, so a
        // skipped optional section leaves no empty gap.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Cornish term with form type badge
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // `weight(1f)` gives the term all the width the badge does not need, so a long
                // term wraps inside its own space instead of pushing the badge off the row.
                Text(
                    text = entry.cornishTerm,
                    modifier = Modifier.weight(1f),
                    color = themeColors.cardContentColor,
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontWeight = FontWeight.Bold
                    )
                )

                // Form type indicator badge
                FormTypeBadgeCompact(formType = entry.formType)
            }

            // Grammatical information row (part of speech + gender)
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Part of speech is always shown, even when empty, while the bullet and gender
                // below are emitted only for a non-null, non-blank gender, so no stray separator
                // appears.
                Text(
                    text = entry.cornishPos,
                    color = themeColors.cardContentColor.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.Medium
                    )
                )
                // Show gender if available
                entry.cornishGender.takeIf { !it.isNullOrBlank() }?.let { gender ->
                    Text(
                        text = "•",
                        color = themeColors.cardContentColor.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // Gender uses the same 0.7 alpha as the part of speech, so both read as one
                    // muted line.
                    Text(
                        text = gender,
                        color = themeColors.cardContentColor.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            // Every divider in the card uses content color at 0.3 alpha to keep section breaks
            // faint against the text.
            HorizontalDivider(
                color = themeColors.cardContentColor.copy(alpha = 0.3f) // Subtle divider
            )

            // English translation with flag emoji
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The flag is shown unconditionally and sits to the left of both English lines as
                // a single marker.
                Text(
                    text = "🇬🇧", // UK flag emoji
                    style = MaterialTheme.typography.bodyLarge
                )
                // Stacking the term above its part of speech lets the emoji center against the
                // pair as a whole.
                Column {
                    Text(
                        text = entry.englishTerm,
                        color = themeColors.cardContentColor,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                    // English part of speech is rendered as given, with no blank check, unlike the
                    // Cornish gender.
                    Text(
                        text = entry.englishPos,
                        color = themeColors.cardContentColor.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // Grammatical information
            entry.grammaticalInfo.takeIf { !it.isNullOrEmpty() }?.let { info ->
                HorizontalDivider(
                    color = themeColors.cardContentColor.copy(alpha = 0.3f)
                )

                // The divider above is drawn before this text is known, so a map that yields
                // nothing, such as one holding only `mood=indicative`, leaves a divider with no
                // row beneath it.
                val grammarText = buildGrammaticalInfoText(info)
                if (grammarText.isNotBlank()) {
                    // Top alignment keeps the info icon level with the first line when a long
                    // grammar string wraps.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "ℹ️",
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Text(
                            text = grammarText,
                            color = themeColors.accent,
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = FontWeight.Medium
                            )
                        )
                    }
                }
            }

            // Plurals (if available and not too many)
            if (entry.cornishPlurals.isNotEmpty() && entry.cornishPlurals.size <= 3) {
                // Only one to three plurals get a section; an entry with four or more plurals
                // shows no plurals section at all.
                HorizontalDivider(
                    color = themeColors.cardContentColor.copy(alpha = 0.3f)
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "Plurals:",
                        color = themeColors.cardContentColor.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontWeight = FontWeight.Medium
                        )
                    )
                    // Plurals are joined with a comma and a space, for example `["a", "b"]`
                    // becomes `a, b`.
                    Text(
                        text = entry.cornishPlurals.joinToString(", "),
                        color = themeColors.cardContentColor,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // Disambiguator hint
            entry.disambiguator.takeIf { !it.isNullOrBlank() }?.let { disambiguator ->
                Text(
                    text = "(${entry.disambiguator})",
                    color = themeColors.cardContentColor.copy(alpha = 0.7f),
                    fontStyle = FontStyle.Italic,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Compact form type badge for dictionary display.
 */
@Composable
private fun FormTypeBadgeCompact(
    formType: String,
    modifier: Modifier = Modifier
) {
    // The same palette as the card, used here for the colors that are not fixed on
    // `BraroriaColors`.
    val themeColors = LocalBraroriaColors.current
    // Matching ignores case, so `Soft Mutation` and `soft` both give `[Soft]`. Long and short
    // mutation names share one label and color. An unknown value keeps its original casing in the
    // fallback, so `Dual` becomes `[Dual]` in `secondaryText`.
    val (text, backgroundColor) = when (formType.lowercase()) {
        "lemma" -> "[Lemma]" to BraroriaColors.info
        "soft mutation" -> "[Soft]" to themeColors.success
        "hard mutation" -> "[Hard]" to BraroriaColors.warning
        "aspirate mutation" -> "[Asp]" to BraroriaColors.error
        "mixed mutation" -> "[Mixed]" to themeColors.accent
        "plural" -> "[Plural]" to themeColors.success
        "verb form" -> "[Verb]" to BraroriaColors.info
        "verb_form" -> "[Verb]" to BraroriaColors.info // Same (alternate format)
        // Short mutation names
        "soft" -> "[Soft]" to themeColors.success
        "hard" -> "[Hard]" to BraroriaColors.warning
        "aspirate" -> "[Asp]" to BraroriaColors.error
        "mixed" -> "[Mixed]" to themeColors.accent
        else -> "[$formType]" to themeColors.secondaryText // Fallback
    }

    // A single chosen color drives the whole badge: background at 0.15 alpha, border at 0.5, and
    // text at full strength, so each form type reads as one hue.
    Box(
        modifier = modifier
            .background(
                color = backgroundColor.copy(alpha = 0.15f),
                shape = RoundedCornerShape(6.dp)
            )
            .border(
                width = 1.dp,
                color = backgroundColor.copy(alpha = 0.5f),
                shape = RoundedCornerShape(6.dp)
            )
            .padding(horizontal = 8.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Text is drawn in the full-strength badge color so it stands out against the faint tinted
        // background.
        Text(
            text = text,
            color = backgroundColor,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.Bold
            )
        )
    }
}

/**
 * Builds human-readable grammatical information from the grammaticalInfo map.
 */
private fun buildGrammaticalInfoText(grammaticalInfo: Map<String, String>): String {
    // Parts always follow a fixed order (person, tense, mood, negative) whatever order the map
    // holds; absent keys are simply skipped.
    val parts = mutableListOf<String>()

    // Person
    grammaticalInfo["person"]?.let { person ->
        val personText = when (person.lowercase()) {
            "1sg" -> "1st person singular"
            "2sg" -> "2nd person singular"
            "3sg" -> "3rd person singular"
            "1pl" -> "1st person plural"
            "2pl" -> "2nd person plural"
            "3pl" -> "3rd person plural"
            else -> person // Fallback to raw value
        }
        // Person codes are matched without regard to case, so `3SG` becomes `3rd person singular`;
        // any other value, such as `impersonal`, passes through unchanged.
        parts.add(personText)
    }

    // Tense
    grammaticalInfo["tense"]?.let { tense ->
        parts.add(tense)
    }

    // Mood (only show if not indicative)
    grammaticalInfo["mood"]?.let { mood ->
        if (mood.lowercase() != "indicative") {
            // Mood is added unless it equals `indicative` ignoring case, so `Subjunctive` appears
            // but `INDICATIVE` does not.
            parts.add(mood)
        }
    }

    // Negative
    grammaticalInfo["negative"]?.let { negative ->
        if (negative.lowercase() == "true") {
            // Only a case-insensitive `true` adds the word `negative`; `false` or any other value
            // adds nothing.
            parts.add("negative")
        }
    }

    // For example, person `1pl`, tense `present`, mood `indicative` and negative `true` give `1st
    // person plural, present, negative`; with no matching parts, the result is an empty string,
    // which the caller treats as blank and skips.
    return parts.joinToString(", ")
}
