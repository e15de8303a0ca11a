package com.belnenia.braroria.grammar

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.belnenia.braroria.model.GrammarExerciseData
import com.belnenia.braroria.model.GrammarRuleData
import com.belnenia.braroria.model.GrammarTipData
import resources.BraroriaColorScheme
import resources.BraroriaSpacing

// Lazy list content of the rule detail screen: header and details first, then the
// examples, tips and exercises sections when they have entries, then a footer.
private fun LazyListScope.ruleDetailItems(
    rule: GrammarRuleData,
    tips: List<GrammarTipData>,
    exercises: List<GrammarExerciseData>,
    themeColors: BraroriaColorScheme,
    exerciseState: GrammarExerciseState,
    onExerciseSelected: (GrammarExerciseData) -> Unit,
    onAnswerChanged: (String) -> Unit,
    onSubmitAnswer: () -> Unit
) {
    item { ruleHeaderItem(rule) }
    item { ruleDetailsItem(rule) }
    // Each header is added only together with its non-empty section, so an empty list never leaves
    // a title with nothing under it.
    if (rule.examples.isNotEmpty()) {
        item { examplesHeaderItem(themeColors) }
        itemsIndexed(
            items = rule.examples,
            key = { index, example -> exampleKey(index, example) }
        ) { _, example ->
            ExampleItem(example = example)
        }
    }
    if (tips.isNotEmpty()) {
        item { tipsHeaderItem(themeColors) }
        tipsSection(tips)
    }
    if (exercises.isNotEmpty()) {
        item { exercisesHeaderItem(themeColors) }
        exercisesSection(
            exercises = exercises,
            exerciseState = exerciseState,
            onExerciseSelected = onExerciseSelected,
            onAnswerChanged = onAnswerChanged,
            onSubmitAnswer = onSubmitAnswer
        )
    }
    item { ruleDetailFooter() }
}

@Composable
private fun LazyItemScope.tipsHeaderItem(themeColors: BraroriaColorScheme) {
    Text(
        text = "Grammar Tips",
        color = themeColors.primaryText,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = BraroriaSpacing.S)
    )
}

private fun LazyListScope.tipsSection(tips: List<GrammarTipData>) {
    // Keys must be unique across the whole lazy list, so a tip id equal to an exercise id or an
    // example key makes Compose throw. Keys also keep an item's state with that item when the list
    // changes.
    itemsIndexed(
        items = tips,
        key = { _, tip -> tip.id }
    ) { _, tip ->
        TipItem(tip = tip)
    }
}

@Composable
private fun LazyItemScope.exercisesHeaderItem(themeColors: BraroriaColorScheme) {
    Text(
        text = "Practice Exercises",
        color = themeColors.primaryText,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = BraroriaSpacing.S)
    )
}

private fun LazyListScope.exercisesSection(
    exercises: List<GrammarExerciseData>,
    exerciseState: GrammarExerciseState,
    onExerciseSelected: (GrammarExerciseData) -> Unit,
    onAnswerChanged: (String) -> Unit,
    onSubmitAnswer: () -> Unit
) {
    // Keyed by id, so an exercise's composed state follows the exercise rather than its position
    // if the list is reordered or refreshed.
    itemsIndexed(
        items = exercises,
        key = { _, exercise -> exercise.id }
    ) { _, exercise ->
        ExerciseItem(
            exercise = exercise,
            exerciseState = exerciseState,
            onExerciseSelected = onExerciseSelected,
            onAnswerChanged = onAnswerChanged,
            onSubmitAnswer = onSubmitAnswer
        )
    }
}

/**
 * Adds spacing after the last section so the final item does not end flush with the list's bottom
 * edge.
 */
@Composable
private fun LazyItemScope.ruleDetailFooter() {
    VerticalSpacer(size = BraroriaSpacing.L)
}
