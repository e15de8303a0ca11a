/*
 * Renders the Profile tab: a header with the signed-in user's avatar, name, email and a
 * notification bell, followed by a centred column of link cards. User data comes from the view
 * model's uiState. The unread and uncelebrated counts arrive as parameters. Every tap is handed
 * back through onNavigate or onOpenNotifications, so this composable holds no navigation or
 * counting logic of its own.
 */
package com.belnenia.braroria.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.components.UserAvatar
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel

/**
 * The Profile tab: who is signed in, the notification bell, and links to settings, account,
 * achievements (with the uncelebrated count), subscription, credits and resources.
 */
@Composable
fun ProfileTab(
    onNavigate: (BraroriaScreen) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: BraroriaViewModel,
    uncelebratedAchievementCount: Int,
    onRefreshAchievementCount: () -> Unit,
    onOpenNotifications: () -> Unit,
    notificationUnreadCount: Int,
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // Collected as Compose state so the header recomposes whenever uiState changes; before sign-in
    // user is null and name and email fall back to empty text through orEmpty.
    val state by viewModel.uiState.collectAsState()
    // Keyed on Unit, so the refresh runs once each time the tab enters composition, not on every
    // recomposition; leaving the tab and coming back asks again.
    LaunchedEffect(Unit) { onRefreshAchievementCount() }

    // Padding comes after verticalScroll, so it pads the scrolled content rather than the
    // viewport, and the background sits under the whole scrolling area.
    Column(
        modifier = modifier.background(colors.primaryBackground).verticalScroll(rememberScrollState()).padding(BraroriaSpacing.l),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Capped at 600dp and centred by the outer column, so on wide screens the cards keep a
        // fixed readable width.
        Column(Modifier.widthIn(max = 600.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)) {
                val user = state.user
                // The emoji is always null here, so the avatar gets only the picture URL and
                // display name; with no user both are null or empty.
                UserAvatar(profilePictureUrl = user?.profilePictureUrl, avatarEmoji = null, displayName = user?.displayName.orEmpty(), size = 64.dp)
                // The weight takes all width left over, pushing the bell to the row's end.
                Column(Modifier.weight(1f)) {
                    Text(user?.displayName.orEmpty(), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = colors.primaryText)
                    Text(user?.email.orEmpty(), style = MaterialTheme.typography.bodyMedium, color = colors.secondaryText)
                }
                IconButton(onClick = onOpenNotifications) {
                    // The badge shows only for a positive count, with the full number as text: 3
                    // shows "3", while 0 leaves a bare bell.
                    BadgedBox(badge = { if (notificationUnreadCount > 0) Badge { Text("$notificationUnreadCount") } }) {
                        Icon(Icons.Filled.Notifications, contentDescription = strings.notifications, tint = colors.primaryText)
                    }
                }
            }
            // The Settings link goes to the SettingsAccount screen.
            ProfileLink(strings.settings, onClick = { onNavigate(BraroriaScreen.SettingsAccount) })
            ProfileLink(strings.account, onClick = { onNavigate(BraroriaScreen.Account) })
            // Only this link passes a badge; the others keep the default 0, which hides it.
            ProfileLink(strings.gameAchievements, badge = uncelebratedAchievementCount, onClick = { onNavigate(BraroriaScreen.GameAchievements) })
            ProfileLink(strings.subscription, onClick = { onNavigate(BraroriaScreen.Subscription) })
            // Resources and Credits use the enum constant's name as the label rather than a string
            // from LocalStringResources.
            ProfileLink(BraroriaScreen.Resources.name, onClick = { onNavigate(BraroriaScreen.Resources) })
            ProfileLink(BraroriaScreen.Credits.name, onClick = { onNavigate(BraroriaScreen.Credits) })
        }
    }
}

/**
 * A full-width clickable card: the label takes the remaining width, then an optional count badge,
 * then a trailing arrow.
 */
@Composable
private fun ProfileLink(label: String, badge: Int = 0, onClick: () -> Unit) {
    val colors = LocalBraroriaColors.current
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground)
    ) {
        Row(Modifier.fillMaxWidth().padding(BraroriaSpacing.l), verticalAlignment = Alignment.CenterVertically) {
            Text(label, style = MaterialTheme.typography.titleMedium, color = colors.primaryText, modifier = Modifier.weight(1f))
            // Hidden for zero and for any negative value.
            if (badge > 0) Badge { Text("$badge") }
            // No content description, because the arrow is decorative and the label already says
            // where the card leads.
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = colors.secondaryText)
        }
    }
}
