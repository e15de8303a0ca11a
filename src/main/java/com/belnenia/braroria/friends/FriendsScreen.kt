/*
 * Lays out the friends tab from the view model's state flows: incoming requests first, then the
 * friends list, inside a centred column at most 1200 dp wide. Row buttons call view-model actions,
 * and per-id in-flight sets disable the rows that are busy. A selected friend opens the shared
 * user-actions dialog for sending challenges. A local flag opens the add-friend dialog. Feedback
 * from these flows goes through one snackbar, driven by a single nullable message.
 */
package com.belnenia.braroria.friends

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.UserActionsDialog
import com.belnenia.braroria.components.UserAvatar
import com.belnenia.braroria.model.FriendRelationship
import com.belnenia.braroria.model.FriendStatus
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Friends: incoming requests to accept or decline, the friends list (tap to challenge, remove),
 * and adding a friend after looking them up by email.
 */
@Composable
fun FriendsScreen(
    viewModel: FriendsViewModel,
    modifier: Modifier = Modifier,
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val friendsResponse by viewModel.friendsResponse.collectAsState()
    val pendingRequests by viewModel.pendingRequests.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    // These three are collections of friend ids that have an action in flight. Rows check them
    // with `in` to disable their buttons and change their labels.
    val removingFriends by viewModel.removingFriends.collectAsState()
    val acceptingFriends by viewModel.acceptingFriends.collectAsState()
    val decliningFriends by viewModel.decliningFriends.collectAsState()
    // When set, this opens the challenge dialog at the bottom of this screen. onFriendClicked sets
    // it and dismissFriendDialog clears it.
    val selectedFriend by viewModel.selectedFriend.collectAsState()

    var showAddDialog by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    // Setting snackbarMessage restarts the effect keyed on it. The effect shows the snackbar,
    // suspends until the snackbar is dismissed, then resets the message to null. Setting the same
    // text again while it is still showing is ignored, because the key has not changed. A
    // different message cancels the running effect, which removes the current snackbar in favour
    // of the new one.
    var snackbarMessage by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(snackbarMessage) {
        snackbarMessage?.let {
            snackbarHostState.showSnackbar(it)
            snackbarMessage = null
        }
    }

    // A null response, meaning not loaded yet, becomes an empty list so the sections below can
    // test isNotEmpty without null checks.
    val requests = pendingRequests?.friends.orEmpty()
    val friends = friendsResponse?.friends.orEmpty()

    // wrapContentWidth centres the width-capped column on screens wider than 1200 dp.
    Box(modifier = modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)) {
        Column(modifier = Modifier.widthIn(max = 1200.dp).fillMaxSize().padding(horizontal = BraroriaSpacing.l)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = BraroriaSpacing.m),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    strings.friends,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = colors.primaryText,
                    modifier = Modifier.weight(1f)
                )
                Button(
                    onClick = { showAddDialog = true },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colors.actionButtonBackground,
                        contentColor = colors.actionButtonContent
                    ),
                    shape = RoundedCornerShape(12.dp)
                ) { Text(strings.addFriend) }
            }

            // Errors show above the list. Retry and dismiss hand off to the view model.
            error?.let { e ->
                ErrorDisplay(error = e, onRetry = { viewModel.retry() }, onDismiss = { viewModel.clearError() })
            }

            // weight(1f) gives the list all the height left below the header and any error.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(bottom = BraroriaSpacing.l),
                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)
            ) {
                // The requests section, with its label, appears only when at least one request
                // exists.
                if (requests.isNotEmpty()) {
                    item { SectionLabel(strings.requestPending) }
                    // Keys are prefixed "request-" and "friend-" so the same id can appear in both
                    // sections. A LazyColumn throws on duplicate keys.
                    items(requests, key = { "request-${it.friendId}" }) { request ->
                        FriendRow(request) {
                            // One busy flag covers both buttons, so while an accept or a decline
                            // is running, neither can be pressed for that request.
                            val busy = request.friendId in acceptingFriends || request.friendId in decliningFriends
                            // The success callback is a no-op. The row changes only through the
                            // view model's flows and the busy flag.
                            OutlinedButton(onClick = { viewModel.declineFriend(request.friendId) {} }, enabled = !busy) {
                                Text(strings.decline)
                            }
                            Button(
                                onClick = { viewModel.acceptFriend(request.friendId) {} },
                                enabled = !busy,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = colors.secondaryButtonBackground,
                                    contentColor = colors.secondaryButtonContent
                                )
                            ) { Text(strings.accept) }
                        }
                    }
                }

                when {
                    // The branch order decides what shows. The spinner appears only when loading
                    // and no response has arrived yet, so a refresh keeps the existing list
                    // visible. The empty-state text needs a response that has arrived and is
                    // empty. Otherwise friend rows are drawn; while the response is null and not
                    // loading, that means no rows at all.
                    isLoading && friendsResponse == null -> item {
                        Box(Modifier.fillMaxWidth().padding(BraroriaSpacing.xl), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(modifier = Modifier.size(48.dp), color = colors.progressFill)
                        }
                    }
                    friendsResponse != null && friends.isEmpty() -> item {
                        Text(
                            "Add friends to see their achievements and challenge them",
                            style = MaterialTheme.typography.bodyLarge,
                            color = colors.secondaryText,
                            modifier = Modifier.padding(vertical = BraroriaSpacing.xl)
                        )
                    }
                    else -> items(friends, key = { "friend-${it.friendId}" }) { friend ->
                        FriendRow(friend, onClick = { viewModel.onFriendClicked(friend) }) {
                            // Remove is disabled while its id is in removingFriends. On success it
                            // queues a snackbar naming the removed friend.
                            TextButton(
                                onClick = { viewModel.removeFriend(friend.friendId) { snackbarMessage = "${friend.displayName} removed" } },
                                enabled = friend.friendId !in removingFriends
                            ) {
                                Text(if (friend.friendId in removingFriends) strings.removingEllipsis else strings.removeFriend, color = colors.error)
                            }
                        }
                    }
                }
            }
        }
    }

    // Everyone in this list is already a friend, so the status is fixed to ACCEPTED and the add
    // path never appears, which is why onAddFriend does nothing. The game and difficulty go to the
    // view model as their enum names. Success closes the dialog and confirms with a snackbar. An
    // error keeps the dialog open and shows the message.
    selectedFriend?.let { friend ->
        UserActionsDialog(
            userId = friend.friendId,
            displayName = friend.displayName,
            avatarEmoji = friend.avatarEmoji,
            profilePictureUrl = friend.profilePictureUrl,
            friendStatus = FriendStatus.ACCEPTED,
            isAddingFriend = false,
            onDismiss = { viewModel.dismissFriendDialog() },
            onAddFriend = {},
            onChallenge = { gameType, difficulty ->
                viewModel.createChallenge(
                    gameType = gameType.name,
                    difficulty = difficulty.name,
                    onSuccess = {
                        viewModel.dismissFriendDialog()
                        snackbarMessage = "Challenge sent!"
                    },
                    onError = { message -> snackbarMessage = message }
                )
            }
        )
    }

    // A successful request closes the dialog and queues a confirmation snackbar. Closing any other
    // way just clears the flag.
    if (showAddDialog) {
        AddFriendDialog(
            viewModel = viewModel,
            onDismiss = { showAddDialog = false },
            onAdded = {
                showAddDialog = false
                snackbarMessage = "Friend request sent!"
            }
        )
    }

    // Shows the snackbars that the snackbarMessage effect above requests.
    SnackbarHost(hostState = snackbarHostState, modifier = Modifier.padding(BraroriaSpacing.l))
}

