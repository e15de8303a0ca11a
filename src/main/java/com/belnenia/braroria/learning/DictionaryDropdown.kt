/*
 * Shows dictionary results in a dark panel with rounded corners and a shadow, in one of two modes.
 * When `entries` has items, it draws structured rows and ignores `translations`. Otherwise it
 * draws each translation string as a centred line. Both modes put dividers only between
 * neighbouring rows. Taps are handled only in structured mode, and only when `onEntryClick` is
 * given. If both lists are empty, the panel is just an 8dp-tall strip at least 120dp wide.
 */
package com.belnenia.braroria.learning

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.WordDictionaryEntryData

/**
 * Rich dictionary dropdown panel showing structured WordDictionaryEntry rows.
 * Each row: cornish pattern (bold) + english template (secondary) + POS pill badge.
 */
@Composable
fun DictionaryDropdown(
    translations: List<String>,
    entries: List<WordDictionaryEntryData> = emptyList(),
    onEntryClick: ((WordDictionaryEntryData) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The colours are fixed values rather than theme colours, so only the typography follows
    // MaterialTheme.
    val backgroundColor = Color(0xFF3D4F5F)
    val textColor = Color.White

    // The shadow comes before the clip so the clip does not cut it off. The clip comes before the
    // background so the fill gets the rounded corners. Content wider than 280dp wraps instead of
    // widening the panel.
    Box(
        modifier = modifier
            .shadow(8.dp, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .background(backgroundColor)
            .widthIn(min = 120.dp, max = 280.dp)
    ) {
        Column(
            modifier = Modifier.padding(vertical = 4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Structured entries always win. For example, with 2 entries and 5 translations, only
            // the 2 entry rows appear.
            if (entries.isNotEmpty()) {
                // Rich structured entries
                entries.forEachIndexed { index, entry ->
                    val clickModifier = if (onEntryClick != null) {
                        // This modifier goes into the row chain ahead of the padding, so the whole
                        // padded full-width row is the tap target, not just the text.
                        Modifier.clickable { onEntryClick(entry) }
                    } else {
                        // An empty Modifier leaves the chain unchanged, so rows have no click
                        // handling or ripple when there is no callback.
                        Modifier
                    }
                    // Each entry gets its own column so the bold pattern sits above the
                    // template-and-badge row.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(clickModifier)
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                    ) {
                        // Cornish pattern in bold
                        Text(
                            text = entry.cornishPattern,
                            color = textColor,
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
                        )
                        // English template + POS badge in a row
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The template is drawn at 70% alpha so it reads as secondary to the
                            // bold pattern above it.
                            Text(
                                text = entry.englishTranslationTemplate,
                                color = textColor.copy(alpha = 0.7f),
                                style = MaterialTheme.typography.bodySmall
                            )
                            // When `partOfSpeech` is null, no badge is drawn and the row holds
                            // only the template text.
                            entry.partOfSpeech?.let { pos ->
                                Text(
                                    text = pos,
                                    color = Color(0xFF8ECDF7),
                                    modifier = Modifier
                                        .background(
                                            Color(0xFF8ECDF7).copy(alpha = 0.15f),
                                            RoundedCornerShape(4.dp)
                                        )
                                        .padding(horizontal = 5.dp, vertical = 1.dp),
                                    style = MaterialTheme.typography.labelSmall.copy(
                                        fontWeight = FontWeight.Medium
                                    )
                                )
                            }
                        }
                    }
                    // Divider between entries
                    if (index < entries.lastIndex) {
                        // A divider is drawn only while `index` is below `lastIndex`. With 3
                        // entries, dividers follow indices 0 and 1, giving 2 in total. A single
                        // entry gets none.
                        HorizontalDivider(
                            modifier = Modifier.padding(horizontal = 8.dp),
                            thickness = 1.dp,
                            color = textColor.copy(alpha = 0.2f)
                        )
                    }
                }
            } else {
                // Flat translation fallback
                translations.forEachIndexed { index, translation ->
                    Text(
                        text = translation,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        color = textColor,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center
                    )
                    // The fallback uses the same between-rows rule. With 4 translations you get 3
                    // dividers, and an empty list draws nothing.
                    if (index < translations.lastIndex) {
                        // Dividers are inset 8dp on each side, so they stop short of the panel
                        // edges.
                        HorizontalDivider(
                            modifier = Modifier.padding(horizontal = 8.dp),
                            thickness = 1.dp,
                            color = textColor.copy(alpha = 0.2f)
                        )
                    }
                }
            }
        }
    }
}
