package tre

import androidx.compose.foundation.layout.width
import androidx.compose.material3.PermanentDrawerSheet
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belnenia.braroria.authentication.AuthenticationState
import com.belnenia.braroria.notifications.NotificationInboxUiState
import com.belnenia.braroria.notifications.NotificationInboxViewModel
import model.game.KwysvaState
import resources.BraroriaColorScheme
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel

/**
 * Each of these accessors only reads value. Calling one inside a composable subscribes that
 * composable to the state.
 */
private fun androidx.compose.runtime.State<KwysvaState>.asBraroriaState(): KwysvaState = value

private fun androidx.compose.runtime.State<AuthenticationState>.asAuthState(): AuthenticationState = value
private fun androidx.compose.runtime.State<com.belnenia.braroria.model.VersionCheckResponse>.asVersionCheckResult(): com.belnenia.braroria.model.VersionCheckResponse =
    value

/**
 * The setter writes straight through to the MutableState, so every composable that read this
 * property recomposes. The property stores nothing itself.
 */
private var androidx.compose.runtime.MutableState<Boolean>.hasDismissedUpdateDialog: Boolean
    get() = value
    set(v) { value = v }

fun androidx.compose.runtime.State<List<Int>>.asUncelebratedMilestones(): List<Int> = value

internal var androidx.compose.runtime.MutableState<Int?>.currentCelebrationMilestone: Int?
    get() = value
    set(v) { value = v }

private fun androidx.compose.runtime.State<androidx.navigation.NavBackStackEntry?>.asBackStackEntry() =
    value

internal var androidx.compose.runtime.MutableState<Int>.communityRefreshKey: Int
    get() = value
    set(v) { value = v }

private fun androidx.compose.runtime.State<Int>.asPendingFriendRequestCount(): Int = value
private fun androidx.compose.runtime.State<Int>.asUncelebratedCount(): Int = value

private fun androidx.compose.runtime.State<NotificationInboxUiState>.asInboxState():
    NotificationInboxUiState = value

@androidx.compose.runtime.Composable
private fun MainScreenDrawer(
    navItems: List<NavigationItem>,
    currentScreen: BraroriaScreen,
    navController: NavHostController,
) {
    // The drawer width is fixed at 240 dp whatever the screen size.
    PermanentDrawerSheet(modifier = Modifier.width(240.dp)) {
        // Passing this gives the items the sheet's ColumnScope, so they can use column-only
        // modifiers such as weight.
        MainScreenDrawerItems(
            navItems = navItems,
            currentScreen = currentScreen,
            navController = navController,
            columnScope = this,
        )
    }
}

/**
 * The State holders are passed through unread. Only the composables that finally read a value
 * recompose when it changes, not this scaffold.
 */
@androidx.compose.runtime.Composable
private fun MainScreenScaffold(
    isFullscreenMode: Boolean,
    bottomNavScreens: Set<BraroriaScreen>,
    currentScreen: BraroriaScreen,
    isChildRoute: Boolean,
    navController: NavHostController,
    userPhotoUrl: String?,
    appBarTitleOverride: String?,
    state: androidx.compose.runtime.State<KwysvaState>,
    viewModel: BraroriaViewModel,
    themeColors: BraroriaColorScheme,
    notificationInboxViewModel: NotificationInboxViewModel,
    pendingFriendRequestCount: androidx.compose.runtime.State<Int>,
    communityRefreshKey: androidx.compose.runtime.MutableState<Int>,
    uncelebratedAchievementCount: androidx.compose.runtime.State<Int>,
    notificationInboxState: androidx.compose.runtime.State<NotificationInboxUiState>,
) {
    // innerPadding includes the top bar's height and the scaffold's content insets. The content
    // has to apply it or it draws underneath the bar.
    Scaffold(
        topBar = {
            MainScreenTopBar(
                isFullscreenMode = isFullscreenMode,
                bottomNavScreens = bottomNavScreens,
                currentScreen = currentScreen,
                isChildRoute = isChildRoute,
                navController = navController,
                userPhotoUrl = userPhotoUrl,
                appBarTitleOverride = appBarTitleOverride,
                state = state,
            )
        },
        bottomBar = { },
    ) { innerPadding ->
        MainScreenContent(
            viewModel = viewModel,
            themeColors = themeColors,
            state = state,
            navController = navController,
            notificationInboxViewModel = notificationInboxViewModel,
            pendingFriendRequestCount = pendingFriendRequestCount,
            communityRefreshKey = communityRefreshKey,
            uncelebratedAchievementCount = uncelebratedAchievementCount,
            notificationInboxState = notificationInboxState,
            innerPadding = innerPadding,
        )
    }
}
