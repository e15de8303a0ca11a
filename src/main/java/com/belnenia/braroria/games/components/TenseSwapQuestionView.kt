/*
 * Renders one verb-conversion question: the verb's lemma and translation, a source form with mood,
 * tense and person chips and an optional negative marker, then the target form's chips that the
 * user must produce. The entry composable picks a multiple-choice list when the question carries
 * distractors and a typed text field otherwise. The selected option, the typed text and the
 * submitted flag are owned by the caller and arrive as parameters; changes go back only through
 * the callbacks. The view itself keeps just focus and error-display state. Animation values are
 * created once at the top and passed down to the input composable that uses them.
 */
package com.belnenia.braroria.games.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import model.game.GovynVerbConjugation

import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * Entry point that lays out the question card and then hands input to one of two private
 * composables. In the multiple-choice path a single tap both records the option and submits. In
 * the typed path submission happens only from the Submit button. Both paths stop accepting input
 * once isAnswerSubmitted is true.
 */
@Composable
fun TenseSwapQuestionView(
    question: GovynVerbConjugation,
    selectedOption: String?,
    userAnswer: String,
    isAnswerSubmitted: Boolean,
    onOptionSelected: (String) -> Unit,
    onUserAnswerChanged: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    // Read once here and passed down as a parameter, so the private composables use the same color
    // scheme without reading the composition local again.
    val themeColors = LocalBraroriaColors.current
    // Captured here because the option callback built below runs outside composition, where
    // LocalHapticFeedback.current cannot be read.
    val hapticFeedback = LocalHapticFeedback.current

    // Focus is tracked here, not inside TenseSwapTypedInput, because the scale and elevation
    // animations that depend on it are declared in this function. The text field reports focus
    // back through onFocusChanged, which writes this state and retriggers both animations.
    var isFocused by remember { mutableStateOf(false) }

    // Grows the text field to 102% while focused and returns to 100% on blur. The medium-bouncy,
    // low-stiffness spring can overshoot briefly before settling.
    val textFieldScale by animateFloatAsState(
        targetValue = if (isFocused) 1.02f else 1.0f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow),
        label = "text_field_scale",
    )
    // Raises the text field's shadow from 4dp to 8dp on focus, using the same spring as the scale
    // so both move together.
    val textFieldElevation by animateDpAsState(
        targetValue = if (isFocused) 8.dp else 4.dp,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow),
        label = "text_field_elevation",
    )

    // The infinite transition runs for as long as this view is composed, whichever input mode is
    // shown. Only a selected multiple-choice option actually reads its value.
    val infiniteTransition = rememberInfiniteTransition(label = "option_glow")
    // Alpha climbs from 0.6 to 1.0 over 800 ms and then reverses, so one full pulse lasts 1600 ms.
    // It drives the border opacity of the selected option.
    val glowAlpha by infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(800),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "glow_alpha",
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(BraroriaSpacing.xl))

        // Fixed heading above the question-specific prompt text.
        Text(
            text = "Convert the Form",
            style = MaterialTheme.typography.labelLarge,
            color = themeColors.secondaryText,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.m))

        Text(
            text = question.prompt,
            style = MaterialTheme.typography.headlineSmall,
            color = themeColors.primaryText,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = BraroriaSpacing.l),
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.xl))

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BraroriaSpacing.m),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = themeColors.cardBackground,
            ),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(BraroriaSpacing.l),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Lemma and translation identify the verb; the translation is wrapped in
                // parentheses below it.
                Text(
                    text = question.verbInfo.lemma,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Medium),
                    color = themeColors.secondaryText,
                )

                Spacer(modifier = Modifier.height(BraroriaSpacing.xs))

                Text(
                    text = "(${question.verbInfo.translation})",
                    style = MaterialTheme.typography.bodyMedium,
                    color = themeColors.tertiaryText,
                )

                Spacer(modifier = Modifier.height(BraroriaSpacing.l))

                // Divider spans 80% of the card's inner width, separating the verb identity from
                // the conversion details.
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(0.8f),
                    color = themeColors.progressTrack.copy(alpha = 0.5f),
                )

                Spacer(modifier = Modifier.height(BraroriaSpacing.l))

                Text(
                    text = "FROM",
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                    color = themeColors.tertiaryText,
                )

                Spacer(modifier = Modifier.height(BraroriaSpacing.s))

                // sourceForm is nullable. When it is null this Text still renders with an empty
                // string, so the spacing stays in place but no source chips or negative marker
                // follow.
                Text(
                    text = question.sourceForm?.form ?: "",
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontWeight = FontWeight.Bold,
                    ),
                    color = themeColors.accent,
                )

                Spacer(modifier = Modifier.height(BraroriaSpacing.s))

                // Chips for the source form are drawn only when a source form exists. The let
                // binding gives a non-null local to read mood, tense, person and isNegative from.
                question.sourceForm?.let { sourceForm ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        // Mood and tense only get their first character uppercased, so "abc def"
                        // becomes "Abc def". Person is uppercased entirely, so "abc" becomes
                        // "ABC".
                        TenseSwapFormPropertyChip(
                            label = sourceForm.mood.replaceFirstChar { it.uppercase() },
                            themeColors = themeColors,
                            isSource = true,
                        )
                        Spacer(modifier = Modifier.width(BraroriaSpacing.xs))
                        TenseSwapFormPropertyChip(
                            label = sourceForm.tense.replaceFirstChar { it.uppercase() },
                            themeColors = themeColors,
                            isSource = true,
                        )
                        Spacer(modifier = Modifier.width(BraroriaSpacing.xs))
                        TenseSwapFormPropertyChip(
                            label = sourceForm.person.uppercase(),
                            themeColors = themeColors,
                            isSource = true,
                        )
                    }

                    // The negative marker sits on its own line under the chip row and appears only
                    // when the source form is negative.
                    if (sourceForm.isNegative) {
                        Spacer(modifier = Modifier.height(BraroriaSpacing.s))
                        TenseSwapNegativeIndicatorChip(themeColors)
                    }
                }

                Spacer(modifier = Modifier.height(BraroriaSpacing.l))

                // The arrow separates the FROM block from the TO block.
                Text(
                    text = "↓",
                    style = MaterialTheme.typography.headlineMedium,
                    color = themeColors.progressFill,
                )

                Spacer(modifier = Modifier.height(BraroriaSpacing.l))

                Text(
                    text = "TO",
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                    color = themeColors.tertiaryText,
                )

                Spacer(modifier = Modifier.height(BraroriaSpacing.s))

                // targetForm is read without a null check, so every question reaching this view
                // must carry one. Only its properties are shown, never its surface form, because
                // that form is what the user is asked to produce.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    TenseSwapFormPropertyChip(
                        label = question.targetForm.mood.replaceFirstChar { it.uppercase() },
                        themeColors = themeColors,
                        isSource = false,
                    )
                    Spacer(modifier = Modifier.width(BraroriaSpacing.xs))
                    TenseSwapFormPropertyChip(
                        label = question.targetForm.tense.replaceFirstChar { it.uppercase() },
                        themeColors = themeColors,
                        isSource = false,
                    )
                    Spacer(modifier = Modifier.width(BraroriaSpacing.xs))
                    TenseSwapFormPropertyChip(
                        label = question.targetForm.person.uppercase(),
                        themeColors = themeColors,
                        isSource = false,
                    )
                }

                // Shown only for a negative target, telling the user the answer must be in
                // negative form.
                if (question.targetForm.isNegative) {
                    Spacer(modifier = Modifier.height(BraroriaSpacing.s))
                    TenseSwapNegativeIndicatorChip(themeColors)
                }
            }
        }

        Spacer(modifier = Modifier.height(BraroriaSpacing.xl))

        // Copied into a local so that isNullOrEmpty's contract can smart-cast it to a non-null
        // list. A null list and an empty list both fall through to the typed input.
        val distractors = question.distractors
        if (!distractors.isNullOrEmpty()) {
            // The wrapped callback gives haptic feedback, reports the choice and then calls
            // onSubmit at once. There is no separate confirm step, so the first tap commits the
            // answer.
            TenseSwapMultipleChoiceInput(
                question = question,
                distractors = distractors,
                selectedOption = selectedOption,
                isAnswerSubmitted = isAnswerSubmitted,
                glowAlpha = glowAlpha,
                themeColors = themeColors,
                onOptionSelected = { selected ->
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    onOptionSelected(selected)
                    onSubmit()
                },
            )
        } else {
            // The typed input receives the focus flag and the animated values, and reports focus
            // changes back into the isFocused state above.
            TenseSwapTypedInput(
                userAnswer = userAnswer,
                isAnswerSubmitted = isAnswerSubmitted,
                isFocused = isFocused,
                textFieldScale = textFieldScale,
                textFieldElevation = textFieldElevation,
                themeColors = themeColors,
                onFocusChanged = { isFocused = it },
                onUserAnswerChanged = onUserAnswerChanged,
                onSubmit = onSubmit,
            )
        }
    }
}

