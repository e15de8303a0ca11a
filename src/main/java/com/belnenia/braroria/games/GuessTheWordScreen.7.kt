package com.belnenia.braroria.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.dp
import resources.BraroriaColorScheme
import resources.StringResources

// Letter key handler of the QWERTY keyboard rows: long-press haptic, then forward the letter
private fun handleLetterClick(hapticFeedback: HapticFeedback, onLetterClick: (Char) -> Unit, letter: Char) {
    // The haptic fires before the callback runs, so the feedback is not held back by whatever work
    // the letter handler does.
    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
    onLetterClick(letter)
}

// Progress row shown while the game result is being submitted
@Composable
private fun guessTheWordCompleteViewContent(themeColors: BraroriaColorScheme, strings: StringResources) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // No progress value is passed, so the spinner is indeterminate. At 16dp with a 2dp stroke
        // it stays small enough to sit in line with the bodySmall label.
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp,
            color = themeColors.progressFill,
        )
        // This 8dp gap keeps the spinner from touching the label text.
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = strings.submittingResults,
            style = MaterialTheme.typography.bodySmall,
            color = themeColors.secondaryText,
        )
    }
}
