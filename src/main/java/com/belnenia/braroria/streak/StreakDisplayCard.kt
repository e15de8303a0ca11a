/*
 * Draws a user's streak in two sizes: a full-width card showing the streak length and the number
 * of freezes, and a compact inline flame with the streak number. Both are stateless and redraw
 * only from the counts the caller passes in. Neither keeps or changes state, and neither needs any
 * call order. Text and card colours come from the LocalBraroriaColors composition local, so they
 * follow the current theme. Accent tints and circle fills use the fixed BraroriaColors warning and
 * info values.
 */
package com.belnenia.braroria.streak

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Fire
import com.adamglin.phosphoricons.regular.Snowflake

import resources.BraroriaColors
import resources.LocalBraroriaColors

/**
 * Puts the streak group at the left edge and the freeze group at the right. Both counts are shown
 * as given, without clamping, so a value of -1 displays as "-1".
 */
@Composable
fun StreakDisplayCard(
    currentStreak: Int,
    freezeCount: Int,
    modifier: Modifier = Modifier
) {
    // Card background and text colours follow the local theme, while icon tints and circle fills
    // come from BraroriaColors directly.
    val themeColors = LocalBraroriaColors.current

    // The caller's modifier comes first in the chain, so any size or padding it sets is applied
    // before fillMaxWidth.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // SpaceBetween pushes the two groups to opposite edges, inside a 16dp inset from the card
        // border.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Fire icon and streak count
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Fire icon on a tinted circular background
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(BraroriaColors.warning.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center
                ) {
                    // A 28dp icon centred in the 48dp circle leaves a 10dp ring of tinted fill on
                    // each side.
                    Icon(
                        imageVector = PhosphorIcons.Regular.Fire,
                        contentDescription = "Streak",
                        modifier = Modifier.size(28.dp),
                        tint = BraroriaColors.warning
                    )
                }

                Column {
                    // The number is built with a string template, so zero shows as "0" rather than
                    // being hidden.
                    Text(
                        text = "$currentStreak",
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold,
                        color = themeColors.primaryText
                    )
                    Text(
                        text = if (currentStreak == 1) "day streak" else "day streak",
                        style = MaterialTheme.typography.bodyMedium,
                        color = themeColors.secondaryText
                    )
                }
            }

            // Freeze count
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The clip comes before background so the 20%-alpha fill is painted as a circle.
                // With the two swapped, the fill would cover the full square.
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(BraroriaColors.info.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center
                ) {
                    // A 20dp icon in the 36dp circle leaves an 8dp margin, keeping this group
                    // smaller than the streak group.
                    Icon(
                        imageVector = PhosphorIcons.Regular.Snowflake,
                        contentDescription = "Streak freezes",
                        modifier = Modifier.size(20.dp),
                        tint = BraroriaColors.info
                    )
                }

                Column {
                    Text(
                        text = "$freezeCount",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = themeColors.primaryText
                    )
                    // The "s" is dropped only when the count is exactly 1, so 1 gives "freeze"
                    // while 0, 2 and -1 all give "freezes".
                    Text(
                        text = "freeze${if (freezeCount != 1) "s" else ""}",
                        style = MaterialTheme.typography.bodySmall,
                        color = themeColors.secondaryText
                    )
                }
            }
        }
    }
}

/**
 * Shows only the flame and the streak number, with no card and no freeze count. The caller's
 * modifier is applied as given, without fillMaxWidth, so the row wraps its content.
 */
@Composable
fun StreakDisplayCompact(
    currentStreak: Int,
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current

    // A 4dp gap keeps the icon and the number close together as one inline badge.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = PhosphorIcons.Regular.Fire,
            contentDescription = "Streak",
            modifier = Modifier.size(20.dp),
            tint = BraroriaColors.warning
        )
        // The number uses the same warning colour as the icon tint, so the badge looks the same
        // whatever the theme's text colours are.
        Text(
            text = "$currentStreak",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = BraroriaColors.warning
        )
    }
}
