/*
 * Renders one coach-mark step as a rounded card whose callers own all state: the step counter,
 * message and final-step flag come in as parameters, and taps are reported only through onNext and
 * onSkip. Theme colors, spacing and label strings come from composition locals, so the card
 * follows whatever values the surrounding tree provides.
 */
package com.belnenia.braroria.components.coachmarks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * The tooltip bubble shown during a coach-mark step. Pure presentation: it renders a step
 * progress label, the step message, a skip link and a next button (labelled differently on
 * the final step).
 */
@Composable
fun CoachMarkTooltip(
    message: String,
    isFinalStep: Boolean,
    onNext: () -> Unit,
    onSkip: () -> Unit,
    modifier: Modifier = Modifier,
    // 1-based position shown as a "stepNumber / totalSteps" progress label.
    stepNumber: Int = 1,
    totalSteps: Int = CoachMarkStep.totalSteps
) {
    // Each local is read once here and reused by all children below.
    val strings = LocalStringResources.current
    val colors = LocalBraroriaColors.current
    // Modifier order matters: clip comes before background so the fill takes the 16 dp rounded
    // shape, and padding comes after background so the inset area is painted with the card color
    // too.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(colors.cardBackground)
            .padding(BraroriaSpacing.cardPadding),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.elementGap)
    ) {
        // Values are printed as passed, with no range check, so stepNumber 3 and totalSteps 5 give
        // "3 / 5".
        Text(
            text = "$stepNumber / $totalSteps",
            color = colors.secondaryText,
            style = MaterialTheme.typography.labelSmall
        )
        Text(
            text = message,
            color = colors.primaryText,
            style = MaterialTheme.typography.bodyMedium
        )
        // SpaceBetween pins the skip link to the start and the button to the end of the full-width
        // row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The tap target is only the text's own bounds, not the whole row.
            Text(
                text = strings.skipTutorial,
                modifier = Modifier.clickable(onClick = onSkip),
                color = colors.secondaryText,
                style = MaterialTheme.typography.labelMedium.copy(
                    textDecoration = TextDecoration.Underline
                )
            )
            // Keeps a gap of BraroriaSpacing.m between the link and the button when the row is too
            // narrow for SpaceBetween to add any space.
            Spacer(modifier = Modifier.width(BraroriaSpacing.m))
            Button(
                onClick = onNext,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.actionButtonBackground,
                    contentColor = colors.actionButtonContent
                )
            ) {
                // The label depends only on isFinalStep, not on comparing stepNumber with
                // totalSteps, so the caller keeps the flag and the counter in step.
                Text(
                    text = if (isFinalStep) strings.gotIt else strings.next,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }
}
