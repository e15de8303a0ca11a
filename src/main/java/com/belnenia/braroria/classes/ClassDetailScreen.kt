/*
 * Shows one class in four tabs and handles the actions taken on it. ClassDetailScreen owns a
 * MutableState of ClassDetailState, which the load, invite, friend-request and challenge helpers
 * write into. It also keeps a few local flags: the tapped member, the snackbar message, the
 * selected tab, the create-challenge dialog and whether a creation is running. Three effects tie
 * these together: the first loads the class and then its challenges, the second shows each
 * snackbar message once, and the third turns a tapped member into the member shown in the actions
 * dialog, with their friend status. The tab bodies are LazyListScope builders fed from one
 * snapshot of the state, and the dialogs at the end open from flags in that state or from local
 * flags.
 */
package com.belnenia.braroria.classes

import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.UserActionsDialog
import com.belnenia.braroria.components.UserAvatar
import com.belnenia.braroria.firebase.Firebase
import com.belnenia.braroria.model.ClassMemberData
import com.belnenia.braroria.network.ClassApiService
import com.belnenia.braroria.network.GlobalChallengeApiService
import com.belnenia.braroria.network.PeerChallengeApiService
import com.belnenia.braroria.utils.currentTimeMillis
import kotlinx.coroutines.launch
import network.FriendApiService
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * One class: its assignments, members (befriend or challenge one, invite someone by email), the
 * class leaderboard and the class challenges (open one or create one).
 */
