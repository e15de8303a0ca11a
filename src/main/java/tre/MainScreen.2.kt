/*
 * Builds the app's top-level screen from the view model's UI state. It measures the available
 * width, works out the app bar's title, back button and profile button, and hands the screen body
 * to ContentLayout. All of these pieces are passed to AppScaffold inside BraroriaMODTheme and a
 * LocalUiText provider, so theme and text changes in the state reach every slot. Profile clicks do
 * not navigate directly: they write a modified copy of the current state back through
 * onStateChange.
 */
package tre

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import coil3.compose.SubcomposeAsyncImage
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowLeft
import com.adamglin.phosphoricons.regular.UserCircle
import resources.BraroriaColorScheme
import resources.StringResources
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel
import unnamed.capitalizeWords
import utils.getScreenTitle

/**
 * navController defaults to a freshly remembered controller, so a caller that shares one
 * controller with other code must pass it in; the back button and ContentLayout both use it.
 */
@Composable
fun MainScreen(
    navController: NavHostController = rememberNavController(),
    viewModel: BraroriaViewModel
) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val maxWidth = this.maxWidth
        // 600dp is the breakpoint: a box 599dp wide gets no profile button in the app bar, a box
        // 600dp wide gets one, and ContentLayout receives the same flag.
        val isExpandedScreen = maxWidth >= 600.dp

        val uiState by viewModel.uiState.collectAsState()
        val currentScreen = uiState.currentScreen
        // This is a plain check made whenever this block recomposes. It is true only when the back
        // stack holds an entry below the current one, and it decides whether a back button exists.
        val canNavigateBack by rememberUpdatedState(navController.previousBackStackEntry != null)
        val strings = LocalStrings.current
        val themeColors = LocalThemeColors.current
        val platform = remember { getPlatform() }
        // Computed once per composition of this block. A system type of 1 is the only case where
        // an authenticated user sees the account image instead of the generic icon.
        val isAndroid = remember { platform.getSystemType() == 1 }

        val profileClickHandler = remember(uiState.isAuthenticated, viewModel) {
            {
                if (uiState.isAuthenticated) {
                    // The remember is keyed on isAuthenticated, so the branch choice is refreshed
                    // on login or logout. The copy is taken from viewModel.uiState.value at click
                    // time, so fields changed since the last recomposition are kept.
                    viewModel.onStateChange(viewModel.uiState.value.copy(showAccountMenu = true))
                } else {
                    // An unauthenticated click switches to the Login screen and clears any earlier
                    // authMessage; all other state fields stay as they were.
                    viewModel.onStateChange(
                        viewModel.uiState.value.copy(
                            currentScreen = BraroriaScreen.Login,
                            authMessage = null
                        )
                    )
                }
            }
        }

        val appBarProfileContent: @Composable () -> Unit = remember(uiState.isAuthenticated, uiState.accountImageUrl, isAndroid, themeColors) {
            {
                // Both conditions must hold. An authenticated user on another system type still
                // gets the UserCircle icon, labelled as profile rather than login.
                if (uiState.isAuthenticated && isAndroid) {
                    ProfileImage(uiState.accountImageUrl, strings, themeColors)
                } else {
                    Icon(
                        PhosphorIcons.Regular.UserCircle,
                        contentDescription = if (uiState.isAuthenticated) strings.profile else strings.login,
                        tint = themeColors.primaryText
                    )
                }
            }
        }

        val appBarProfileIcon: @Composable (() -> Unit)? = remember(isExpandedScreen, appBarProfileContent, themeColors, uiState.isAuthenticated, platform) {
            if (isExpandedScreen) {
                @Composable {
                    // The button is enabled when the user is authenticated or the system type is
                    // not 0. An unauthenticated user on system type 0 therefore sees a disabled
                    // button.
                    IconButton(
                        onClick = profileClickHandler,
                        modifier = Modifier.padding(8.dp).clip(CircleShape).background(themeColors.secondaryBackground.copy(alpha = 0.8f)),
                        enabled = uiState.isAuthenticated || platform.getSystemType() != 0
                    ) {
                        appBarProfileContent()
                    }
                    // Adds 8dp after the button, on top of the button's own 8dp padding.
                    Spacer(modifier = Modifier.width(8.dp))
                }
            } else null
        }

        val currentAppBarTitle = remember(uiState.appBarTitle, currentScreen, strings) {
            @Composable {
                // Title order: an explicit appBarTitle wins, then the app name on the Tre screen,
                // and otherwise the title from getScreenTitle with each word capitalized.
                if (uiState.appBarTitle != null) {
                    Text(uiState.appBarTitle!!, fontWeight = FontWeight.Bold)
                } else if (currentScreen == BraroriaScreen.Tre) {
                    Text(strings.appName, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, color = themeColors.primaryText)
                } else {
                    Text(capitalizeWords(getScreenTitle(currentScreen)), fontWeight = FontWeight.Bold)
                }
            }
        }

        val appBarNavigationContent: @Composable (() -> Unit)? = remember(canNavigateBack, themeColors, strings) {
            if (canNavigateBack) {
                @Composable {
                    // The button exists only when canNavigateBack was true at the last
                    // recomposition.
                    IconButton(onClick = { navController.navigateUp() }, modifier = Modifier.padding(8.dp).clip(CircleShape).background(themeColors.secondaryBackground.copy(alpha = 0.8f))) {
                        Icon(PhosphorIcons.Regular.ArrowLeft, strings.back, tint = themeColors.primaryText)
                    }
                }
            } else null
        }

        val isContentLoading by rememberUpdatedState(uiState.isLoading)

        // Keyed on the whole uiState, so any state change rebuilds the content lambda handed to
        // AppScaffold.
        val screenContent: @Composable () -> Unit = remember(uiState, currentScreen, isContentLoading, isExpandedScreen, viewModel) {
            {
                ContentLayout(
                    uiState = uiState,
                    currentScreen = currentScreen,
                    isLoading = isContentLoading,
                    showExpandedContent = isExpandedScreen,
                    navController = navController,
                    viewModel = viewModel
                )
            }
        }

        BraroriaMODTheme(currentTheme = uiState.theme) {
            // Provided here so that everything inside AppScaffold reads uiState.uiText through
            // LocalUiText.
            CompositionLocalProvider(LocalUiText provides uiState.uiText) {
                AppScaffold(
                    navController = navController,
                    viewModel = viewModel,
                    uiState = uiState,
                    currentAppBarTitle = currentAppBarTitle,
                    appBarNavigationContent = appBarNavigationContent,
                    appBarProfileIcon = appBarProfileIcon,
                    content = screenContent
                )
            }
        }
    }
}

// Round profile picture; falls back to the default icon while loading, on error or without a URL.
@Composable
private fun ProfileImage(
    accountImageUrl: String?,
    strings: StringResources,
    themeColors: BraroriaColorScheme
) {
    if (accountImageUrl != null) {
        // SubcomposeAsyncImage takes composable loading and error slots. The 32dp size and circle
        // clip keep the picture inside the round IconButton that hosts it.
        SubcomposeAsyncImage(
            model = accountImageUrl,
            contentDescription = strings.profile,
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape),
            loading = {
                ProfileIconFallback(themeColors)
            },
            error = {
                ProfileIconFallback(themeColors)
            },
            contentScale = ContentScale.Crop
        )
    } else {
        ProfileIconFallback(themeColors)
    }
}
