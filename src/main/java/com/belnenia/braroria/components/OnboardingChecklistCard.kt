/*
 * Renders a dismissible onboarding card with a header, a completion summary, an animated progress
 * bar and one tappable row per checklist milestone. OnboardingChecklistCard reads an
 * OnboardingChecklistState, turns its percentage into a clamped fraction that drives the bar's
 * animation, and hands each milestone to the private ChecklistItem. ChecklistItem styles its row
 * from the milestone's completed flag. User actions leave only through callbacks: the close button
 * calls onDismiss, and a row tap calls onItemClick with that milestone's id. The card keeps no
 * state of its own apart from the bar's animation value.
 */
package com.belnenia.braroria.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutQuart
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Check
import com.adamglin.phosphoricons.regular.Circle
import com.adamglin.phosphoricons.regular.Trophy
import com.adamglin.phosphoricons.regular.X
import com.belnenia.braroria.model.ChecklistMilestone
import com.belnenia.braroria.model.OnboardingChecklistState
import resources.BraroriaColors
import resources.LocalBraroriaColors

/**
 * Lays out the card from the given state and reports taps through the callbacks without changing
 * anything itself, so the caller must update or remove the state for the screen to change.
 */
@Composable
fun OnboardingChecklistCard(
    checklistState: OnboardingChecklistState,
    onDismiss: () -> Unit,
    onItemClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Theme-dependent colors come from the composition local, while the accent uses
    // BraroriaColors.info directly, so that accent looks the same under any theme.
    val themeColors = LocalBraroriaColors.current
    // The Animatable is remembered with no key, so it keeps its value for as long as the card
    // stays composed. It starts at 0, so the bar fills up from empty the first time it appears,
    // and later progress changes animate from the current position rather than from zero.
    val progressBarProgress = remember { Animatable(0f) }

    // Progress is a percentage; the bar expects a fraction in 0..1
    LaunchedEffect(checklistState.progress) {
        // Values outside the range are clamped, for example 40 becomes 0.4, 150 becomes 1.0 and -5
        // becomes 0.0, so the bar never overflows or runs backwards.
        val target = (checklistState.progress / 100f).coerceIn(0f, 1f)
        // animateTo suspends for the full second. If progress changes before it finishes, the
        // effect is cancelled and restarted with the new key, and the new animation continues from
        // wherever the bar currently is.
        progressBarProgress.animateTo(
            targetValue = target,
            animationSpec = tween(
                durationMillis = 1000,
                easing = EaseOutQuart
            )
        )
    }

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A 40dp circular badge with a faint tint of the accent color sits behind the
                    // 24dp trophy icon.
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(CircleShape)
                            .background(BraroriaColors.info.copy(alpha = 0.2f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.Trophy,
                            contentDescription = "Getting started",
                            modifier = Modifier.size(24.dp),
                            tint = BraroriaColors.info
                        )
                    }

                    Text(
                        text = "Getting Started",
                        color = themeColors.primaryText,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }

                // Tapping only calls onDismiss, and the card stays visible until the caller stops
                // composing it.
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        imageVector = PhosphorIcons.Regular.X,
                        contentDescription = "Dismiss checklist",
                        modifier = Modifier.size(20.dp),
                        tint = themeColors.secondaryText
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // Progress
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                // The counts come from the state's own methods. The percentage uses toInt, which
                // drops the fraction (66.7 shows as 66%) and is not clamped, while the bar below
                // uses the clamped, animated value.
                Text(
                    text = "${checklistState.getCompletedCount()} of ${checklistState.getTotalCount()} completed \u2022 ${checklistState.progress.toInt()}%",
                    color = themeColors.secondaryText,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium
                )

                Spacer(Modifier.height(8.dp))

                // Progress is passed as a lambda that reads the Animatable, so each animation
                // frame updates the bar without recomposing the whole card.
                LinearProgressIndicator(
                    progress = { progressBarProgress.value },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    color = BraroriaColors.info,
                    trackColor = BraroriaColors.info.copy(alpha = 0.2f)
                )
            }

            Spacer(Modifier.height(16.dp))

            // Checklist items
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Rows appear in the order of the items list. Each click lambda captures its own
                // item's id, and an empty list leaves the header and progress bar with no rows
                // underneath.
                checklistState.items.forEach { item ->
                    ChecklistItem(
                        milestone = item,
                        onClick = { onItemClick(item.id) }
                    )
                }
            }
        }
    }
}

/**
 * Draws one milestone row. clickable comes before padding in the modifier chain, so the 4dp
 * vertical padding is inside the tap area.
 */
@Composable
private fun ChecklistItem(
    milestone: ChecklistMilestone,
    onClick: () -> Unit
) {
    val themeColors = LocalBraroriaColors.current

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Checkbox
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(CircleShape)
                .background(if (milestone.completed) themeColors.success.copy(alpha = 0.2f) else themeColors.secondaryText.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center
        ) {
            // A completed milestone shows a check tinted with the success color, and a pending one
            // shows a half-transparent outline circle. The content description states the status
            // for screen readers.
            Icon(
                imageVector = if (milestone.completed) PhosphorIcons.Regular.Check else PhosphorIcons.Regular.Circle,
                contentDescription = if (milestone.completed) "Completed" else "Not completed",
                modifier = Modifier.size(16.dp),
                tint = if (milestone.completed) themeColors.success else themeColors.secondaryText.copy(alpha = 0.5f)
            )
        }

        // Text
        Column(
            modifier = Modifier.weight(1f)
        ) {
            // Completed names are drawn in the secondary color and normal weight, so pending items
            // stand out with primary color and medium weight.
            Text(
                text = milestone.name,
                color = if (milestone.completed) themeColors.secondaryText else themeColors.primaryText,
                fontWeight = if (milestone.completed) FontWeight.Normal else FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium
            )

            // The XP label appears only for pending milestones with a positive reward. For
            // example, a pending milestone with xpReward 50 shows "+50 XP", while a reward of 0 or
            // a completed milestone shows nothing.
            if (!milestone.completed && milestone.xpReward > 0) {
                Text(
                    text = "+${milestone.xpReward} XP",
                    color = BraroriaColors.info,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
