/*
 * Shows progress toward a daily XP goal, either as a full card or as a compact row. DailyGoalCard
 * turns the current and target XP into a fraction from 0 to 1 and animates it through a remembered
 * Animatable. It passes the animated fraction to XpProgressDisplay, while the XP counts in the
 * text come straight from the data. A second effect, keyed on the completion flag, sets two
 * remembered flags one after the other to reveal the checkmark, and ItemStatDisplay draws the
 * learned and reviewed counts. DailyGoalCompact works out its own fraction and completion from the
 * raw numbers, with no animation.
 */
package com.belnenia.braroria.streak

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.EaseOutQuart
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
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
import com.adamglin.phosphoricons.regular.ArrowsClockwise
import com.adamglin.phosphoricons.regular.Book
import com.adamglin.phosphoricons.regular.Check
import com.adamglin.phosphoricons.regular.Target
import com.belnenia.braroria.model.DailyGoalData

import kotlinx.coroutines.delay

import resources.BraroriaColors
import resources.LocalBraroriaColors

/**
 * Enhanced daily goal progress card with gamification elements
 *
 * Displays:
 * - XP progress bar with percentage
 * - Animated progress fill
 * - Completion celebration
 * - Items learned and reviewed stats
 */
@Composable
fun DailyGoalCard(
    dailyGoal: DailyGoalData,
    modifier: Modifier = Modifier,
) {
    val themeColors = LocalBraroriaColors.current
    // The division is guarded and the result clamped, so the fraction always lies in 0..1. For
    // example, 30 of 120 gives 0.25, 150 of 100 gives 1.5 and is clamped to 1f, and a target of 0
    // or less gives 0f.
    val progress = if (dailyGoal.targetXp > 0) {
        (dailyGoal.currentXp.toFloat() / dailyGoal.targetXp).coerceIn(0f, 1f)
    } else {
        0f
    }

    // Animated progress value
    val animatedProgress = remember { Animatable(0f) }

    // Completion animation state
    var showCompletionAnimation by remember { mutableStateOf(false) }
    // Both flags are held in remember, so they survive recomposition but start over at false when
    // the card leaves and re-enters composition.
    var showCheckmark by remember { mutableStateOf(false) }

    // A new progress value restarts this effect, which cancels any fill still running and animates
    // on from the current value. The Animatable starts at 0f, so the first display fills from
    // empty over 1000 ms.
    LaunchedEffect(progress) {
        animatedProgress.animateTo(
            targetValue = progress,
            animationSpec = tween(
                durationMillis = 1000,
                easing = EaseOutQuart,
            ),
        )
    }

    // Animate completion
    LaunchedEffect(dailyGoal.isCompleted) {
        // The key is re-checked because the effect also runs once on entry with false. The flags
        // are never set back to false here, which is why the checkmark's visibility below also
        // requires isCompleted.
        if (dailyGoal.isCompleted) {
            // The checkmark shows 800 ms after the flag turns true: 500 ms, then 300 ms more. If
            // isCompleted changes during the wait, the key changes and this coroutine is cancelled
            // before it sets the later flags.
            delay(500)
            showCompletionAnimation = true
            delay(300)
            showCheckmark = true
        }
    }

    // The card fills the caller's width and uses the theme's card background rather than
    // Material's default container color.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground,
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 4.dp,
        ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
        ) {
            // Header with Target icon
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Target icon in circle
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(CircleShape)
                            .background(themeColors.success.copy(alpha = 0.2f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The circle behind the icon uses the same success color at 20% alpha, so
                        // the icon stands out against a lighter disc of its own hue.
                        Icon(
                            imageVector = PhosphorIcons.Regular.Target,
                            contentDescription = "Daily goal",
                            modifier = Modifier.size(24.dp),
                            tint = themeColors.success,
                        )
                    }

                    Text(
                        text = "Daily Goal",
                        color = themeColors.primaryText,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }

                // Completion check mark with animation
                AnimatedVisibility(
                    visible = showCheckmark && dailyGoal.isCompleted,
                    enter = scaleIn(
                        animationSpec = tween(300, easing = EaseOutCubic),
                    ) + fadeIn(
                        animationSpec = tween(300),
                    ),
                ) {
                    // This badge only shows once the delayed flag is set and the data still
                    // reports completion, so it disappears as soon as isCompleted goes false.
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(themeColors.success),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.Check,
                            contentDescription = "Goal completed",
                            modifier = Modifier.size(20.dp),
                            tint = themeColors.primaryText,
                        )
                    }
                }
            }

            // The progress section gets animatedProgress.value rather than progress. Reading the
            // value here recomposes the card on every animation frame, while the XP numbers beside
            // the bar update at once.
            Spacer(modifier = Modifier.height(16.dp))

            // Progress section
            XpProgressDisplay(
                currentXp = dailyGoal.currentXp,
                targetXp = dailyGoal.targetXp,
                progress = animatedProgress.value,
                isCompleted = dailyGoal.isCompleted,
            )

            // The two stat tints come from BraroriaColors directly, not from LocalBraroriaColors,
            // so they do not follow the theme colors supplied to this card.
            Spacer(modifier = Modifier.height(16.dp))

            // Items learned and reviewed
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // Learned stat
                ItemStatDisplay(
                    icon = PhosphorIcons.Regular.Book,
                    count = dailyGoal.itemsLearned,
                    label = "Learned",
                    tintColor = BraroriaColors.info,
                )

                // Reviewed stat
                ItemStatDisplay(
                    icon = PhosphorIcons.Regular.ArrowsClockwise,
                    count = dailyGoal.itemsReviewed,
                    label = "Reviewed",
                    tintColor = BraroriaColors.warning,
                )
            }
        }
    }
}

