package com.belnenia.braroria.games

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.StringResources

/**
 * The AnimatedVisibilityScope receiver means this can only be called from inside an
 * AnimatedVisibility content lambda.
 */
@Composable
private fun AnimatedVisibilityScope.FeedbackAnimation(
    uiState: State<FillInBlankUiState>,
    themeColors: BraroriaColorScheme,
) {
    // The State is read once per composition, so the feedback text and the card tint come from the
    // same snapshot. Reading it also makes this block recompose when the state changes.
    val currentUiState = uiState.value
    
    // When there is no feedback, nothing is drawn, not even an empty card.
    currentUiState.submissionFeedback?.let { feedback ->
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = BraroriaSpacing.m),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (currentUiState.isCorrect) {
                    // The 15% tint keeps the background faint, so the full-strength success or
                    // error text stays readable.
                    themeColors.success.copy(alpha = 0.15f)
                } else {
                    themeColors.error.copy(alpha = 0.15f)
                }
            )
        ) {
            Text(
                text = feedback,
                style = MaterialTheme.typography.bodyMedium,
                color = if (uiState.value.isCorrect) {
                    themeColors.success
                } else {
                    themeColors.error
                },
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            )
        }
    }
}

@Composable
private fun RowScope.SkipLabel(
    strings: StringResources,
    themeColors: BraroriaColorScheme,
    uiState: State<FillInBlankUiState>,
) {
    Text(
        text = strings.skip,
        style = MaterialTheme.typography.labelMedium,
        color = if (uiState.value.isAnswerSubmitted) {
            // After submission the label only fades to 40% opacity; nothing here stops it being
            // shown.
            themeColors.secondaryText.copy(alpha = 0.4f)
        } else {
            themeColors.secondaryText
        },
    )
}
