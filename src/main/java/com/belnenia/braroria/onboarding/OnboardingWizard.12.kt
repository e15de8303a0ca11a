package com.belnenia.braroria.onboarding

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.belnenia.patron.Yeth

// Content of the animated wizard: shows the screen for the given step, with callbacks
// remembered per view model. Unknown steps show nothing.
@Composable
internal fun AnimatedContentScope.OnboardingWizardStep(
    viewModel: OnboardingViewModel,
    uiState: State<OnboardingState>,
    step: Int,
) {
    // Each branch reads uiState.value on its own, so only steps that show state subscribe to it.
    // While step 1 is shown, state changes never recompose this scope.
    when (step) {
        1 -> {
            // Keyed on viewModel, the lambda keeps its identity across recompositions and is
            // rebuilt only when a different view model is passed, so the screen is not recomposed
            // just for a new callback.
            val onNext = remember(viewModel) { { viewModel.nextStep() } }
            WelcomeScreen(onNext = onNext)
        }
        2 -> {
            val state = uiState.value
            val onMotivationSelected = remember(viewModel) {
                { motivation: String -> onSelectMotivation(viewModel, motivation) }
            }
            val onNext = remember(viewModel) { { viewModel.nextStep() } }
            val onBack = remember(viewModel) { { viewModel.previousStep() } }
            MotivationScreen(
                selectedMotivation = state.motivation,
                onMotivationSelected = onMotivationSelected,
                onNext = onNext,
                onBack = onBack,
            )
        }
        3 -> {
            val state = uiState.value
            val onGoalSelected = remember(viewModel) {
                { goal: Int -> onSelectDailyGoal(viewModel, goal) }
            }
            val onNext = remember(viewModel) { { viewModel.nextStep() } }
            val onBack = remember(viewModel) { { viewModel.previousStep() } }
            DailyGoalScreen(
                selectedGoal = state.dailyGoal,
                onGoalSelected = onGoalSelected,
                onNext = onNext,
                onBack = onBack,
            )
        }
        4 -> {
            val state = uiState.value
            val onCourseSelected = remember(viewModel) {
                { courseId: String -> onSelectCourse(viewModel, courseId) }
            }
            val onRetry = remember(viewModel) { { viewModel.retryCourses() } }
            val onNext = remember(viewModel) { { viewModel.nextStep() } }
            val onBack = remember(viewModel) { { viewModel.previousStep() } }
            // Arguments are positional and must follow CourseSelectionScreen's parameter order. A
            // swap between two arguments of the same type would still compile but send values or
            // callbacks to the wrong parameter.
            CourseSelectionScreen(
                state.courses,
                state.selectedCourseId,
                onCourseSelected,
                state.isLoading,
                state.error,
                onRetry,
                onNext,
                onBack,
            )
        }
        5 -> {
            val state = uiState.value
            val onYethSelected = remember(viewModel) {
                { yeth: Yeth -> onSelectYeth(viewModel, yeth) }
            }
            val onThemeSelected = remember(viewModel) {
                { theme: String -> onSelectTheme(viewModel, theme) }
            }
            val onNext = remember(viewModel) { { viewModel.nextStep() } }
            val onBack = remember(viewModel) { { viewModel.previousStep() } }
            // Positional as well, so this order must match PreferencesScreen's parameters.
            PreferencesScreen(
                state.selectedYeth,
                state.selectedTheme,
                onYethSelected,
                onThemeSelected,
                state.isLoading,
                onNext,
                onBack,
            )
        }
    }
}
