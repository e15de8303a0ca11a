/*
 * Builds the Community hub. CommunityTabScreen lists four navigation cards, then the user's
 * challenges, which it reads from three CommunityViewModel flows and merges into one list. An
 * effect keyed on communityRefreshKey asks the caller to refresh the friend-request count and
 * tells the view model to reload, so each return to the tab refreshes both. HubCard draws a
 * navigation card with an optional count badge, and ChallengeRow draws one challenge with its
 * players, type, status and score.
 */
package com.belnenia.braroria.community

import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Book
import com.adamglin.phosphoricons.regular.Lightning
import com.adamglin.phosphoricons.regular.Sword
import com.adamglin.phosphoricons.regular.Trophy
import com.adamglin.phosphoricons.regular.UsersThree
import com.belnenia.braroria.model.GlobalChallengeData
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources
import unnamed.BraroriaScreen
import utils.getScreenTitle

/**
 * The Community tab: links to the leaderboard, friends (with the pending-request badge), the
 * friends' activity feed and the resources, then the user's head-to-head challenges.
 * [communityRefreshKey] changes each time the tab is shown again, which reloads the badge and
 * the challenges.
 */
@Composable
fun CommunityTabScreen(
    onOpenLeaderboard: () -> Unit,
    onOpenFriends: () -> Unit,
    onOpenActivityFeed: () -> Unit,
    onOpenResources: () -> Unit,
    pendingFriendRequestCount: Int,
    onRefreshPendingFriendCount: () -> Unit,
    communityRefreshKey: Int,
    modifier: Modifier = Modifier,
    onOpenChallenge: (challengeId: String) -> Unit = {},
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // Created with remember, so one instance lasts while this screen stays composed. A later
    // composition starts a new one with empty lists.
    val viewModel = remember { CommunityViewModel() }
    // Each list is collected separately, and any update recomposes the screen and rebuilds the
    // merged list.
    val pending by viewModel.pendingChallenges.collectAsState()
    val active by viewModel.activeChallenges.collectAsState()
    val history by viewModel.challengeHistory.collectAsState()

    // Runs on first composition and again each time the key changes. The badge count comes back
    // through the pendingFriendRequestCount parameter.
    LaunchedEffect(communityRefreshKey) {
        onRefreshPendingFriendCount()
        viewModel.loadChallenges()
    }

    // A challenge the user sent shows as both pending and active; each is listed once.
    val challenges = (pending + active + history).distinctBy { it.id }

    Box(modifier = modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)) {
        LazyColumn(
            modifier = Modifier.widthIn(max = 1200.dp).fillMaxSize(),
            contentPadding = PaddingValues(BraroriaSpacing.l),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
        ) {
            // A badge count of 0 means no badge for cards that have no count.
            item { HubCard(BraroriaScreen.Leaderboard, PhosphorIcons.Regular.Trophy, 0, onOpenLeaderboard) }
            item { HubCard(BraroriaScreen.Friends, PhosphorIcons.Regular.UsersThree, pendingFriendRequestCount, onOpenFriends) }
            item { HubCard(BraroriaScreen.ActivityFeed, PhosphorIcons.Regular.Lightning, 0, onOpenActivityFeed) }
            item { HubCard(BraroriaScreen.Resources, PhosphorIcons.Regular.Book, 0, onOpenResources) }

            // The heading and rows appear only when at least one challenge is loaded.
            if (challenges.isNotEmpty()) {
                item {
                    Text(
                        text = strings.challengeResults,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = colors.primaryText,
                        modifier = Modifier.padding(top = BraroriaSpacing.s)
                    )
                }
                // Keying by id is valid because distinctBy has already made the ids unique, and it
                // lets rows keep their place across reloads.
                items(challenges, key = { it.id }) { challenge ->
                    ChallengeRow(challenge, onClick = { onOpenChallenge(challenge.id) })
                }
            }
        }
    }
}

/**
 * One navigation card: the title comes from getScreenTitle, the subtitle from the screen's
 * description, and a red circle shows the count when it is above zero.
 */
@Composable
private fun HubCard(screen: BraroriaScreen, icon: ImageVector, badgeCount: Int, onClick: () -> Unit) {
    val colors = LocalBraroriaColors.current
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground, contentColor = colors.cardContentColor)
    ) {
        Row(
            modifier = Modifier.padding(BraroriaSpacing.l),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.l),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(icon, contentDescription = null, tint = colors.accent, modifier = Modifier.size(32.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(getScreenTitle(screen), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = colors.primaryText)
                Text(screen.description, style = MaterialTheme.typography.bodyMedium, color = colors.secondaryText)
            }
            // A count of zero or less hides the badge entirely.
            if (badgeCount > 0) {
                Box(
                    modifier = Modifier.size(28.dp).background(colors.error, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Text("$badgeCount", color = Color.White, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * One challenge as a clickable card: both players, the game type and status, and the score once
 * one exists.
 */
@Composable
private fun ChallengeRow(challenge: GlobalChallengeData, onClick: () -> Unit) {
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
            Icon(PhosphorIcons.Regular.Sword, contentDescription = null, tint = colors.accent, modifier = Modifier.size(24.dp))
            Column(modifier = Modifier.weight(1f)) {
                // A missing name shows as "?", for example "Ana vs ?".
                Text(
                    "${challenge.challengerName ?: "?"} vs ${challenge.challengedName ?: "?"}",
                    style = MaterialTheme.typography.titleSmall,
                    color = colors.primaryText
                )
                Text(
                    "${challenge.gameType.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }} · ${challenge.status.lowercase()}",
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.secondaryText
                )
            }
            // Shown once either side has a score, with "-" for the missing one, for example "7 :
            // -".
            if (challenge.challengerScore != null || challenge.challengedScore != null) {
                Text(
                    "${challenge.challengerScore ?: "-"} : ${challenge.challengedScore ?: "-"}",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = colors.primaryText
                )
            }
        }
    }
}
