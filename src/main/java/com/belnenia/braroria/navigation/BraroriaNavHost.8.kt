package com.belnenia.braroria.navigation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.belnenia.braroria.games.GameAchievementsScreen
import com.belnenia.braroria.games.SpellingBeeScreen
import com.belnenia.braroria.notifications.NotificationInboxUiState
import com.belnenia.braroria.notifications.rememberNotificationManager
import com.belnenia.braroria.presentation.GameAchievementViewModel
import com.belnenia.braroria.presentation.SpellingBeeViewModel
import com.belnenia.braroria.profile.ProfileSettingsScreen
import com.belnenia.braroria.profile.ProfileTab
import model.game.MiniGameDifficulty
import settings.AccountDetailsScreen
import unnamed.BraroriaScreen
import unnamed.BraroriaState
import unnamed.BraroriaViewModel

/**
 * Registers the destinations that share one BraroriaViewModel; state is passed as a State so only
 * the destination reading it recomposes.
 */
fun NavGraphBuilder.braroriaNavHost(
    navController: NavHostController,
    sharedViewModel: BraroriaViewModel,
    uncelebratedAchievementCount: Int,
    notificationInboxState: NotificationInboxUiState,
    state: State<BraroriaState>
) {
    composable<SpellingBeeRoute> { backStackEntry ->
        val route = backStackEntry.toRoute<SpellingBeeRoute>()
        // valueOf needs the exact, case-sensitive constant name and throws
        // IllegalArgumentException for any other string in the route.
        val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
        // Keyed on difficulty, so a different difficulty builds a fresh SpellingBeeViewModel. It
        // is a plain remember, so it lasts only while this destination stays composed.
        val viewModel = remember(difficulty) { SpellingBeeViewModel(difficulty = difficulty) }
        SpellingBeeScreen(navController = navController, viewModel = viewModel)
    }
    composable<GameAchievementsRoute> {
        val gameAchievementViewModel = remember { GameAchievementViewModel() }
        // Keyed on Unit, this runs once each time the destination enters composition; its result
        // handles cleanup when the destination leaves.
        DisposableEffect(Unit) { gameAchievementsEffect(sharedViewModel, this) }
        GameAchievementsScreen(viewModel = gameAchievementViewModel, modifier = Modifier.fillMaxSize())
    }
    composable<ProfileRoute> {
        // Remembered per navController so ProfileTab receives the same lambda instance across
        // recompositions.
        val navigate: (BraroriaScreen) -> Unit = remember(navController) {
            { screen: BraroriaScreen -> navigateFromProfile(navController, screen) }
        }
        val onRefreshAch: () -> Unit = remember(sharedViewModel) {
            { sharedViewModel.loadUncelebratedAchievementCount() }
        }
        val onOpenNotifications: () -> Unit = remember(navController) {
            { navController.navigate(route = NotificationInboxRoute) }
        }
        ProfileTab(
            onNavigate = navigate,
            modifier = Modifier.fillMaxSize(),
            viewModel = sharedViewModel,
            uncelebratedAchievementCount = uncelebratedAchievementCount,
            onRefreshAchievementCount = onRefreshAch,
            onOpenNotifications = onOpenNotifications,
            notificationUnreadCount = notificationInboxState.unreadCount,
        )
    }
    composable<ProfileSettingsRoute> {
        val navigate: (BraroriaScreen) -> Unit = remember(navController) {
            { screen: BraroriaScreen -> navigateFromProfileSettings(navController, screen) }
        }
        ProfileSettingsScreen(
            onNavigate = navigate,
            sharedViewModel = sharedViewModel,
            modifier = Modifier.fillMaxSize()
        )
    }
    composable<AccountRoute> {
        val authNotificationManager = rememberNotificationManager()
        // Reading state.value here ties this destination's recomposition to BraroriaState changes.
        val currentState = state.value
        AccountDetailsScreen(
            user = currentState.user,
            authViewModel = sharedViewModel.authenticationViewModel,
            onNavigateToChangePassword = remember(navController) {
                { navController.navigate(route = BraroriaScreen.ChangePassword.name) }
            },
            onLogout = remember(sharedViewModel, authNotificationManager) {
                { sharedViewModel.authenticationViewModel.logout(authNotificationManager) }
            },
            onDeleteAccount = remember(sharedViewModel, authNotificationManager) {
                { sharedViewModel.authenticationViewModel.logout(authNotificationManager) }
            }
        )
    }
}
