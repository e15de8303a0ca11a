/*
 * Draws a tutorial overlay that spotlights a target area and shows a tooltip with step text and
 * Next/Skip buttons. CoachMarksOverlay wraps the three callbacks in one shared time-and-flag
 * debounce. Inside a fade-in/fade-out visibility block it draws SpotlightShape and then a
 * CoachMarkTooltip. For a Showing state with target bounds, calculateTooltipPosition picks a pixel
 * offset below or above the target. Without bounds the tooltip sits at the bottom center, and
 * getMessageForStep supplies the localized text for each step.
 */
package com.belnenia.braroria.components.coachmarks

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.util.LocalReduceAnimations
import com.belnenia.braroria.utils.currentTimeMillis
import kotlinx.coroutines.delay
import resources.LocalStringResources
import resources.StringResources

/**
 * Horizontal inset for the targeted tooltip box, and inset on every side for the fallback box.
 */
private val TOOLTIP_MARGIN = 16.dp
private val TOOLTIP_MAX_WIDTH = 320.dp
/**
 * Gap between the target edge and the tooltip, converted to pixels before it is compared with the
 * target bounds.
 */
private val TOOLTIP_TARGET_SPACING = 12.dp
/**
 * Two taps closer than this many milliseconds count as one. The block flag also stays set this
 * long after an accepted action.
 */
private const val DEBOUNCE_MS = 300L

/**
 * Master overlay that displays the coach marks tutorial experience.
 *
 * When visible, this overlay:
 * - Shows a spotlight around the current target
 * - Displays a tooltip with instruction text and navigation buttons
 *
 * @param state Current coach marks state containing all tutorial information.
 * @param onNext Callback when "Next" button is clicked. Should advance to next step.
 * @param onSkip Callback when "Skip" button is clicked. Should dismiss entire tutorial.
 * @param onComplete Callback when the button is clicked on final step. Should dismiss tutorial.
 * @param modifier Modifier to apply to the overlay container.
 */
@Composable
fun CoachMarksOverlay(
    state: CoachMarksState,
    onNext: () -> Unit,
    onSkip: () -> Unit,
    onComplete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val reduceAnimations = LocalReduceAnimations.current
    val strings = LocalStringResources.current

    val animationSpec = if (reduceAnimations) {
        tween<Float>(durationMillis = 0)
    } else {
        tween<Float>(durationMillis = 300, easing = FastOutSlowInEasing)
    }

    // Snapshot-based debounce to prevent rapid double-taps
    var lastActionTimestamp by remember { mutableStateOf(0L) }
    // Both this flag and the timestamp are shared by all three handlers, so an accepted Next tap
    // also blocks a Skip or Complete tap for the same window.
    var isActionBlocked by remember { mutableStateOf(false) }

    // Keyed on the timestamp, so each accepted action restarts this effect and cancels any pending
    // delay. The flag therefore clears DEBOUNCE_MS after the latest action. On first composition
    // the flag is false, so nothing waits.
    LaunchedEffect(lastActionTimestamp) {
        if (isActionBlocked) {
            delay(DEBOUNCE_MS)
            isActionBlocked = false
        }
    }

    // Debounced action handlers
    val debouncedOnNext = remember(onNext) {
        {
            val now = currentTimeMillis()
            // Example: a tap at t=1000 is accepted. A tap at t=1200 is rejected because the flag
            // is set and 200 is not above 300. A tap at t=1350 passes, since 350 > 300 and the
            // effect has cleared the flag.
            if (!isActionBlocked && now - lastActionTimestamp > DEBOUNCE_MS) {
                lastActionTimestamp = now
                isActionBlocked = true
                onNext()
            }
        }
    }
    val debouncedOnSkip = remember(onSkip) {
        {
            val now = currentTimeMillis()
            if (!isActionBlocked && now - lastActionTimestamp > DEBOUNCE_MS) {
                lastActionTimestamp = now
                isActionBlocked = true
                onSkip()
            }
        }
    }
    val debouncedOnComplete = remember(onComplete) {
        {
            val now = currentTimeMillis()
            if (!isActionBlocked && now - lastActionTimestamp > DEBOUNCE_MS) {
                lastActionTimestamp = now
                isActionBlocked = true
                onComplete()
            }
        }
    }

    AnimatedVisibility(
        visible = state.isVisible,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(300)),
        exit = fadeOut(animationSpec = tween(200))
    ) {
        // Content draws only for the Showing state. Any other state yields an empty block, even
        // while the fade-out is running.
        val showingState = state as? CoachMarksState.Showing ?: return@AnimatedVisibility

        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            val density = LocalDensity.current
            // The tooltip math treats targetBounds in these same pixel units.
            val screenWidthPx = constraints.maxWidth.toFloat()
            val screenHeightPx = constraints.maxHeight.toFloat()

            // The spotlight is drawn first so the tooltip composed after it lies on top.
            SpotlightShape(
                targetBounds = showingState.targetBounds,
                modifier = Modifier.fillMaxSize()
            )

            val targetBounds = showingState.targetBounds
            if (targetBounds != null) {
                val tooltipPosition = calculateTooltipPosition(
                    targetBounds = targetBounds,
                    screenHeightPx = screenHeightPx,
                    screenWidthPx = screenWidthPx,
                    density = density
                )

                // With TopCenter alignment, the tooltip's y offset counts from the top of this
                // full-size box.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = TOOLTIP_MARGIN),
                    contentAlignment = tooltipPosition.alignment
                ) {
                    CoachMarkTooltip(
                        message = getMessageForStep(showingState.step, strings),
                        isFinalStep = showingState.isFinalStep,
                        onNext = if (showingState.isFinalStep) debouncedOnComplete else debouncedOnNext,
                        onSkip = debouncedOnSkip,
                        modifier = Modifier
                            .widthIn(max = TOOLTIP_MAX_WIDTH)
                            .offset { tooltipPosition.offset },
                        stepNumber = showingState.stepNumber,
                        totalSteps = CoachMarkStep.totalSteps
                    )
                }
            } else {
                // Fallback for steps without target
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(TOOLTIP_MARGIN),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    CoachMarkTooltip(
                        message = getMessageForStep(showingState.step, strings),
                        isFinalStep = showingState.isFinalStep,
                        onNext = if (showingState.isFinalStep) debouncedOnComplete else debouncedOnNext,
                        onSkip = debouncedOnSkip,
                        modifier = Modifier.widthIn(max = TOOLTIP_MAX_WIDTH),
                        stepNumber = showingState.stepNumber,
                        totalSteps = CoachMarkStep.totalSteps
                    )
                }
            }
        }
    }
}

