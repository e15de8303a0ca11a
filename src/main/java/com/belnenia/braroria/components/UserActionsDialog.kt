/*
 * Shows a modal for acting on another user. The header holds their avatar and name. Below it, a
 * friend-status area shows a spinner, an add button or a status line. Then come a game picker and
 * a difficulty picker that feed the Challenge button. All network work stays with the caller
 * through the callbacks: this composable only keeps the local picks for game, difficulty and menu
 * state. The caller drives the loading and in-flight states through friendStatus and
 * isAddingFriend.
 */
package com.belnenia.braroria.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CaretDown
import com.belnenia.braroria.model.FriendStatus
import model.game.MiniGameDifficulty
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Actions on another user (from the leaderboard): shows the friend status with an add-friend
 * button, and lets the user pick a game and difficulty to challenge them. A null [friendStatus]
 * means it is still loading.
 */
@Composable
fun UserActionsDialog(
    userId: String,
    displayName: String,
    avatarEmoji: String?,
    profilePictureUrl: String?,
    friendStatus: FriendStatus?,
    isAddingFriend: Boolean,
    onDismiss: () -> Unit,
    onAddFriend: () -> Unit,
    onChallenge: (ChallengeGameType, MiniGameDifficulty) -> Unit
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // The game and difficulty picks are remembered per userId. Opening the dialog for a different
    // user resets them to WORD_SCRAMBLE and MEDIUM, while the same user keeps earlier picks as
    // long as the dialog stays composed.
    var gameType by remember(userId) { mutableStateOf(ChallengeGameType.WORD_SCRAMBLE) }
    var difficulty by remember(userId) { mutableStateOf(MiniGameDifficulty.MEDIUM) }
    var gameMenuOpen by remember { mutableStateOf(false) }

    // A tap outside or the back action calls onDismiss, the same as the Close button.
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(16.dp),
        containerColor = colors.cardBackground,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                UserAvatar(
                    profilePictureUrl = profilePictureUrl,
                    avatarEmoji = avatarEmoji,
                    displayName = displayName,
                    size = 48.dp
                )
                Text(
                    text = displayName,
                    color = colors.primaryText,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
            }
        },
        text = {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // A null status shows a spinner. NONE shows the add button. PENDING shows a
                // pending note. Every other status, such as ACCEPTED, falls to the "already
                // friends" text.
                when (friendStatus) {
                    null -> CircularProgressIndicator(modifier = Modifier.size(24.dp), color = colors.progressFill, strokeWidth = 2.dp)
                    // The button is disabled while isAddingFriend is true, so repeated taps cannot
                    // call onAddFriend again until the caller clears that flag.
                    FriendStatus.NONE -> Button(
                        onClick = onAddFriend,
                        enabled = !isAddingFriend,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.actionButtonBackground,
                            contentColor = colors.actionButtonContent
                        ),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Text(if (isAddingFriend) strings.sendingEllipsis else strings.addFriend)
                    }
                    FriendStatus.PENDING -> Text(strings.requestPending, color = colors.secondaryText, style = MaterialTheme.typography.bodyMedium)
                    else -> Text(strings.alreadyFriends, color = colors.success, style = MaterialTheme.typography.bodyMedium)
                }

                Text(strings.challengeToGame, color = colors.primaryText, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // The Box is the anchor for the DropdownMenu, so the menu opens at the button
                // instead of at the dialog's edge.
                Box {
                    OutlinedButton(onClick = { gameMenuOpen = true }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                        // weight(1f) makes the label take the spare width inside the button's row,
                        // which pushes the caret icon to the far edge.
                        Text(gameType.displayName, color = colors.primaryText, modifier = Modifier.weight(1f))
                        Icon(PhosphorIcons.Regular.CaretDown, contentDescription = null, tint = colors.secondaryText, modifier = Modifier.size(16.dp))
                    }
                    DropdownMenu(expanded = gameMenuOpen, onDismissRequest = { gameMenuOpen = false }) {
                        // The menu lists every ChallengeGameType in declaration order. Picking one
                        // stores it and closes the menu in the same click.
                        ChallengeGameType.entries.forEach { type ->
                            DropdownMenuItem(
                                text = { Text(type.displayName) },
                                onClick = { gameType = type; gameMenuOpen = false }
                            )
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // There is one chip per difficulty, and exactly one is selected at a time. The
                    // label `when` is used as an expression over an enum, so it must be
                    // exhaustive: adding a new difficulty value will not compile until it gets a
                    // label here.
                    MiniGameDifficulty.entries.forEach { d ->
                        FilterChip(
                            selected = d == difficulty,
                            onClick = { difficulty = d },
                            label = {
                                Text(
                                    when (d) {
                                        MiniGameDifficulty.EASY -> strings.easy
                                        MiniGameDifficulty.MEDIUM -> strings.medium
                                        MiniGameDifficulty.HARD -> strings.hard
                                    }
                                )
                            }
                        )
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = { onChallenge(gameType, difficulty) },
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.actionButtonBackground,
                    contentColor = colors.actionButtonContent
                ),
                shape = RoundedCornerShape(12.dp)
            ) {
                // Challenge passes the current game and difficulty to onChallenge but does not
                // close the dialog. Closing is left to the caller, for example after the request
                // succeeds.
                Text(strings.challenge)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                colors = ButtonDefaults.textButtonColors(contentColor = colors.secondaryText),
                shape = RoundedCornerShape(12.dp)
            ) {
                // Close calls the same onDismiss as a tap outside the dialog.
                Text(strings.close)
            }
        }
    )
}
