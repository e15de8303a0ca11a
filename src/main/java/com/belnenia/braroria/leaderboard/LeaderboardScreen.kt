/*
 * Renders a leaderboard page that reads the view model's state flows and rebuilds whenever any of
 * them emits. A tab row at the top passes the chosen index back to the view model. Below it, a
 * single branch shows a spinner, an error with retry, an empty message, or an adaptive grid of
 * entries. Tapping another user's row calls onUserClicked; once selectedUser is non-null an
 * actions dialog appears. Friend-request and challenge outcomes are written into a local
 * snackbarMessage, which an effect shows as a snackbar and then clears.
 */
package com.belnenia.braroria.leaderboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.UserActionsDialog
import com.belnenia.braroria.components.UserAvatar
import com.belnenia.braroria.model.LeaderboardEntry
import resources.LocalBraroriaColors

/**
 * currentUserId is matched against each entry's userId, so the viewer's own row is highlighted and
 * cannot be tapped. The view model is created through the viewModel factory, so recompositions
 * reuse one instance and only request data through it.
 */
@Composable
fun LeaderboardScreen(
    modifier: Modifier = Modifier,
    viewModel: LeaderboardViewModel = viewModel { LeaderboardViewModel() },
    currentUserId: String? = null
) {
    val themeColors = LocalBraroriaColors.current
    val tabs by viewModel.tabs.collectAsState()
    val selectedTabIndex by viewModel.selectedTabIndex.collectAsState()
    val leaderboardResponse by viewModel.leaderboardResponse.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val selectedUser by viewModel.selectedUser.collectAsState()
    val friendStatus by viewModel.friendStatus.collectAsState()
    val isAddingFriend by viewModel.isAddingFriend.collectAsState()

    // The host state is remembered so a snackbar that is already showing survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    var snackbarMessage by remember { mutableStateOf<String?>(null) }
    // The effect restarts whenever the message changes, and showSnackbar suspends until the
    // snackbar goes away. Resetting the message to null afterwards matters because state setters
    // skip equal values. Without the reset, sending "Challenge sent!" twice would not change
    // state, and the second snackbar would never appear.
    LaunchedEffect(snackbarMessage) {
        snackbarMessage?.let {
            snackbarHostState.showSnackbar(it)
            snackbarMessage = null
        }
    }

    // The outer box centres the content and the inner box caps it at 1200dp. On wide screens the
    // grid therefore stays in a centred column instead of stretching edge to edge.
    Box(modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)) {
        Box(modifier = Modifier.widthIn(max = 1200.dp).fillMaxWidth()) {
        // The caller's modifier is applied to the Column, not to either wrapping box.
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
        ) {
            Spacer(modifier = Modifier.height(8.dp))
            LeaderboardTabRow(
                tabs = tabs,
                selectedTabIndex = selectedTabIndex,
                onTabSelected = viewModel::selectTabByIndex
            )
            Spacer(modifier = Modifier.height(24.dp))
            // The branch order sets priority: loading hides any error, and an error hides stale
            // data. If the response is null and nothing is loading or failing, nothing appears
            // under the tabs.
            when {
                isLoading -> {
                    Box(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(48.dp), color = themeColors.progressFill)
                    }
                }
                error != null -> {
                    // error is a delegated property, so it is read again through let to get a
                    // non-null value.
                    error?.let { errorMsg ->
                        ErrorDisplay(error = errorMsg, onRetry = { viewModel.retry() }, modifier = Modifier.weight(1f))
                    }
                }
                // An empty entries list gets its own message, so the grid is never drawn with no
                // items.
                leaderboardResponse != null && leaderboardResponse?.entries?.isEmpty() == true -> {
                    Box(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "No leaderboard entries yet",
                            style = MaterialTheme.typography.bodyLarge,
                            color = themeColors.secondaryText
                        )
                    }
                }
                leaderboardResponse != null -> {
                    // Adaptive columns fit as many 240dp-minimum cells as the width allows. At the
                    // 1200dp cap minus 32dp padding, (1168 + 12) / (240 + 12) gives 4 columns. On
                    // a 360dp phone, (328 + 12) / 252 gives 1 column.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(minSize = 240.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // This branch runs only when leaderboardResponse was non-null, so the
                        // assertion re-reads the delegated value. Each row's click passes both the
                        // entry and the viewer's id to the view model.
                        items(leaderboardResponse!!.entries) { entry ->
                            LeaderboardItem(
                                entry = entry,
                                isCurrentUser = entry.userId == currentUserId,
                                onClick = { viewModel.onUserClicked(entry, currentUserId) }
                            )
                        }
                        // A trailing spacer item leaves a gap below the last row of cards.
                        item {
                            Spacer(modifier = Modifier.height(16.dp))
                        }
                    }
                }
            }
        }
        } // inner Box
    } // outer Box

    // User actions dialog
    selectedUser?.let { entry ->
        UserActionsDialog(
            userId = entry.userId,
            displayName = entry.displayName,
            avatarEmoji = entry.avatarEmoji,
            profilePictureUrl = entry.profilePictureUrl,
            friendStatus = friendStatus,
            isAddingFriend = isAddingFriend,
            onDismiss = { viewModel.dismissUserDialog() },
            onAddFriend = {
                viewModel.addFriend(
                    onSuccess = { snackbarMessage = "Friend request sent!" },
                    onError = { error -> snackbarMessage = error }
                )
            },
            onChallenge = { gameType, difficulty ->
                viewModel.createChallenge(
                    gameType = gameType.name,
                    difficulty = difficulty.name,
                    onSuccess = {
                        viewModel.dismissUserDialog()
                        snackbarMessage = "Challenge sent!"
                    },
                    onError = { error -> snackbarMessage = error }
                )
            }
        )
    }

    SnackbarHost(hostState = snackbarHostState, modifier = Modifier.padding(16.dp))
}

