/*
 * Builds a full-screen error screen from an AppError: a mascot picked by error subtype, a fixed
 * title, the error's user message, action buttons and a collapsible technical-details panel.
 * ErrorDisplay does the layout and hands off to two private helpers. RateLimitCountdown is shown
 * only for rate-limit errors that carry a retry delay, and TechnicalDetailsSection is always
 * shown. Each helper keeps its own remembered state, so the countdown and the expanded flag live
 * only while that part of the screen stays composed.
 */
package com.belnenia.braroria.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.AppError
import kotlinx.coroutines.delay
import resources.BraroriaColors
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Standardized error display component showing user message, mascot, and contextual action buttons.
 * Technical details are hidden behind an expandable "Technical Details" section.
 */
@Composable
fun ErrorDisplay(
    error: AppError,
    onRetry: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    // The caller's modifier is applied before fillMaxSize and the background, so any size or
    // padding it sets applies to the whole screen.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.primaryBackground),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Contextual mascot based on error type
            val mascot = when (error) {
                is AppError.NetworkError -> Mascot.OFFLINE
                is AppError.RateLimitError -> Mascot.SLEEPING
                else -> Mascot.ERROR
            }
            // The mascot falls through to ERROR for every subtype other than NetworkError and
            // RateLimitError.
            MascotImage(
                mascot = mascot,
                modifier = Modifier.size(80.dp)
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Friendly title
            Text(
                text = strings.errorOops,
                color = colors.primaryText,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontWeight = FontWeight.Bold
                )
            )

            Spacer(modifier = Modifier.height(12.dp))

            // User-friendly error message
            Text(
                text = error.userMessage,
                color = colors.secondaryText,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
            )

            // Countdown timer for rate limit errors
            if (error is AppError.RateLimitError) {
                // When retryAfterSeconds is null, both the 16dp spacer and the countdown are
                // skipped, and the message is followed directly by the 32dp gap before the
                // buttons.
                error.retryAfterSeconds?.let { seconds ->
                    Spacer(modifier = Modifier.height(16.dp))
                    // The countdown only displays the wait; the Try again button below is shown
                    // and clickable no matter how many seconds remain.
                    RateLimitCountdown(seconds = seconds)
                }
            }

            Spacer(modifier = Modifier.height(32.dp))

            // Action buttons
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Retry needs both a retryable error and a callback, so a non-retryable error
                // hides the button even when onRetry is passed. If neither button qualifies, the
                // Row is empty but the surrounding spacers still take their space.
                if (error.isRetryable && onRetry != null) {
                    Button(onClick = onRetry) {
                        Text(text = strings.tryAgain)
                    }
                }

                // Dismiss does not depend on the error type; it appears whenever a callback is
                // supplied.
                if (onDismiss != null) {
                    TextButton(onClick = onDismiss) {
                        Text(
                            text = strings.goBack,
                            color = colors.secondaryText
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(32.dp))

            // Expandable technical details
            TechnicalDetailsSection(details = error.technicalDetails)
        }
    }
}

/**
 * Counts down from seconds, one step per second, and switches to a ready message at zero. For
 * example, 3 shows 3, 2, 1 and then "You can retry now" after about three seconds.
 */
@Composable
private fun RateLimitCountdown(seconds: Int) {
    val colors = LocalBraroriaColors.current
    // The starting value is taken from seconds the first time this is composed and then kept
    // across recompositions by remember.
    var remainingSeconds by remember { mutableStateOf(seconds) }

    // The loop runs in a coroutine tied to composition, so it is cancelled when the countdown
    // leaves the screen. A value of zero or less skips the loop and shows the ready text at once.
    LaunchedEffect(seconds) {
        while (remainingSeconds > 0) {
            delay(1000L)
            remainingSeconds--
        }
    }

    // The tint comes from the fixed BraroriaColors.error rather than the local palette: the border
    // uses 30% alpha and the fill uses 10% alpha.
    Card(
        modifier = Modifier.border(1.dp, BraroriaColors.error.copy(alpha = 0.3f), RoundedCornerShape(8.dp)),
        colors = CardDefaults.cardColors(
            containerColor = BraroriaColors.error.copy(alpha = 0.1f)
        )
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Clock icon
            Text(
                text = "⏱",
                modifier = Modifier.padding(end = 8.dp),
                style = MaterialTheme.typography.titleMedium
            )
            // The plural suffix is dropped only at exactly 1, giving "Please wait 1 second" but
            // "Please wait 2 seconds".
            Text(
                text = if (remainingSeconds > 0) {
                    "Please wait $remainingSeconds second${if (remainingSeconds != 1) "s" else ""}"
                } else {
                    "You can retry now"
                },
                color = colors.primaryText,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = FontWeight.Medium
                )
            )
        }
    }
}

/**
 * A clickable header toggles a card holding the raw details text. It starts collapsed each time it
 * enters composition, because the flag is held with remember and not saved state.
 */
@Composable
private fun TechnicalDetailsSection(details: String) {
    val colors = LocalBraroriaColors.current
    var isExpanded by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Toggle header
        Row(
            modifier = Modifier
                .clickable { isExpanded = !isExpanded }
                .padding(8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Technical Details",
                color = colors.secondaryText.copy(alpha = 0.7f),
                style = MaterialTheme.typography.labelMedium
            )
            Spacer(modifier = Modifier.width(4.dp))
            // The arrow shows the current state: ▼ means collapsed and a tap will expand, ▲ means
            // expanded.
            Text(
                text = if (isExpanded) "▲" else "▼",
                modifier = Modifier.size(16.dp),
                color = colors.secondaryText.copy(alpha = 0.7f),
                style = MaterialTheme.typography.labelSmall
            )
        }

        // Expandable content
        AnimatedVisibility(
            visible = isExpanded,
            enter = expandVertically(animationSpec = tween(300)),
            exit = shrinkVertically(animationSpec = tween(300))
        ) {
            // The card is removed after the 300 ms shrink finishes and composed again on expand.
            // An empty details string still produces a padded, empty card.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = colors.secondaryBackground
                )
            ) {
                // The details are shown exactly as given, with no truncation or formatting.
                Text(
                    text = details,
                    modifier = Modifier.padding(12.dp),
                    color = colors.secondaryText,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
