/*
 * Renders a phrase as a wrapping row of bold words; words covered by a link range are tinted and
 * tappable, and a tap reports the phrase, word, distinct dictionary entry ids and word index.
 * Selection comes from outside: the caller passes back a key naming phrase and index, and that
 * word opens a popup of translations and entries below it. Because visibility follows only that
 * key and the lists, closing relies on the caller reacting to onDismiss.
 */
package com.belnenia.braroria.learning

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.belnenia.braroria.model.LearnableItemLinkData
import com.belnenia.braroria.model.WordDictionaryEntryData

import resources.BraroriaColorScheme
import resources.LocalBraroriaColors

@Composable
fun ClickablePhraseView(
    phraseText: String,
    mappings: List<LearnableItemLinkData>,
    onWordClick: (
        phraseText: String,
        word: String,
        dictEntries: List<String>,
        wordIndex: Int,
    ) -> Unit,
    selectedWordKey: String? = null,
    translations: List<String> = emptyList(),
    dropdownEntries: List<WordDictionaryEntryData> = emptyList(),
    onNavigateToDictionary: ((String) -> Unit)? = null,
    onDismiss: () -> Unit = { },
    modifier: Modifier = Modifier,
) {
    val braroriaColors: BraroriaColorScheme = LocalBraroriaColors.current
    val textColor = braroriaColors.cardContentColor
    val density = LocalDensity.current
    // Word positions here must match the indices in mappings; two spaces in a row yield an empty
    // word that still takes an index.
    val words = androidx.compose.runtime.remember(phraseText) { phraseText.split(" ") }
    
    // Selected key has the form "<phraseText>:<wordIndex>"
    val selectedWordIndex = androidx.compose.runtime.remember(selectedWordKey, phraseText) {
        // For phrase "a b" and key "a b:1" this gives 1; a non-numeric suffix or another phrase's
        // key gives null, so no word is selected.
        if (selectedWordKey != null && selectedWordKey.startsWith(phraseText + ":")) {
            selectedWordKey.substringAfter(phraseText + ":").toIntOrNull()
        } else null
    }

    FlowRow(modifier = modifier) {
        words.forEachIndexed { index, word ->
            val activeLinks = mappings.filter { index in it.startIndex..it.endIndex }
            val isLinked = activeLinks.isNotEmpty()
            val isSelected = selectedWordIndex == index
            
            // Each word keeps its own measured size so its popup can sit below it; it stays zero
            // until the first layout reports a size.
            var wordSize by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(androidx.compose.ui.unit.IntSize.Zero) }
            
            Box(
                modifier = Modifier
                    .onSizeChanged { wordSize = it }
                    .then(
                        if (isLinked) {
                            val interactionSource = remember { MutableInteractionSource() }
                            // No indication means taps show no ripple; links sharing an entry id
                            // report it once.
                            Modifier.clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = {
                                    val entryIds = activeLinks.map { it.dictionaryEntryId }.distinct()
                                    onWordClick(phraseText, word, entryIds, index)
                                },
                            )
                        } else {
                            Modifier
                        }
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // The trailing space on all but the last word is the only gap between words.
                val wordText = if (index < words.lastIndex) "$word " else word
                val color = if (isLinked) MaterialTheme.colorScheme.primary else textColor
                Text(
                    text = wordText,
                    style =
                        MaterialTheme.typography.headlineSmall.copy(
                            color = color,
                            fontWeight = FontWeight.Bold,
                        ),
                )
                
                if (isSelected && (translations.isNotEmpty() || dropdownEntries.isNotEmpty())) {
                    androidx.compose.ui.window.Popup(
                        alignment = Alignment.TopStart,
                        offset = IntOffset(0, wordSize.height + with(density) { 4.dp.roundToPx() }),
                        onDismissRequest = onDismiss,
                        properties = androidx.compose.ui.window.PopupProperties(focusable = true, dismissOnBackPress = true, dismissOnClickOutside = true)
                    ) {
                        DictionaryDropdown(
                            translations = translations,
                            entries = dropdownEntries,
                            onEntryClick = onNavigateToDictionary?.let { func -> { entry: WordDictionaryEntryData -> func(entry.cornishPattern) } }
                        )
                    }
                }
            }
        }
    }
}
