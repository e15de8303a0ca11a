/*
 * Shows one grammar rule, chosen by id, and lets the user practise its exercises. The screen
 * composable starts a load through GrammarViewModel whenever the id changes. It collects the view
 * model's rule-detail and exercise state flows and picks one of four views: error, spinner,
 * content or a not-found message. The content is a single lazy column built by extension functions
 * on LazyListScope: header and explanation first, then examples, tips and exercises sections, each
 * only when non-empty, then a footer spacer. User actions go back to the view model as lambdas, so
 * tapping a preview makes that exercise current and swaps it for the full exercise card, while
 * examples fade and slide in one after another, timed by their position.
 */
package com.belnenia.braroria.grammar

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Notebook
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.model.GrammarExampleData
import com.belnenia.braroria.model.GrammarExerciseData
import com.belnenia.braroria.model.GrammarExerciseType
import com.belnenia.braroria.model.GrammarRuleData
import com.belnenia.braroria.model.GrammarTipData
import kotlinx.coroutines.delay
import resources.BraroriaColorScheme
import resources.BraroriaColors
import resources.BraroriaDimensions
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.localBraroriaColors

/**
 * The default view model comes from viewModel() with an initializer lambda, so it is created once
 * per ViewModelStoreOwner and later recompositions get the same instance with whatever it has
 * already loaded. The caller's modifier reaches only the state view chosen below, not the centring
 * frame.
 */
