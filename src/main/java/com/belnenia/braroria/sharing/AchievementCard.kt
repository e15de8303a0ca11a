/*
 * Renders a ShareData record as a centered achievement card with a round badge, the title, the
 * message, an optional key/value stats panel and a fixed branding line. AchievementCard lays out
 * the column and delegates to AchievementIcon and AchievementStats, which read the palette from
 * LocalBraroriaColors, so all of them must be composed under a provider of it. The achievementType
 * string drives two parallel lookups, getAchievementIcon and getAchievementColor. They map the
 * same four known types and fall back to a medal icon and the accent color for any other value,
 * including an empty one. An emoji in ShareData replaces the vector icon but not the badge tint.
 */
package com.belnenia.braroria.sharing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Calendar
import com.adamglin.phosphoricons.regular.Fire
import com.adamglin.phosphoricons.regular.Medal
import com.adamglin.phosphoricons.regular.Target
import com.adamglin.phosphoricons.regular.Trophy
import com.belnenia.braroria.model.ShareData

import resources.BraroriaColorScheme
import resources.BraroriaColors
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * The caller's modifier comes first and full width plus 16dp padding are chained after it, so
 * callers can place or constrain the card but cannot remove that outer padding.
 */
@Composable
fun AchievementCard(
    shareData: ShareData,
    modifier: Modifier = Modifier
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = colors.cardBackground
        ),
        shape = RoundedCornerShape(24.dp),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 8.dp
        )
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Achievement icon/emoji
            AchievementIcon(
                achievementType = shareData.achievementType,
                iconEmoji = shareData.iconEmoji
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Title
            Text(
                text = shareData.title,
                style = MaterialTheme.typography.headlineLarge,
                fontWeight = FontWeight.Bold,
                color = colors.primaryText,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Message
            Text(
                text = shareData.message,
                style = MaterialTheme.typography.headlineSmall,
                color = colors.secondaryText,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Stats section
            if (shareData.stats.isNotEmpty()) {
                AchievementStats(stats = shareData.stats)
            }

            Spacer(modifier = Modifier.height(16.dp))

            // App branding
            Text(
                text = "language-app.example",
                style = MaterialTheme.typography.bodyMedium,
                color = colors.tertiaryText,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Draws an 80dp circle filled with the type color at 20% alpha and centers either the emoji or the
 * tinted vector icon inside it.
 */
@Composable
private fun AchievementIcon(
    achievementType: String,
    iconEmoji: String?
) {
    val colors = LocalBraroriaColors.current
    // The color is needed in both branches, because the emoji branch still uses it for the
    // circle's background.
    val iconColor = getAchievementColor(achievementType, colors)

    Box(
        modifier = Modifier
            .size(80.dp)
            .clip(CircleShape)
            .background(iconColor.copy(alpha = 0.2f)),
        contentAlignment = Alignment.Center
    ) {
        // A null, empty or whitespace-only emoji falls through to the vector icon, so an emoji of
        // " " shows the icon for the type.
        if (iconEmoji != null && iconEmoji.isNotBlank()) {
            Text(
                text = iconEmoji,
                fontSize = 48.sp,
                textAlign = TextAlign.Center
            )
        } else {
            Icon(
                imageVector = getAchievementIcon(achievementType),
                contentDescription = achievementType,
                modifier = Modifier.size(48.dp),
                tint = iconColor
            )
        }
    }
}

/**
 * Shows one row per map entry in the map's iteration order, with the label on the left and the
 * value pushed to the right edge.
 */
@Composable
private fun AchievementStats(stats: Map<String, String>) {
    val colors = LocalBraroriaColors.current
    
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = colors.secondaryBackground
        ),
        shape = RoundedCornerShape(16.dp)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Each Map.Entry is destructured into key and value, and the index is used only to
            // decide on the divider below the row.
            stats.entries.forEachIndexed { index, (key, value) ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = key,
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.secondaryText,
                        fontWeight = FontWeight.Medium
                    )
                    Text(
                        text = value,
                        style = MaterialTheme.typography.bodyLarge,
                        color = colors.primaryText,
                        fontWeight = FontWeight.Bold
                    )
                }
                
                // Dividers go only between rows. With three entries, indices 0 and 1 get one and
                // index 2 does not, giving two dividers, and the column's 12dp spacing also
                // applies around each one.
                if (index < stats.size - 1) {
                    HorizontalDivider(
                        color = colors.progressTrack,
                        thickness = 1.dp
                    )
                }
            }
        }
    }
}

/**
 * Matching is exact and case-sensitive, so "Streak" falls to the medal icon. The type keys here
 * mirror those in getAchievementColor and must change together.
 */
private fun getAchievementIcon(achievementType: String): ImageVector {
    return when (achievementType) {
        "milestone" -> PhosphorIcons.Regular.Trophy
        "streak" -> PhosphorIcons.Regular.Fire
        "weekly_progress" -> PhosphorIcons.Regular.Calendar
        "daily_goal" -> PhosphorIcons.Regular.Target
        else -> PhosphorIcons.Regular.Medal
    }
}

/**
 * milestone and streak use fixed colors whatever the theme, and weekly_progress reads a static
 * BraroriaColors value. Only daily_goal and the fallback come from the passed-in scheme.
 */
private fun getAchievementColor(achievementType: String, colors: BraroriaColorScheme): Color {
    return when (achievementType) {
        "milestone" -> Color(0xFFFFD700) // Gold
        "streak" -> Color(0xFFFF6B35) // Orange
        "weekly_progress" -> BraroriaColors.info
        "daily_goal" -> colors.success
        else -> colors.accent
    }
}
