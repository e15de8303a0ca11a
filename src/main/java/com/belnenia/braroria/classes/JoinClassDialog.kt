/*
 * Shows a modal card where a user types a join code and submits it through the onJoin callback.
 * The only local state is the typed code; whether a request is running and any error message come
 * from the caller as parameters. While isLoading is true, back press, outside taps, the text field
 * and both buttons are disabled, so the dialog can neither be dismissed nor submitted again
 * mid-request. A non-null error turns the field's border to the error color and shows the message
 * under the field.
 */
package com.belnenia.braroria.classes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.UsersThree

import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Dialog for students to join a class using a join code.
 */
@Composable
fun JoinClassDialog(
    onDismiss: () -> Unit,
    onJoin: (joinCode: String) -> Unit,
    isLoading: Boolean = false,
    error: String? = null
) {
    // Colors and strings come from composition locals, so this dialog must run inside a
    // composition that provides LocalBraroriaColors and LocalStringResources.
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    // The code survives recomposition through remember but starts empty each time the dialog
    // enters composition, which keeps the Join button disabled until something is typed.
    var joinCode by remember { mutableStateOf("") }

    // The onDismissRequest lambda ignores requests while loading, and dismissOnBackPress is
    // switched off at the same time, so neither an outside tap nor the back key can close the
    // dialog during a join.
    Dialog(
        onDismissRequest = { if (!isLoading) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = !isLoading
        )
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BraroriaSpacing.l),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(
                containerColor = themeColors.cardBackground
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 4.dp
            )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(BraroriaSpacing.xl),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Icon
                Icon(
                    imageVector = PhosphorIcons.Regular.UsersThree,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    tint = themeColors.accent
                )

                Spacer(modifier = Modifier.height(BraroriaSpacing.m))

                // Title
                Text(
                    text = strings.joinClass,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = themeColors.primaryText
                )

                Spacer(modifier = Modifier.height(BraroriaSpacing.s))

                // Instructions
                Text(
                    text = "Enter the join code provided by your teacher",
                    style = MaterialTheme.typography.bodyMedium,
                    color = themeColors.secondaryText,
                    textAlign = TextAlign.Center
                )

                // The field stores each edit uppercased and trimmed, so typing " ab1 " yields
                // "AB1". Only leading and trailing whitespace is removed, so inner spaces remain.
                // Because the value is rewritten on every change, a space typed at the end
                // disappears at once. isError depends only on the error parameter, so the red
                // state stays after the user edits until the caller passes null.
                Spacer(modifier = Modifier.height(BraroriaSpacing.l))

                // Join code input
                OutlinedTextField(
                    value = joinCode,
                    onValueChange = {
                        joinCode = it.uppercase().trim()
                    },
                    label = { Text(strings.joinCode) },
                    placeholder = { Text(strings.joinCodePlaceholder) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isLoading,
                    isError = error != null,
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = themeColors.accent,
                        unfocusedBorderColor = themeColors.secondaryText.copy(alpha = 0.3f),
                        errorBorderColor = themeColors.error,
                        cursorColor = themeColors.accent,
                        focusedLabelColor = themeColors.accent,
                        unfocusedLabelColor = themeColors.secondaryText
                    )
                )

                // Error message
                error?.let {
                    // The extra gap is added only when an error exists, so the layout has no empty
                    // space when there is no message.
                    Spacer(modifier = Modifier.height(BraroriaSpacing.s))
                    Text(
                        text = it,
                        style = MaterialTheme.typography.bodySmall,
                        color = themeColors.error,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // This larger gap separates the input area from the action row whether or not an
                // error line is shown.
                Spacer(modifier = Modifier.height(BraroriaSpacing.xl))

                // Action buttons
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
                ) {
                    // Cancel button
                    OutlinedButton(
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f),
                        enabled = !isLoading,
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        // Cancel calls onDismiss directly without the isLoading guard used by
                        // onDismissRequest. Instead, enabled = !isLoading blocks it during a join.
                        Text(strings.cancel)
                    }

                    // Join button
                    Button(
                        onClick = { onJoin(joinCode) },
                        modifier = Modifier.weight(1f),
                        enabled = joinCode.isNotBlank() && !isLoading,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = themeColors.secondaryButtonBackground,
                            contentColor = themeColors.secondaryButtonContent
                        )
                    ) {
                        // The Join button is enabled only when the code is non-blank and no load
                        // is running. Because the stored value is already trimmed, any non-empty
                        // text qualifies, and onJoin receives the normalized form, such as "AB1".
                        // While loading, the label is replaced by a 20 dp spinner drawn in the
                        // card background color. The button keeps its weighted width, so the row
                        // does not change size.
                        if (isLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = themeColors.cardBackground,
                                strokeWidth = 2.dp
                            )
                        } else {
                            // The label shows only when isLoading is false, so the spinner and the
                            // label never appear together.
                            Text(strings.join)
                        }
                    }
                }
            }
        }
    }
}
