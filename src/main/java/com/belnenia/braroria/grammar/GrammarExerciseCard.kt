/*
 * Renders one grammar exercise as a card and sends the learner's answer out through a callback;
 * the card never judges the answer itself. GrammarExerciseCard keeps the typed or chosen answer in
 * state keyed by the exercise id. It passes that state to MultipleChoiceInput or TextInput,
 * depending on the exercise type, and hands it to onAnswerSubmitted when the button is pressed.
 * The caller drives everything after that: isSubmitting disables input while an evaluation runs,
 * and a non-null result locks the inputs, hides the button and shows ExerciseResultFeedback.
 * Colours come from LocalBraroriaColors, with BraroriaColors.error used directly for wrong
 * answers, and exerciseTypeLabel supplies the header text.
 */
package com.belnenia.braroria.grammar

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.GrammarExerciseData
import com.belnenia.braroria.model.GrammarExerciseResult
import com.belnenia.braroria.model.GrammarExerciseType
import resources.BraroriaColors
import resources.LocalBraroriaColors

/**
 * GrammarExerciseCard - displays a single grammar exercise with a
 * prompt, interactive answer input, and post-submission feedback.
 *
 * Supports multiple exercise layouts:
 * - Multiple choice: tappable option buttons
 * - Fill in the blank: text input field
 * - Identify rule: tappable rule option buttons
 * - Reorder: text input field (typed answer)
 *
 * After submission, shows correct/incorrect indicator, the correct
 * answer (if wrong), and the explanation.
 *
 * Styling uses the theme accent color for borders, the badge,
 * the translated prompt and highlights. The informational sections
 * (result, explanation) use semantic green/red for correct/incorrect feedback.
 *
 * @param exercise     The exercise data to display
 * @param onAnswerSubmitted Callback when user submits their answer
 * @param isSubmitting Whether an evaluation is in progress
 * @param result       Evaluation result shown after submission
 * @param modifier     Outer modifier from the caller
 */
