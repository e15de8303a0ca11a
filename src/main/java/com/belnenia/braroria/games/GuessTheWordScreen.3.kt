package com.belnenia.braroria.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import model.game.LetterState
import resources.BraroriaColorScheme
import resources.BraroriaColors

// Draws one letter cell of the word grid, coloured by the state of its letter and whether the cell is active.
@Composable
private fun WordleCell(
    letter: Char?,
    state: LetterState?,
    isActive: Boolean,
    themeColors: BraroriaColorScheme
) {
    val backgroundColor = when (state) {
        LetterState.CORRECT -> themeColors.success
        // PRESENT takes a fixed colour from BraroriaColors, so it does not follow the theme.
        LetterState.PRESENT -> BraroriaColors.warning
        LetterState.ABSENT -> themeColors.secondaryText.copy(alpha = 0.3f)
        null -> Color.Transparent
    }

    val borderColor = when {
        // Once a letter is scored its cell has a filled background, so the border is dropped and
        // only the fill shows the result.
        state != null -> Color.Transparent
        // The accent border needs both a letter and the active flag; an empty active cell keeps
        // the faint default border.
        isActive && letter != null -> themeColors.accent
        letter != null -> themeColors.secondaryText.copy(alpha = 0.5f)
        else -> themeColors.secondaryText.copy(alpha = 0.3f)
    }

    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(backgroundColor)
            .border(2.dp, borderColor, RoundedCornerShape(4.dp)),
        contentAlignment = Alignment.Center
    ) {
        if (letter != null) {
            Text(
                text = letter.uppercase(),
                color = if (state != null) Color.White else themeColors.primaryText,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
            )
        }
    }
}