@Composable
fun ClassDetailScreen(
    classId: String,
    onAssignmentSelected: (String) -> Unit,
    onChallengeSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    classApiService: ClassApiService = remember { ClassApiService() },
    peerChallengeApiService: PeerChallengeApiService = remember { PeerChallengeApiService() },
    globalChallengeApiService: GlobalChallengeApiService = remember { GlobalChallengeApiService() },
    friendApiService: FriendApiService = remember { FriendApiService() }
) {
    val colors = LocalBraroriaColors.current
    // This is the single holder for loaded data and in-flight flags. The helpers receive the
    // MutableState itself and replace its value with copies.
    val state = remember { mutableStateOf(ClassDetailState(isLoading = true)) }
    // This is a one-shot message slot: a helper sets a text, and the effect below shows it and
    // sets the slot back to null.
    val snackbarMessage = remember { mutableStateOf<String?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    // The raw tap is kept apart from state.selectedMember. The effect below copies it across after
    // dropping my own row, so the dialog reads only the filtered value.
    val selectedMember = remember { mutableStateOf<ClassMemberData?>(null) }
    // This is set before a creation is launched and handed to createChallengeAndOpen, so the
    // create button stays disabled while the request runs.
    val isCreatingChallenge = remember { mutableStateOf(false) }
    var tab by remember { mutableStateOf(ClassDetailTab.ASSIGNMENTS) }
    var showCreateChallenge by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val currentUserId = remember { Firebase.currentUser?.uid }

    // Both loads run one after the other in the same coroutine, so challenges are fetched only
    // after loadClassDetail has returned.
    LaunchedEffect(classId) {
        loadClassDetail(classApiService, classId, state)
        loadClassChallenges(peerChallengeApiService, classId, state)
    }
    // showSnackbar suspends until the bar goes away, so the slot is cleared only afterwards.
    // Clearing it lets the same text show again later, because an unchanged key would not restart
    // this effect.
    LaunchedEffect(snackbarMessage.value) {
        snackbarMessage.value?.let {
            snackbarHostState.showSnackbar(it)
            snackbarMessage.value = null
        }
    }
    // A tapped classmate (not me) opens the actions dialog, with our friend status looked up.
    LaunchedEffect(selectedMember.value) {
        // Tapping my own row yields null, so no actions dialog opens for myself.
        val member = selectedMember.value?.takeIf { it.userId != currentUserId }
        // The friend status is cleared before the lookup, so the dialog never shows the previous
        // member's status. A new tap restarts this effect and cancels any lookup still running.
        state.value = state.value.copy(selectedMember = member, friendRequestStatus = null)
        if (member != null) {
            // A failed lookup leaves the status null instead of setting the screen error.
            val status = try { friendApiService.getFriendStatus(member.userId) } catch (_: Exception) { null }
            state.value = state.value.copy(friendRequestStatus = status)
        }
    }

    // The state is read once for this composition, and the tab builders and dialogs below all use
    // this snapshot.
    val s = state.value
    Box(modifier = modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)) {
        Box(modifier = Modifier.widthIn(max = 800.dp).fillMaxWidth()) {
            when {
                // Retry here reruns only loadClassDetail, not the challenges load.
                s.error != null -> ErrorDisplay(
                    error = s.error,
                    onRetry = { coroutineScope.launch { loadClassDetail(classApiService, classId, state) } },
                    modifier = Modifier.fillMaxSize()
                )

                // The spinner replaces the screen only on the first load. Once classData is
                // present, the content stays visible even while isLoading is true.
                s.isLoading && s.classData == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(48.dp), color = colors.progressFill, strokeWidth = 4.dp)
                }

                else -> Column(modifier = Modifier.fillMaxSize()) {
                    ClassHeader(state, colors)
                    // The selected index is the enum ordinal, and the tabs are built from entries
                    // in the same order, so the highlight always matches the tapped tab.
                    TabRow(selectedTabIndex = tab.ordinal, containerColor = colors.primaryBackground, contentColor = colors.primaryText) {
                        ClassDetailTab.entries.forEach { t ->
                            Tab(selected = tab == t, onClick = { tab = t }, text = { Text(tabLabel(t)) })
                        }
                    }
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(BraroriaSpacing.m),
                        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)
                    ) {
                        when (tab) {
                            ClassDetailTab.ASSIGNMENTS -> assignmentsTab(s, colors, onAssignmentSelected)
                            ClassDetailTab.MEMBERS -> {
                                item {
                                    // This only raises the flag. InviteByEmailDialog at the end is
                                    // shown while the flag is set.
                                    TextButton(onClick = { state.value = state.value.copy(showInviteDialog = true) }) {
                                        Text(LocalStringResources.current.inviteStudent, color = colors.accent)
                                    }
                                }
                                val memberItem = ChallengeMemberItem(s.members, colors, selectedMember)
                                items(count = s.members.size, contentType = ItemContentTypeAt(NullItemKey, s.members)) { index ->
                                    with(memberItem) { invoke(index) }
                                }
                            }
                            ClassDetailTab.LEADERBOARD -> leaderboardTab(s, colors, currentUserId)
                            ClassDetailTab.CHALLENGES -> {
                                item {
                                    // This opens the creation dialog, and it is disabled while
                                    // isCreatingChallenge is set.
                                    Button(
                                        onClick = { showCreateChallenge = true },
                                        enabled = !isCreatingChallenge.value,
                                        modifier = Modifier.fillMaxWidth(),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = colors.secondaryButtonBackground,
                                            contentColor = colors.secondaryButtonContent
                                        )
                                    ) { Text(LocalStringResources.current.challenge) }
                                }
                                challengesTab(s, colors, currentUserId, onChallengeSelected)
                            }
                        }
                    }
                }
            }
        }
        // The snackbar host is aligned to the bottom of the outer box, on top of the tab list.
        SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp))
    }

    // The dialog is shown while state.selectedMember is set. Dismissing it clears the local tap,
    // which reruns the effect above and clears the state copy too. Add friend sets
    // isSendingFriendRequest before launching, so the dialog reflects the send at once.
    s.selectedMember?.let { member ->
        UserActionsDialog(
            userId = member.userId,
            displayName = member.displayName ?: "Student",
            avatarEmoji = member.avatarEmoji,
            profilePictureUrl = member.profilePictureUrl,
            friendStatus = s.friendRequestStatus,
            isAddingFriend = s.isSendingFriendRequest,
            onDismiss = { selectedMember.value = null },
            onAddFriend = {
                state.value = state.value.copy(isSendingFriendRequest = true)
                coroutineScope.launch { sendFriendRequest(friendApiService, state, snackbarMessage) }
            },
            onChallenge = { gameType, difficulty ->
                coroutineScope.launch {
                    createClassChallenge(globalChallengeApiService, gameType, difficulty, state, snackbarMessage)
                    // If the helper closed the dialog by clearing state.selectedMember, the local
                    // tap is cleared too. Otherwise, tapping the same member again would leave the
                    // effect key unchanged, and the dialog would not reopen.
                    if (state.value.selectedMember == null) selectedMember.value = null
                }
            }
        )
    }

    // Sending sets isInviting before the launch, so the dialog disables its field and button
    // before the request starts.
    if (s.showInviteDialog) {
        InviteByEmailDialog(
            isInviting = s.isInviting,
            onInvite = { email ->
                state.value = state.value.copy(isInviting = true)
                coroutineScope.launch { inviteToClassAndNotify(classApiService, classId, email, state, snackbarMessage) }
            },
            onDismiss = { state.value = state.value.copy(showInviteDialog = false) }
        )
    }

    // The opponent list leaves out myself. Closing the dialog and raising isCreatingChallenge both
    // happen before the launch, so the create button is disabled at once.
    if (showCreateChallenge) {
        CreateChallengeDialog(
            members = s.members.filter { it.userId != currentUserId },
            allowedGameTypes = emptyList(),
            onConfirm = { opponentId, gameType, difficulty ->
                showCreateChallenge = false
                isCreatingChallenge.value = true
                coroutineScope.launch {
                    // The helper receives onChallengeSelected and the isCreatingChallenge flag
                    // along with the chosen opponent, game type and difficulty.
                    createChallengeAndOpen(
                        peerChallengeApiService, classId, opponentId, gameType, difficulty,
                        onChallengeSelected, state, isCreatingChallenge
                    )
                }
            },
            onDismiss = { showCreateChallenge = false }
        )
    }
}

