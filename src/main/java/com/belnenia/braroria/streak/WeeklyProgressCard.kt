/*
 * Draws a weekly learning summary as a Compose card, plus a separate one-line compact variant.
 * WeeklyProgressCard passes the daily list from WeeklyProgressData to DailyBreakdownRow, which
 * fixes it at seven entries and draws one DayColumn per entry. It passes the three totals to
 * WeeklyTotalsRow, which lays out two icon stats and one text-only XP stat. Nothing here holds
 * state: every frame is built from the arguments passed in. Colours come partly from the
 * LocalBraroriaColors composition local and partly from BraroriaColors directly.
 * WeeklyProgressCompact takes only days active and XP and uses none of the card helpers.
 */
package com.belnenia.braroria.streak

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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowsClockwise
import com.adamglin.phosphoricons.regular.Book
import com.adamglin.phosphoricons.regular.Calendar
import com.belnenia.braroria.model.DailyProgressEntry
import com.belnenia.braroria.model.WeeklyProgressData

import resources.BraroriaColors
import resources.LocalBraroriaColors

/**
 * Stacks four sections: a header, the seven-day breakdown, a divider and the totals row. The
 * header's day count comes straight from daysActive as supplied, not from counting entries in
 * dailyBreakdown.
 */
@Composable
fun WeeklyProgressCard(
    weeklyProgress: WeeklyProgressData,
    modifier: Modifier = Modifier
) {
    // The card, text and success colours come from themeColors. The info and warning tints are
    // read from BraroriaColors directly instead.
    val themeColors = LocalBraroriaColors.current

    // The caller's modifier is applied first and fillMaxWidth is chained after it, so the card
    // always asks for full width whatever the caller passes.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground,
            contentColor = themeColors.cardContentColor
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // The 16dp padding is inside the card, so every section below starts 16dp in from the
        // rounded edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Icon and title share this inner Row, so the outer SpaceBetween treats them as
                // one block and pushes the days-active pill to the far end.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Calendar icon
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(CircleShape)
                            .background(BraroriaColors.info.copy(alpha = 0.2f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The 24dp icon sits centred in a 40dp circle filled with the same info
                        // colour at 20% alpha.
                        Icon(
                            imageVector = PhosphorIcons.Regular.Calendar,
                            contentDescription = "Weekly progress",
                            modifier = Modifier.size(24.dp),
                            tint = BraroriaColors.info
                        )
                    }

                    Text(
                        text = "Weekly Progress",
                        color = themeColors.cardContentColor,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }

                // Days active
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(themeColors.success.copy(alpha = 0.2f))
                        .padding(horizontal = 12.dp, vertical = 4.dp)
                ) {
                    // Prints a fixed denominator of 7, so daysActive = 3 reads "3/7 days".
                    Text(
                        text = "${weeklyProgress.daysActive}/7 days",
                        color = themeColors.success,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // The three 16dp spacers give equal gaps above and below the divider and between the
            // header and the breakdown.
            Spacer(modifier = Modifier.height(16.dp))

            // Daily breakdown
            DailyBreakdownRow(dailyBreakdown = weeklyProgress.dailyBreakdown)

            Spacer(modifier = Modifier.height(16.dp))

            // Divider
            HorizontalDivider(
                thickness = 1.dp,
                color = themeColors.cardContentColor.copy(alpha = 0.15f)
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Weekly totals
            WeeklyTotalsRow(
                totalItemsLearned = weeklyProgress.totalItemsLearned,
                totalItemsReviewed = weeklyProgress.totalItemsReviewed,
                totalXpEarned = weeklyProgress.totalXpEarned
            )
        }
    }
}

/**
 * Maps each entry's position to a weekday letter, so index 0 is always labelled M. The list order
 * therefore decides which circle gets which letter.
 */
@Composable
private fun DailyBreakdownRow(dailyBreakdown: List<DailyProgressEntry>) {
    // Letters repeat (T twice, S twice), so a day is told apart by its position, not by its label.
    val dayLabels = listOf("M", "T", "W", "T", "F", "S", "S")

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly
    ) {
        // Ensure we have exactly 7 days (pad with empty entries if needed)
        val existingEntries = dailyBreakdown.take(7)
        // Output always has exactly seven entries. Four entries get three placeholders built with
        // DailyProgressEntry(0L) appended. Ten entries are cut to the first seven by take. An
        // empty list becomes seven placeholders.
        val entries = if (existingEntries.size < 7) {
            existingEntries + List(7 - existingEntries.size) { DailyProgressEntry(0L) }
        } else {
            existingEntries
        }

        entries.forEachIndexed { index, entry ->
            val dayLabel = dayLabels.getOrElse(index) { "?" }
            // SpaceEvenly in the parent Row spreads the seven columns across the full card width.
            DayColumn(dayLabel = dayLabel, entry = entry)
        }
    }
}

