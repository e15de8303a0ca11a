package com.belnenia.braroria.grammar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import resources.BraroriaColorScheme
import resources.BraroriaSpacing

// Card content of ExercisePreviewCard: prompt and type label on the left, action button on the right.
@Composable
private fun ColumnScope.ExercisePreviewCardContent(
    themeColors: BraroriaColorScheme,
    onClick: () -> Unit,
    exercise: com.belnenia.braroria.model.GrammarExerciseData,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(BraroriaSpacing.m),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all width left after the spacer and button, so a long
        // prompt wraps here instead of pushing the button out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs)
        ) {
            // Capped at two lines so a long prompt cannot make the card grow without limit; the
            // rest is cut off.
            Text(
                text = exercise.promptEn,
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.primaryText,
                fontWeight = FontWeight.Medium,
                maxLines = 2
            )

            Text(
                text = exerciseTypeLabel(exercise.exerciseType),
                style = MaterialTheme.typography.labelSmall,
                color = themeColors.secondaryText
            )
        }

        // Keeps a fixed gap between the text and the button even when the text column fills its
        // width.
        Spacer(modifier = Modifier.width(BraroriaSpacing.m))

        Button(
            onClick = onClick,
            colors = ButtonDefaults.buttonColors(
                containerColor = themeColors.secondaryButtonBackground,
                contentColor = themeColors.secondaryButtonContent
            ),
            shape = RoundedCornerShape(8.dp)
        ) {
            // The icon is the button's only content, so its description is the only text
            // accessibility services can read for it.
            BraroriaIcon(
                iconRes = BraroriaIcons.play,
                contentDescription = "Do Exercise",
                size = BraroriaIconSize.Small
            )
        }
    }
}
