/*
 * Shows a modal prompt telling the user that a newer app version exists, in one of two modes
 * picked from an UpdateRequirement value. The HARD mode uses an error-tinted warning icon and a
 * red button and cannot be dismissed. Any other value gives the softer mode, with an info icon,
 * accent colours and a Later button. The confirm button tries to open the store link through the
 * platform URI handler and then calls onUpdate, so the caller decides what happens after the link
 * opens.
 */
package com.belnenia.braroria.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Info
import com.adamglin.phosphoricons.regular.WarningCircle
import com.belnenia.braroria.model.UpdateRequirement
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Draws the dialog from the caller's state and holds no state of its own, so the caller controls
 * visibility by choosing whether to compose it. storeUrl is only used when the confirm button is
 * pressed.
 */
@Composable
fun UpdateDialog(
    updateRequired: UpdateRequirement,
    releaseNotes: String?,
    storeUrl: String,
    onDismiss: () -> Unit,
    onUpdate: () -> Unit
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val uriHandler = LocalUriHandler.current

    // Only HARD counts as a forced update; every other enum value falls through to the dismissible
    // behaviour below.
    val isHardUpdate = updateRequired == UpdateRequirement.HARD

    // In the forced case, back presses and taps outside the dialog do nothing, because the lambda
    // skips onDismiss.
    AlertDialog(
        onDismissRequest = { if (!isHardUpdate) onDismiss() },
        shape = RoundedCornerShape(16.dp),
        containerColor = colors.cardBackground,
        icon = {
            Icon(
                imageVector = if (isHardUpdate) PhosphorIcons.Regular.WarningCircle else PhosphorIcons.Regular.Info,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = if (isHardUpdate) colors.error else colors.accent
            )
        },
        title = {
            Text(
                text = if (isHardUpdate) strings.updateRequired else strings.updateAvailable,
                color = colors.primaryText,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.headlineSmall
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The message text follows the same hard or soft choice as the title.
                Text(
                    text = if (isHardUpdate) strings.updateRequiredMessage else strings.updateAvailableMessage,
                    color = colors.secondaryText,
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.bodyMedium
                )

                // A null, empty or whitespace-only value such as "  " leaves out the whole card,
                // so a blank section is never shown.
                if (!releaseNotes.isNullOrBlank()) {
                    // The card's secondary background sets the notes apart from the message above
                    // it.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = colors.secondaryBackground
                        )
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Text(
                                text = strings.whatsNew,
                                color = colors.primaryText,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelLarge
                            )
                            // releaseNotes can be passed as a non-null String here because the
                            // isNullOrBlank check above proves it is not null.
                            Text(
                                text = releaseNotes,
                                color = colors.secondaryText,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    try {
                        // openUri can throw when nothing can handle the link. The catch prints the
                        // error and lets execution continue, so onUpdate runs whether or not the
                        // link opened.
                        uriHandler.openUri(storeUrl)
                    } catch (e: Exception) {
                        println("Failed to open store URL: ${e.message}")
                    }
                    onUpdate()
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isHardUpdate) colors.error else colors.actionButtonBackground,
                    contentColor = if (isHardUpdate) colors.cardBackground else colors.actionButtonContent
                ),
                shape = RoundedCornerShape(12.dp)
            ) {
                // The label comes from a fixed helper rather than the localized strings, unlike
                // the other texts in the dialog.
                Text(updateButtonLabel())
            }
        },
        dismissButton = if (!isHardUpdate) {
            {
                // Only composed for a soft update. The hard case passes null, so the confirm
                // button is then the only action, and together with the guarded onDismissRequest
                // the dialog offers no way to close itself.
                TextButton(
                    onClick = onDismiss,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = colors.secondaryText
                    ),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    // Pressing Later calls onDismiss, the same callback used by an outside tap in
                    // the soft case.
                    Text(strings.later)
                }
            }
        } else null
    )
}

/** Label of the update button; on desktop it opens the download page in the browser. */
private fun updateButtonLabel(): String = "Download Update"
