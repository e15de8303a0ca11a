/*
 * Shows a modal dialog that lets the player pick one difficulty from the cards before a game
 * starts. The choice lives only in local Compose state, and tapping a card just moves the
 * highlight. The caller hears the choice only through onConfirm when the start button is pressed.
 * Cancelling, tapping outside or pressing back all call onDismiss, and the selection is dropped.
 */
package com.belnenia.braroria.games.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import model.game.MiniGameDifficulty
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Asks for the difficulty before a game starts; [onConfirm] gets the chosen one (Medium preselected).
 */
@Composable
fun GameDifficultyDialog(
    gameName: String,
    onDismiss: () -> Unit,
    onConfirm: (MiniGameDifficulty) -> Unit,
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // The selection is remembered across recompositions without a key. It therefore stays put
    // while the dialog remains in composition and starts at MEDIUM each time the dialog is shown
    // anew.
    var selected by remember { mutableStateOf(MiniGameDifficulty.MEDIUM) }

    // onDismissRequest fires for an outside tap or back press. It calls the same onDismiss as the
    // cancel button, so onConfirm is never called on those paths.
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(16.dp),
        containerColor = colors.cardBackground,
        title = {
            Column {
                Text(gameName, color = colors.primaryText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                Text(strings.selectDifficulty, color = colors.secondaryText, style = MaterialTheme.typography.bodyMedium)
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Cards appear in the enum's declaration order. The when below has no else branch,
                // so a new MiniGameDifficulty constant will not compile until it gets a label and
                // description here.
                MiniGameDifficulty.entries.forEach { difficulty ->
                    val (label, description) = when (difficulty) {
                        MiniGameDifficulty.EASY -> strings.easy to strings.easyDescription
                        MiniGameDifficulty.MEDIUM -> strings.medium to strings.mediumDescription
                        MiniGameDifficulty.HARD -> strings.hard to strings.hardDescription
                    }
                    // Being selected changes only the border colour. An unselected card draws a
                    // 2dp border in its own background colour, so the card keeps the same size
                    // when the highlight moves.
                    val isSelected = difficulty == selected
                    // The click only updates the local selection and reports nothing to the
                    // caller.
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { selected = difficulty },
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = colors.secondaryBackground),
                        border = BorderStroke(2.dp, if (isSelected) colors.progressFill else colors.secondaryBackground)
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(label, color = colors.primaryText, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                            Text(description, color = colors.secondaryText, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = { onConfirm(selected) },
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.actionButtonBackground,
                    contentColor = colors.actionButtonContent
                ),
                shape = RoundedCornerShape(12.dp)
            ) {
                // Pressing start passes the current selection. If the player never taps a card,
                // onConfirm receives MEDIUM.
                Text(strings.startGame)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                colors = ButtonDefaults.textButtonColors(contentColor = colors.secondaryText),
                shape = RoundedCornerShape(12.dp)
            ) {
                Text(strings.cancel)
            }
        },
    )
}