/**
 * The tab row has two layouts and reports taps only by index, so the tabs list and
 * selectedTabIndex must stay aligned.
 */
@Composable
private fun LeaderboardTabRow(
    tabs: List<LeaderboardTab>,
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit
) {
    val themeColors = LocalBraroriaColors.current
    // With more than two tabs, for example three, a scrollable row is used. With one or two tabs,
    // a fixed row splits the width equally.
    val hasClassTabs = tabs.size > 2
    if (hasClassTabs) {
        // edgePadding = 0 aligns the first tab with the screen's 16dp content padding, and the
        // empty divider removes the default line under the row.
        ScrollableTabRow(
            selectedTabIndex = selectedTabIndex,
            containerColor = themeColors.primaryBackground,
            contentColor = themeColors.primaryText,
            edgePadding = 0.dp,
            divider = {}
        ) {
            tabs.forEachIndexed { index, tab ->
                val isSelected = selectedTabIndex == index
                // The label is kept to one line with an ellipsis, so long labels cannot make
                // scrollable tabs wrap.
                Tab(
                    selected = isSelected,
                    onClick = { onTabSelected(index) },
                    text = {
                        Text(
                            text = tab.label,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                            style = MaterialTheme.typography.titleMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    },
                    selectedContentColor = themeColors.primaryText,
                    unselectedContentColor = themeColors.secondaryText
                )
            }
        }
    } else {
        // Underline tabs
        Row(modifier = Modifier.fillMaxWidth()) {
            tabs.forEachIndexed { index, tab ->
                val isSelected = selectedTabIndex == index
                // weight(1f) gives every tab column the same width, so two tabs each take half the
                // row.
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    TextButton(
                        onClick = { onTabSelected(index) },
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = if (isSelected) themeColors.primaryText else themeColors.secondaryText
                        )
                    ) {
                        Text(
                            text = tab.label,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                    // The selected tab gets a 2dp bar at 80% of its column width. Other tabs get a
                    // 2dp spacer, so every column has the same height and labels do not jump when
                    // the selection changes.
                    if (isSelected) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(0.8f)
                                .height(2.dp)
                                .background(themeColors.progressFill)
                        )
                    } else {
                        Spacer(modifier = Modifier.height(2.dp))
                    }
                }
            }
        }
    }
}

/**
 * Draws one leaderboard row: avatar, then rank and name, then XP. It styles the viewer's own row
 * differently and turns off its click.
 */
@Composable
private fun LeaderboardItem(
    entry: LeaderboardEntry,
    isCurrentUser: Boolean = false,
    onClick: () -> Unit = {}
) {
    val themeColors = LocalBraroriaColors.current
    // The clip comes before clickable so the ripple follows the rounded shape. With enabled =
    // !isCurrentUser, tapping your own row never opens the actions dialog.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(MaterialTheme.shapes.medium)
            .clickable(enabled = !isCurrentUser, onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        UserAvatar(
            profilePictureUrl = entry.profilePictureUrl,
            avatarEmoji = entry.avatarEmoji,
            displayName = entry.displayName,
            size = 48.dp,
            backgroundColor = if (isCurrentUser) themeColors.progressFill.copy(alpha = 0.2f) else themeColors.secondaryBackground
        )

        Column(modifier = Modifier.weight(1f)) {
            // For example, rank 3 and name Ana as the current user gives "3. Ana (You)" in the
            // accent colour.
            Text(
                text = "${entry.rank}. ${entry.displayName}${if (isCurrentUser) " (You)" else ""}",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = if (isCurrentUser) themeColors.progressFill else themeColors.primaryText
            )
            // XP goes through the local formatter, so 1500 is shown as "1,500 XP".
            Text(
                text = "${entry.xp.toLocaleString()} XP",
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.secondaryText
            )
        }

    }
}

// Groups the digits in threes, separated by commas
private fun Int.toLocaleString(): String {
    // The digits are reversed so grouping starts from the least significant end, then the result
    // is reversed back. For example, 1234567 becomes "7654321", then "765","432","1", then
    // "765,432,1", then "1,234,567".
    return this.toString().reversed().chunked(3).joinToString(",").reversed()
}
