package com.belnenia.braroria.games.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.belnenia.braroria.components.Mascot
import com.belnenia.braroria.components.MascotImage

import resources.BraroriaColorScheme
import resources.BraroriaSpacing

/**
 * Shared "game-complete" presentation component.
 *
 * Shows, in a centered scrollable column: a mascot (140dp), a bold headline in
 * the theme's success color, an optional subtitle, an optional extra-content
 * slot, a stats card, an optional "New High Score!" pill, and a row of action
 * buttons.
 *
 * Stats are free-form label/value pairs passed by the calling game; this screen
 * only renders them and never computes a result.
 *
 * This component is pure Compose: every action runs only on an explicit
 * button tap.
 *
 * @param mascot           Reaction mascot shown at the top.
 * @param title            Headline text.
 * @param subtitle         Optional message under the title.
 * @param primaryStats     Main result stats, rendered as a row.
 * @param secondaryStats   Optional supporting stats, rendered beneath a divider.
 * @param themeColors      The app's custom color scheme.
 * @param isNewHighScore   Shows the "New High Score!" pill when true.
 * @param newHighScoreLabel Optional pill text override.
 * @param extraContent     Optional inline content slot rendered between the
 *                         subtitle and the stats card.
 * @param actions          Action buttons in a horizontal row.
 */
@Composable
fun GameCompleteView(
    mascot: Mascot,
    title: String,
    primaryStats: List<GameCompleteStat>,
    themeColors: BraroriaColorScheme,
    actions: List<GameCompleteAction>,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    secondaryStats: List<GameCompleteStat> = emptyList(),
    isNewHighScore: Boolean = false,
    newHighScoreLabel: String? = null,
    extraContent: (@Composable () -> Unit)? = null
) {
    // Scrolling keeps the action buttons reachable when the mascot, stats and extra content are
    // taller than the screen.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(BraroriaSpacing.l),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Mascot reaction (140dp).
        MascotImage(
            mascot = mascot,
            modifier = Modifier.size(140.dp)
        )

        Spacer(Modifier.height(BraroriaSpacing.l))

        // Headline in the theme's success color.
        Text(
            text = title,
            color = themeColors.success,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium
        )

        // The spacer sits inside the let, so a null subtitle leaves no gap under the title.
        subtitle?.let {
            Spacer(Modifier.height(BraroriaSpacing.s))
            Text(
                text = it,
                color = themeColors.primaryText,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
            )
        }

        // Game-specific inline content, rendered between the headline and the stats.
        extraContent?.let {
            // Same pattern as the subtitle: with no extra content, neither the slot nor its
            // leading gap is laid out.
            Spacer(Modifier.height(BraroriaSpacing.l))
            it()
        }

        // Stats card, shown when there is at least one stat.
        if (primaryStats.isNotEmpty() || secondaryStats.isNotEmpty()) {
            // When both stat lists are empty, the whole card and its spacer are skipped rather
            // than drawing an empty card.
            Spacer(Modifier.height(BraroriaSpacing.l))
            Card(
                modifier = Modifier.fillMaxWidth(0.85f),
                colors = CardDefaults.cardColors(
                    containerColor = themeColors.cardBackground
                )
            ) {
                Column(
                    modifier = Modifier.padding(BraroriaSpacing.l),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    if (primaryStats.isNotEmpty()) {
                        StatsRow(primaryStats, themeColors)
                    }
                    if (secondaryStats.isNotEmpty()) {
                        // The divider separates two groups, so it appears only when both lists
                        // have entries; secondary stats alone render with no divider.
                        if (primaryStats.isNotEmpty()) {
                            Spacer(Modifier.height(BraroriaSpacing.m))
                            // At 20% alpha of the secondary text color, the divider stays faint
                            // against the card background.
                            HorizontalDivider(
                                color = themeColors.secondaryText.copy(alpha = 0.2f)
                            )
                            Spacer(Modifier.height(BraroriaSpacing.m))
                        }
                        StatsRow(secondaryStats, themeColors)
                    }
                }
            }
        }

        // "New High Score!" pill — accent-highlighted.
        if (isNewHighScore) {
            Spacer(Modifier.height(BraroriaSpacing.m))
            Card(
                shape = RoundedCornerShape(BraroriaSpacing.xl),
                colors = CardDefaults.cardColors(
                    containerColor = themeColors.accent
                )
            ) {
                // Only null falls back to the default text; an empty string override yields an
                // empty pill.
                Text(
                    text = newHighScoreLabel ?: "New High Score!",
                    modifier = Modifier.padding(
                        horizontal = BraroriaSpacing.l,
                        vertical = BraroriaSpacing.s
                    ),
                    color = themeColors.cardBackground,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }

        // This gap is laid out even when there are no actions, because the empty check lives
        // inside ActionButtonRow.
        Spacer(Modifier.height(BraroriaSpacing.xl))

        // Action buttons — each action marks itself primary (accent) or secondary.
        ActionButtonRow(actions, themeColors)
    }
}

// ── Stats rendering ─────────────────────────────────────────────────────────

@Composable
private fun StatsRow(
    stats: List<GameCompleteStat>,
    themeColors: BraroriaColorScheme
) {
    // All stats share one non-wrapping row with even spacing, so a long list squeezes each column
    // instead of flowing to a new line.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // A stat with no color of its own uses the theme's primary text color.
        stats.forEach { stat ->
            StatColumn(
                label = stat.label,
                value = stat.value,
                color = stat.color ?: themeColors.primaryText
            )
        }
    }
}

