package com.belnenia.braroria.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import resources.BraroriaSpacing
import resources.localBraroriaColors

// ── Step progress ─────────────────────────────────────────────────────────────

@Composable
private fun StepProgressIndicator(currentStep: Int, totalSteps: Int = 5) {
    val braroriaColors = localBraroriaColors.current
    // Status-bar insets are applied before the spacing padding, so the bar sits below the system
    // status bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.statusBars)
            .padding(horizontal = BraroriaSpacing.xl, vertical = BraroriaSpacing.m),
        horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s),
        verticalAlignment = Alignment.Top,
    ) {
        for (step in 1..totalSteps) {
            // Steps are 1-based and fill cumulatively: with currentStep 2 of 5, segments 1–2 use
            // progressFill and 3–5 progressTrack. A currentStep of 0 or less leaves every segment
            // as track; anything at or above totalSteps fills them all.
            val isCompleted = step <= currentStep
            // weight(1f) splits the row's width evenly among segments, and the 3dp corner radius
            // is half the 6dp height, so each end is fully rounded.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(
                        if (isCompleted) braroriaColors.progressFill
                        else braroriaColors.progressTrack
                    )
            )
        }
    }
}
