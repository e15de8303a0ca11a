/*
 * Renders a hint control that switches on whether hint text is present: a null hint shows an
 * outlined button that calls back to the caller, and a non-null hint shows a card with a label and
 * the text. Tapping never reveals anything by itself, so the caller owns the hint state and must
 * pass the text back in for the card to appear. Colors and strings are read from composition
 * locals, so both must be provided above this composable.
 */
package com.belnenia.braroria.games.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Lightbulb
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Hint affordance — a button that offers a hint for [xpCostPercent] percent of XP.
 * Once [hintText] is non-null, the hint is displayed in a card instead.
 */
@Composable
public fun HintButton(
    xpCostPercent: Int,
    hintText: String?,
    onTap: () -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val braroriaColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    // The branch depends only on hintText, so once a hint is shown, enabled and onTap have no
    // effect and the card does not react to taps.
    if (hintText == null) {
        // Locked — the "spend XP to reveal" affordance.
        OutlinedButton(
            onClick = onTap,
            enabled = enabled,
            modifier = modifier,
        ) {
            // The icon is decorative, with a null content description, so accessibility services
            // announce only the label text.
            Icon(PhosphorIcons.Regular.Lightbulb, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(BraroriaSpacing.xs))
            // The raw percentage goes to the string resources, so any formatting of the number
            // happens there.
            Text(strings.hintButtonLabel(xpCostPercent))
        }
    } else {
        // Unlocked — display the hint text.
        Card(
            modifier = modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = braroriaColors.cardBackground),
        ) {
            // Inner layout starts from a fresh Modifier, so the caller's modifier, with full width
            // added, applies only to the card.
            Column(modifier = Modifier.padding(BraroriaSpacing.m)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(PhosphorIcons.Regular.Lightbulb, contentDescription = null, modifier = Modifier.size(16.dp), tint = braroriaColors.secondaryText)
                    Spacer(Modifier.width(BraroriaSpacing.xs))
                    Text(strings.hintLabel, color = braroriaColors.secondaryText, style = MaterialTheme.typography.labelMedium)
                }
                Spacer(Modifier.height(BraroriaSpacing.xs))
                Text(hintText, color = braroriaColors.primaryText, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
