package com.belnenia.braroria.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import com.belnenia.braroria.analytics.AnalyticsService
import com.belnenia.braroria.dictionary.DictionaryViewModel
import com.belnenia.braroria.model.AssignmentItemWithSubmissionData
import com.belnenia.braroria.tre.HomeScreen
import model.game.MiniGameDifficulty
import resources.StringResources
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel

// Keeps the home screen on the back stack and avoids duplicate copies of the target.
private fun NavOptionsBuilder.popUpToTreOptions() {
    popUpTo(BraroriaScreen.Tre.name) { inclusive = false }
    launchSingleTop = true
}

private fun openScreen(navController: NavHostController, screen: BraroriaScreen) {
    when (screen) {
        // Lessons and Tre pop back to the home screen so at most one copy sits above it; the next
        // three only skip a copy already on top and keep the stack below.
        BraroriaScreen.Lessons -> navController.navigate(BraroriaScreen.Lessons.name) { popUpToTreOptions() }
        BraroriaScreen.Tre -> navController.navigate(BraroriaScreen.Tre.name) { popUpToTreOptions() }
        BraroriaScreen.Braroria -> navController.navigate(BraroriaScreen.Braroria.name) { launchSingleTop = true }
        BraroriaScreen.Dictionary -> navController.navigate(BraroriaScreen.Dictionary.name) { launchSingleTop = true }
        BraroriaScreen.Settings -> navController.navigate(BraroriaScreen.Settings.name) { launchSingleTop = true }
        else -> navController.navigate(screen.name)
    }
}

private fun openGameScreen(navController: NavHostController, screen: BraroriaScreen, difficulty: MiniGameDifficulty) {
    // The route is the screen name, a slash, then the difficulty name, so the game destination
    // must be registered with that same pattern. Each new game replaces whatever sat above the
    // home screen instead of stacking.
    navController.navigate("${screen.name}/${difficulty.name}") { popUpToTreOptions() }
}

private fun openCourse(navController: NavHostController, courseId: String) {
    navController.navigate(CourseDetailRoute(courseId))
}

private fun openClass(navController: NavHostController, classId: String) {
    navController.navigate(ClassDetailRoute(classId))
}

/**
 * The receiver's extras are not read; only the analytics service reaches the view model.
 */
private fun CreationExtras.createDictionaryViewModel(defaultDictAnalytics: AnalyticsService): DictionaryViewModel =
    DictionaryViewModel(analyticsService = defaultDictAnalytics)

private fun openLessonDetail(navController: NavHostController, courseId: String, lessonId: String) {
    navController.navigate(LessonDetailRoute(courseId, lessonId))
}

private fun startLearningSession(navController: NavHostController, courseId: String, lessonId: String) {
    navController.navigate(LearningSessionRoute(courseId, lessonId))
}

private fun openItemDetail(navController: NavHostController, itemId: String) {
    navController.navigate(ItemDetailRoute(itemId))
}

// Looks the term up in the dictionary from the Cornish ("kw") side.
private fun searchCornishTerm(navController: NavHostController, cornishTerm: String) {
    navController.navigate(DictionarySearchRoute(cornishTerm, "kw"))
}

private fun DisposableEffectScope.disposeWith(viewModel: BraroriaViewModel): DisposableEffectResult =
    onDispose { viewModel.onScreenLeft() }

private fun navigateToScreen(navController: NavHostController, screen: BraroriaScreen) {
    // Unlike openScreen, no options are applied here, so the back stack only grows.
    navController.navigate(screen.name)
}

private fun openGrammarRule(navController: NavHostController, ruleId: String) {
    navController.navigate(GrammarRuleDetailRoute(ruleId))
}

private fun openAssignment(navController: NavHostController, assignmentId: String) {
    navController.navigate(AssignmentDetailRoute(assignmentId))
}

private fun openPeerChallenge(navController: NavHostController, challengeId: String) {
    navController.navigate(PeerChallengeDetailRoute(challengeId))
}

private fun openAssignmentItem(
    navigateForAssignmentItem: (AssignmentItemWithSubmissionData, NavHostController) -> Unit,
    navController: NavHostController,
    itemWithSubmission: AssignmentItemWithSubmissionData
) {
    // The caller's lambda decides the destination; this only forwards it, with the arguments in
    // the lambda's order.
    navigateForAssignmentItem(itemWithSubmission, navController)
}

private fun openPeerChallengeGame(navController: NavHostController, id: String, gameType: String) {
    navController.navigate(PeerChallengeGameRoute(id, gameType))
}

@Composable
private fun RowScope.GoBackButtonContent(strings: StringResources) {
    Text(strings.goBack)
}

private fun openGlobalChallenge(navController: NavHostController, challengeId: String) {
    navController.navigate(GlobalChallengeDetailRoute(challengeId))
}

private fun openGlobalChallengeGame(navController: NavHostController, challengeId: String, gameType: String) {
    navController.navigate(GlobalChallengeGameRoute(challengeId, gameType))
}

@Composable
private fun AnimatedContentScope.BraroriaNavHostEntry(
    navController: NavHostController,
    viewModel: BraroriaViewModel,
    backstackEntry: NavBackStackEntry
) {
    HomeScreen(
        navigateTo = { screen -> openScreen(navController, screen) },
        startGame = { screen, difficulty -> openGameScreen(navController, screen, difficulty) },
        openCourse = { courseId -> openCourse(navController, courseId) },
        openClass = { classId -> openClass(navController, classId) },
        onOpenLessons = { navController.navigate(BraroriaScreen.Lessons.name) },
        modifier = Modifier.fillMaxSize(),
        viewModel = viewModel
    )
}
