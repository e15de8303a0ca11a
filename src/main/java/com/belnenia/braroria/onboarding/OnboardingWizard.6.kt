package com.belnenia.braroria.onboarding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * Selection changes only the fill, border width (2 dp against 1 dp) and border colour. The label
 * colours stay the same in both states.
 */
@Composable
private fun DailyGoalChip(
    minutes: Int,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val braroriaColors = LocalBraroriaColors.current

    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(BraroriaSpacing.m),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = if (isSelected) braroriaColors.selectedTone else Color.Transparent,
            contentColor = braroriaColors.primaryText,
        ),
        border = BorderStroke(
            width = if (isSelected) 2.dp else 1.dp,
            color = if (isSelected) braroriaColors.primaryText else braroriaColors.divider,
        ),
    ) {
        Column(
            modifier = Modifier.padding(vertical = BraroriaSpacing.m),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = minutes.toString(),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = braroriaColors.primaryText,
            )
            Text(
                text = "min",
                style = MaterialTheme.typography.labelMedium,
                color = braroriaColors.secondaryText,
            )
        }
    }
}

/**
 * Holds no state of its own. The caller keeps the selected goal and must pass the value from
 * onGoalSelected back in as selectedGoal, or no chip will show as selected.
 */
@Composable
private fun DailyGoalScreen(
    selectedGoal: Int?,
    onGoalSelected: (Int) -> Unit,
    onNext: () -> Unit,
    onBack: () -> Unit,
) {
    val braroriaColors = LocalBraroriaColors.current
    // The grid below reads indices 0 to 3 directly, so this list needs at least four entries and
    // any beyond the fourth are never shown. Selection is matched by value, so two equal entries
    // would both show as selected.
    val dailyGoals = listOf(5, 10, 15, 20)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(BraroriaSpacing.xl)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "How much time can you commit daily?",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = braroriaColors.primaryText,
        )
        Spacer(modifier = Modifier.height(BraroriaSpacing.l))
        Text(
            text = "Set a realistic goal to build a consistent learning habit.",
            style = MaterialTheme.typography.bodyMedium,
            color = braroriaColors.secondaryText,
        )
        Spacer(modifier = Modifier.height(BraroriaSpacing.xl))
        // Four goals laid out as two rows of two. Equal weights in each row keep all chips the
        // same width whatever the digit count.
        Column(verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            ) {
                DailyGoalChip(
                    minutes = dailyGoals[0],
                    isSelected = selectedGoal == dailyGoals[0],
                    onClick = { onGoalSelected(dailyGoals[0]) },
                    modifier = Modifier.weight(1f),
                )
                DailyGoalChip(
                    minutes = dailyGoals[1],
                    isSelected = selectedGoal == dailyGoals[1],
                    onClick = { onGoalSelected(dailyGoals[1]) },
                    modifier = Modifier.weight(1f),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            ) {
                DailyGoalChip(
                    minutes = dailyGoals[2],
                    isSelected = selectedGoal == dailyGoals[2],
                    onClick = { onGoalSelected(dailyGoals[2]) },
                    modifier = Modifier.weight(1f),
                )
                DailyGoalChip(
                    minutes = dailyGoals[3],
                    isSelected = selectedGoal == dailyGoals[3],
                    onClick = { onGoalSelected(dailyGoals[3]) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
        Spacer(modifier = Modifier.height(BraroriaSpacing.l))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
        ) {
            OutlinedButton(
                onClick = onBack,
                modifier = Modifier.weight(1f).height(56.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = braroriaColors.primaryText,
                ),
            ) {
                Text("Back")
            }
            Button(
                onClick = onNext,
                modifier = Modifier.weight(1f).height(56.dp),
                enabled = selectedGoal != null,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = braroriaColors.actionButtonBackground,
                    contentColor = braroriaColors.actionButtonContent,
                ),
            ) {
                Text(
                    "Get Started",
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