@Composable
private fun StatColumn(label: String, value: String, color: Color) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = value,
            color = color,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        // The label is drawn at 85% alpha of the value's color, so it tracks any per-stat color
        // while reading as secondary.
        Text(
            text = label,
            color = color.copy(alpha = 0.85f),
            style = MaterialTheme.typography.labelMedium
        )
    }
}

// ── Action buttons ──────────────────────────────────────────────────────────

@Composable
private fun ActionButtonRow(
    actions: List<GameCompleteAction>,
    themeColors: BraroriaColorScheme
) {
    // With no actions, nothing is emitted, not even an empty row.
    if (actions.isEmpty()) return
    Row(
        modifier = Modifier.fillMaxWidth(0.9f),
        horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
        verticalAlignment = Alignment.Top
    ) {
        actions.forEach { action ->
            // Primary = accent background with card-background text;
            // secondary = the theme's secondary button colors.
            val (bg, fg) = if (action.isPrimary) {
                // This is the same accent/card-background pairing as the high-score pill, which
                // keeps primary actions visually tied to it.
                Pair(themeColors.accent, themeColors.cardBackground)
            } else {
                Pair(themeColors.secondaryButtonBackground, themeColors.secondaryButtonContent)
            }
            // weight(1f) gives every button an equal share of the row, whatever its label length.
            Button(
                onClick = action.onClick,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = bg
                )
            ) {
                Text(
                    text = action.label,
                    color = fg
                )
            }
        }
    }
}

// ── Helpers ─────────────────────────────────────────────────────────────────

/**
 * Picks a reaction mascot from a 0f–1f accuracy ratio.
 * Use this when the game's outcome is a graded accuracy rather than a clean
 * win/loss; pass a mascot directly to [GameCompleteView] for other choices.
 */
fun mascotForAccuracy(accuracy: Float): Mascot = when {
    // Thresholds are inclusive and checked from highest to lowest. For example, 0.9 gives PERFECT
    // and 0.89 gives CHAMPION. Values above 1 still give PERFECT. Negative values and NaN give
    // TRY_AGAIN, because every comparison with NaN is false.
    accuracy >= 0.9f -> Mascot.PERFECT      // 90-100 %
    accuracy >= 0.7f -> Mascot.CHAMPION     // 70-89 %
    accuracy >= 0.5f -> Mascot.ENCOURAGING  // 50-69 %
    else -> Mascot.TRY_AGAIN
}

/**
 * Picks a mascot for a simple win/loss result: CHAMPION for a win,
 * DEFEATED for a loss.
 */
fun mascotForWinLoss(won: Boolean): Mascot =
    if (won) Mascot.CHAMPION else Mascot.DEFEATED
