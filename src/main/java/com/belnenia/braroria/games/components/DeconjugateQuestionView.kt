/*
 * Shows a conjugated verb form and asks the learner to name its mood, tense and person, either by
 * tapping one of several shuffled options or by typing the answer. DeconjugateQuestionView keeps
 * the text field's focus flag and the running animations, works out which form to display, then
 * hands one of two private input composables the values and callbacks they need. The selected
 * option, the typed text and the submitted flag all live with the caller and arrive as parameters;
 * this code only reports changes back through callbacks. Tapping an option reports the selection
 * and then calls onSubmit, in that order, while the typed path submits only through its button.
 */
package com.belnenia.braroria.games.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
 * Deconjugate mode question view - show conjugated verb, user identifies form.
 */
@Composable
fun DeconjugateQuestionView(
    question: GovynVerbConjugation,
    selectedOption: String?,
    userAnswer: String,
    isAnswerSubmitted: Boolean,
    onOptionSelected: (String) -> Unit,
    onUserAnswerChanged: (String) -> Unit,
    onSubmit: () -> Unit
) {
    // The colour scheme is read once here and then passed down as a parameter to the private
    // composables instead of each one reading the composition local again.
    val themeColors = LocalBraroriaColors.current
    // The haptic handle is captured at this level because only the multiple-choice lambda built
    // below uses it, just before it forwards the tapped option.
    val hapticFeedback = LocalHapticFeedback.current
    
    // Focus state of the typed input, kept here so it persists across typing
    var isFocused by remember { mutableStateOf(false) }
    
    // Animation for text field
    val textFieldScale by animateFloatAsState(
        targetValue = if (isFocused) 1.02f else 1.0f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
        label = "text_field_scale"
    )
    
    // Uses the same focus flag and spring as the scale, so the shadow grows from 4dp to 8dp in
    // step with the field growing from 1.0 to 1.02 of its size.
    val textFieldElevation by animateDpAsState(
        targetValue = if (isFocused) 8.dp else 4.dp,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
        label = "text_field_elevation"
    )
    
    // Animation for option pills
    val infiniteTransition = rememberInfiniteTransition(label = "option_glow")
    // Cycles between 0.6 and 1.0 and back, 800ms each way, with no end. It is created whichever
    // input is shown, but only the border of the selected option pill reads it.
    val glowAlpha by infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(800),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow_alpha"
    )
    
    // The column stacks a header, the prompt, the card holding the form, the instruction and then
    // the input, separated by spacing tokens rather than fixed dp values.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The extra-large gap above the header matches the gaps around the card, so the card sits
        // visually separated from the prompt and the instruction.
        Spacer(modifier = Modifier.height(BraroriaSpacing.xl))
        
        // Question header
        Text(
            text = "Identify the Form",
            style = MaterialTheme.typography.labelLarge,
            color = themeColors.secondaryText
        )
        
        Spacer(modifier = Modifier.height(BraroriaSpacing.m))
        
        // Prompt text
        Text(
            text = question.prompt,
            style = MaterialTheme.typography.headlineSmall,
            color = themeColors.primaryText,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = BraroriaSpacing.l)
        )
        
        Spacer(modifier = Modifier.height(BraroriaSpacing.xl))

        // The conjugated form prominently displayed
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BraroriaSpacing.m),
            colors = CardDefaults.cardColors(
                containerColor = themeColors.cardBackground
            ),
            shape = RoundedCornerShape(12.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(BraroriaSpacing.l),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Get the conjugated form to display
                val conjugatedForm = question.sourceForm?.form ?: question.targetForm.form
                
                // conjugatedForm prefers sourceForm's text and falls back to targetForm's text
                // only when sourceForm is null, so a question without a source form still shows a
                // word.
                Text(
                    text = conjugatedForm,
                    style = MaterialTheme.typography.displaySmall.copy(
                        fontWeight = FontWeight.Bold
                    ),
                    color = themeColors.accent
                )
                
                Spacer(modifier = Modifier.height(BraroriaSpacing.l))
                
                // Separator
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(0.8f),
                    color = themeColors.progressTrack.copy(alpha = 0.5f)
                )
                
                Spacer(modifier = Modifier.height(BraroriaSpacing.l))
                
                // Verb info
                Text(
                    text = "from",
                    style = MaterialTheme.typography.labelMedium,
                    color = themeColors.tertiaryText
                )
                
                Spacer(modifier = Modifier.height(BraroriaSpacing.xs))
                
                // The lemma is shown under the small "from" label so the learner sees which
                // dictionary verb the displayed form belongs to.
                Text(
                    text = question.verbInfo.lemma,
                    style = MaterialTheme.typography.headlineSmall.copy(
                        fontWeight = FontWeight.Medium
                    ),
                    color = themeColors.primaryText
                )
                
                Spacer(modifier = Modifier.height(BraroriaSpacing.xs))
                
                // The translation is wrapped in parentheses by the template, so a translation of
                // "to see" renders as "(to see)".
                Text(
                    text = "(${question.verbInfo.translation})",
                    style = MaterialTheme.typography.bodyMedium,
                    color = themeColors.secondaryText
                )
                
                // Negative indicator
                val isNegative = question.sourceForm?.isNegative == true || 
                                 question.targetForm.isNegative
                
                // The chip appears when either form is marked negative; a null sourceForm yields
                // null, and null == true is false, so in that case only targetForm decides.
                if (isNegative) {
                    // The spacer sits inside the condition so a non-negative question leaves no
                    // empty gap below the translation.
                    Spacer(modifier = Modifier.height(BraroriaSpacing.m))
                    
                    NegativeIndicatorChip(themeColors)
                }
            }
        }
        
        Spacer(modifier = Modifier.height(BraroriaSpacing.xl))
        
        // Instruction
        Text(
            text = "What is the mood, tense, and person?",
            style = MaterialTheme.typography.titleMedium,
            color = themeColors.secondaryText,
            textAlign = TextAlign.Center
        )
        
        Spacer(modifier = Modifier.height(BraroriaSpacing.l))

        // Answer input (multiple choice or typed)
        val distractors = question.distractors
        
        // A null or empty distractor list selects the typed path; any non-empty list produces
        // multiple choice with the expected answer added to it.
        if (distractors != null && distractors.isNotEmpty()) {
            // Multiple choice: selecting an option submits it right away
            DeconjugateMultipleChoiceInput(
                question = question,
                distractors = distractors,
                selectedOption = selectedOption,
                isAnswerSubmitted = isAnswerSubmitted,
                glowAlpha = glowAlpha,
                themeColors = themeColors,
                onOptionSelected = { option ->
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    onOptionSelected(option)
                    onSubmit()
                }
            )
        } else {
            // Typed input
            DeconjugateTypedInput(
                userAnswer = userAnswer,
                isAnswerSubmitted = isAnswerSubmitted,
                isFocused = isFocused,
                textFieldScale = textFieldScale,
                textFieldElevation = textFieldElevation,
                themeColors = themeColors,
                onFocusChanged = { isFocused = it },
                onUserAnswerChanged = onUserAnswerChanged,
                onSubmit = onSubmit
            )
        }
    }
}