/**
 * Draws one day as three stacked rows: letter, coloured circle and XP label.
 */
@Composable
private fun DayColumn(dayLabel: String, entry: DailyProgressEntry) {
    val themeColors = LocalBraroriaColors.current
    // Any single positive count is enough to mark the day active. For example, learned 0, reviewed
    // 0 and xpEarned 5 counts as active: the circle shows "0" and the label shows "+5".
    val hasActivity = entry.itemsLearned > 0 || entry.itemsReviewed > 0 || entry.xpEarned > 0
    val isGoalCompleted = entry.goalCompleted

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Day label
        Text(
            text = dayLabel,
            color = themeColors.cardContentColor.copy(alpha = 0.7f),
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodySmall
        )

        // Activity indicator
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(
                    when {
                        // The branches are checked in order, so goalCompleted wins over activity.
                        // A day with the goal completed but all counts zero gets the success
                        // colour, yet an empty circle and a "-" label, because those two depend
                        // only on hasActivity.
                        isGoalCompleted -> themeColors.success // Goal completed
                        hasActivity -> BraroriaColors.warning.copy(alpha = 0.7f) // Some activity
                        else -> themeColors.cardContentColor.copy(alpha = 0.15f) // No activity
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            // The circle's number is learned plus reviewed. XP is left out here and shown only in
            // the label below.
            if (hasActivity) {
                Text(
                    text = "${entry.itemsLearned + entry.itemsReviewed}",
                    color = themeColors.cardContentColor,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // XP indicator
        if (hasActivity) {
            Text(
                text = "+${entry.xpEarned}",
                color = themeColors.cardContentColor.copy(alpha = 0.7f),
                style = MaterialTheme.typography.labelSmall
            )
        } else {
            // Each branch emits exactly one label, so active and inactive columns both have three
            // rows.
            Text(
                text = "-",
                color = themeColors.cardContentColor.copy(alpha = 0.35f),
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Lays out the three weekly totals side by side with even spacing. Learned uses the info tint,
 * reviewed uses the warning tint, and XP uses the theme's success colour.
 */
@Composable
private fun WeeklyTotalsRow(
    totalItemsLearned: Int,
    totalItemsReviewed: Int,
    totalXpEarned: Int
) {
    val themeColors = LocalBraroriaColors.current

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly
    ) {
        // Items learned
        WeeklyStatItem(
            icon = PhosphorIcons.Regular.Book,
            value = totalItemsLearned,
            label = "Learned",
            tintColor = BraroriaColors.info
        )

        // Items reviewed
        WeeklyStatItem(
            icon = PhosphorIcons.Regular.ArrowsClockwise,
            value = totalItemsReviewed,
            label = "Reviewed",
            tintColor = BraroriaColors.warning
        )

        // Total XP
        WeeklyStatItemText(
            value = totalXpEarned,
            label = "XP",
            tintColor = themeColors.success
        )
    }
}

/**
 * Draws an icon and a number on one line, with the label underneath. The label text is also the
 * icon's contentDescription, so the icon has no description of its own.
 */
@Composable
private fun WeeklyStatItem(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    value: Int,
    label: String,
    tintColor: androidx.compose.ui.graphics.Color
) {
    val themeColors = LocalBraroriaColors.current
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(16.dp),
                tint = tintColor
            )
            // The number uses cardContentColor, so tintColor colours only the 16dp icon.
            Text(
                text = "$value",
                color = themeColors.cardContentColor,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
        }

        Text(
            text = label,
            color = themeColors.cardContentColor.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Has no icon: tintColor is applied to the number itself instead, while the label keeps the dimmed
 * card content colour.
 */
@Composable
private fun WeeklyStatItemText(
    value: Int,
    label: String,
    tintColor: androidx.compose.ui.graphics.Color
) {
    val themeColors = LocalBraroriaColors.current
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            text = "$value",
            color = tintColor,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )

        Text(
            text = label,
            color = themeColors.cardContentColor.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * A cardless summary. The caller's modifier is used as given, with no fillMaxWidth, so the Row
 * wraps its content unless the caller sizes it.
 */
@Composable
fun WeeklyProgressCompact(
    daysActive: Int,
    totalXpEarned: Int,
    modifier: Modifier = Modifier
) {
    // Only primaryText and success are read from the theme here. The calendar tint comes from
    // BraroriaColors.info, as in the card header.
    val themeColors = LocalBraroriaColors.current

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Days active with icon
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = PhosphorIcons.Regular.Calendar,
                contentDescription = "Days active",
                modifier = Modifier.size(16.dp),
                tint = BraroriaColors.info
            )
            // Shows "3/7" with no "days" suffix, unlike the card header pill. It uses primaryText
            // rather than cardContentColor.
            Text(
                text = "$daysActive/7",
                color = themeColors.primaryText,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // Total XP
        Text(
            text = "+$totalXpEarned XP",
            color = themeColors.success,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
