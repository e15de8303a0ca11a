/*
 * Shows a text prompt in a themed full-width card, with an optional audio button below it. When
 * word links are supplied, the text goes to ClickablePhraseView along with the word-click
 * callback, selected word key and dropdown data; otherwise it shows as plain bold centred text. No
 * state is kept here, so selection and dropdown contents come from the caller and change only
 * through its callbacks.
 */
package com.belnenia.braroria.learning.stimulus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.belnenia.braroria.components.media.AudioButtonCompact
import com.belnenia.braroria.components.media.AudioButtonState
import com.belnenia.braroria.learning.ClickablePhraseView
import com.belnenia.braroria.model.LearnableItemLinkData
import com.belnenia.braroria.model.WordDictionaryEntryData

import resources.BraroriaSpacing
import resources.localBraroriaColors

/**
 * dropdownEntries may be passed as null explicitly; it becomes an empty list before reaching
 * ClickablePhraseView.
 */
@Composable
fun CornishTextStimulus(
    cornishText: String,
    audioUrlCornish: String?,
    links: List<LearnableItemLinkData>?,
    onWordClicked: (String, String, List<String>, Int) -> Unit,
    onPlayAudio: (String) -> Unit,
    isSubmittingAnswer: Boolean,
    audioState: AudioButtonState,
    selectedWordKey: String?,
    dropdownTranslations: List<String>,
    dropdownEntries: List<WordDictionaryEntryData>? = emptyList(),
    onNavigateToDictionary: ((String) -> Unit)? = null,
    onDismissDropdown: () -> Unit,
) {
    val themeColors = localBraroriaColors.current
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(BraroriaSpacing.xl),
        colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground, contentColor = themeColors.cardContentColor)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.xl), verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m), horizontalAlignment = Alignment.CenterHorizontally) {
            // A null links list and an empty one both take the plain Text branch, so text without
            // links is never clickable.
            if (!links.isNullOrEmpty()) {
                // The lambda passes phrase, word, ids and word index through to onWordClicked
                // unchanged.
                ClickablePhraseView(cornishText, links, { phrase, word, ids, wordIndex ->
                    onWordClicked(phrase, word, ids, wordIndex)
                }, selectedWordKey, dropdownTranslations, dropdownEntries.orEmpty(), onNavigateToDictionary, onDismissDropdown)
            } else {
                Text(cornishText, style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold), modifier = Modifier.fillMaxWidth(), color = themeColors.cardContentColor, textAlign = TextAlign.Center)
            }
            // A blank URL counts as missing; the check also lets the URL be used as non-null
            // inside the click lambda.
            if (!audioUrlCornish.isNullOrBlank()) {
                // Disabled while an answer is being submitted, so playback cannot start then.
                AudioButtonCompact(audioState, { onPlayAudio(audioUrlCornish) }, enabled = !isSubmittingAnswer)
            }
        }
    }
}
