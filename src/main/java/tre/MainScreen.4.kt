package tre

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belnenia.braroria.navigation.BraroriaNavHost
import com.belnenia.braroria.notifications.NotificationInboxUiState
import com.belnenia.braroria.notifications.NotificationInboxViewModel
import model.game.KwysvaState
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel

@Composable
private fun ColumnScope.permanentDrawerSheetContent(
    navItems: List<BottomNavItem>,
    currentScreen: BraroriaScreen,
    navController: NavHostController,
) {
    Spacer(Modifier.height(16.dp))
    navItems.forEach { item ->
        // A top-level item also counts as selected while one of its sub-screens is shown
        val isSelected = when (item.screen) {
            // Screens not grouped under an item count as selected only when they are the current
            // screen exactly.
            BraroriaScreen.Tre ->
                currentScreen == BraroriaScreen.Tre ||
                    currentScreen == BraroriaScreen.Dictionary ||
                    currentScreen == BraroriaScreen.Grammar
            BraroriaScreen.Lessons -> currentScreen == BraroriaScreen.Lessons
            BraroriaScreen.Practice -> currentScreen == BraroriaScreen.Practice
            BraroriaScreen.Community ->
                currentScreen == BraroriaScreen.Community ||
                    currentScreen == BraroriaScreen.Leaderboard ||
                    currentScreen == BraroriaScreen.Friends
            BraroriaScreen.Profile ->
                currentScreen == BraroriaScreen.Profile ||
                    currentScreen == BraroriaScreen.SettingsAccount ||
                    currentScreen == BraroriaScreen.Account ||
                    currentScreen == BraroriaScreen.Subscription ||
                    currentScreen == BraroriaScreen.ChangePassword ||
                    currentScreen == BraroriaScreen.Resources ||
                    currentScreen == BraroriaScreen.GameAchievements ||
                    currentScreen == BraroriaScreen.Credits
            else -> currentScreen == item.screen
        }
        // Keyed on isSelected so the click switches between popping and navigating when the
        // selection changes; a lambda remembered without that key would keep acting on the old
        // selection.
        val onItemClick: () -> Unit = remember(isSelected, navController, item) {
            {
                if (isSelected) {
                    // Tapping the selected item pops back to its top-level screen and keeps it, so
                    // from Dictionary this returns to Tre. This requires each screen's route to be
                    // registered under its enum name.
                    navController.popBackStack(item.screen.name, inclusive = false)
                } else {
                    navController.navigate(item.screen.name) {
                        configureNavigateOptions(navController, this)
                    }
                }
            }
        }
        NavigationDrawerItem(
            selected = isSelected,
            onClick = onItemClick,
            icon = {
                BadgedBox(
                    badge = {
                        if (item.badge != null) {
                            // The badge appears only when the item has a count; a null badge
                            // leaves the icon without one.
                            Badge { Text(item.badge.toString()) }
                        }
                    }
                ) {
                    // The selected icon variant follows the same grouping, so it stays shown on
                    // sub-screens.
                    Icon(
                        if (isSelected) item.selectedIcon else item.icon,
                        contentDescription = item.label,
                    )
                }
            },
            label = {
                Text(
                    text = item.label,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )
            },
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
        )
    }
}

@Composable
private fun AnimatedVisibilityScope.animatedNavHostContent(
    navController: NavHostController,
    viewModel: BraroriaViewModel,
    innerPadding: PaddingValues,
    notificationInboxViewModel: NotificationInboxViewModel,
    pendingFriendRequestCount: State<Int>,
    communityRefreshKey: MutableState<Int>,
    uncelebratedAchievementCount: State<Int>,
    notificationInboxState: State<NotificationInboxUiState>,
) {
    // The State values are read here rather than by the caller, so a change in any count or inbox
    // state recomposes only this content. The callback is remembered so the nav host receives the
    // same function reference on every recomposition.
    BraroriaNavHost(
        navController,
        viewModel,
        Modifier
            .fillMaxSize()
            .padding(innerPadding),
        pendingFriendRequestCount.value,
        communityRefreshKey.value,
        uncelebratedAchievementCount.value,
        notificationInboxViewModel,
        notificationInboxState.value,
        remember { ::navHostCallback },
    )
}

private fun navHostCallback(target: Any?, payload: Any?) {
}

private fun uiStateValue(state: State<KwysvaState>): KwysvaState = state.value
