/*
 * Shows a Cornish audio prompt card whose play action is bound to one fixed audio URL.
 */
package com.belnenia.braroria.learning.stimulus

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.belnenia.braroria.components.media.AudioButtonState
import com.belnenia.braroria.components.media.AudioPromptCard

@Composable
fun AudioCornishStimulus(
    stimulusCornish: String?,
    audioUrlCornish: String,
    audioState: AudioButtonState,
    onPlayAudio: (String) -> Unit,
    isSubmittingAnswer: Boolean,
    modifier: Modifier = Modifier,
    imageUrl: String? = null,
) {
    // Binding audioUrlCornish here lets the card use a no-argument click, and the card is disabled
    // while an answer is being submitted.
    AudioPromptCard(
        stimulusCornish = stimulusCornish,
        audioState = audioState,
        onPlayAudio = { onPlayAudio(audioUrlCornish) },
        enabled = !isSubmittingAnswer,
        modifier = modifier,
        imageUrl = imageUrl,
    )
}
