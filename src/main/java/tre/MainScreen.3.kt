package tre

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Fire

import resources.BraroriaColorScheme
import resources.StringResources
import unnamed.BraroriaScreen

@Composable
private fun KwisvaAppBarContent(
    titleOverride: String?,
    currentScreen: BraroriaScreen,
    strings: StringResources,
    canNavigateBack: Boolean,
    navigateUp: () -> Unit,
    themeColors: BraroriaColorScheme,
    onProfileClick: () -> Unit,
    modifier: Modifier = Modifier,
    userPhotoUrl: String? = null,
    streak: Int
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The transparent container lets whatever is behind the bar show through. The caller's
        // modifier goes to the bar, not to the Column.
        TopAppBar(
            title = { TopBarTitle(titleOverride, currentScreen, strings, themeColors) },
            navigationIcon = {
                TopBarNavigationIcon(
                    canNavigateBack = canNavigateBack,
                    navigateUp = navigateUp,
                    themeColors = themeColors,
                    strings = strings
                )
            },
            actions = {
                if (currentScreen == BraroriaScreen.Tre) {
                    // On the Tre screen the profile button replaces the streak badge, so streak is
                    // not shown there.
                    IconButton(onClick = onProfileClick) {
                        ProfileIconContent(userPhotoUrl, strings, themeColors)
                    }
                } else {
                    // Padding before clip and background sets the outer margin; padding after it
                    // sets the inner space of the pill, so reordering changes the badge's shape.
                    Row(
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(themeColors.accent.copy(alpha = 0.9f))
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.Fire,
                            contentDescription = strings.streak,
                            modifier = Modifier.size(20.dp),
                            tint = themeColors.primaryText
                        )
                        Text(
                            text = streak.toString(),
                            color = themeColors.primaryText,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium
                        )

                    }
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent,
                titleContentColor = themeColors.primaryText
            ),
            modifier = modifier
        )
    }
}

// Pops back to the graph's start destination, keeping its state, and avoids duplicate copies on top.
private fun NavOptionsBuilder.popUpToStartDestination(navController: NavHostController) {
    // The !! throws if the start destination has no route, such as one registered by id only.
    // saveState keeps the popped entries' state so a later restoreState can bring it back.
    popUpTo(navController.graph.findStartDestination().route!!) {
        saveState = true
    }
    // Keeps a second copy of the destination off the stack when it is already on top.
    launchSingleTop = true
    // Restores state saved earlier for the destination being navigated to, so returning to a tab
    // keeps its previous contents.
    restoreState = true
}