/**
 * Draws a small rounded pill labelled "Negative" in the error colour, using a faint tinted fill
 * and a stronger border of the same hue.
 */
@Composable
private fun NegativeIndicatorChip(themeColors: BraroriaColorScheme) {
    // Clipping comes before the background so the fill takes the rounded shape, and the border is
    // given the same 16dp shape so its outline follows the clipped edge.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(themeColors.error.copy(alpha = 0.15f))
            .border(
                width = 1.dp,
                color = themeColors.error.copy(alpha = 0.4f),
                shape = RoundedCornerShape(16.dp)
            )
            .padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.xs)
    ) {
        Text(
            text = "Negative",
            style = MaterialTheme.typography.labelMedium.copy(
                fontWeight = FontWeight.Medium
            ),
            color = themeColors.error
        )
    }
}

/**
 * Renders one full-width tappable pill per option and reports a tap through onOptionSelected. It
 * holds no selection state itself: which pill looks selected comes entirely from selectedOption.
 */
@Composable
private fun DeconjugateMultipleChoiceInput(
    question: GovynVerbConjugation,
    distractors: List<String>,
    selectedOption: String?,
    isAnswerSubmitted: Boolean,
    glowAlpha: Float,
    themeColors: BraroriaColorScheme,
    onOptionSelected: (String) -> Unit
) {
    // Keyed on question.id, so the shuffle runs once per question and recompositions from
    // selection changes or the glow animation keep the order; a new id reshuffles. For example,
    // three distractors give four pills in random order.
    val allOptions = remember(question.id) {
        (listOf(question.expectedAnswer) + distractors).shuffled()
    }
    
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.answerSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        for (option in allOptions) {
            // Selection is matched by string equality, so if a distractor's text equals the
            // expected answer, both pills with that text are highlighted together.
            val isSelected = selectedOption == option
            
            // Selected pills switch both ends of the horizontal gradient to the selected colour
            // pair, while unselected pills use the normal pair.
            val gradientStart = if (isSelected) 
                themeColors.pillGradientSelectedStart 
            else 
                themeColors.pillGradientStart
            val gradientEnd = if (isSelected) 
                themeColors.pillGradientSelectedEnd 
            else 
                themeColors.pillGradientEnd
            
            // Each pill is a fixed 56dp tall. The border is 2dp and pulses with glowAlpha when
            // selected, otherwise it is a 1dp line at 0.3 alpha.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(gradientStart, gradientEnd)
                        )
                    )
                    .border(
                        width = if (isSelected) 2.dp else 1.dp,
                        color = if (isSelected) 
                            themeColors.primaryText.copy(alpha = glowAlpha) 
                        else 
                            themeColors.progressTrack.copy(alpha = 0.3f),
                        shape = RoundedCornerShape(12.dp)
                    )
                    .clickable(enabled = !isAnswerSubmitted) {
                        // The lambda passed by the parent performs the haptic tap, records the
                        // option and submits. Clicks stop once isAnswerSubmitted is true, so a
                        // second tap cannot submit again.
                        onOptionSelected(option)
                    },
                contentAlignment = Alignment.Center // Center text vertically & horizontally
            ) {
                Text(
                    text = option,
                    style = MaterialTheme.typography.titleMedium,
                    color = themeColors.primaryText,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Typed answer entry with a format hint, a single-line field, an error message and a submit
 * button. The text comes from userAnswer and changes are reported upward; only showError is held
 * locally.
 */
@Composable
private fun DeconjugateTypedInput(
    userAnswer: String,
    isAnswerSubmitted: Boolean,
    isFocused: Boolean,
    textFieldScale: Float,
    textFieldElevation: Dp,
    themeColors: BraroriaColorScheme,
    onFocusChanged: (Boolean) -> Unit,
    onUserAnswerChanged: (String) -> Unit,
    onSubmit: () -> Unit
) {
    // showError is remembered per composition of this input and is cleared on the next edit, so
    // the message does not stay visible while the learner types.
    var showError by remember { mutableStateOf(false) }
    
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The hint gives the expected word order of mood, then tense, then person, with an example
        // to copy.
        Text(
            text = "Format: Mood Tense Person (e.g., Indicative Present 1sg)",
            style = MaterialTheme.typography.bodySmall,
            color = themeColors.tertiaryText,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(bottom = BraroriaSpacing.s)
        )
        
        // Modifier order matters here: focus changes are reported upward, and the scale is applied
        // before the shadow so the shadow is drawn at the scaled size. The field is disabled once
        // the answer is submitted.
        OutlinedTextField(
            value = userAnswer,
            onValueChange = { 
                onUserAnswerChanged(it)
                if (showError) showError = false
            },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focusState ->
                    onFocusChanged(focusState.isFocused)
                }
                .scale(textFieldScale)
                .shadow(
                    elevation = textFieldElevation,
                    shape = RoundedCornerShape(12.dp)
                ),
            enabled = !isAnswerSubmitted,
            textStyle = MaterialTheme.typography.bodyLarge,
            placeholder = {
                Text(
                    "Enter mood, tense, and person",
                    style = MaterialTheme.typography.bodyLarge,
                    color = themeColors.tertiaryText
                )
            },
            isError = showError,
            singleLine = true,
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
                errorBorderColor = themeColors.error
            )
        )
        
        // The error line fades in and out instead of appearing abruptly. It takes layout space
        // only while visible, so the button shifts down by the height of the message.
        AnimatedVisibility(
            visible = showError,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Text(
                text = "Please enter your answer",
                color = themeColors.error,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = BraroriaSpacing.xs)
            )
        }
        
        Spacer(modifier = Modifier.height(BraroriaSpacing.l))
        
        // Submit button
        val buttonEnabled = !isAnswerSubmitted && userAnswer.isNotBlank()
        
        // The button stays disabled until the answer is not submitted and the text is not blank;
        // isNotBlank ignores whitespace, so an answer of three spaces keeps it disabled.
        Button(
            onClick = {
                if (userAnswer.isBlank()) {
                    showError = true
                } else {
                    // onSubmit carries no text, so the caller grades the userAnswer value it
                    // already holds from earlier onUserAnswerChanged calls.
                    onSubmit()
                }
            },
            enabled = buttonEnabled,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = themeColors.actionButtonBackground,
                contentColor = themeColors.actionButtonContent,
                disabledContainerColor = themeColors.tertiaryText,
                disabledContentColor = themeColors.secondaryText
            )
        ) {
            Text(text = "Submit")
        }
    }
}
