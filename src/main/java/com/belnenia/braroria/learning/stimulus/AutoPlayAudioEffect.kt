/*
 * Auto-plays an item's audio once when its stimulus is Cornish audio or text, tracked by a
 * remembered flag that resets when the item id changes.
 */
package com.belnenia.braroria.learning.stimulus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.belnenia.braroria.model.StimulusType

@Composable
fun AutoPlayAudioEffect(
    stimulusType: StimulusType,
    audioUrlCornish: String?,
    learnableItemId: String,
    onPlayAudio: (String) -> Unit,
    enabled: Boolean = true
) {
    // Remembered, so recomposition alone never replays the audio.
    val hasAutoPlayedAudio = remember { mutableStateOf(false) }

    // A new item may be auto-played again
    LaunchedEffect(learnableItemId) {
        hasAutoPlayedAudio.value = false
    }

    LaunchedEffect(audioUrlCornish, hasAutoPlayedAudio.value) {
        if (!enabled) return@LaunchedEffect
        val shouldAutoPlay = stimulusType == StimulusType.AUDIO_CORNISH || stimulusType == StimulusType.TEXT_CORNISH
        if (shouldAutoPlay && !audioUrlCornish.isNullOrBlank() && !hasAutoPlayedAudio.value) {
            // Set before playing; the flag is an effect key, so this relaunches the effect, which
            // then sees true and stops.
            hasAutoPlayedAudio.value = true
            onPlayAudio(audioUrlCornish)
        }
    }
}