@Composable
private fun SectionLabel(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        color = LocalBraroriaColors.current.primaryText,
        modifier = Modifier.padding(top = BraroriaSpacing.s)
    )
}

/**
 * Draws a tappable card with the avatar, the name and an optional email, with a trailing slot for
 * buttons. The default onClick does nothing, so request rows are tappable cards with no effect.
 */
@Composable
private fun FriendRow(
    friend: FriendRelationship,
    onClick: () -> Unit = {},
    actions: @Composable () -> Unit
) {
    val colors = LocalBraroriaColors.current
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground, contentColor = colors.cardContentColor)
    ) {
        Row(
            modifier = Modifier.padding(BraroriaSpacing.m),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            verticalAlignment = Alignment.CenterVertically
        ) {
            UserAvatar(
                profilePictureUrl = friend.profilePictureUrl,
                avatarEmoji = friend.avatarEmoji,
                displayName = friend.displayName,
                size = 48.dp
            )
            // The weighted column takes the spare width, which pushes the actions slot to the
            // card's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(friend.displayName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = colors.primaryText)
                // The email line is drawn only when the relationship has an email.
                friend.email?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = colors.secondaryText) }
            }
            actions()
        }
    }
}

/** Looks a user up by email, shows who was found, then sends them a friend request. */
@Composable
private fun AddFriendDialog(
    viewModel: FriendsViewModel,
    onDismiss: () -> Unit,
    onAdded: () -> Unit
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val lookupResult by viewModel.lookupResult.collectAsState()
    val isLookingUp by viewModel.isLookingUp.collectAsState()
    val lookupError by viewModel.lookupError.collectAsState()
    // While a request is being sent, the confirm button is disabled and its label changes.
    val isAddingFriend by viewModel.isAddingFriend.collectAsState()
    // The email field's state lives in the dialog, so each time the dialog opens again it starts
    // empty.
    var email by remember { mutableStateOf("") }
    // addError holds the failure text from addFriend. It is cleared before each attempt and shown
    // below the lookup area, but lookupError wins when both are set. Confirm is enabled only when
    // a looked-up user has status NONE and no add is running. It sends the typed email, not
    // anything taken from the lookup result.
    var addError by remember { mutableStateOf<String?>(null) }

    // The DisposableEffect lambda must return a DisposableEffectResult, so the cleanup that
    // AddFriendDialogDisposable registers runs when the dialog leaves composition.
    DisposableEffect(Unit) { AddFriendDialogDisposable(viewModel) }

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.cardBackground,
        title = { Text(strings.addFriend, color = colors.primaryText) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)) {
                // Every edit is trimmed, so spaces cannot be typed and pasted addresses lose
                // surrounding whitespace.
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it.trim() },
                    label = { Text(strings.email) },
                    placeholder = { Text(strings.emailPlaceholder) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // Lookup needs a non-blank email and is disabled while a lookup is already
                // running.
                OutlinedButton(onClick = { viewModel.lookupUser(email) }, enabled = email.isNotBlank() && !isLookingUp) {
                    Text(if (isLookingUp) "Searching…" else "Look up")
                }
                lookupResult?.let { user ->
                    Row(horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m), verticalAlignment = Alignment.CenterVertically) {
                        UserAvatar(profilePictureUrl = user.profilePictureUrl, avatarEmoji = user.avatarEmoji, displayName = user.displayName)
                        Column(modifier = Modifier.weight(1f)) {
                            Text(user.displayName, color = colors.primaryText, fontWeight = FontWeight.SemiBold)
                            // A NONE status shows no status line, and it is the only status that
                            // enables the add button.
                            when (user.friendStatus) {
                                FriendStatus.PENDING -> Text(strings.requestPending, color = colors.secondaryText)
                                FriendStatus.ACCEPTED -> Text(strings.alreadyFriends, color = colors.success)
                                FriendStatus.NONE -> {}
                            }
                        }
                    }
                }
                (lookupError ?: addError)?.let { Text(it, color = colors.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    addError = null
                    viewModel.addFriend(email, onSuccess = onAdded, onError = { addError = it })
                },
                enabled = lookupResult?.friendStatus == FriendStatus.NONE && !isAddingFriend,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.actionButtonBackground,
                    contentColor = colors.actionButtonContent
                )
            ) { Text(if (isAddingFriend) strings.sendingEllipsis else strings.addFriend) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(strings.close, color = colors.secondaryText) } }
    )
}
