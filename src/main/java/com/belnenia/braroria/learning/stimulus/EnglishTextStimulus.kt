/*
 * Renders a quiz prompt as a full-width rounded card that stacks an optional image, an optional
 * dimmed header, the English text and an optional Cornish audio button, all centred. The caller
 * owns playback: the button only reports the audio URL through onPlayAudio and shows the
 * audioState it is given.
 */
package com.belnenia.braroria.learning.stimulus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.components.media.AudioButtonCompact
import com.belnenia.braroria.components.media.AudioButtonState
import com.belnenia.braroria.components.media.QuizImage
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

@Composable
fun EnglishTextStimulus(
    englishText: String,
    audioUrlCornish: String?,
    onPlayAudio: (String) -> Unit,
    isSubmittingAnswer: Boolean,
    audioState: AudioButtonState,
    headerText: String? = null,
    imageUrl: String? = null
) {
    // Colours come from the composition local, so the card follows whatever theme the caller
    // provides.
    val themeColors = LocalBraroriaColors.current
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(BraroriaSpacing.xl),
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground,
            contentColor = themeColors.cardContentColor
        )
    ) {
        // Children are separated by the m spacing; the header adds its own s bottom padding on top
        // of that gap.
        Column(
            modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.xl),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The image appears only for a non-null, non-blank URL, so "" or "  " shows nothing,
            // at a fixed 112dp.
            imageUrl?.takeIf { it.isNotBlank() }?.let {
                QuizImage(
                    it,
                    null,
                    modifier = Modifier.size(112.dp)
                )
            }
            // Unlike the image, any non-null header is shown, including an empty string.
            headerText?.let {
                Text(
                    text = it,
                    color = themeColors.cardContentColor.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(bottom = BraroriaSpacing.s)
                )
            }
            Text(
                text = englishText,
                color = themeColors.cardContentColor,
                style = MaterialTheme.typography.headlineSmall.copy(
                    fontWeight = FontWeight.Bold
                ),
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
            // The null check smart-casts the URL to String for onPlayAudio; while an answer is
            // submitting, the button stays visible but disabled.
            if (!audioUrlCornish.isNullOrBlank()) {
                AudioButtonCompact(
                    state = audioState,
                    onClick = { onPlayAudio(audioUrlCornish) },
                    enabled = !isSubmittingAnswer
                )
            }
        }
    }
}