/**
 * Calculates tooltip position based on target bounds and available space.
 *
 * Strategy:
 * 1. Prefer positioning below target (if enough space)
 * 2. Otherwise position above target
 * 3. Clamp to the top of the screen
 */
private fun calculateTooltipPosition(
    targetBounds: Rect,
    screenHeightPx: Float,
    screenWidthPx: Float,
    density: Density
): TooltipPosition {
    val spacingPx = with(density) { TOOLTIP_TARGET_SPACING.toPx() }
    // This is a fixed estimate; the tooltip's measured height is never used. Both the
    // below-or-above choice and the upward offset depend on this number.
    val estimatedTooltipHeight = with(density) { 120.dp.toPx() }

    // Example at density 2 on a 2000px screen: spacing is 24 and the estimate is 240. With a
    // target bottom of 1700, spaceBelow = 2000 - 1700 - 24 = 276 ≥ 240, so the tooltip goes below
    // at y = 1724. With a bottom of 1800 and a top of 1700, spaceBelow is 176, so the tooltip goes
    // above at y = 1700 - 24 - 240 = 1436.
    val spaceBelow = screenHeightPx - targetBounds.bottom - spacingPx
    val spaceAbove = targetBounds.top - spacingPx

    // Prefer below, but use above if not enough space below
    val preferBelow = spaceBelow >= estimatedTooltipHeight

    val alignment = Alignment.TopCenter

    // Only the upward case is clamped to 0, for targets near the top. The below case has no bottom
    // clamp.
    val offsetY = if (preferBelow) {
        (targetBounds.bottom + spacingPx).toInt()
    } else {
        (targetBounds.top - spacingPx - estimatedTooltipHeight).toInt()
            .coerceAtLeast(0)
    }

    // x is always 0; horizontal centering comes from the alignment and the box padding.
    return TooltipPosition(
        alignment = alignment,
        offset = IntOffset(x = 0, y = offsetY)
    )
}

/**
 * Returns the localized message for each tutorial step.
 */
private fun getMessageForStep(step: CoachMarkStep, strings: StringResources): String = when (step) {
    // The when has no else branch, so any new CoachMarkStep needs a branch here before the code
    // compiles.
    CoachMarkStep.SessionGoal -> strings.tutorialSessionGoalTip
    CoachMarkStep.AudioButton -> strings.tutorialAudioButtonTip
    CoachMarkStep.ProgressBar -> strings.tutorialProgressBarTip
    CoachMarkStep.ClickableWords -> strings.tutorialClickableWordsTip
}
