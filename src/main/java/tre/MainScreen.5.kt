package tre

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import com.belnenia.braroria.notifications.NotificationInboxViewModel
import resources.BraroriaColorScheme
import unnamed.BraroriaScreen
import unnamed.BraroriaState
import unnamed.BraroriaViewModel

@Composable
fun mainScreenAppBarSlot(
    isFullscreenMode: Boolean,
    bottomNavScreens: Set<BraroriaScreen>,
    currentScreen: BraroriaScreen,
    isChildRoute: Boolean,
    navController: NavHostController,
    userPhotoUrl: String?,
    appBarTitleOverride: String?,
    state: State<BraroriaState>,
) {
    // Bottom-nav tab roots get no app bar. The bar appears only outside fullscreen mode, on
    // screens outside the tab set or on child routes pushed under a tab.
    if (!isFullscreenMode && (currentScreen !in bottomNavScreens || isChildRoute)) {
        // The back arrow also needs an entry behind the current one, so a screen opened as the
        // first entry shows no arrow.
        KwisvaAppBar(
            currentScreen = currentScreen,
            canNavigateBack = (currentScreen !in bottomNavScreens || isChildRoute) &&
                navController.previousBackStackEntry != null,
            onNavigateBack = {
                navController.navigateUp()
            },
            streakDays = state.value.user?.streak ?: 0,
            userPhotoUrl = userPhotoUrl,
            onProfileClick = {
                navController.navigate(BraroriaScreen.Profile.name)
            },
            titleOverride = appBarTitleOverride
        )
    }
}

@Composable
fun mainScreenContent(
    viewModel: BraroriaViewModel,
    themeColors: BraroriaColorScheme,
    state: State<BraroriaState>,
    navController: NavHostController,
    notificationInboxViewModel: NotificationInboxViewModel,
    pendingFriendRequestCount: State<Int>,
    communityRefreshKey: MutableState<Int>,
    uncelebratedAchievementCount: State<Int>,
    notificationInboxState: State<NotificationInboxUiState>,
    innerPadding: PaddingValues,
) {
    viewModel.uiState.collectAsState()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.primaryBackground)
    ) {
        if (state.value.loading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(60.dp),
                    color = themeColors.progressFill,
                    strokeWidth = 5.dp
                )
            }
        }

        // The spinner is removed as soon as loading ends, while the content fades in. The two
        // never show together after the fade-in finishes.
        AnimatedVisibility(
            visible = !state.value.loading,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(modifier = Modifier) {
                mainScreenAnimatedContent(
                    navController = navController,
                    viewModel = viewModel,
                    innerPadding = innerPadding,
                    notificationInboxViewModel = notificationInboxViewModel,
                    pendingFriendRequestCount = pendingFriendRequestCount,
                    communityRefreshKey = communityRefreshKey,
                    uncelebratedAchievementCount = uncelebratedAchievementCount,
                    notificationInboxState = notificationInboxState
                )
            }
        }
    }
}

// Pops back to the graph's start destination, saving the popped state and restoring it on return.
fun NavOptionsBuilder.popUpToSaveState(navController: NavHostController) {
    // The start destination must have a route, since the !! throws on a null one. saveState keeps
    // the state of the popped entries so it can be restored later.
    this.popUpTo(route = navController.graph.findStartDestination().route!!) {
        saveState = true
    }
    // Reselecting the current destination reuses the top entry instead of stacking a duplicate.
    this.launchSingleTop = true
    // Restores any state saved by an earlier saveState pop for this destination.
    this.restoreState = true
}