/** The class's challenges that involve me; a failure keeps the list as it was. */
internal suspend fun loadClassChallenges(
    service: PeerChallengeApiService,
    classId: String,
    state: MutableState<ClassDetailState>
) {
    // Only the challenges field of the current state is replaced; the other fields keep their
    // values.
    try {
        state.value = state.value.copy(challenges = service.getChallenges(classId).challenges)
    } catch (_: Exception) {
    }
}

/**
 * These are the tab titles; only the leaderboard title comes from the string resources.
 */
@Composable
private fun tabLabel(tab: ClassDetailTab): String = when (tab) {
    ClassDetailTab.ASSIGNMENTS -> "Assignments"
    ClassDetailTab.MEMBERS -> "Members"
    ClassDetailTab.LEADERBOARD -> LocalStringResources.current.leaderboard
    ClassDetailTab.CHALLENGES -> "Challenges"
}

@Composable
private fun ClassHeader(state: MutableState<ClassDetailState>, colors: BraroriaColorScheme) {
    // No header is drawn until classData has loaded.
    val classData = state.value.classData ?: return
    Row(modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.m)) {
        Column(modifier = Modifier.weight(1f)) {
            Text(classData.name, color = colors.primaryText, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            classData.description?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = colors.secondaryText, style = MaterialTheme.typography.bodyMedium)
            }
            // The member count is the size of the loaded members list, not a separate field.
            Text("${state.value.members.size} members", color = colors.tertiaryText, style = MaterialTheme.typography.bodySmall)
        }
    }
}

