/*
 * Draws a tappable rounded tile with centred text, whose fill, border and text visibility depend
 * on whether it is a placeholder or selected. One interaction source feeds both the click handling
 * and the pressed state, so a press shrinks the tile through a spring animation. A placeholder
 * keeps its layout size but shows no text, no border and takes no clicks.
 */
package com.belnenia.braroria.learning

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import resources.BraroriaSpacing
import resources.localBraroriaColors

@Composable
fun SentenceTile(
    text: String,
    onClick: () -> Unit,
    isSelected: Boolean,
    isPlaceholder: Boolean = false
) {

    val colors = localBraroriaColors.current

    // remember keeps one source across recompositions; a new one each time would lose the pressed
    // state that clickable reports into it.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // Eases to 0.95 while pressed and back to 1 on release, and the 0.5 damping ratio lets it
    // bounce slightly.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.95f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f)
    )

    // Placeholder is checked first, so a tile that is both placeholder and selected still gets the
    // faint placeholder fill.
    val containerColor = when {
        isPlaceholder -> colors.secondaryText.copy(alpha = 0.15f)
        isSelected -> colors.accent.copy(alpha = 0.30f)
        else -> colors.secondaryBackground
    }

    val borderColor = when {
        isPlaceholder -> Color.Transparent
        isSelected -> colors.accent
        else -> colors.secondaryText.copy(alpha = 0.3f)
    }

    val shape = RoundedCornerShape(12.dp)
    // Alpha 0 still measures the text, so a placeholder tile is as large as its text would make
    // it.
    val textAlpha = if (isPlaceholder) 0f else 1f

    // Scale comes before clip and background so the whole tile shrinks, and the null indication
    // leaves that shrink as the only press feedback.
    Box(
        modifier = Modifier
            .padding(horizontal = 4.dp)
            .scale(scale)
            .clip(shape)
            .background(containerColor)
            .then(if (!isPlaceholder) Modifier.border(if (isSelected) 2.dp else 1.dp, borderColor, shape) else Modifier)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = !isPlaceholder,
                onClick = onClick
            )
            .padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.s),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            modifier = Modifier.alpha(textAlpha), // <--- HIDE text if placeholder
            color = colors.primaryText,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
        )
    }
}