@Composable
fun GrammarExerciseCard(
    exercise: GrammarExerciseData,
    onAnswerSubmitted: (String) -> Unit = {},
    isSubmitting: Boolean = false,
    result: GrammarExerciseResult? = null,
    modifier: Modifier = Modifier,
) {
    // Each private composable below reads the same composition local again instead of taking the
    // colours as a parameter, so all of them follow the theme in force where the card is composed.
    val themeColors = LocalBraroriaColors.current

    // Track user's selected/typed answer
    var userAnswer by remember(exercise.id) { mutableStateOf("") }
    // Both pieces of state are keyed on exercise.id, so a new exercise with a different id starts
    // with an empty answer and no selection, while the same id with changed content keeps them.
    // selectedOption only drives option highlighting, and userAnswer is what gets submitted, so a
    // choice tap has to set both.
    var selectedOption by remember(exercise.id) { mutableStateOf<String?>(null) }

    // Spring-animated card scale
    val scale by animateFloatAsState(
        targetValue = 1f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessLow,
        ),
    )

    // Semantic border color for result feedback (red/green when answered)
    // Accent border before answering
    val borderColor = when {
        // The result branches come first, so once a result arrives it decides the colour whatever
        // isSubmitting is; for example, result.correct = false skips this branch and the next one
        // picks the error colour.
        result != null && result.correct -> themeColors.success
        result != null && !result.correct -> BraroriaColors.error
        else -> themeColors.accent
    }

    // Subtle tinted background
    val containerColor = when {
        // Feedback tints use alpha 0.08 against 0.06 for the unanswered accent tint, so the
        // background changes only slightly between states while the border carries most of the
        // signal.
        result != null && result.correct -> themeColors.success.copy(alpha = 0.08f)
        result != null && !result.correct -> BraroriaColors.error.copy(alpha = 0.08f)
        else -> themeColors.accent.copy(alpha = 0.06f)
    }

    // The caller's modifier comes first in the chain, so any padding or size it sets sits outside
    // the border. The border colour is drawn at 70% opacity on top of the chosen colour, and scale
    // comes before border so the border scales together with the card.
    Card(
        modifier = modifier
            .scale(scale)
            .border(
                width = 1.5.dp,
                color = borderColor.copy(alpha = 0.7f),
                shape = RoundedCornerShape(12.dp),
            ),
        colors = CardDefaults.cardColors(containerColor = containerColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
    ) {
        // The 12dp spacing applies between every visible section (header, prompts, input, button
        // or feedback), so hidden sections leave no gap.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Header: badge + exercise type label
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Background and border are applied before padding, so the 8dp by 4dp padding
                // lands inside the tinted, outlined badge rather than around it.
                Box(
                    modifier = Modifier
                        .background(
                            themeColors.accent.copy(alpha = 0.15f),
                            RoundedCornerShape(6.dp),
                        )
                        .border(
                            1.dp,
                            themeColors.accent.copy(alpha = 0.5f),
                            RoundedCornerShape(6.dp),
                        )
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                ) {
                    // The badge text is a fixed literal, the same for every exercise type; the
                    // type itself appears on the right of the row.
                    Text(
                        text = "Grammar Exercise",
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontWeight = FontWeight.Bold,
                        ),
                        color = themeColors.accent,
                    )
                }

                // The weighted spacer takes all remaining row width, which pushes the type label
                // to the right edge whatever the badge width is.
                Spacer(Modifier.weight(1f))

                // exerciseTypeLabel maps each exercise type to its display string.
                Text(
                    text = exerciseTypeLabel(exercise.exerciseType),
                    style = MaterialTheme.typography.labelSmall,
                    color = themeColors.secondaryText,
                )
            }

            // Prompt
            Text(
                text = exercise.promptEn,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontWeight = FontWeight.Medium,
                ),
                color = themeColors.primaryText,
            )

            // Optional Cornish prompt
            if (!exercise.promptKw.isNullOrBlank()) {
                // The isNullOrBlank check above lets promptKw be passed here as a non-null String;
                // a null, empty or whitespace-only value shows no second prompt line at all.
                Text(
                    text = exercise.promptKw,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontStyle = FontStyle.Italic,
                    ),
                    color = themeColors.accent,
                )
            }

            // Interactive answer area
            when (exercise.exerciseType) {
                // The options list is built once per exercise id from the correct answer plus the
                // distractors, then shuffled. Keeping it in remember holds the order steady across
                // recompositions, so options do not jump when tapped or when the result arrives.
                // For example, correct "a" with distractors ["b", "c"] gives three buttons in a
                // random but fixed order. Options are matched by string value, so a distractor
                // equal to the correct answer would show as a second button treated as correct.
                GrammarExerciseType.MULTIPLE_CHOICE,
                GrammarExerciseType.IDENTIFY_RULE -> {
                    // Tappable option buttons
                    MultipleChoiceInput(
                        options = remember(exercise.id) {
                            (listOf(exercise.correctAnswer) + exercise.distractors).shuffled()
                        },
                        selectedOption = selectedOption,
                        onOptionSelected = { option ->
                            if (result == null) {
                                // The result check repeats the enabled flag as a guard, so a tap
                                // processed after a result exists cannot change the answer being
                                // shown against that result.
                                selectedOption = option
                                userAnswer = option
                            }
                        },
                        result = result,
                        correctAnswer = exercise.correctAnswer,
                        enabled = result == null && !isSubmitting,
                    )
                }

                // Fill-in and reorder share one plain text field bound straight to userAnswer;
                // only the placeholder wording differs by type.
                GrammarExerciseType.FILL_BLANK,
                GrammarExerciseType.REORDER -> {
                    // Text input field
                    TextInput(
                        value = userAnswer,
                        onValueChange = { if (result == null) userAnswer = it },
                        enabled = result == null && !isSubmitting,
                        placeholder = if (exercise.exerciseType == GrammarExerciseType.FILL_BLANK)
                            "Type the missing word..."
                        else
                            "Type the correct order...",
                    )
                }
            }

            // Submit button (before result)
            if (result == null) {
                // The button exists only while no result is set. It is enabled only for an answer
                // that is not blank and while no evaluation runs, so whitespace-only input cannot
                // be sent. A non-blank answer is passed exactly as typed, surrounding spaces
                // included; "  a " reaches onAnswerSubmitted unchanged.
                Button(
                    onClick = { onAnswerSubmitted(userAnswer) },
                    modifier = Modifier.align(Alignment.End),
                    enabled = userAnswer.isNotBlank() && !isSubmitting,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = themeColors.secondaryButtonBackground,
                        contentColor = themeColors.secondaryButtonContent,
                    ),
                ) {
                    // While submitting, the button is disabled and shows a 16dp spinner followed
                    // by an 8dp gap before the label, so a second tap cannot fire
                    // onAnswerSubmitted again.
                    if (isSubmitting) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = themeColors.primaryText,
                            strokeWidth = 2.dp,
                        )
                        Spacer(Modifier.width(8.dp))
                    }
                    // The label follows the same isSubmitting flag as the spinner, so the two
                    // always change together.
                    Text(
                        if (isSubmitting) "Checking..." else "Check Answer",
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }

            // Result feedback (after submission)
            if (result != null) {
                // The correct answer shown in the feedback comes from the exercise data, not from
                // the result; the result only supplies correctness and the explanation.
                ExerciseResultFeedback(
                    isCorrect = result.correct,
                    explanation = result.explanation,
                    correctAnswer = exercise.correctAnswer,
                )
            }
        }
    }
}

