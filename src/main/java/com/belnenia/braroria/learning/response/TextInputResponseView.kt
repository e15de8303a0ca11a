/*
 * Collects a typed answer for one learnable item and reports it through onSubmitEvaluated,
 * together with whether it matches correctAnswer. It reports either automatically, shortly after
 * the text matches, or when the check button is pressed. The text and error state are local, but
 * submission state belongs to the caller: isSubmittingAnswer and answerFeedback lock the field and
 * button, and the feedback also recolors the locked field. The field, error text and button are
 * emitted as siblings with no container of their own, so the caller's layout arranges them.
 */
package com.belnenia.braroria.learning.response

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnenia.braroria.presentation.AnswerFeedback
import com.belnenia.braroria.util.LocalReduceAnimations
import kotlinx.coroutines.delay
import resources.BraroriaColors
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * When correctAnswer is null, nothing auto-submits and a button press always reports isCorrect as
 * false.
 */
@Composable
fun TextInputResponseView(
    correctAnswer: String?,
    placeholderText: String,
    learnableItemId: String,
    onSubmitEvaluated: (userAnswer: String, isCorrect: Boolean) -> Unit,
    isSubmittingAnswer: Boolean,
    answerFeedback: AnswerFeedback?,
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val reduceAnimations = LocalReduceAnimations.current
    // Both of these are keyed on learnableItemId, so moving to another item starts with empty text
    // and no error. isFocused below is not keyed, so it carries over between items.
    var userAnswer by remember(learnableItemId) { mutableStateOf("") }
    var showError by remember(learnableItemId) { mutableStateOf(false) }
    var isFocused by remember { mutableStateOf(false) }

    // The LaunchedEffect below restarts only when userAnswer changes, so it would otherwise keep
    // the feedback and submitting values from its launch; these wrappers let the checks after the
    // delay read the current props.
    val currentFeedback by rememberUpdatedState(answerFeedback)
    val currentIsSubmitting by rememberUpdatedState(isSubmittingAnswer)

    // Auto-submit when user's text matches the correct answer
    LaunchedEffect(userAnswer) {
        // Auto-submit is considered only for non-blank text while no answer is pending or already
        // judged.
        if (correctAnswer != null && userAnswer.isNotBlank() &&
            currentFeedback == null && !currentIsSubmitting
        ) {
            if (userAnswer.matchesAnswer(correctAnswer)) {
                // The effect is keyed on userAnswer, so a keystroke during this delay cancels the
                // coroutine and the new text is checked again; only text that still matches after
                // 300 ms gets submitted.
                delay(300) // Brief delay before submitting
                // This is re-checked because the caller may have started a submission or posted
                // feedback during the delay, for example after a button press, and the answer must
                // not be reported twice.
                if (currentFeedback == null && !currentIsSubmitting) {
                    onSubmitEvaluated(userAnswer, true)
                }
            }
        }
    }

    // A focused field grows by 2% with a bouncy spring; with reduced animations, snap() jumps
    // straight to the target.
    val textFieldScale by animateFloatAsState(
        targetValue = if (isFocused) 1.02f else 1.0f,
        animationSpec = if (reduceAnimations) snap() else spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow),
    )

    // Elevation rises from 4 dp to 8 dp on focus, using the same spring or snap as the scale.
    val textFieldElevation by animateDpAsState(
        targetValue = if (isFocused) 8.dp else 4.dp,
        animationSpec = if (reduceAnimations) snap() else spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow),
    )

    val textStyle = MaterialTheme.typography.bodyLarge.copy(
        fontSize = 20.sp,
        textAlign = TextAlign.Center,
    )

    // Text input field with enhanced styling
    OutlinedTextField(
        value = userAnswer,
        onValueChange = { newValue ->
            userAnswer = newValue

            // Clear error when user starts typing
            if (showError) {
                // Typing clears an error shown by an earlier blank submit.
                showError = false
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { focusState ->
                isFocused = focusState.isFocused
            }
            .scale(textFieldScale)
            .shadow(
                elevation = textFieldElevation,
                shape = RoundedCornerShape(BraroriaSpacing.m),
                clip = false,
            ),
        enabled = answerFeedback == null && !isSubmittingAnswer,
        textStyle = textStyle,
        placeholder = {
            Text(
                text = placeholderText,
                modifier = Modifier.fillMaxWidth(),
                color = colors.tertiaryText,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = 20.sp,
                ),
            )
        },
        isError = showError,
        singleLine = true,
        shape = RoundedCornerShape(BraroriaSpacing.m),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = colors.primaryText,
            unfocusedTextColor = colors.primaryText,
            disabledTextColor = colors.primaryText,
            errorTextColor = colors.primaryText,

            focusedContainerColor = colors.secondaryBackground.copy(alpha = 0.6f),
            unfocusedContainerColor = colors.secondaryBackground.copy(alpha = 0.3f),
            disabledContainerColor = when (answerFeedback) {
                is AnswerFeedback.Correct -> colors.success.copy(alpha = 0.1f)
                is AnswerFeedback.Incorrect -> colors.error.copy(alpha = 0.1f)
                // This covers the window where a submission is running but no feedback has arrived
                // yet; the field is disabled then but stays neutral.
                null -> colors.secondaryBackground.copy(alpha = 0.2f)
            },

            errorContainerColor = BraroriaColors.error.copy(alpha = 0.1f),

            focusedBorderColor = colors.progressFill,
            unfocusedBorderColor = colors.progressTrack.copy(alpha = 0.5f),
            disabledBorderColor = when (answerFeedback) {
                is AnswerFeedback.Correct -> colors.success
                is AnswerFeedback.Incorrect -> colors.error
                // It has the same in-flight case as the container color, so the border stays a
                // faint track color until a result arrives.
                null -> colors.progressTrack.copy(alpha = 0.3f)
            },
            errorBorderColor = BraroriaColors.error,

            cursorColor = colors.progressFill,
            errorCursorColor = BraroriaColors.error,
        ),
    )

    // Error message with smooth animation
    val errorAlpha by animateFloatAsState(
        targetValue = if (showError) 1f else 0f,
        animationSpec = if (reduceAnimations) snap() else tween(durationMillis = 150),
    )

    // This text is always laid out and is hidden only by an alpha of 0, so its space stays
    // reserved and the button does not shift when the error fades in.
    Text(
        text = strings.pleaseEnterAnswer,
        modifier = Modifier
            .padding(top = BraroriaSpacing.xs)
            .alpha(errorAlpha),
        color = BraroriaColors.error,
        style = MaterialTheme.typography.bodyMedium,
    )

    // The button needs non-blank text and no pending or judged answer, matching the field's
    // enabled rule plus the text check.
    val isButtonEnabled = answerFeedback == null && !isSubmittingAnswer && userAnswer.isNotBlank()

    // Enhanced submit button
    Button(
        onClick = {
            if (userAnswer.isBlank()) {
                showError = true
            } else {
                // Without a correct answer there is nothing to compare against, so the press
                // reports the answer as incorrect.
                val isCorrect = if (correctAnswer != null) {
                    userAnswer.matchesAnswer(correctAnswer)
                } else {
                    false
                }
                // This is the same callback the auto-submit uses. Once the caller sets
                // isSubmittingAnswer or answerFeedback, both the field and this button disable.
                onSubmitEvaluated(userAnswer, isCorrect)
            }
        },
        modifier = Modifier
            .padding(top = BraroriaSpacing.xl)
            .fillMaxWidth(),
        enabled = isButtonEnabled,
        shape = RoundedCornerShape(BraroriaSpacing.m),
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.actionButtonBackground,
            contentColor = colors.actionButtonContent,
            disabledContainerColor = colors.tertiaryText,
            disabledContentColor = colors.secondaryText,
        ),
    ) {
        // While submitting, a spinner of size BraroriaSpacing.l replaces the label.
        if (isSubmittingAnswer) {
            CircularProgressIndicator(
                modifier = Modifier.size(BraroriaSpacing.l),
                color = colors.primaryBackground,
                strokeWidth = 2.dp,
            )
        } else {
            // This label shows whenever no submission is running, including after feedback
            // arrives, when the button is disabled.
            Text(
                text = strings.checkAnswer,
                modifier = Modifier.padding(vertical = BraroriaSpacing.xs),
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}
