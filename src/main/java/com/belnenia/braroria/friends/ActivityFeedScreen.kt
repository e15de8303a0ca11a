/*
 * Shows a feed of friends' achievements. On first composition a LaunchedEffect calls
 * FriendApiService.getActivityFeed and writes the result into three remembered state values:
 * response, loading flag and error message. The Column then picks one of four branches from that
 * state: a spinner, error text, an empty-state message, or a LazyColumn of cards. Each card maps
 * the item's ActivityType through exhaustive when expressions to a description, an icon, an icon
 * tint and a faint background. It also formats the epoch-millisecond timestamp as a month
 * abbreviation and day.
 */
package com.belnenia.braroria.friends

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Book
import com.adamglin.phosphoricons.regular.CheckCircle
import com.adamglin.phosphoricons.regular.Fire
import com.adamglin.phosphoricons.regular.Star
import com.belnenia.braroria.components.UserAvatar
import com.belnenia.braroria.model.ActivityFeedItem
import com.belnenia.braroria.model.ActivityFeedResponse
import com.belnenia.braroria.model.ActivityType
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant
import network.FriendApiService
import resources.BraroriaColors
import resources.LocalBraroriaColors

/**
 * Activity feed screen showing friend achievements and milestones
 */
@Composable
fun ActivityFeedScreen(modifier: Modifier = Modifier) {
    val themeColors = LocalBraroriaColors.current

    // Stays null when the load fails, so only a successful call ever fills it.
    var activityFeedResponse by remember { mutableStateOf<ActivityFeedResponse?>(null) }
    // Starts true so the first frame shows the spinner before the effect has run, rather than
    // matching none of the branches and drawing nothing below the title.
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // remember keeps one service instance across recompositions instead of building a new one on
    // each.
    val apiService = remember { FriendApiService() }

    // Load activity feed
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once when the screen enters composition and
        // recomposition does not restart it.
        isLoading = true
        errorMessage = null

        // The service throws on failure; a failed load shows the error branch.
        val response = try { apiService.getActivityFeed() } catch (e: Exception) { null }
        // An exception is turned into null above, so a thrown failure and a null result both reach
        // the else branch with the same fixed message.
        if (response != null) {
            activityFeedResponse = response
        } else {
            errorMessage = "Failed to load activity feed"
        }
        // Cleared only after the response or error has been set, so the when below never sees
        // loading finished with neither of them set.
        isLoading = false
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
    ) {
        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = "Friend Activity",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            color = themeColors.primaryText,
            modifier = Modifier.padding(vertical = 8.dp)
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Branches are tried top to bottom and the first true one wins, so loading hides an error
        // and an error hides any stale response.
        when {
            isLoading -> {
                // weight(1f) gives the box the Column height left under the title, so the spinner
                // is centred in that space rather than at the top.
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(48.dp),
                        color = themeColors.progressFill
                    )
                }
            }

            errorMessage != null -> {
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // The elvis fallback exists because errorMessage is a delegated local and
                    // cannot be smart-cast to non-null after the check above.
                    Text(
                        text = errorMessage ?: "Unknown error",
                        color = themeColors.secondaryText,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }

            // Comparing with true turns the nullable result into a plain Boolean, so a null
            // response skips this branch instead of counting as empty.
            activityFeedResponse?.activities?.isEmpty() == true -> {
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(
                            text = "No activity yet",
                            style = MaterialTheme.typography.bodyLarge,
                            color = themeColors.primaryText,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = "Add friends to see their achievements here",
                            style = MaterialTheme.typography.bodyMedium,
                            color = themeColors.secondaryText
                        )
                    }
                }
            }

            activityFeedResponse != null -> {
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The !! is needed because delegated state cannot be smart-cast even after the
                    // != null test on this branch; items are laid out in list order.
                    items(activityFeedResponse!!.activities) { activity ->
                        ActivityFeedItemCard(activity = activity)
                    }

                    // Trailing spacer gives 16dp of scroll room after the last card.
                    item {
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                }
            }
        }
    }
}