/**
 * Pill showing one grammatical property. isSource picks a muted style for the given form and a
 * stronger progress-fill style with medium weight for the requested form, so the target chips
 * stand out.
 */
@Composable
private fun TenseSwapFormPropertyChip(
    label: String,
    themeColors: BraroriaColorScheme,
    isSource: Boolean,
) {
    // Source chips use a half-transparent secondary background; target chips use progressFill at
    // 20% opacity.
    val bgColor = if (isSource) {
        themeColors.secondaryBackground.copy(alpha = 0.5f)
    } else {
        themeColors.progressFill.copy(alpha = 0.2f)
    }
    // Border opacity follows the same split: progressTrack at 40% for the source, progressFill at
    // 60% for the target.
    val borderColor = if (isSource) {
        themeColors.progressTrack.copy(alpha = 0.4f)
    } else {
        themeColors.progressFill.copy(alpha = 0.6f)
    }
    val textColor = if (isSource) {
        themeColors.secondaryText
    } else {
        themeColors.primaryText
    }

    // Clipping and the border use the same 16dp rounded shape, so the background and outline
    // corners line up.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(bgColor)
            .border(1.dp, borderColor, RoundedCornerShape(16.dp))
            .padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.xs),
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium.copy(
                fontWeight = if (isSource) FontWeight.Normal else FontWeight.Medium,
            ),
            color = textColor,
        )
    }
}

