package com.belnenia.braroria.grammar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.GrammarRuleData
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

// Header of a grammar rule's detail screen: titles, category badge and level badge.
@Composable
private fun RuleHeaderSection(rule: GrammarRuleData) {
    // The colours come from the composition local, so the badges follow whichever palette is
    // provided above.
    val colors = LocalBraroriaColors.current

    Column(
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.S),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = rule.titleEn,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = colors.primaryText,
        )
        // A null or blank Braroria title renders nothing at all, so spacedBy leaves no empty gap
        // between the English title and the badges.
        rule.titleKw?.takeIf { it.isNotBlank() }?.let { titleKw ->
            Text(
                text = titleKw,
                style = MaterialTheme.typography.titleLarge,
                fontStyle = FontStyle.Italic,
                color = colors.accent,
            )
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.S),
        ) {
            // The background comes before the padding, so the tint fills the padded area. Swapping
            // the two would shrink the tint to the text bounds.
            Box(
                modifier = Modifier
                    .background(
                        color = colors.accent.copy(alpha = 0.12f),
                        shape = RoundedCornerShape(6.dp),
                    )
                    .padding(horizontal = 10.dp, vertical = 5.dp),
            ) {
                Text(
                    text = categoryDisplayName(rule.category),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Medium,
                    color = colors.accent,
                )
            }

            Box(
                modifier = Modifier
                    .background(
                        color = colors.secondaryBackground,
                        shape = RoundedCornerShape(6.dp),
                    )
                    .padding(horizontal = 10.dp, vertical = 5.dp),
            ) {
                // The level is printed as-is with no range check. A difficultyLevel of 3 reads
                // "Level 3".
                Text(
                    text = "Level ${rule.difficultyLevel}",
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Medium,
                    color = colors.secondaryText,
                )
            }
        }
    }
}