@Composable
fun GrammarRuleDetailScreen(
    ruleId: String,
    modifier: Modifier = Modifier,
    viewModel: GrammarViewModel = viewModel { GrammarViewModel() }
) {
    val colors = LocalBraroriaColors.current
    // Each collectAsState read subscribes to one state flow, and a new emission on either
    // recomposes this function; the two are separate, so exercise progress can change while the
    // rule detail stays as it is.
    val ruleDetailState by viewModel.ruleDetailState.collectAsState()
    val exerciseState by viewModel.exerciseState.collectAsState()

    // Load rule detail when ruleId changes
    LaunchedEffect(ruleId) {
        // LaunchedEffect runs this once on entering composition and again only when ruleId
        // differs, cancelling the previous coroutine first, so recompositions caused by state
        // updates do not start repeated loads.
        viewModel.loadRuleDetail(ruleId)
    }

    // fillMaxWidth followed by wrapContentWidth lets the inner box measure narrower than the
    // screen and centres it; on a 1200 dp wide window the inner 800 dp box gets 200 dp on each
    // side, while below 800 dp it simply fills the width.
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
            // Branch order decides precedence: an error is shown even if loading is also flagged,
            // and while loading is set the spinner replaces any ruleDetail still present, for
            // example one loaded earlier; content appears only when neither applies.
            when {
                // Show error state
                ruleDetailState.error != null -> {
                    // Retry and dismiss are both routed to the view model; this screen keeps no
                    // error state of its own.
                    ErrorDisplay(
                        error = ruleDetailState.error!!,
                        onRetry = { viewModel.retry() },
                        onDismiss = { viewModel.clearError() },
                        modifier = modifier.fillMaxSize()
                    )
                }

                // Show loading state
                ruleDetailState.isLoading -> {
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
                    // Rule, exercises and tips are unpacked from the same ruleDetail object, and
                    // each view model action is wrapped in a lambda so RuleDetailContent never
                    // refers to GrammarViewModel.
                    RuleDetailContent(
                        rule = ruleDetailState.ruleDetail!!.rule,
                        exercises = ruleDetailState.ruleDetail!!.exercises,
                        tips = ruleDetailState.ruleDetail!!.tips,
                        exerciseState = exerciseState,
                        onExerciseSelected = { exercise -> viewModel.setCurrentExercise(exercise) },
                        onAnswerChanged = { answer -> viewModel.updateAnswer(answer) },
                        onSubmitAnswer = { viewModel.submitExerciseAnswer() },
                        onResetExercise = { viewModel.resetExercise() },
                        modifier = modifier
                    )
                }

                // No rule found
                else -> {
                    // Reached when there is no error, loading is not flagged and ruleDetail is
                    // null.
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

/**
 * Hosts the whole scrolling body: one LazyColumn whose items come from ruleDetailItems;
 * contentPadding pads the list's edges and spacedBy inserts an m gap between every pair of items,
 * section headers included.
 */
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
    val themeColors = LocalBraroriaColors.current

    LazyColumn (
        modifier = modifier
            .fillMaxSize(),
        contentPadding = PaddingValues(BraroriaSpacing.m, BraroriaSpacing.m),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
    ) {
        // Arguments are positional and tips come before exercises here, the reverse of this
        // function's parameter order; since the two lists have different element types, a swap
        // fails to compile rather than rendering wrongly.
        ruleDetailItems(rule, tips, exercises, themeColors, exerciseState, onExerciseSelected, onAnswerChanged, onSubmitAnswer)
    }
}

// Header of a grammar rule's detail screen: titles, category badge and level badge.
@Composable
private fun RuleHeaderSection(rule: GrammarRuleData) {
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

        // Both badges sit in one row spaced by S and vertically centred, so labels of different
        // heights still line up.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.S),
        ) {
            // The category badge tints its background with the accent colour at 12% alpha and
            // draws its text in the full accent colour; padding is applied after background, so
            // the tint also covers the padding.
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
                // Interpolates difficultyLevel directly, so a level of 3 reads "Level 3"; no range
                // check or mapping is applied.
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

/**
 * Chooses between the full exercise card and a tappable preview. Submission progress and the
 * result come from the shared exerciseState, so they belong to whichever exercise is current.
 */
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
        // isSubmitting and result are passed only on this branch, so only the expanded card
        // receives them.
        GrammarExerciseCard(
            exercise = exercise,
            onAnswerSubmitted = onAnswerSubmitted,
            isSubmitting = exerciseState.isSubmitting,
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

/**
 * Collapsed view of an exercise that is not current; tapping it runs onClick, which
 * AnimatedExerciseSection wires to selecting this exercise.
 */
@Composable
private fun ExercisePreviewCard(
    exercise: GrammarExerciseData,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val themeColors = localBraroriaColors.current

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        // clickable comes after fillMaxWidth and before padding, so the touch target and its
        // ripple cover the full width including the padding, not just the text.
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

            // The question text above is limited to two lines, so long questions are cut off in
            // the preview.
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
 * The when is used as an expression without an else branch, so it must cover every
 * GrammarExerciseType; adding a new constant stops compilation here until it gets a label.
 */
private fun exerciseTypeLabel(exerciseType: GrammarExerciseType): String =
    when (exerciseType) {
        GrammarExerciseType.FILL_BLANK -> "Fill in the blank"
        GrammarExerciseType.MULTIPLE_CHOICE -> "Multiple choice"
        GrammarExerciseType.REORDER -> "Reorder"
        GrammarExerciseType.IDENTIFY_RULE -> "Identify the rule"
    }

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
    // Header and explanation are added unconditionally, so even a rule with no examples, tips or
    // exercises shows them plus the footer.
    item { RuleHeaderSection(rule) }
    item { ExplanationSection(rule) }
    // Each optional section adds its header only together with its items, so an empty list never
    // leaves a lone heading.
    if (rule.examples.isNotEmpty()) {
        item { examplesHeaderItem(themeColors) }
        // Example keys combine position and id through exampleKey; the third example with id 7
        // gets "example-2-7", so moving an example to another position gives it a new key.
        itemsIndexed(
            items = rule.examples,
            key = { index, example -> exampleKey(index, example) }
        ) { index, example ->
            AnimatedExampleCard(example = example, index = index)
        }
    }
    if (tips.isNotEmpty()) {
        item { tipsHeaderItem(themeColors) }
        tipsSection(tips)
    }
    if (exercises.isNotEmpty()) {
        item { exercisesHeaderItem(themeColors) }
        // Exercises receive the shared exerciseState and the callbacks, and each item works out on
        // its own whether it is the current one.
        exercisesSection(
            exercises = exercises,
            exerciseState = exerciseState,
            onExerciseSelected = onExerciseSelected,
            onAnswerChanged = onAnswerChanged,
            onSubmitAnswer = onSubmitAnswer
        )
    }
    // The footer is always the last item, after whichever sections were added.
    item { ruleDetailFooter() }
}

/**
 * The three section headers share one style and differ only in text; their top padding of S comes
 * on top of the list's m spacing, giving each heading extra room above.
 */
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
    // Keys must be unique across the whole lazy list, so tip ids carry a prefix that keeps them
    // apart from exercise ids and example keys. Keys also keep an item's state with that item when the list
    // changes.
    itemsIndexed(
        items = tips,
        key = { _, tip -> "tip-${tip.id}" }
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
    // isCurrentExercise compares ids with exerciseState.currentExercise, so when that is null
    // every exercise shows a preview, and with distinct ids at most one shows the full card. The
    // submit callback passes the answer through onAnswerChanged before calling onSubmitAnswer,
    // which takes no argument, so the answer is stored before submission is requested.
    itemsIndexed(
        items = exercises,
        key = { _, exercise -> exercise.id }
    ) { index, exercise ->
        AnimatedExerciseSection(
            exercise = exercise,
            index = index,
            isCurrentExercise = exerciseState.currentExercise?.id == exercise.id,
            exerciseState = exerciseState,
            onExerciseSelected = onExerciseSelected,
            onAnswerSubmitted = { answer ->
                onAnswerChanged(answer)
                onSubmitAnswer()
            }
        )
    }
}

@Composable
private fun LazyItemScope.ruleDetailFooter() {
    // Adds L of blank space below the last item, on top of the list's bottom content padding and
    // the m gap before the footer.
    VerticalSpacer(size = BraroriaSpacing.L)
}

@Composable
/**
 * A dedicated area to explain the grammar rule in simple terms, in English and optionally Cornish.
 */
private fun ExplanationSection(rule: GrammarRuleData) {
	// The explanation card uses Card's default colours, unlike the example and tip cards, which
	// set their own container colours.
	val themeColors = LocalBraroriaColors.current
	Card {
		Column(
			modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.m),
			verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
		) {
			// English explanation is primary
			Text(
				text = rule.explanationEn,
				style = MaterialTheme.typography.bodyLarge,
				color = themeColors.primaryText
			)
			// Cornish explanation is optional and secondary
			rule.explanationKw?.let { cornishText ->
				if (cornishText.isNotBlank()) {
					// The divider sits inside the non-blank check, so it appears only when a
					// second text follows it; a null or blank text leaves the card with the
					// English text alone.
					HorizontalDivider(color = themeColors.progressTrack)
					Text(
						text = cornishText,
						style = MaterialTheme.typography.bodyLarge,
						fontStyle = FontStyle.Italic,
						color = themeColors.accent
					)
				}
			}
		}
	}
}

@Composable
/**
 * A card designed to display a single example of the grammar rule in context.
 */
private fun ExampleCard(example: GrammarExampleData, modifier: Modifier = Modifier) {
	val themeColors = LocalBraroriaColors.current
	Card(
		modifier = modifier.fillMaxWidth(),
		shape = RoundedCornerShape(BraroriaDimensions.cardCornerRadius),
		colors = CardDefaults.cardColors(
			containerColor = themeColors.cardBackground
		),
		elevation = CardDefaults.cardElevation(defaultElevation = BraroriaDimensions.cardElevation)
	) {
		Column(
			modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.m),
			verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs)
		) {
			// cornishText is drawn semibold in the primary colour above englishText in the
			// secondary colour, with only an xs gap so the pair reads as one unit.
			Text(
				text = example.cornishText,
				style = MaterialTheme.typography.bodyLarge,
				fontWeight = FontWeight.SemiBold,
				color = themeColors.primaryText
			)
			Text(
				text = example.englishText,
				style = MaterialTheme.typography.bodyMedium,
				color = themeColors.secondaryText
			)
		}
	}
}

@Composable
/**
 * A wrapper for ExampleCard that adds a fade-in and slide-up animation.
 */
fun AnimatedExampleCard(example: GrammarExampleData, index: Int) {
	// visible starts false and lives in remember, which a lazy list drops when the item leaves
	// composition, so scrolling a card away and back replays its entrance.
	var visible by remember { mutableStateOf(false) }

	// Keyed on example.id rather than index, so the effect does not restart when only the position
	// changes; the wait grows with the index, so index 0 shows at once and index 4 waits 400 ms.
	LaunchedEffect(key1 = example.id) {
		// Stagger the animation based on the item's index
		delay(index * 100L)
		visible = true
	}

	// While visible is false, AnimatedVisibility does not compose the card, so the item takes no
	// height and the items after it shift as cards appear; the slide starts half the card's height
	// below its final place.
	AnimatedVisibility(
		visible = visible,
		enter = fadeIn() + slideInVertically(initialOffsetY = { it / 2 })
	) {
		ExampleCard(example = example)
	}
}

// Content of the animated tip card: a "Tip" label followed by the tip texts.
@Composable
private fun ColumnScope.AnimatedTipCardContent(
    tip: GrammarTipData,
    themeColors: BraroriaColorScheme
) {
    // Badge first, then the English tip, then the optional texts; each optional text is left out
    // entirely when null or blank, so the xs spacing leaves no empty gap.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(BraroriaSpacing.m),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs)
    ) {
        // The "Tip" badge uses the fixed info colour from BraroriaColors instead of the theme
        // colours, with the text at full strength on a 15% tint.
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
        Text(
            text = tip.tipTextEn,
            style = MaterialTheme.typography.bodyMedium,
            color = themeColors.primaryText,
            fontWeight = FontWeight.Medium
        )
        // isNullOrBlank carries a contract that lets the compiler treat tipTextKw as non-null
        // inside this block, which is why it can be passed straight to Text.
        if (!tip.tipTextKw.isNullOrBlank()) {
            Text(
                text = tip.tipTextKw,
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.accent,
                fontStyle = FontStyle.Italic
            )
        }
        // The trigger context is the smallest and dimmest line, in bodySmall with the secondary
        // text colour.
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

// Card content of ExercisePreviewCard: prompt and type label on the left, action button on the right.
@Composable
private fun ColumnScope.ExercisePreviewCardContent(
    themeColors: BraroriaColorScheme,
    onClick: () -> Unit,
    exercise: com.belnenia.braroria.model.GrammarExerciseData,
) {
    // SpaceBetween keeps the button at the right edge, and the text column's weight of 1f gives it
    // only the width left after the spacer and the button, so a long prompt wraps within two lines
    // instead of pushing the button off.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(BraroriaSpacing.m),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs)
        ) {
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

        Spacer(modifier = Modifier.width(BraroriaSpacing.m))

        // The button runs onClick and shows an 18 dp play arrow through BraroriaIcon, with a label
        // for accessibility.
        Button(
            onClick = onClick,
            colors = ButtonDefaults.buttonColors(
                containerColor = themeColors.secondaryButtonBackground,
                contentColor = themeColors.secondaryButtonContent
            ),
            shape = RoundedCornerShape(8.dp)
        ) {
            BraroriaIcon(
                iconRes = BraroriaIcons.play,
                contentDescription = "Do Exercise",
                size = BraroriaIconSize.Small
            )
        }
    }
}

@Composable
private fun LazyItemScope.examplesHeaderItem(themeColors: BraroriaColorScheme) {
    Text(
        text = "Examples",
        color = themeColors.primaryText,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = BraroriaSpacing.S)
    )
}

