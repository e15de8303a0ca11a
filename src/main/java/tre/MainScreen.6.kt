package tre

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import unnamed.BraroriaScreen

@Composable
private fun ColumnScope.NavRailContent(
    navItems: List<BottomNavItem>,
    currentScreen: BraroriaScreen,
    navController: NavHostController
) {
    Spacer(Modifier.height(16.dp))
    navItems.forEach { item ->
        // A tab stays highlighted while one of its sub-screens is shown
        val selected = when (item.screen) {
            BraroriaScreen.Tre -> currentScreen == BraroriaScreen.Tre || currentScreen == BraroriaScreen.Dictionary || currentScreen == BraroriaScreen.Grammar
            BraroriaScreen.Lessons -> currentScreen == BraroriaScreen.Lessons
            BraroriaScreen.Practice -> currentScreen == BraroriaScreen.Practice
            BraroriaScreen.Community -> currentScreen == BraroriaScreen.Community || currentScreen == BraroriaScreen.Leaderboard || currentScreen == BraroriaScreen.Friends
            BraroriaScreen.Profile -> currentScreen == BraroriaScreen.Profile || currentScreen == BraroriaScreen.SettingsAccount || currentScreen == BraroriaScreen.Account || currentScreen == BraroriaScreen.Subscription || currentScreen == BraroriaScreen.ChangePassword || currentScreen == BraroriaScreen.Resources || currentScreen == BraroriaScreen.GameAchievements || currentScreen == BraroriaScreen.Credits
            else -> currentScreen == item.screen
        }
        // The key includes selected, so the click handler is rebuilt whenever the tab switches
        // between popping and navigating.
        val onClick: () -> Unit = remember(selected, navController, item) {
            {
                if (selected) {
                    // Tapping the tab that is already selected returns to that tab's own screen.
                    // inclusive = false keeps that screen and drops only the sub-screens above it.
                    // If the route is not on the back stack, nothing is popped.
                    navController.popBackStack(item.screen.name, inclusive = false)
                } else {
                    navController.navigate(item.screen.name) {
                        navigateToTab(navController)
                    }
                }
            }
        }
        NavigationRailItem(
            selected = selected,
            onClick = onClick,
            icon = {
                BadgedBox(badge = { NavBadge(item) }) {
                    NavBadgedIcon(selected = selected, item = item)
                }
            },
            label = {
                Text(
                    item.label,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
        )
    }

}

private fun NavOptionsBuilder.navigateToTab(navController: NavHostController) {
    // Other tabs' screens are cleared back to the start destination, and saveState keeps their
    // stack so it can come back later. The !! throws if the start destination has no route.
    popUpTo(navController.graph.findStartDestination().route!!) {
        saveState = true
    }
    // This keeps a second copy of the tab screen off the top of the stack.
    launchSingleTop = true
    // This brings back the stack saved for this tab by saveState instead of opening a fresh copy.
    restoreState = true
}

@Composable
private fun BoxScope.NavBadge(item: BottomNavItem) {
    // A null badge draws no Badge at all, not an empty one.
    if (item.badge != null) {
        Badge {
            Text(item.badge.toString())
        }
    }
}

@Composable
private fun BoxScope.NavBadgedIcon(selected: Boolean, item: BottomNavItem) {
    if (selected) {
        Icon(item.selectedIcon, contentDescription = item.label)
    } else {
        Icon(item.icon, contentDescription = item.label)
    }
}