/**
 * MultipleChoiceInput - renders tappable option buttons.
 *
 * Before answering: bordered cards, tappable.
 * After answering: correct option highlighted green, a wrong selection highlighted red.
 */
@Composable
private fun MultipleChoiceInput(
    options: List<String>,
    selectedOption: String?,
    onOptionSelected: (String) -> Unit,
    result: GrammarExerciseResult?,
    correctAnswer: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // Option state is passed in from the card, so this composable holds no state of its own and
    // redraws from selectedOption and result alone.
    val themeColors = LocalBraroriaColors.current

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each option is compared by string equality with both the selection and the correct
        // answer, which is what decides its colours, border width and indicator.
        options.forEach { option ->
            val isSelected = option == selectedOption
            val isCorrectOption = option == correctAnswer

            // Semantic border color (red/green for result feedback)
            val borderColor = when {
                // Branch order sets priority: after a result, the correct option is green even
                // when it was the one selected, and a selected option is red only when the result
                // says wrong. For example, with correct "a", selected "b" and result.correct
                // false, "a" is green, "b" red and "c" stays progressTrack. If result.correct is
                // true but the selection differs from correctAnswer, the selection falls through
                // to the accent branch.
                result != null && isCorrectOption -> themeColors.success
                result != null && isSelected && !result.correct -> BraroriaColors.error
                isSelected -> themeColors.accent
                else -> themeColors.progressTrack
            }

            // The background follows the same priority as the border, at alpha 0.12, and
            // unhighlighted options use the plain card background.
            val bgColor = when {
                result != null && isCorrectOption -> themeColors.success.copy(alpha = 0.12f)
                result != null && isSelected && !result.correct -> BraroriaColors.error.copy(alpha = 0.12f)
                isSelected -> themeColors.accent.copy(alpha = 0.12f)
                else -> themeColors.cardBackground
            }

            // The border is 2dp for the selected option and for the revealed correct one, and 1dp
            // otherwise. The click modifier is attached only when enabled, so a disabled option
            // gets no click handling at all rather than a click that is ignored.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        width = if (isSelected || (result != null && isCorrectOption)) 2.dp else 1.dp,
                        color = borderColor,
                        shape = RoundedCornerShape(8.dp),
                    )
                    .then(
                        if (enabled) Modifier.clickable { onOptionSelected(option) }
                        else Modifier
                    ),
                colors = CardDefaults.cardColors(containerColor = bgColor),
            ) {
                // The optional indicator and the option text share one row, so the symbol sits
                // directly before the text it marks.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Result indicator (semantic green/red)
                    if (result != null) {
                        // The indicator uses the same priority as the colours: the correct option
                        // always gets the tick after a result, and a wrong selection gets the
                        // cross.
                        val indicator = when {
                            isCorrectOption -> "\u2713"
                            isSelected && !result.correct -> "\u2717"
                            else -> ""
                        }
                        // An empty indicator produces no Text, so unmarked options add no leading
                        // space.
                        if (indicator.isNotEmpty()) {
                            Text(
                                indicator,
                                style = MaterialTheme.typography.titleSmall.copy(
                                    fontWeight = FontWeight.Bold,
                                ),
                                color = if (isCorrectOption) themeColors.success
                                else BraroriaColors.error,
                            )
                        }
                    }

                    // Bold weight follows the selection alone, so the chosen option stays
                    // semi-bold after the result too.
                    Text(
                        text = option,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                        ),
                        color = themeColors.primaryText,
                    )
                }
            }
        }
    }
}

