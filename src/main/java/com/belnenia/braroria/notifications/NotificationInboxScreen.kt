package com.belnenia.braroria.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Bell
import com.adamglin.phosphoricons.regular.CheckCircle
import com.adamglin.phosphoricons.regular.Clock
import com.adamglin.phosphoricons.regular.GameController
import com.adamglin.phosphoricons.regular.Star
import com.adamglin.phosphoricons.regular.Sword
import com.adamglin.phosphoricons.regular.Trophy
import com.adamglin.phosphoricons.regular.X
import com.adamglin.phosphoricons.regular.XCircle
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.Mascot
import com.belnenia.braroria.components.MascotImage
import com.belnenia.braroria.model.InAppNotificationData
import kotlinx.coroutines.flow.collectLatest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.time.Clock as TimeClock
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

@Composable
fun NotificationInboxScreen(
    viewModel: NotificationInboxViewModel,
    onNavigateToChallengeDetail: (challengeId: String) -> Unit,
    onNavigateToChallengeGame: (challengeId: String, difficulty: String) -> Unit
) {
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    // Opening the inbox fetches the current list, then navigation events are handled
    LaunchedEffect(Unit) {
        viewModel.refresh()
        viewModel.navEvents.collectLatest { event ->
            navigateOnEvent(event, onNavigateToChallengeDetail, onNavigateToChallengeGame)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.primaryBackground)
    ) {
        if (uiState.unreadCount > 0) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = BraroriaSpacing.M, vertical = BraroriaSpacing.xs),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(onClick = { viewModel.markAllAsRead() }) {
                    Text(strings.markAllRead, color = colors.accent)
                }
            }
        }

        when {
            uiState.error != null && uiState.notifications.isEmpty() -> {
                ErrorDisplay(
                    error = uiState.error!!,
                    onRetry = { viewModel.loadNotifications() },
                    onDismiss = { viewModel.loadNotifications() },
                    modifier = Modifier.fillMaxSize()
                )
            }
            uiState.isLoading && uiState.notifications.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.L)
                    ) {
                        MascotImage(
                            mascot = Mascot.SEARCHING,
                            modifier = Modifier.size(64.dp)
                        )
                        CircularProgressIndicator(
                            modifier = Modifier.size(48.dp),
                            color = colors.progressFill,
                            strokeWidth = 4.dp
                        )
                    }
                }
            }
            uiState.notifications.isEmpty() -> {
                EmptyNotificationsView(modifier = Modifier.fillMaxSize())
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = BraroriaSpacing.M, vertical = BraroriaSpacing.S),
                    verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)
                ) {
                    items(
                        items = uiState.notifications,
                        key = { it.id }
                    ) { notification ->
                        val challengeId = extractChallengeId(notification)
                        NotificationItem(
                            notification = notification,
                            isAccepting = challengeId != null && challengeId in uiState.acceptingChallengeIds,
                            isDeclining = challengeId != null && challengeId in uiState.decliningChallengeIds,
                            onTap = { viewModel.onNotificationTapped(notification) },
                            onAccept = { challengeId?.let { viewModel.acceptChallenge(notification.id, it) } },
                            onDecline = { challengeId?.let { viewModel.declineChallenge(notification.id, it) } },
                            onDelete = { viewModel.deleteNotification(notification.id) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun NotificationItem(
    notification: InAppNotificationData,
    isAccepting: Boolean,
    isDeclining: Boolean,
    onTap: () -> Unit,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    onDelete: () -> Unit
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val backgroundColor = colors.cardBackground

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onTap),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = backgroundColor),
        elevation = CardDefaults.cardElevation(defaultElevation = if (notification.isRead) 1.dp else 2.dp)
    ) {
        Column(
            modifier = Modifier.padding(BraroriaSpacing.M)
        ) {
            Row(
                verticalAlignment = Alignment.Top
            ) {
                // Icon
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .background(
                            notificationIconColor(notification.notificationType, colors).copy(alpha = 0.15f),
                            CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = notificationIcon(notification.notificationType),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = notificationIconColor(notification.notificationType, colors)
                    )
                }

                Spacer(modifier = Modifier.width(BraroriaSpacing.M))

                // Content
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = notification.title,
                            color = colors.primaryText,
                            fontWeight = if (notification.isRead) FontWeight.Normal else FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall,
                            modifier = Modifier.weight(1f)
                        )
                        if (!notification.isRead) {
                            Spacer(modifier = Modifier.width(BraroriaSpacing.S))
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .clip(CircleShape)
                                    .background(colors.accent)
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(BraroriaSpacing.xs))

                    Text(
                        text = notification.body,
                        color = colors.secondaryText,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )

                    Spacer(modifier = Modifier.height(BraroriaSpacing.xs))

                    // Timestamp
                    Text(
                        text = formatTimeAgo(notification.createdAt),
                        color = colors.tertiaryText,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                // Dismiss button
                IconButton(
                    onClick = onDelete,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        imageVector = PhosphorIcons.Regular.X,
                        contentDescription = "Dismiss",
                        modifier = Modifier.size(16.dp),
                        tint = colors.tertiaryText
                    )
                }
            }

            // Action buttons for CHALLENGE_RECEIVED
            if (notification.notificationType == "CHALLENGE_RECEIVED" && !notification.isRead) {
                Spacer(modifier = Modifier.height(BraroriaSpacing.M))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.M),
                    verticalAlignment = Alignment.Top
                ) {
                    OutlinedButton(
                        onClick = onDecline,
                        modifier = Modifier.weight(1f),
                        enabled = !isDeclining && !isAccepting
                    ) {
                        if (isDeclining) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp
                            )
                        } else {
                            Text(strings.decline)
                        }
                    }

                    Button(
                        onClick = onAccept,
                        modifier = Modifier.weight(1f),
                        enabled = !isAccepting && !isDeclining,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.secondaryButtonBackground,
                            contentColor = colors.secondaryButtonContent
                        )
                    ) {
                        if (isAccepting) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                color = colors.primaryText,
                                strokeWidth = 2.dp
                            )
                        } else {
                            Text(strings.accept)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun EmptyNotificationsView(modifier: Modifier = Modifier) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.M)
        ) {
            MascotImage(
                mascot = Mascot.EMPTY,
                modifier = Modifier.size(80.dp)
            )
            Text(
                text = strings.noNotifications,
                color = colors.secondaryText,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

private fun notificationIcon(type: String): ImageVector {
    return when (type) {
        "CHALLENGE_RECEIVED" -> PhosphorIcons.Regular.Sword
        "CHALLENGE_ACCEPTED" -> PhosphorIcons.Regular.CheckCircle
        "CHALLENGE_DECLINED" -> PhosphorIcons.Regular.XCircle
        "CHALLENGE_COMPLETED" -> PhosphorIcons.Regular.Trophy
        "CHALLENGE_SCORE_SUBMITTED" -> PhosphorIcons.Regular.GameController
        "CHALLENGE_EXPIRED" -> PhosphorIcons.Regular.Clock
        "ACHIEVEMENT" -> PhosphorIcons.Regular.Star
        else -> PhosphorIcons.Regular.Bell
    }
}

@Composable
private fun notificationIconColor(type: String, colors: BraroriaColorScheme): Color {
    return when (type) {
        "CHALLENGE_RECEIVED" -> colors.accent
        "CHALLENGE_ACCEPTED" -> colors.accent
        "CHALLENGE_DECLINED" -> colors.error
        "CHALLENGE_COMPLETED" -> colors.accent
        "CHALLENGE_SCORE_SUBMITTED" -> colors.accent
        "CHALLENGE_EXPIRED" -> colors.tertiaryText
        else -> colors.secondaryText
    }
}

private fun navigateOnEvent(
    event: NotificationNavEvent,
    onNavigateToChallengeDetail: (challengeId: String) -> Unit,
    onNavigateToChallengeGame: (challengeId: String, difficulty: String) -> Unit
) {
    when (event) {
        is NotificationNavEvent.NavigateToChallengeDetail -> onNavigateToChallengeDetail(event.challengeId)
        is NotificationNavEvent.NavigateToChallengeGame -> onNavigateToChallengeGame(event.challengeId, event.gameType)
    }
}

private fun extractChallengeId(notification: InAppNotificationData): String? {
    val payload = notification.actionPayload ?: return null
    return try {
        val jsonObj = Json.parseToJsonElement(payload).jsonObject
        jsonObj["challengeId"]?.jsonPrimitive?.content
    } catch (e: Exception) {
        null
    }
}

private fun formatTimeAgo(timestampMs: Long): String {
    val nowMs = TimeClock.System.now().toEpochMilliseconds()
    val diffMs = nowMs - timestampMs
    val minutes = diffMs / 60000
    val hours = minutes / 60
    val days = hours / 24
    return when {
        minutes < 1 -> "Just now"
        minutes < 60 -> "${minutes}m ago"
        hours < 24 -> "${hours}h ago"
        days < 7 -> "${days}d ago"
        else -> "${days / 7}w ago"
    }
}
