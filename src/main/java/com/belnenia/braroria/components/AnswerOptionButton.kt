/*
 * Draws one answer as a full-width tappable card whose look follows its state. A single remembered
 * interaction source is passed to the Card, and its pressed state drives a brief shrink animation.
 * The answer result and the selection flag choose the background colour and the elevation. While
 * loading, a small spinner takes the place of the text.
 */
package com.belnenia.braroria.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import resources.LocalBraroriaColors

/**
 * Modern answer option button component with animations and visual feedback
 */
@Composable
fun AnswerOptionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isSelected: Boolean = false,
    isLoading: Boolean = false,
    answerResult: AnswerOptionResult = AnswerOptionResult.NONE
) {
    val themeColors = LocalBraroriaColors.current
    // remember keeps the same source across recompositions, so the pressed state collected below
    // follows the Card's real gesture instead of a fresh source that never sees a press.
    val interactionSource = remember { MutableInteractionSource() }
    // isPressed is true only while a press is held, so the scale moves from 1 to 0.98 and back,
    // each way over 100 ms.
    val isPressed by interactionSource.collectIsPressedAsState()

    // Animation for button scaling
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.98f else 1f,
        animationSpec = tween(100)
    )

    // Dynamic background color based on state
    val backgroundColor = when (answerResult) {
        // The result wins over selection: a selected option marked CORRECT shows the success
        // colour at 0.3 alpha, and isSelected only matters under NONE, where it sets the card
        // colour to 0.8 alpha.
        AnswerOptionResult.CORRECT -> themeColors.success.copy(alpha = 0.3f)
        AnswerOptionResult.INCORRECT -> themeColors.error.copy(alpha = 0.3f)
        AnswerOptionResult.NONE -> if (isSelected) {
            themeColors.cardBackground.copy(alpha = 0.8f)
        } else {
            themeColors.cardBackground
        }
    }

    // Scale comes after the sizing modifiers, so the shrink only changes how the card is drawn and
    // leaves the space it takes in the layout unchanged.
    val buttonModifier = modifier
        .fillMaxWidth()
        .heightIn(min = 64.dp)
        .scale(scale)

    val shape = RoundedCornerShape(12.dp)

    // copy sets alpha to 0.5 outright rather than scaling it, so a result colour at 0.3 alpha is
    // drawn at 0.5 alpha when the card is disabled.
    val colors = CardDefaults.cardColors(
        containerColor = backgroundColor,
        contentColor = themeColors.cardContentColor,
        disabledContainerColor = backgroundColor.copy(alpha = 0.5f),
        disabledContentColor = themeColors.cardContentColor.copy(alpha = 0.5f)
    )

    // A selected card rests at 6 dp and an unselected one at 2 dp, and both drop to 1 dp while
    // pressed.
    val elevation = if (isSelected) 6.dp else 2.dp

    Card(
        onClick = onClick,
        modifier = buttonModifier,
        enabled = enabled,
        shape = shape,
        colors = colors,
        elevation = CardDefaults.cardElevation(
            defaultElevation = elevation,
            pressedElevation = 1.dp
        ),
        interactionSource = interactionSource
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            // The spinner replaces the label completely, and the Card still takes clicks while
            // loading unless enabled is false.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = themeColors.cardContentColor,
                    strokeWidth = 2.dp
                )
            } else {
                Text(
                    text = text,
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontWeight = FontWeight.Bold
                    ),
                    color = themeColors.cardContentColor,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
