package com.belnenia.braroria.grammar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.belnenia.braroria.model.GrammarExerciseData
import com.belnenia.braroria.model.GrammarRuleData
import com.belnenia.braroria.model.GrammarTipData
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

@Composable
private fun RuleDetailContent(
    rule: GrammarRuleData,
    exercises: List<GrammarExerciseData>,
    tips: List<GrammarTipData>,
    exerciseState: GrammarExerciseState,
    onExerciseSelected: (GrammarExerciseData) -> Unit,
    onAnswerChanged: (String) -> Unit,
    onSubmitAnswer: () -> Unit,
    onResetExercise: () -> Unit,
    modifier: Modifier = Modifier,
){
    // The LazyColumn builder lambda is not a composable context and cannot read a
    // CompositionLocal, so the colors are read here and passed into the list content.
    val themeColors = LocalBraroriaColors.current

    LazyColumn (
        modifier = modifier
            .fillMaxSize(),
        contentPadding = PaddingValues(BraroriaSpacing.m, BraroriaSpacing.m),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
    ) {
        ruleDetailLazyListContent(rule, tips, exercises, themeColors, exerciseState, onExerciseSelected, onAnswerChanged, onSubmitAnswer)
    }
}
