package com.belnenia.braroria.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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

@Composable
private fun KeyboardRow(
    letters: String,
    keyboardStates: Map<Char, LetterState>,
    onLetterClick: (Char) -> Unit,
    themeColors: BraroriaColorScheme
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally)
    ) {
        // Every key takes weight 1f, so the keys split the row width equally after the 4dp gaps,
        // and a row with fewer letters gets wider keys.
        letters.forEach { letter ->
            KeyboardKey(
                letter = letter,
                state = keyboardStates[letter],
                onClick = { onLetterClick(letter) },
                themeColors = themeColors,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

@Composable
private fun KeyboardKey(
    letter: Char,
    state: LetterState?,
    onClick: () -> Unit,
    themeColors: BraroriaColorScheme,
    modifier: Modifier = Modifier
) {
    // A null state means the letter has no entry in keyboardStates, so the key keeps the plain
    // card colour.
    val backgroundColor = when (state) {
        LetterState.CORRECT -> themeColors.success
        // PRESENT takes a fixed colour rather than one from themeColors.
        LetterState.PRESENT -> BraroriaColors.warning
        LetterState.ABSENT -> themeColors.secondaryText.copy(alpha = 0.3f)
        null -> themeColors.cardBackground
    }

    val textColor = when (state) {
        LetterState.CORRECT, LetterState.PRESENT -> Color.White
        LetterState.ABSENT -> themeColors.secondaryText
        null -> themeColors.primaryText
    }

    // Clip comes before background so the fill keeps the rounded corners, and before clickable so
    // the press ripple is clipped too.
    Box(
        modifier = modifier
            .height(48.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(backgroundColor)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = letter.toString(),
            color = textColor,
            style = MaterialTheme.typography.titleMedium.copy(
                fontWeight = FontWeight.Bold
            )
        )
    }
}