/** Examples carry ids of their own; the prefix keeps them apart from tip and exercise keys. */
private fun exampleKey(index: Int, example: GrammarExampleData): Any = "example-$index-${example.id}"

/** One tip of the rule, in an info-tinted card. */
@Composable
private fun TipItem(tip: GrammarTipData) {
    val themeColors = LocalBraroriaColors.current
    // The tip card tints its container with the info colour at 8% alpha, lighter than the 15%
    // badge inside it.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = BraroriaColors.info.copy(alpha = 0.08f))
    ) {
        // Card's content lambda runs in a ColumnScope, which is what allows this ColumnScope
        // extension to be called here.
        AnimatedTipCardContent(tip, themeColors)
    }
}

@Composable
private fun VerticalSpacer(size: Dp) {
    Spacer(modifier = Modifier.height(size))
}

/** Icons of the exercise buttons. */
private object BraroriaIcons {
    /**
     * A getter, so each read returns Icons.Filled.PlayArrow from the Material icon set instead of
     * a value stored in the object.
     */
    val play: ImageVector get() = Icons.Filled.PlayArrow
}

/**
 * Small, at 18 dp, is the only size; BraroriaIcon reads its dp value to size the icon.
 */
private enum class BraroriaIconSize(val size: Dp) { Small(18.dp) }

@Composable
private fun BraroriaIcon(iconRes: ImageVector, contentDescription: String?, size: BraroriaIconSize) {
    // A null contentDescription marks the icon as decorative for accessibility services, while a
    // string is read out.
    Icon(imageVector = iconRes, contentDescription = contentDescription, modifier = Modifier.size(size.size))
}