private fun LazyListScope.assignmentsTab(
    state: ClassDetailState,
    colors: BraroriaColorScheme,
    onAssignmentSelected: (String) -> Unit
) {
    // The empty message is an extra item, so an empty tab still shows one row.
    if (state.assignments.isEmpty()) item { EmptyText("No assignments yet", colors) }
    // Rows are keyed by assignment id, so the lazy list can keep each row's state when the list
    // changes.
    items(state.assignments, key = { it.id }) { assignment ->
        val isOverdue = assignment.dueAt < currentTimeMillis()
        ListCard(colors, onClick = { onAssignmentSelected(assignment.id) }) {
            Text(assignment.title, color = colors.primaryText, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // isOverdue compares dueAt with currentTimeMillis() when the row composes, so the
            // label does not change until the row recomposes. A due time already past shows
            // "Overdue" in the error colour.
            Text(
                "${assignment.itemCount} items · ${if (isOverdue) "Overdue" else "Due"}",
                color = if (isOverdue) colors.error else colors.secondaryText,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * A null leaderboard or a null entries list both show the "off" message. An empty list shows
 * neither rows nor the message.
 */
private fun LazyListScope.leaderboardTab(state: ClassDetailState, colors: BraroriaColorScheme, currentUserId: String?) {
    val entries = state.leaderboard?.entries
    if (entries == null) {
        item { EmptyText("The leaderboard is off for this class", colors) }
        return
    }
    // One row per entry, keyed by userId.
    items(entries, key = { it.userId }) { entry ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = BraroriaSpacing.xs),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            verticalAlignment = Alignment.CenterVertically
        ) {
            UserAvatar(entry.profilePictureUrl, entry.avatarEmoji, entry.displayName, 40.dp, colors.secondaryBackground)
            // My own row gets a "(You)" suffix and the progress colour.
            Text(
                "${entry.rank}. ${entry.displayName}${if (entry.userId == currentUserId) " (You)" else ""}",
                modifier = Modifier.weight(1f),
                color = if (entry.userId == currentUserId) colors.progressFill else colors.primaryText,
                fontWeight = FontWeight.SemiBold
            )
            Text("${entry.xp} XP", color = colors.secondaryText)
        }
    }
}

private fun LazyListScope.challengesTab(
    state: ClassDetailState,
    colors: BraroriaColorScheme,
    currentUserId: String?,
    onChallengeSelected: (String) -> Unit
) {
    if (state.challenges.isEmpty()) item { EmptyText("No challenges yet", colors) }
    items(state.challenges, key = { it.id }) { challenge ->
        val (icon, label) = gameTypeIconAndLabel(challenge.gameType)
        // The opponent is the player on the other side. If currentUserId is null it never matches,
        // so the challenger's name is shown.
        val opponent = if (challenge.challengerId == currentUserId) challenge.challengedName else challenge.challengerName
        ListCard(colors, onClick = { onChallengeSelected(challenge.id) }) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)) {
                Icon(icon, contentDescription = null, tint = colors.accent, modifier = Modifier.size(20.dp))
                Text("$label vs ${opponent ?: "Opponent"}", color = colors.primaryText, fontWeight = FontWeight.Bold)
            }
            // The status is shown capitalised, so "PENDING" reads "Pending".
            Text(challenge.status.lowercase().replaceFirstChar { it.uppercase() }, color = colors.secondaryText, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * The whole card is the click target, and content is stacked in a padded column.
 */
@Composable
private fun ListCard(colors: BraroriaColorScheme, onClick: () -> Unit, content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground),
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.l), verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs)) {
            content()
        }
    }
}

@Composable
private fun EmptyText(text: String, colors: BraroriaColorScheme) {
    // The padding gives the empty message a large vertical gap inside the list.
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = BraroriaSpacing.xxl), contentAlignment = Alignment.Center) {
        Text(text, color = colors.tertiaryText, style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
private fun InviteByEmailDialog(isInviting: Boolean, onInvite: (String) -> Unit, onDismiss: () -> Unit) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // The typed email lives only inside this dialog and starts empty each time the dialog opens.
    var email by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(strings.inviteToClass, color = colors.primaryText, fontWeight = FontWeight.Bold) },
        text = {
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                label = { Text(strings.email) },
                singleLine = true,
                enabled = !isInviting
            )
        },
        confirmButton = {
            Button(onClick = { onInvite(email.trim()) }, enabled = !isInviting && email.isNotBlank()) {
                // Confirm sends the trimmed address and is disabled while the field is blank or a
                // send is running; during a send this label switches to the sending text.
                Text(if (isInviting) strings.sendingEllipsis else strings.inviteStudent)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(strings.cancel, color = colors.secondaryText) } },
        containerColor = colors.cardBackground
    )
}
