package com.belnenia.braroria.learning.stimulus

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.belnenia.braroria.components.media.AudioButtonState
import com.belnenia.braroria.model.LearnableItemLinkData
import com.belnenia.braroria.model.StimulusType
import com.belnenia.braroria.model.WordDictionaryEntryData
import resources.localStringResources

/**
 * A routing composable that selects the correct stimulus view based on the stimulus type.
 * Each specialised view is responsible for rendering itself and its own internal layout.
 *
 * @param stimulusCornish The Cornish word for the stimulus.
 * @param stimulusEnglish The English translation for the stimulus.
 * @param audioUrlCornish The URL for the Cornish audio.
 * @param links Links for the Cornish stimulus text.
 * @param onWordClicked Callback invoked when a word is clicked in linked text: `(word, from, contexts, index)`.
 * @param onPlayAudio Callback invoked when the audio button is clicked with the audio URL.
 * @param isSubmittingAnswer Flag to disable interactions while an answer is being submitted.
 * @param audioState The state of the audio for the stimulus.
 * @param selectedWordKey The key of the dropdown pill that is expanded.
 * @param dropdownTranslations Translations for the expanded dropdown pill.
 * @param dropdownEntries Full dictionary entries for the expanded dropdown pill.
 * @param onNavigateToDictionary Optional callback to navigate into the dictionary.
 * @param onDismissDropdown Callback to dismiss the expanded dropdown.
 * @param englishHeaderText Optional localised header label for the English stimulus.
 * @param imageUrl Optional image URL displayed with the stimulus.
 */
@Composable
fun StimulusView(
    stimulusType: StimulusType,
    stimulusCornish: String?,
    stimulusEnglish: String?,
    audioUrlCornish: String?,
    links: List<LearnableItemLinkData>?,
    onWordClicked: (tappedWord: String, from: String, contextWords: List<String>, occurrenceIndex: Int) -> Unit,
    onPlayAudio: (String) -> Unit,
    isSubmittingAnswer: Boolean,
    audioState: AudioButtonState,
    selectedWordKey: String?,
    dropdownTranslations: List<String>,
    dropdownEntries: List<WordDictionaryEntryData>? = emptyList(),
    onNavigateToDictionary: ((String) -> Unit)? = null,
    onDismissDropdown: () -> Unit,
    englishHeaderText: String? = null,
    imageUrl: String? = null,
    modifier: Modifier = Modifier,
) {
    val strings = localStringResources.current

    when (stimulusType) {
        StimulusType.TEXT_CORNISH -> {
            // A null Cornish text renders nothing at all, with no error message, unlike a missing
            // audio URL below.
            stimulusCornish?.let { cornishText ->
                CornishTextStimulus(
                    cornishText = cornishText,
                    audioUrlCornish = audioUrlCornish,
                    links = links,
                    onWordClicked = onWordClicked,
                    onPlayAudio = onPlayAudio,
                    isSubmittingAnswer = isSubmittingAnswer,
                    audioState = audioState,
                    selectedWordKey = selectedWordKey,
                    dropdownTranslations = dropdownTranslations,
                    dropdownEntries = dropdownEntries,
                    onNavigateToDictionary = onNavigateToDictionary,
                    onDismissDropdown = onDismissDropdown,
                )
            }
        }

        // The English view gets no links or dropdown state, so word taps and dictionary lookups
        // only happen for Cornish text.
        StimulusType.TEXT_ENGLISH -> {
            // A null English text renders nothing, with no error message.
            stimulusEnglish?.let { englishText ->
                EnglishTextStimulus(
                    englishText = englishText,
                    audioUrlCornish = audioUrlCornish,
                    onPlayAudio = onPlayAudio,
                    isSubmittingAnswer = isSubmittingAnswer,
                    audioState = audioState,
                    headerText = englishHeaderText,
                    imageUrl = imageUrl,
                )
            }
        }

        StimulusType.AUDIO_CORNISH -> {
            // Null and blank URLs both take the error branch, so AudioCornishStimulus only ever
            // gets a non-empty URL, smart-cast to non-null here.
            if (!audioUrlCornish.isNullOrBlank()) {
                // stimulusCornish may still be null here: an audio stimulus is shown even with no
                // Cornish text.
                AudioCornishStimulus(
                    stimulusCornish = stimulusCornish,
                    audioUrlCornish = audioUrlCornish,
                    audioState = audioState,
                    onPlayAudio = onPlayAudio,
                    isSubmittingAnswer = isSubmittingAnswer,
                    modifier = modifier,
                    imageUrl = imageUrl,
                )
            } else {
                // The error text uses the theme's error colour and appears in place of the audio
                // stimulus, not beside it.
                Text(
                    text = strings.errorAudioMissing,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        // Every StimulusType needs a branch in this when, so a new type must be handled here too.
        StimulusType.INTRODUCTION -> {
            // Nothing is rendered here for introductions.
        }
    }
}