@Composable
private fun ActivityFeedItemCard(activity: ActivityFeedItem) {
    val themeColors = LocalBraroriaColors.current

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // User avatar
            UserAvatar(
                profilePictureUrl = activity.profilePictureUrl,
                avatarEmoji = activity.avatarEmoji,
                displayName = activity.userName,
                size = 48.dp,
                backgroundColor = themeColors.secondaryBackground
            )

            // weight(1f) hands the text column the width left over after the 48dp avatar, the 40dp
            // icon circle and the 12dp gaps.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = activity.userName,
                    style = MaterialTheme.typography.bodyLarge,
                    color = themeColors.primaryText,
                    fontWeight = FontWeight.SemiBold
                )

                Spacer(modifier = Modifier.height(4.dp))

                Text(
                    text = getActivityDescription(activity),
                    style = MaterialTheme.typography.bodyMedium,
                    color = themeColors.secondaryText
                )

                Spacer(modifier = Modifier.height(4.dp))

                Text(
                    text = formatTimestamp(activity.timestamp),
                    style = MaterialTheme.typography.bodySmall,
                    color = themeColors.tertiaryText
                )
            }

            // Activity type icon
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(getActivityColor(activity.activityType)),
                contentAlignment = Alignment.Center
            ) {
                // A null contentDescription marks the icon as decorative; the description text
                // already states the activity.
                Icon(
                    imageVector = getActivityIcon(activity.activityType),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = getActivityIconTint(activity.activityType)
                )
            }
        }
    }
}

/**
 * For the two milestone types, metadata holds a number as text; anything unparsable becomes 0. For
 * example "30" gives "achieved a 30-day streak!", while "abc" gives "achieved a 0-day streak!".
 * The other two types ignore metadata.
 */
private fun getActivityDescription(activity: ActivityFeedItem): String {
    // No else branch: adding an ActivityType makes this and the three mappers below fail to
    // compile until the new type is handled.
    return when (activity.activityType) {
        ActivityType.STREAK_MILESTONE -> {
            val days = activity.metadata.toIntOrNull() ?: 0
            "achieved a $days-day streak!"
        }
        ActivityType.LESSON_COMPLETED -> "completed a lesson"
        ActivityType.XP_MILESTONE -> {
            val xp = activity.metadata.toIntOrNull() ?: 0
            "reached $xp XP!"
        }
        ActivityType.DAILY_GOAL_ACHIEVED -> "completed their daily goal"
    }
}

private fun getActivityIcon(activityType: ActivityType): ImageVector {
    return when (activityType) {
        ActivityType.STREAK_MILESTONE -> PhosphorIcons.Regular.Fire
        ActivityType.LESSON_COMPLETED -> PhosphorIcons.Regular.Book
        ActivityType.XP_MILESTONE -> PhosphorIcons.Regular.Star
        ActivityType.DAILY_GOAL_ACHIEVED -> PhosphorIcons.Regular.CheckCircle
    }
}

/**
 * Composable only because it reads the theme composition local. Warning and info come from the
 * static BraroriaColors, while the other two follow the current theme.
 */
@Composable
private fun getActivityIconTint(activityType: ActivityType): Color {
    val themeColors = LocalBraroriaColors.current
    return when (activityType) {
        ActivityType.STREAK_MILESTONE -> BraroriaColors.warning
        ActivityType.LESSON_COMPLETED -> themeColors.progressFill
        ActivityType.XP_MILESTONE -> BraroriaColors.info
        ActivityType.DAILY_GOAL_ACHIEVED -> themeColors.success
    }
}

@Composable
private fun getActivityColor(activityType: ActivityType): Color {
    val themeColors = LocalBraroriaColors.current
    // Uses the same base colour as the icon tint for each type at 20% alpha, so the circle is a
    // faint version of the icon colour.
    return when (activityType) {
        ActivityType.STREAK_MILESTONE -> BraroriaColors.warning.copy(alpha = 0.2f)
        ActivityType.LESSON_COMPLETED -> themeColors.progressFill.copy(alpha = 0.2f)
        ActivityType.XP_MILESTONE -> BraroriaColors.info.copy(alpha = 0.2f)
        ActivityType.DAILY_GOAL_ACHIEVED -> themeColors.success.copy(alpha = 0.2f)
    }
}

@OptIn(kotlin.time.ExperimentalTime::class)
private fun formatTimestamp(timestamp: Long): String {
    // Abbreviated month name followed by the day of month
    val instant = Instant.fromEpochMilliseconds(timestamp)
    // Converts with the device's current time zone, so one timestamp can show different days on
    // devices in zones far apart.
    val dateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())
    // month.name is the upper-case enum constant, so the result looks like "MAR 5". Every month
    // name has more than three letters, so substring never runs past the end.
    return "${dateTime.month.name.substring(0, 3)} ${dateTime.dayOfMonth}"
}
