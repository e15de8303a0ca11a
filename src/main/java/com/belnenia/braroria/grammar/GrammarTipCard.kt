/*
 * Renders a grammar tip as a Compose card whose border alpha pulses continuously between 0.6 and
 * 1.0. The public composable lays out a header row, the English tip, an optional Cornish tip, up
 * to two examples and an optional trigger context in one vertical column. Each example is drawn by
 * the private row composable, which reads the same local theme colours for its text. The info hue
 * is read from BraroriaColors directly, while body text colours come from LocalBraroriaColors, so
 * both must be available when the card is composed. Dismissal only invokes the caller's callback;
 * the card keeps no visibility state of its own.
 */
package com.belnenia.braroria.grammar

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.belnenia.braroria.model.GrammarExampleData
import com.belnenia.braroria.model.GrammarTipData

import resources.BraroriaColors
import resources.LocalBraroriaColors

/**
 * GrammarTipCard — grammar overlay card.
 *
 * Shows a pulsing info-coloured border, the tip text in English and
 * (if present) Cornish, up to two examples, the trigger context and
 * a dismiss button.
 */
@Composable
fun GrammarTipCard(
    tip: GrammarTipData,
    examples: List<GrammarExampleData> = emptyList(),
    onDismiss: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The info colours in this card are read from BraroriaColors directly rather than from this
    // local.
    val themeColors = LocalBraroriaColors.current

    // Spring-animated card scale
    val animatedScale by animateFloatAsState(
        targetValue = 1f,
        animationSpec = spring(
            dampingRatio = 0.5f,
            stiffness = 200f
        )
    )

    // Border alpha pulse
    val infiniteTransition = rememberInfiniteTransition()
    // The pulse runs from 0.6 up to 1.0 in 1500 ms, then back down in another 1500 ms because of
    // RepeatMode.Reverse, so one full glow cycle takes 3000 ms and never stops while the card is
    // composed.
    val borderAlpha by infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500),
            repeatMode = RepeatMode.Reverse
        )
    )

    // The container uses the info hue at 8% alpha, fainter than the label's 15% fill and 50%
    // outline, so the label stands out from the card surface.
    val cardColors = CardDefaults.cardColors(
        containerColor = BraroriaColors.info.copy(alpha = 0.08f)
    )
    // Elevation of 4.dp gives the card a shadow that sets it apart from the content behind it.
    val cardElevation = CardDefaults.cardElevation(defaultElevation = 4.dp)

    // The caller's modifier comes first in the chain, so any size or padding it sets applies
    // before the scale and the pulsing 1.5.dp border are added.
    Card(
        modifier = modifier
            .scale(animatedScale)
            .border(
                width = 1.5.dp,
                color = BraroriaColors.info.copy(alpha = borderAlpha),
                shape = RoundedCornerShape(12.dp)
            ),
        colors = cardColors,
        elevation = cardElevation
    ) {
        // The 10.dp spacing applies between every direct child, including the divider and each
        // example row, because the examples are emitted straight into this column.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Header bar: "Grammar Tip" label + Dismiss button
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // "Grammar Tip" label
                Box(
                    modifier = Modifier
                        .background(
                            color = BraroriaColors.info.copy(alpha = 0.15f),
                            shape = RoundedCornerShape(6.dp)
                        )
                        .border(
                            width = 1.dp,
                            color = BraroriaColors.info.copy(alpha = 0.5f),
                            shape = RoundedCornerShape(6.dp)
                        )
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    // The label text uses the full-strength info hue over the tinted box, matching
                    // the card's pulsing outline.
                    Text(
                        text = "Grammar Tip",
                        color = BraroriaColors.info,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontWeight = FontWeight.Bold
                        )
                    )
                }

                // The weighted spacer takes all width left over in the row, which pushes the
                // dismiss button to the far end regardless of the label's width.
                Spacer(Modifier.weight(1f))

                // Dismiss button
                TextButton(
                    onClick = onDismiss,
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                ) {
                    // The dismiss label uses the secondary text colour so it reads as less
                    // prominent than the tip itself.
                    Text(
                        text = "✕ Dismiss",
                        color = themeColors.secondaryText,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }

            // Tip text (English)
            Text(
                text = tip.tipTextEn,
                color = themeColors.primaryText,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = FontWeight.Medium
                )
            )

            // Tip text (Kernewek) — italic
            tip.tipTextKw?.let { cornishTip ->
                if (cornishTip.isNotBlank()) {
                    // The Cornish text shows only when the field is non-null and not blank, so a
                    // null, empty or whitespace-only value leaves no gap; the accent colour and
                    // italics separate it from the English line above.
                    Text(
                        text = cornishTip,
                        color = themeColors.accent,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontStyle = FontStyle.Italic
                        )
                    )
                }
            }

            // Examples (max 2)
            if (examples.isNotEmpty()) {
                // The divider sits inside the non-empty check, so with no examples no stray
                // separator appears under the tip text.
                HorizontalDivider(color = themeColors.progressTrack)

                // take(2) caps the output, so a list of five examples shows only the first two,
                // while a list of one shows just that one.
                examples.take(2).forEach { example ->
                    GrammarExampleRow(example = example)
                }
            }

            // Trigger context info
            tip.triggerContext?.let { context ->
                if (context.isNotBlank()) {
                    // The trigger context follows the same null-or-blank rule as the Cornish tip
                    // and uses small italic secondary text, so it reads as a footnote under the
                    // examples.
                    Text(
                        text = context,
                        color = themeColors.secondaryText,
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontStyle = FontStyle.Italic
                        )
                    )
                }
            }
        }
    }
}

/**
 * A single example row.
 * Shows Cornish example string + English text.
 */
@Composable
private fun GrammarExampleRow(
    example: GrammarExampleData,
    modifier: Modifier = Modifier
) {
    // The row reads the theme colours itself rather than taking them as parameters, so it relies
    // on the same local provider as the card.
    val themeColors = LocalBraroriaColors.current

    // The 2.dp spacing keeps each Cornish line close to its translation, while the card's 10.dp
    // spacing separates one example from the next.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // The Cornish sentence comes first in semi-bold primary text, making it the main line of
        // the example.
        Text(
            text = example.cornishText,
            color = themeColors.primaryText,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = FontWeight.SemiBold
            )
        )
        // The English translation sits below in smaller secondary text, so it reads as a gloss of
        // the Cornish line.
        Text(
            text = example.englishText,
            color = themeColors.secondaryText,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
