package com.belnenia.braroria.grammar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.GrammarTipData
import resources.BraroriaColorScheme
import resources.BraroriaColors
import resources.BraroriaSpacing

// Content of the animated tip card: a "Tip" label followed by the tip texts.
@Composable
private fun ColumnScope.AnimatedTipCardContent(
    tip: GrammarTipData,
    themeColors: BraroriaColorScheme
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(BraroriaSpacing.m),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs)
    ) {
        // The label sits on the info colour at 15% alpha, so its full-strength text reads as a
        // tinted badge.
        Box(
            modifier = Modifier
                .background(
                    color = BraroriaColors.info.copy(alpha = 0.15f),
                    shape = RoundedCornerShape(6.dp)
                )
                .padding(horizontal = 8.dp, vertical = 4.dp)
        ) {
            Text(
                text = "Tip",
                style = MaterialTheme.typography.labelSmall,
                color = BraroriaColors.info,
                fontWeight = FontWeight.Bold
            )
        }
        // The English text is always shown, even when blank.
        Text(
            text = tip.tipTextEn,
            style = MaterialTheme.typography.bodyMedium,
            color = themeColors.primaryText,
            fontWeight = FontWeight.Medium
        )
        // Null or whitespace-only text is skipped, so no empty italic line or extra spacing gap
        // appears. The check also lets the nullable value be passed as plain text.
        if (!tip.tipTextKw.isNullOrBlank()) {
            Text(
                text = tip.tipTextKw,
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.accent,
                fontStyle = FontStyle.Italic
            )
        }
        // The trigger context follows the same rule: it is shown only when it has visible
        // characters.
        if (!tip.triggerContext.isNullOrBlank()) {
            Text(
                text = tip.triggerContext,
                style = MaterialTheme.typography.bodySmall,
                color = themeColors.secondaryText,
                fontStyle = FontStyle.Italic
            )
        }
    }
}