/**
 * XP progress display with bar and percentage
 */
@Composable
private fun XpProgressDisplay(
    currentXp: Int,
    targetXp: Int,
    progress: Float,
    isCompleted: Boolean,
) {
    // Gets an already clamped fraction for the bar and percentage, and separate raw counts for the
    // text. The completion flag, not the numbers, chooses the success styling.
    val themeColors = LocalBraroriaColors.current
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // XP values header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label shows the raw counts without clamping, so overshooting the goal reads as,
            // for example, 150 / 100 XP.
            Text(
                text = "$currentXp / $targetXp XP",
                color = if (isCompleted) themeColors.success else themeColors.primaryText,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
            // The percentage is dropped once the goal is complete. toInt truncates, so a fraction
            // of 0.666 shows 66%, and during the fill the number counts up with the animation.
            if (!isCompleted) {
                Text(
                    text = "${(progress * 100).toInt()}%",
                    color = themeColors.secondaryText,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Progress bar
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier
                .fillMaxWidth()
                .height(12.dp)
                .clip(RoundedCornerShape(6.dp)),
            color = if (isCompleted) themeColors.success else themeColors.progressFill,
            trackColor = themeColors.progressTrack,
        )

        Spacer(modifier = Modifier.height(4.dp))

        // Status text
        if (!isCompleted && targetXp > currentXp) {
            // This branch runs only when the flag is false and XP is short: 70 of 100 gives 30 XP
            // to go. If the flag is false but currentXp already meets targetXp, neither branch
            // runs and no status line is drawn.
            val remaining = targetXp - currentXp
            Text(
                text = "$remaining XP to go",
                color = themeColors.secondaryText,
                style = MaterialTheme.typography.bodySmall,
            )
        } else if (isCompleted) {
            // This branch depends only on the flag, so it shows even when currentXp is below
            // targetXp if the data marks the goal complete.
            Text(
                text = "Goal achieved!",
                color = themeColors.success,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Individual item stat display with icon in circle
 */
@Composable
private fun ItemStatDisplay(
    icon: ImageVector,
    count: Int,
    label: String,
    tintColor: Color,
) {
    // Draws one icon-and-count pair. The label text also serves as the icon's content description,
    // so screen readers hear it once for the icon and again as text.
    val themeColors = LocalBraroriaColors.current
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon in small circle
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(tintColor.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            // The icon takes the full tint, while its background disc uses the same tint at 20%
            // alpha.
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(18.dp),
                tint = tintColor,
            )
        }

        // Count and label stacked
        Column {
            // The count is printed as given, with no grouping or clamping, so a negative or very
            // large value appears exactly as passed in.
            Text(
                text = count.toString(),
                color = themeColors.primaryText,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = label,
                color = themeColors.secondaryText,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Compact version of daily goal for smaller spaces
 */
@Composable
fun DailyGoalCompact(
    currentXp: Int,
    targetXp: Int,
    modifier: Modifier = Modifier,
) {
    // Unlike the card, this version takes raw numbers and has no separate completion flag, so
    // every style choice below follows from the comparison of the two.
    val themeColors = LocalBraroriaColors.current
    // This uses the same guarded, clamped fraction as the card, but the value goes straight to the
    // bar without any animation.
    val progress = if (targetXp > 0) {
        (currentXp.toFloat() / targetXp).coerceIn(0f, 1f)
    } else {
        0f
    }
    // Completion here comes from the numbers. With both counts at 0 it is true even though
    // progress is 0f, so an empty bar is drawn in the success color.
    val isCompleted = currentXp >= targetXp

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon, the bar and the text all switch to the success color together when isCompleted
        // is true. Otherwise they use the secondary text and progress fill colors.
        Icon(
            imageVector = PhosphorIcons.Regular.Target,
            contentDescription = "Daily goal",
            modifier = Modifier.size(16.dp),
            tint = if (isCompleted) themeColors.success else themeColors.secondaryText,
        )

        // The bar has a fixed width of 60 dp, unlike the full-width bar in the card, so the row
        // keeps the same size whatever its parent offers.
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier
                .width(60.dp)
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp)),
            color = if (isCompleted) themeColors.success else themeColors.progressFill,
            trackColor = themeColors.progressTrack,
        )

        // The slash has no spaces here, unlike the card's header, to keep the text narrow next to
        // the small bar.
        Text(
            text = "$currentXp/$targetXp",
            color = if (isCompleted) themeColors.success else themeColors.secondaryText,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
