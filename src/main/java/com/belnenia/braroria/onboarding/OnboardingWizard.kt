package com.belnenia.braroria.onboarding

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import resources.LocalBraroriaColors

@Composable
fun OnboardingWizard(
    viewModel: OnboardingViewModel,
    onComplete: () -> Unit
) {
    val uiState by viewModel.uiState.collectAsState()
    val colors = LocalBraroriaColors.current

    // Keyed on Unit, so the collector starts once and is not restarted on recomposition. It is
    // cancelled when the wizard leaves composition, and every navigation event calls onComplete.
    LaunchedEffect(Unit) {
        viewModel.navigationEvent.collect {
            onComplete()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.primaryBackground)
    ) {
        // Center content on wide screens
        Box(
            modifier = Modifier
                .fillMaxSize()
                .wrapContentWidth(Alignment.CenterHorizontally)
        ) {
            // widthIn must come before fillMaxWidth, or the fill fixes the width first and the
            // 500dp cap never applies. On an 800dp screen the column is 500dp, with 150dp left on
            // each side.
            Column(
                modifier = Modifier
                    .widthIn(max = 500.dp)
                    .fillMaxWidth()
                    .fillMaxHeight()
            ) {
                // ── Step Progress Indicator ─────────────────────────────────
                StepProgressIndicator(currentStep = uiState.currentStep)

                // ── Step Content with Animations ────────────────────────────
                AnimatedContent(
                    targetState = uiState.currentStep,
                    modifier = Modifier.fillMaxSize(),
                    transitionSpec = { contentTransform() }
                ) { step ->
                    stepContent(viewModel, uiState, step)
                }
            }
        }
    }
}
