package com.belnenia.braroria.games

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import resources.BraroriaColorScheme

@Composable
private fun ColumnScope.FreeTextInputField(
    answer: String,
    isAnswerSubmitted: Boolean,
    onAnswerChange: (String) -> Unit,
    themeColors: BraroriaColorScheme
) {
    // The field is controlled: it shows only the answer passed in, so typing has no effect unless
    // onAnswerChange feeds the new text back as answer. Once an answer is submitted, the field is
    // disabled.
    BasicTextField(
        value = answer,
        onValueChange = onAnswerChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        enabled = !isAnswerSubmitted,
        textStyle = TextStyle(
            color = themeColors.primaryText,
            fontSize = MaterialTheme.typography.bodyLarge.fontSize,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        ),
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // Placeholder shown while the field is empty
                if (answer.isEmpty()) {
                    // The placeholder lives in the decoration, not in value, so it never becomes
                    // part of the answer.
                    Text(
                        text = "Type your answer here...",
                        color = themeColors.secondaryText,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
                // innerTextField() must be called inside decorationBox or the typed text is never
                // drawn. It comes after the placeholder, so in the Box it draws on top of it.
                innerTextField()
            }
        }
    )
}

/**
 * The AnimatedVisibilityScope receiver means this card can only be called from inside
 * AnimatedVisibility content.
 */
@Composable
private fun AnimatedVisibilityScope.HintCard(
    themeColors: BraroriaColorScheme,
    hint: String
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp),
        colors = CardDefaults.cardColors(containerColor = themeColors.accent.copy(alpha = 0.1f)),
        shape = RoundedCornerShape(12.dp)
    ) {
        Text(
            text = hint,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            color = themeColors.primaryText,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
private fun RowScope.HintToggleLabel(hintUsed: Boolean) {
    // When hintUsed is true, the label reads "Hide Hint".
    Text(if (hintUsed) "Hide Hint" else "Show Hint", style = MaterialTheme.typography.labelLarge)
}

@Composable
private fun FillInBlankCompleteProgress(themeColors: BraroriaColorScheme) {
    CircularProgressIndicator(modifier = Modifier.size(48.dp), color = themeColors.progressFill)
}
