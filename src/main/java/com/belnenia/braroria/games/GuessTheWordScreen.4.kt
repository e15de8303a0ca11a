package com.belnenia.braroria.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import model.game.LetterState
import resources.BraroriaColorScheme
import resources.LocalStringResources

// ==================== Helper Composable for Keyboard ====================

/**
 * QWERTY keyboard with color-coded letters.
 * Themed to match the game screen style.
 */
@Composable
private fun QwertyKeyboard(
    keyboardStates: Map<Char, LetterState>,
    onLetterClick: (Char) -> Unit,
    onBackspace: () -> Unit,
    onSubmit: () -> Unit,
    canSubmit: Boolean,
    isSubmitting: Boolean,
    themeColors: BraroriaColorScheme
) {
    // This is read once and captured by every click lambda, so letters, BACK and ENTER all give
    // the same LongPress feedback before their callback runs.
    val hapticFeedback = LocalHapticFeedback.current
    // This is used only for the ENTER label. While isSubmitting is true, ENTER shows "..." and is
    // disabled, so a second submit cannot fire.
    val strings = LocalStringResources.current
    // Keys are uppercase Chars, so keyboardStates must use uppercase keys too. A lookup miss gives
    // a null state, which is passed to the key as is. Index 2 is the bottom row, built inline
    // below.
    val keyboardRows = listOf(
        "QWERTYUIOP",
        "ASDFGHJKL",
        // Bottom row has BACK at start and ENTER at end
        "ZXCVBNM"
    )

    // The bottom row splits its width by weight: 1.5 for BACK, 7 × 1 for the letters and 1.8 for
    // ENTER, 10.3 units in all. So each letter gets about a tenth of the row, less spacing.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // First two rows (QWERTYUIOP and ASDFGHJKL)
        KeyboardRow(
            letters = keyboardRows[0],
            keyboardStates = keyboardStates,
            onLetterClick = { letter ->
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                onLetterClick(letter)
            },
            themeColors = themeColors
        )

        KeyboardRow(
            letters = keyboardRows[1],
            keyboardStates = keyboardStates,
            onLetterClick = { letter ->
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                onLetterClick(letter)
            },
            themeColors = themeColors
        )

        // Third row with BACK and ENTER
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top
        ) {
            // BACK button
            KeyboardActionButton(
                text = "⌫",
                onClick = {
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    onBackspace()
                },
                themeColors = themeColors,
                modifier = Modifier.weight(1.5f)
            )

            // Z X C V B N M letters
            keyboardRows[2].forEach { letter ->
                KeyboardKey(
                    letter = letter,
                    state = keyboardStates[letter],
                    onClick = {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLetterClick(letter)
                    },
                    themeColors = themeColors,
                    modifier = Modifier.weight(1f)
                )
            }

            // ENTER button
            KeyboardActionButton(
                text = if (isSubmitting) "..." else strings.enterKey,
                onClick = {
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    onSubmit()
                },
                themeColors = themeColors,
                modifier = Modifier.weight(1.8f),
                enabled = canSubmit && !isSubmitting,
                accent = true
            )
        }
    }
}
