/*
 * Shows a small info icon that opens a dialog holding the given notes, or renders nothing when
 * there are no notes. A remembered boolean drives the dialog: the icon sets it true, and both the
 * Close button and a dismiss request set it false. Colors come from the composition-local theme.
 */
package com.belnenia.braroria.learning

import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Info
import resources.localBraroriaColors

@Composable
fun NotesInfoButton(notes: String?) {
    // Null, empty and whitespace-only notes all return before any state is remembered, and the
    // check smart-casts notes to non-null for the dialog text.
    if (notes.isNullOrBlank()) {
        return
    }

    val themeColors = localBraroriaColors.current
    // Kept across recompositions, but it starts closed again if this button leaves composition and
    // returns.
    var isDialogOpen by remember { mutableStateOf(false) }

    IconButton(
        onClick = { isDialogOpen = true },
        modifier = Modifier.size(32.dp),
    ) {
        Icon(
            imageVector = PhosphorIcons.Regular.Info,
            contentDescription = "View notes",
            modifier = Modifier.size(20.dp),
            tint = themeColors.secondaryText,
        )
    }
    if (isDialogOpen) {
        AlertDialog(
            onDismissRequest = { isDialogOpen = false },
            confirmButton = {
                TextButton(onClick = { isDialogOpen = false }) {
                    Text("Close")
                }
            },
            text = {
                Text(
                    text = notes,
                    color = themeColors.primaryText,
                    style = MaterialTheme.typography.bodyLarge,
                )
            },
        )
    }
}
