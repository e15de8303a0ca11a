package com.belnenia.braroria.grammar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Notebook
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.model.GrammarExerciseData
import com.belnenia.braroria.model.GrammarRuleData
import com.belnenia.braroria.model.GrammarTipData
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

@Composable
fun GrammarRuleDetailScreen(
    ruleId: String,
    modifier: Modifier = Modifier,
    viewModel: GrammarViewModel = viewModel { createGrammarViewModel(this) }
) {
    val colors = LocalBraroriaColors.current
    val ruleDetailState by viewModel.ruleDetailState.collectAsState()
    val exerciseState by viewModel.exerciseState.collectAsState()

    // Load rule detail when ruleId changes
    LaunchedEffect(ruleId) {
        viewModel.loadRuleDetail(ruleId)
    }

    // The outer box spans the full width and centres its child. The inner box caps content at
    // 800dp, so wide screens get a centred column while narrow ones use their full width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .widthIn(max = 800.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Branch order matters. An error wins even while loading, and loading hides any
            // earlier rule detail. The else branch is reached only when nothing is loading, there
            // is no error and no detail.
            when {
                // Show error state
                ruleDetailState.error != null -> {
                    // The branch condition has just checked that error is non-null, which is why
                    // the assertion is used here.
                    ErrorDisplay(
                        error = ruleDetailState.error!!,
                        onRetry = { viewModel.retry() },
                        onDismiss = { viewModel.clearError() },
                        modifier = modifier.fillMaxSize()
                    )
                }

                // Show loading state
                ruleDetailState.isLoading -> {
                    // The caller's modifier goes on each branch's own container, not on the
                    // centring boxes.
                    Box(
                        modifier = modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(48.dp),
                            strokeWidth = 4.dp,
                            color = colors.progressFill
                        )
                    }
                }

                // Show rule detail content
                ruleDetailState.ruleDetail != null -> {
                    // Reached only when ruleDetail is non-null, so the repeated assertions read
                    // the same checked value.
                    RuleDetailContent(
                        rule = ruleDetailState.ruleDetail!!.rule,
                        exercises = ruleDetailState.ruleDetail!!.exercises,
                        tips = ruleDetailState.ruleDetail!!.tips,
                        exerciseState = exerciseState,
                        onExerciseSelect = { exercise -> viewModel.selectExercise(exercise) },
                        onAnswerChange = { answer -> viewModel.updateAnswer(answer) },
                        onSubmitAnswer = { viewModel.submitExerciseAnswer() },
                        onReset = { viewModel.resetExercise() },
                        modifier = modifier
                    )
                }

                // No rule found
                else -> {
                    Box(
                        modifier = modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                imageVector = PhosphorIcons.Regular.Notebook,
                                contentDescription = "No rule found",
                                modifier = Modifier.size(48.dp),
                                tint = colors.tertiaryText
                            )
                            Spacer(modifier = Modifier.height(BraroriaSpacing.L))
                            Text(
                                text = "Grammar rule not found",
                                style = MaterialTheme.typography.bodyLarge,
                                color = colors.secondaryText,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun RuleDetailContent(
    rule: GrammarRuleData,
    exercises: List<GrammarExerciseData>,
    tips: List<GrammarTipData>,
    exerciseState: GrammarExerciseState,
    onExerciseSelect: (GrammarExerciseData) -> Unit,
    onAnswerChange: (String) -> Unit,
    onSubmitAnswer: () -> Unit,
    onReset: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Padding comes after fillMaxSize, so it insets the items inside the full-size list rather
    // than shrinking the list.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = BraroriaSpacing.L),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.L)
    ) {
    }
}
