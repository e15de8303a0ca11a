package com.belnenia.braroria.games

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.presentation.FillInBlankViewModel

import resources.BraroriaColorScheme
import resources.BraroriaSpacing

@Composable
private fun FillInBlankTimerBar(
    timeRemainingSeconds: Int,
    timerProgress: Float,
    themeColors: BraroriaColorScheme,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "⏱️ Time Remaining",
                color = themeColors.secondaryText,
                style = MaterialTheme.typography.labelMedium
            )
            Text(
                text = "${timeRemainingSeconds}s",
                color = when {
                    // Branches are checked in order, so at 10s or less the error colour wins over
                    // the 30s band. The bar below repeats the same thresholds and colours, so
                    // change both together.
                    timeRemainingSeconds <= 10 -> themeColors.error
                    timeRemainingSeconds <= 30 -> Color(0xFFFF9800)
                    else -> themeColors.primaryText
                },
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge
            )
        }
        Spacer(modifier = Modifier.height(BraroriaSpacing.xs))
        // Uses the same bands as the countdown text, but above 30s it shows success instead of
        // primaryText. LinearProgressIndicator expects timerProgress in the range 0 to 1.
        LinearProgressIndicator(
            progress = { timerProgress },
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp),
            color = when {
                timeRemainingSeconds <= 10 -> themeColors.error
                timeRemainingSeconds <= 30 -> Color(0xFFFF9800)
                else -> themeColors.success
            },
            trackColor = themeColors.cardBackground
        )
    }
}

/**
 * The enter and exit animations run at the same time. New content fades in over 250 ms and grows
 * from 85% over 350 ms, so it is fully opaque before it reaches full size. Old content fades and
 * shrinks to 95% within 200 ms, so it is gone before the new content settles.
 */
private fun AnimatedContentTransitionScope<*>.fillInBlankTransition(): ContentTransform {
    return (fadeIn(
        animationSpec = tween(250, easing = FastOutSlowInEasing),
        initialAlpha = 0f
    ) + scaleIn(
        animationSpec = tween(350, easing = FastOutSlowInEasing),
        initialScale = 0.85f
    )) togetherWith (fadeOut(
        animationSpec = tween(200, easing = FastOutLinearInEasing),
        targetAlpha = 0f
    ) + scaleOut(
        animationSpec = tween(200, easing = FastOutLinearInEasing),
        targetScale = 0.95f
    ))
}

private fun fillInBlankSelectOption(viewModel: FillInBlankViewModel, value: String) {
    viewModel.selectOption(value)
}

private fun fillInBlankUpdateAnswer(viewModel: FillInBlankViewModel, value: String) {
    viewModel.updateAnswer(value)
}
