package com.belnenia.braroria.games

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.components.GameTopBar
import com.belnenia.braroria.presentation.FillInBlankViewModel

import resources.LocalBraroriaColors

/**
 * Main composable for the fill in the blank game.
 *
 * This composable orchestrates the overall fill in the blank interface, handling
 * different UI states and navigation events.
 *
 * @param navController Navigation controller for screen transitions
 * @param viewModel ViewModel managing the fill in the blank state
 */
@Composable
fun FillInBlankScreen(
    navController: NavHostController,
    viewModel: FillInBlankViewModel
) {
    val uiState by viewModel.uiState.collectAsState()
    val themeColors = LocalBraroriaColors.current
    val analyticsService = LocalAnalyticsService.current
    var showExitDialog by remember { mutableStateOf(false) }

    // System back opens the same exit confirmation as the close button instead of leaving at once.
    BackHandler {
        showExitDialog = true
    }

    // LaunchedEffect(Unit) runs once when the screen enters composition, not on each
    // recomposition, so the play is logged once per visit.
    LaunchedEffect(Unit) {
        analyticsService.logEvent(AnalyticsEvent.MiniGamePlayed("fill_in_blank"))
    }

    LaunchedEffect(Unit) {
        viewModel.loadSession()
    }

    // collect never returns, so each stream needs its own effect. Sharing one effect with
    // loadSession would block the code after it.
    LaunchedEffect(Unit) {
        viewModel.navigateTo.collect { route ->
            navController.navigate(route)
        }
    }

    // The result must be set on the previous entry before popping, because the caller reads it
    // from its own savedStateHandle once it is back on top.
    LaunchedEffect(Unit) {
        viewModel.dailyChallengeResult.collect { result ->
            navController.previousBackStackEntry
                ?.savedStateHandle?.set(BraroriaRoutes.WORD_ORDER_DAILY_COMPLETION_KEY, result)
            navController.popBackStack()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.primaryBackground),
        contentAlignment = Alignment.Center
    ) {
        when {
            // The spinner shows only while no question exists yet. A reload with a question
            // already shown keeps that question visible. This branch is checked before the error
            // branch.
            uiState.isLoading && uiState.currentQuestion == null -> {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(48.dp),
                        color = themeColors.progressFill
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    Text(
                        text = "Preparing your fill in the blank game...",
                        color = themeColors.primaryText,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "This will just take a moment",
                        color = themeColors.secondaryText,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            uiState.error != null -> {
                // A delegated property cannot be smart-cast, so the null check above does not
                // carry over to this line.
                val error = uiState.error!!
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) ({ viewModel.retry() }) else null,
                    onBack = { navController.popBackStack() }
                )
            }

            // Completion is checked before currentQuestion, so the summary replaces the last
            // question even though that question is still set.
            uiState.isComplete -> {
                FillInBlankCompleteView(
                    stats = viewModel.gameStats,
                    gameResult = uiState.gameResult,
                    isSubmitting = uiState.isSubmittingResult,
                    themeColors = themeColors,
                    onExit = { navController.popBackStack() },
                    onPlayAgain = { viewModel.loadSession() }
                )
            }

            uiState.currentQuestion != null -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    GameTopBar(
                        progress = uiState.progress,
                        onClose = { showExitDialog = true },
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                    )

                    // The animation is keyed on the index, so it runs only when the question
                    // changes and not on other state updates.
                    AnimatedContent(
                        targetState = uiState.currentQuestionIndex,
                        modifier = Modifier.fillMaxSize(),
                        transitionSpec = {
                            questionTransition(this)
                        }
                    ) { targetIndex ->
                        animatedQuestionContent(themeColors, uiState, viewModel, this, targetIndex)
                    }
                }
            }
        }
    }

    if (showExitDialog) {
        GameExitConfirmationDialog(
            onConfirmExit = { exitFillInBlank(navController, { showExitDialog = it }) },
            onDismiss = { showExitDialog = false }
        )
    }
}
