/*
 * Renders the result of one answer as a bar with rounded top corners, meant for the bottom of the
 * screen. One tone colour drives both the heading and the continue button. The caller decides when
 * continuing is allowed by passing canDismiss.
 */
package com.belnenia.braroria.learning

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.presentation.AnswerFeedback
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Bottom bar after an answer: "Correct" or "Incorrect" with the right answer, and a continue
 * button that is disabled while canDismiss is false.
 */
@Composable
fun AnswerFeedbackBar(
    feedback: AnswerFeedback,
    onContinue: () -> Unit,
    modifier: Modifier = Modifier,
    canDismiss: Boolean = true
) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // Only AnswerFeedback.Correct gets the success colour. Every other feedback value, not just
    // Incorrect, is shown in the error colour.
    val tone = if (feedback is AnswerFeedback.Correct) themeColors.success else themeColors.error

    // Only the top corners are rounded, and the shadow lifts the bar above the content behind it.
    Surface(
        modifier = modifier,
        color = themeColors.cardBackground,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        shadowElevation = 8.dp
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.l),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)
        ) {
            Text(
                text = if (feedback is AnswerFeedback.Correct) strings.correct else strings.incorrect,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = tone
            )
            // The smart cast to Incorrect makes correctAnswerText readable here. The line is shown
            // only when the answer was wrong and a correct text was supplied, so a null text shows
            // just the heading.
            if (feedback is AnswerFeedback.Incorrect && feedback.correctAnswerText != null) {
                Text(
                    text = "${strings.correctAnswer}: ${feedback.correctAnswerText}",
                    style = MaterialTheme.typography.bodyLarge,
                    color = themeColors.primaryText
                )
            }
            // When canDismiss is false the button is disabled and onContinue cannot fire. Its
            // container colour follows the tone, so it is green-ish for correct and red-ish for
            // wrong, per the theme.
            Button(
                onClick = onContinue,
                enabled = canDismiss,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = tone)
            ) {
                Text(strings.continueAction)
            }
        }
    }
}
