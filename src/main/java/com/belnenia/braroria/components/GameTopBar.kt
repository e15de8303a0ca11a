/*
 * Draws the top bar of a game or learning session: an optional close button beside a rounded
 * progress bar that fills the remaining width. The caller owns both the progress value and what
 * closing does.
 */
package com.belnenia.braroria.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.X
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Top bar of a game or learning session: a close button and the session's progress bar.
 * [progress] runs from 0 to 1; values outside are clamped.
 */
@Composable
fun GameTopBar(
    progress: Float,
    onCloseClicked: () -> Unit,
    modifier: Modifier = Modifier,
    showCloseButton: Boolean = true
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (showCloseButton) {
            // The button is 40 dp wide, which sets the width the spacer below has to match.
            IconButton(onClick = onCloseClicked, modifier = Modifier.size(40.dp)) {
                Icon(
                    imageVector = PhosphorIcons.Regular.X,
                    contentDescription = strings.close,
                    tint = colors.secondaryText,
                    modifier = Modifier.size(24.dp)
                )
            }
        } else {
            // Keeps the bar at the same width while the close button is hidden.
            Spacer(Modifier.size(40.dp))
        }
        // The value is clamped when drawn, so 1.3 fills the bar and -0.2 empties it. A zero gap
        // and an empty stop indicator make it draw as one plain rounded track, and the clip rounds
        // its ends to the 12 dp height.
        LinearProgressIndicator(
            progress = { progress.coerceIn(0f, 1f) },
            modifier = Modifier
                .weight(1f)
                .height(12.dp)
                .clip(RoundedCornerShape(6.dp)),
            color = colors.progressFill,
            trackColor = colors.progressTrack,
            strokeCap = StrokeCap.Round,
            gapSize = 0.dp,
            drawStopIndicator = {}
        )
    }
}