/**
 * Fixed "Negative" pill drawn in the error color with a 15% fill and a 40% border. Both source and
 * target forms use it.
 */
@Composable
private fun TenseSwapNegativeIndicatorChip(themeColors: BraroriaColorScheme) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(themeColors.error.copy(alpha = 0.15f))
            .border(1.dp, themeColors.error.copy(alpha = 0.4f), RoundedCornerShape(16.dp))
            .padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.xs),
    ) {
        Text(
            text = "Negative",
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Medium),
            color = themeColors.error,
        )
    }
}

/**
 * Shows the expected answer mixed in with the distractors as full-width tappable options. The
 * caller owns selection through selectedOption and onOptionSelected.
 */
@Composable
private fun TenseSwapMultipleChoiceInput(
    question: GovynVerbConjugation,
    distractors: List<String>,
    selectedOption: String?,
    isAnswerSubmitted: Boolean,
    glowAlpha: Float,
    themeColors: BraroriaColorScheme,
    onOptionSelected: (String) -> Unit,
) {
    // Keyed on question.id, so the shuffled order stays stable across recompositions and is
    // redrawn only when a new question arrives. A changed distractor list under the same id keeps
    // the old order. With one expected answer and three distractors, four options appear in random
    // order.
    val allOptions = remember(question.id) {
        (listOf(question.expectedAnswer) + distractors).shuffled()
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.answerSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // Selection is matched by string equality. If a distractor has the same text as the
        // expected answer, both entries highlight together.
        allOptions.forEach { option ->
            val isSelected = selectedOption == option
            // A selected option swaps to the selected gradient pair and gets a 2dp border whose
            // alpha pulses with glowAlpha. Unselected options keep a static 1dp border at 30%
            // opacity.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                if (isSelected) {
                                    themeColors.pillGradientSelectedStart
                                } else {
                                    themeColors.pillGradientStart
                                },
                                if (isSelected) {
                                    themeColors.pillGradientSelectedEnd
                                } else {
                                    themeColors.pillGradientEnd
                                },
                            ),
                        ),
                    )
                    .border(
                        width = if (isSelected) 2.dp else 1.dp,
                        color = if (isSelected) {
                            themeColors.primaryText.copy(alpha = glowAlpha)
                        } else {
                            themeColors.progressTrack.copy(alpha = 0.3f)
                        },
                        shape = RoundedCornerShape(12.dp),
                    )
                    .clickable(enabled = !isAnswerSubmitted) {
                        // Clicks are disabled once the answer is submitted, so a later tap cannot
                        // change the recorded choice or submit again.
                        onOptionSelected(option)
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = option,
                    style = MaterialTheme.typography.titleMedium,
                    color = themeColors.primaryText,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Free-text answer path. The caller owns the text through userAnswer and onUserAnswerChanged; this
 * composable keeps only whether the blank-answer message is showing.
 */
@Composable
private fun TenseSwapTypedInput(
    userAnswer: String,
    isAnswerSubmitted: Boolean,
    isFocused: Boolean,
    textFieldScale: Float,
    textFieldElevation: Dp,
    themeColors: BraroriaColorScheme,
    onFocusChanged: (Boolean) -> Unit,
    onUserAnswerChanged: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    // Local to this composable and not keyed to a question. It is cleared by the next edit in the
    // field.
    var showError by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The field is single-line and defines no keyboard action, so submission comes only from
        // the Submit button below. It is disabled once the answer is submitted.
        OutlinedTextField(
            value = userAnswer,
            onValueChange = {
                onUserAnswerChanged(it)
                if (showError) showError = false
            },
            textStyle = MaterialTheme.typography.bodyLarge,
            placeholder = {
                Text(
                    "Enter the converted form",
                    style = MaterialTheme.typography.bodyLarge,
                    color = themeColors.tertiaryText,
                )
            },
            isError = showError,
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { onFocusChanged(it.isFocused) }
                .scale(textFieldScale)
                .shadow(
                    elevation = textFieldElevation,
                    shape = RoundedCornerShape(12.dp),
                    clip = false,
                ),
            enabled = !isAnswerSubmitted,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = themeColors.primaryText,
                unfocusedTextColor = themeColors.primaryText,
                disabledTextColor = themeColors.secondaryText,
                errorTextColor = themeColors.primaryText,
                focusedContainerColor = themeColors.secondaryBackground.copy(alpha = 0.6f),
                unfocusedContainerColor = themeColors.secondaryBackground.copy(alpha = 0.3f),
                disabledContainerColor = themeColors.secondaryBackground.copy(alpha = 0.2f),
                errorContainerColor = themeColors.error.copy(alpha = 0.1f),
                cursorColor = themeColors.progressFill,
                errorCursorColor = themeColors.error,
                focusedBorderColor = themeColors.progressFill,
                unfocusedBorderColor = themeColors.progressTrack.copy(alpha = 0.5f),
                disabledBorderColor = themeColors.progressTrack.copy(alpha = 0.3f),
                errorBorderColor = themeColors.error,
            ),
        )

        // The message fades in and out instead of appearing abruptly. It shows only while
        // showError is true.
        AnimatedVisibility(
            visible = showError,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Text(
                text = "Please enter your answer",
                color = themeColors.error,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = BraroriaSpacing.xs),
            )
        }

        Spacer(modifier = Modifier.height(BraroriaSpacing.l))

        // The button is enabled only before submission and only when the text has non-whitespace
        // characters. In onClick, blank text raises the error message and any other text calls
        // onSubmit.
        Button(
            onClick = {
                if (userAnswer.isBlank()) {
                    showError = true
                } else {
                    onSubmit()
                }
            },
            modifier = Modifier
                .fillMaxWidth(),
            enabled = !isAnswerSubmitted && userAnswer.isNotBlank(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = themeColors.actionButtonBackground,
                contentColor = themeColors.actionButtonContent,
                disabledContainerColor = themeColors.tertiaryText,
                disabledContentColor = themeColors.secondaryText,
            ),
        ) {
            // The button label is fixed; its colors switch to the disabled pair whenever the
            // enabled condition fails.
            Text(text = "Submit")
        }
    }
}