/**
 * TextInput - single-line text input for fill-in-blank and reorder exercises.
 */
@Composable
private fun TextInput(
    value: String,
    onValueChange: (String) -> Unit,
    enabled: Boolean,
    placeholder: String,
    modifier: Modifier = Modifier,
) {
    // Only the focused and unfocused colours are overridden below, so the disabled look comes from
    // the library defaults.
    val themeColors = LocalBraroriaColors.current

    // singleLine keeps the answer on one line, and no keyboard action is set, so the Check Answer
    // button is the only place in this code that submits the typed text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        placeholder = {
            Text(
                placeholder,
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.secondaryText,
            )
        },
        singleLine = true,
        shape = RoundedCornerShape(8.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = themeColors.accent,
            unfocusedBorderColor = themeColors.progressTrack,
            focusedContainerColor = themeColors.cardBackground,
            unfocusedContainerColor = themeColors.cardBackground,
        ),
    )
}

/**
 * ExerciseResultFeedback - shows correct/incorrect, correct answer, and explanation.
 *
 * Uses semantic green/red for correct/incorrect feedback.
 */
@Composable
private fun ExerciseResultFeedback(
    isCorrect: Boolean,
    explanation: String?,
    correctAnswer: String,
    modifier: Modifier = Modifier,
) {
    // The feedback needs only a correctness flag, an optional explanation and the correct answer,
    // so it does not depend on the exercise type.
    val themeColors = LocalBraroriaColors.current

    // The 6dp spacing separates the indicator row, the correct-answer line and the explanation,
    // whichever of them are shown.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Correct / incorrect indicator (semantic colors)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The symbol and the headline beside it switch on the same flag and share the same
            // colour.
            Text(
                text = if (isCorrect) "\u2713" else "\u2717",
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Bold,
                ),
                color = if (isCorrect) themeColors.success else BraroriaColors.error,
            )
            // The headline uses the same success or error colour as the symbol next to it.
            Text(
                text = if (isCorrect) "Correct!" else "Not quite",
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontWeight = FontWeight.SemiBold,
                ),
                color = if (isCorrect) themeColors.success else BraroriaColors.error,
            )
        }

        // Correct answer (shown when wrong)
        if (!isCorrect) {
            // The correct answer is shown only after a wrong answer, since a right answer already
            // matches it.
            Text(
                text = "Correct answer: $correctAnswer",
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = FontWeight.Medium,
                ),
                color = themeColors.primaryText,
            )
        }

        // Explanation
        if (!explanation.isNullOrBlank()) {
            // The explanation is optional; null or whitespace-only text hides this line, and the
            // isNullOrBlank check lets it be used as a non-null String.
            Text(
                text = explanation,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontStyle = FontStyle.Italic,
                ),
                color = themeColors.secondaryText,
            )
        }
    }
}

/** User-facing label for the exercise type. */
private fun exerciseTypeLabel(type: GrammarExerciseType): String = when (type) {
    // The when has no else branch, so if the exercise type is an enum, any new type must be given
    // a label here before the code compiles.
    GrammarExerciseType.MULTIPLE_CHOICE -> "Multiple choice"
    GrammarExerciseType.IDENTIFY_RULE -> "Identify the rule"
    GrammarExerciseType.FILL_BLANK -> "Fill in the blank"
    GrammarExerciseType.REORDER -> "Reorder"
}
