package com.belnenia.braroria.browse.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnenia.braroria.model.FriendLearning
import resources.LocalBraroriaColors

/**
 * Displays a badge showing which friends are learning.
 * Shows overlapping emoji avatars in a row.
 *
 * @param friends List of friends learning (max 3 shown)
 * @param modifier Modifier for the badge container
 * @param avatarSize Size of each emoji avatar
 * @param overlapOffset Horizontal offset between overlapping avatars
 */
@Composable
fun FriendsBadge(
    friends: List<FriendLearning>,
    modifier: Modifier = Modifier,
    avatarSize: Dp = 24.dp,
    overlapOffset: Dp = (-8).dp
) {
    // An empty list renders nothing at all, so no Row takes up space.
    if (friends.isEmpty()) return

    val themeColors = LocalBraroriaColors.current
    val maxVisibleAvatars = 3

    // Take up to 3 friends to display
    val visibleFriends = friends.take(maxVisibleAvatars)
    // This is zero or negative for three friends or fewer, so the count badge appears only from
    // four upward. For example, 5 friends show 3 avatars plus "+2".
    val remainingCount = friends.size - maxVisibleAvatars

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Draw emoji avatars with overlap
        visibleFriends.forEachIndexed { index, friend ->
            EmojiAvatar(
                emoji = friend.avatarEmoji,
                size = avatarSize,
                modifier = Modifier
                    .offset(x = overlapOffset * index)
            )
        }

        // Show "+X" badge if there are more than 3 friends
        if (remainingCount > 0) {
            // This uses slot index 3, continuing the avatar step. It is valid because this branch
            // runs only when all three avatars are shown. With the default -8dp it shifts 24dp
            // left.
            Box(
                modifier = Modifier
                    .offset(x = overlapOffset * maxVisibleAvatars)
                    .size(avatarSize)
                    .clip(CircleShape)
                    .background(themeColors.cardBackground),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "+$remainingCount",
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    color = themeColors.primaryText,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Individual emoji avatar in the badge.
 */
@Composable
private fun EmojiAvatar(
    emoji: String,
    size: Dp,
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current

    // The opaque circle hides the part of the earlier avatar that this one overlaps.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(themeColors.cardBackground),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = emoji,
            fontSize = (size.value * 0.6).sp,
            textAlign = TextAlign.Center
        )
    }
}
