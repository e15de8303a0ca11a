/*
 * Asks the player whether to leave a running game. The dialog only reports the choice through its
 * two callbacks and keeps no state of its own.
 */
package com.belnenia.braroria.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Asks whether to leave a running game. [onConfirm] leaves; [onDismiss] keeps playing.
 */
@Composable
fun GameExitConfirmationDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    // A tap outside or the back action calls onDismiss, just like the cancel button, so only the
    // confirm button leaves the game.
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(16.dp),
        containerColor = colors.cardBackground,
        title = {
            Text(
                text = strings.exitGameTitle,
                color = colors.primaryText,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall
            )
        },
        text = {
            Text(
                text = strings.exitGameMessage,
                color = colors.secondaryText,
                style = MaterialTheme.typography.bodyMedium
            )
        },
        confirmButton = {
            Button(
                onClick = onConfirm,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.error,
                    contentColor = colors.cardBackground
                ),
                shape = RoundedCornerShape(12.dp)
            ) {
                // The confirm button is filled with the error colour and its text uses the card
                // background for contrast, which marks leaving as the destructive choice.
                Text(strings.exitGameConfirm)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                colors = ButtonDefaults.textButtonColors(contentColor = colors.secondaryText),
                shape = RoundedCornerShape(12.dp)
            ) {
                // The cancel button is a plain text button in the secondary colour, so it reads as
                // weaker than confirm.
                Text(strings.exitGameCancel)
            }
        }
    )
}
