package com.belnenia.braroria.navigation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.belnenia.braroria.classes.AssignmentDetailScreen
import com.belnenia.braroria.classes.ClassDetailScreen
import com.belnenia.braroria.classes.LiveSessionScreen
import com.belnenia.braroria.classes.PeerChallengeDetailScreen
import com.belnenia.braroria.grammar.GrammarReferenceScreen
import com.belnenia.braroria.model.AssignmentItemWithSubmissionData
import zenvivan.GameCompleteScreen
import settings.ChangePasswordScreen
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel

// Destinations for course completion, password change, grammar reference,
// class and assignment details, live sessions and peer challenges.
private fun NavGraphBuilder.selectDirectionExternalNavGraph(
    navController: NavHostController,
    viewModel: BraroriaViewModel,
    navigateForAssignmentItem: (NavHostController, AssignmentItemWithSubmissionData) -> Unit
) {
    // The numberCorrect and numberAnswered counts travel in the route, so the completion screen
    // shows them without reading session state.
    composable<CourseCompleteRoute> { backStackEntry ->
        val route: CourseCompleteRoute = backStackEntry.toRoute()
        // Remembering the callback keeps one lambda instance across recompositions, so the screen
        // does not receive a new callback each time.
        val onBackToMainPage: () -> Unit = remember(navController) {
            {
                // inclusive = false keeps Tre itself and removes only the entries above it.
                navController.popBackStack(BraroriaScreen.Tre.name, inclusive = false)
            }
        }
        // Keyed on route as well, because the lambda reads courseId from it and must not keep a
        // stale value.
        val onContinue = remember(navController, route) {
            {
                // Popping back to Tre first puts the new learning session directly above Tre, so
                // leaving it returns to Tre rather than to this completion screen. If Tre is not
                // on the back stack, nothing is popped and the session is pushed on top of the
                // current stack.
                navController.popBackStack(BraroriaScreen.Tre.name, inclusive = false)
                navController.navigate(
                    route = LearningSessionRoute(
                        route.courseId
                    )
                )
            }
        }
        GameCompleteScreen(
            onBackToMainPage, onContinue, route.numberCorrect, route.numberAnswered,
            viewModel,
        )
    }

    composable<ChangePasswordRoute> {
        val onBack: () -> Unit = remember(navController) {
            {
                navController.popBackStack()
            }
        }
        ChangePasswordScreen(
            onBack,
            viewModel.authenticationViewModel
        )
    }

    composable<GrammarReferenceRoute> {
        val onRuleSelected = remember(navController) {
            { ruleId: String -> navigateToRule(navController, ruleId) }
        }
        GrammarReferenceScreen(navController, onRuleSelected)
    }

    composable<ClassDetailRoute> { backStackEntry ->
        val route: ClassDetailRoute = backStackEntry.toRoute()
        val classId = route.classId

        val onAssignmentSelected = remember(navController) {
            { assignmentId: String -> navigateToAssignment(navController, assignmentId) }
        }
        val onChallengeSelected = remember(navController) {
            { challengeId: String -> navigateToChallenge(navController, challengeId) }
        }
        ClassDetailScreen(
            classId = classId,
            onAssignmentSelected = onAssignmentSelected,
            onChallengeSelected = onChallengeSelected,
            modifier = Modifier.fillMaxSize()
        )
    }

    composable<AssignmentDetailRoute> { backStackEntry ->
        val route: AssignmentDetailRoute = backStackEntry.toRoute()
        val assignmentId = route.assignmentId

        // navigateForAssignmentItem is a key because the lambda captures it. Without it, a new
        // function passed by the caller would be ignored in favour of the first one.
        val onItemSelected = remember(navigateForAssignmentItem, navController) {
            { itemWithSubmission: AssignmentItemWithSubmissionData ->
                navigateToAssignmentItem(
                    navigateForAssignmentItem,
                    navController,
                    itemWithSubmission
                )
            }
        }
        AssignmentDetailScreen(
            assignmentId = assignmentId,
            onItemSelected = onItemSelected,
            modifier = Modifier.fillMaxSize()
        )
    }

    composable<LiveSessionRoute> { backStackEntry ->
        val route: LiveSessionRoute = backStackEntry.toRoute()
        LiveSessionScreen(
            sessionId = route.sessionId,
            navController = navController,
            modifier = Modifier.fillMaxSize()
        )
    }

    composable<PeerChallengeDetailRoute> { backStackEntry ->
        val route: PeerChallengeDetailRoute = backStackEntry.toRoute()
        val challengeId = route.challengeId
        val onGameSelected = remember(navController) {
            { id: String, gameType: String ->
                navigateToGame(
                    navController,
                    id,
                    gameType
                )
            }
        }

        val onBack: () -> Unit = remember(navController) {
            {
                navController.popBackStack()
            }
        }
        PeerChallengeDetailScreen(challengeId, onGameSelected, onBack)
    }
}
