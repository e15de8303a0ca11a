package com.belnenia.braroria.grammar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.GrammarExerciseData
import com.belnenia.braroria.model.GrammarExerciseType
import resources.BraroriaSpacing
import resources.localBraroriaColors

@Composable
internal fun AnimatedExerciseSection(
    exercise: GrammarExerciseData,
    index: Int,
    isCurrentExercise: Boolean,
    exerciseState: GrammarExerciseState,
    onExerciseSelected: (GrammarExerciseData) -> Unit,
    onAnswerSubmitted: (String) -> Unit,
) {
    // If this is the current exercise, show the full card
    if (isCurrentExercise) {
        // Submission progress and result are read from exerciseState only here. Collapsed previews
        // never show them.
        GrammarExerciseCard(
            exercise = exercise,
            onSubmitAnswer = onAnswerSubmitted,
            isLoading = exerciseState.isSubmitting,
            result = exerciseState.result,
            modifier = Modifier.fillMaxWidth(),
        )
    } else {
        // Otherwise, show a collapsed/preview card
        ExercisePreviewCard(
            exercise = exercise,
            onClick = { onExerciseSelected(exercise) },
        )
    }
}

@Composable
private fun ExercisePreviewCard(
    exercise: GrammarExerciseData,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val themeColors = localBraroriaColors.current

    // A caller's modifier applies to the Card, while the inner Column always fills the width and
    // handles taps.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        // The clickable modifier comes before padding, so the padded margin is part of the tap
        // target. Swapping the two would shrink the tap target to the text area.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick)
                    .padding(BraroriaSpacing.m),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.s),
        ) {
            // Exercise type
            Text(
                text = exerciseTypeLabel(exercise.exerciseType),
                style = MaterialTheme.typography.labelLarge,
                color = themeColors.primaryText,
                fontWeight = FontWeight.Bold,
            )

            // Question text
            Text(
                text = exercise.questionText,
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.primaryText,
                maxLines = 2,
            )

            Text(
                text = "Tap to start exercise",
                style = MaterialTheme.typography.labelMedium,
                color = themeColors.accent,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * The when has no else branch, so adding a GrammarExerciseType value fails to compile until it
 * gets a label here.
 */
private fun exerciseTypeLabel(exerciseType: GrammarExerciseType): String =
    when (exerciseType) {
        GrammarExerciseType.FILL_BLANK -> "Fill in the blank"
        GrammarExerciseType.MULTIPLE_CHOICE -> "Multiple choice"
        GrammarExerciseType.REORDER -> "Reorder"
        GrammarExerciseType.IDENTIFY_RULE -> "Identify the rule"
    }
