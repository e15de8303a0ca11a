package tre

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belnenia.braroria.navigation.BraroriaNavHost
import com.belnenia.braroria.notifications.NotificationInboxUiState
import com.belnenia.braroria.notifications.NotificationInboxViewModel

import resources.BraroriaColorScheme
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel

@Composable
private fun RowScope.BottomNavRow(
    bottomNavItems: List<BottomNavItem>,
    currentSectionScreen: BraroriaScreen?,
    isAtSectionTop: Boolean,
    navController: NavHostController,
) {
    bottomNavItems.forEach { item ->
        val selected = currentSectionScreen == item.screen
        // The handler is rebuilt whenever any captured value changes; a stale closure would pop or
        // navigate using the previous section.
        val handleTabClick: () -> Unit = remember(
            item,
            currentSectionScreen,
            isAtSectionTop,
            navController,
            selected,
        ) {
            {
                // Pressing the home tab from inside another section that is not at its top
                // returns to the top of that section first.
                val isCrossSectionHomeTabGoBack = item.screen == BraroriaScreen.Tre &&
                    currentSectionScreen != null &&
                    currentSectionScreen != BraroriaScreen.Tre
                when {
                    // The !! cannot fail, because isCrossSectionHomeTabGoBack already requires
                    // currentSectionScreen to be non-null. For example, on Leaderboard this pops
                    // back to Community, and the home tab is not opened yet.
                    isCrossSectionHomeTabGoBack && !isAtSectionTop -> {
                        navController.popBackStack(route = currentSectionScreen!!.name, inclusive = false)
                    }
                    // Re-pressing the active tab pops back to that tab's root screen without
                    // removing it (inclusive = false). Dictionary and Grammar also reach this
                    // branch through the home tab, since their section is Tre.
                    selected -> {
                        navController.popBackStack(route = item.screen.name, inclusive = false)
                    }
                    else -> {
                        navController.navigate(item.screen.name) {
                            tabNavOptions(navController, this)
                        }
                    }
                }
            }
        }
        NavigationBarItem(
            selected = selected,
            onClick = handleTabClick,
            icon = {
                BadgedBox(
                    badge = {
                        BottomNavItemIcon(item, this)
                    }
                ) {
                    BottomNavItemBadge(selected, item, this)
                }
            },
            label = {
                Text(
                    item.label,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        )
    }
}

@Composable
private fun BottomNavContent(
    currentScreen: BraroriaScreen,
    bottomNavItems: List<BottomNavItem>,
    navController: NavHostController,
) {
    // Maps each screen to the tab of its section; null when the screen belongs to no tab.
    val currentSectionScreen: BraroriaScreen? = when (currentScreen) {
        // Dictionary and Grammar belong to the home section, so the home tab stays highlighted
        // while they are shown.
        BraroriaScreen.Tre,
        BraroriaScreen.Dictionary,
        BraroriaScreen.Grammar -> BraroriaScreen.Tre
        BraroriaScreen.Lessons -> BraroriaScreen.Lessons
        BraroriaScreen.Practice -> BraroriaScreen.Practice
        BraroriaScreen.Community,
        BraroriaScreen.Leaderboard,
        BraroriaScreen.Friends -> BraroriaScreen.Community
        BraroriaScreen.Profile,
        BraroriaScreen.SettingsAccount,
        BraroriaScreen.Account,
        BraroriaScreen.Subscription,
        BraroriaScreen.ChangePassword,
        BraroriaScreen.Resources,
        BraroriaScreen.GameAchievements,
        BraroriaScreen.Credits -> BraroriaScreen.Profile
        else -> null
    }
    // This is false for any screen outside a tab section, because a null section never equals a
    // non-null screen. For example, Friends maps to the Community section, so it is not at the
    // top.
    val isAtSectionTop = currentSectionScreen == currentScreen
    // With a transparent container and zero tonal elevation, the enclosing Surface's
    // navigationBackground shows through without a tint.
    NavigationBar(
        modifier = Modifier.fillMaxWidth(),
        containerColor = Color.Transparent,
        tonalElevation = 0.dp
    ) {
        BottomNavRow(
            bottomNavItems, currentSectionScreen, isAtSectionTop, navController,
        )
    }
}

@Composable
private fun AnimatedVisibilityScope.BottomNavBar(
    themeColors: BraroriaColorScheme,
    currentScreen: BraroriaScreen,
    bottomNavItems: List<BottomNavItem>,
    navController: NavHostController
) {
    val navigationBackground = themeColors.navigationBackground
    Surface(
        color = navigationBackground,
        shadowElevation = 8.dp
    ) {
        BottomNavContent(currentScreen, bottomNavItems, navController)
    }
}

@Composable
private fun AnimatedVisibilityScope.MainContent(
    navController: NavHostController,
    viewModel: BraroriaViewModel,
    innerPadding: PaddingValues,
    notificationInboxViewModel: NotificationInboxViewModel,
    pendingFriendRequestCount: State<Int>,
    communityRefreshKey: MutableState<Int>,
    uncelebratedAchievementCount: State<Int>,
    notificationInboxState: State<NotificationInboxUiState>
) {
    val contentModifier = Modifier
        .fillMaxSize()
        .padding(innerPadding)
    BraroriaNavHost(
        navController = navController,
        viewModel = viewModel,
        modifier = contentModifier,
        pendingFriendRequestCount = pendingFriendRequestCount.value,
        communityRefreshKey = communityRefreshKey.value,
        uncelebratedAchievementCount = uncelebratedAchievementCount.value,
        notificationInboxViewModel = notificationInboxViewModel,
        notificationInboxState = notificationInboxState.value,
        onShowToastReceived = remember { ::mainScreenFunctionRef },
    )
}

@Composable
private fun NavRail(
    navItems: List<BottomNavItem>,
    currentScreen: BraroriaScreen,
    navController: NavHostController
) {
    NavigationRail(
        modifier = Modifier.fillMaxHeight(),
        containerColor = Color.Transparent,
        content = {
            NavRailContent(navItems, currentScreen, navController, this)
        }
    )
}
