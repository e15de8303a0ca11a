/*
 * Builds the signed-in shell of the app: a Scaffold with an optional top bar, an optional bottom
 * navigation bar and a NavHost body, all chosen from the route at the top of the back stack,
 * mapped to a BraroriaScreen. Route changes flow from navController into currentScreen, which
 * decides which bars appear and how inbox bubble updates are routed. Screen callbacks flow back as
 * navigation calls or view model actions. State shared across destinations comes from the passed
 * BraroriaViewModel and state, a NotificationInboxViewModel built from BraroriaApp's factory, and
 * local counters such as communityRefreshKey.
 */
package tre

import android.app.Activity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.google.firebase.auth.FirebaseAuth
import com.belnenia.braroria.BraroriaApp
import com.belnenia.braroria.notifications.NotificationInboxViewModel
import kotlinx.coroutines.delay
import resources.BraroriaColorScheme
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel

@Composable
fun MainScreen(
    viewModel: BraroriaViewModel,
    state: State<BraroriaState>,
    onSignOut: () -> Unit,
    onAuthStateChanged: (FirebaseAuth.AuthStateListener) -> Unit
) {
    val navController = rememberNavController()
    val context = LocalContext.current
    // A safe cast, so activity is null when the composition's context is not an Activity; the
    // effect below is then keyed on null and still runs once.
    val activity = context as? Activity
    var diagnosticLines by remember { mutableStateOf<List<String>?>(null) }

    // Notification inbox view model for bell bubble
    val notificationInboxViewModel: NotificationInboxViewModel = androidx.lifecycle.viewmodel.compose.viewModel(
        factory = BraroriaApp.getFactory()
    )
    // Reading .value during composition makes MainScreen recompose whenever the inbox state
    // changes, so the active tab used by the bubble handler and CommunityScreen is current.
    val notificationInboxState = notificationInboxViewModel.uiState.collectAsState(initial = NotificationInboxState()).value
    // Kept as a State rather than unwrapped here, so only the places that read .value, such as the
    // Profile destination, depend on the count.
    val pendingFriendRequestCount = notificationInboxViewModel.pendingFriendRequestCount.collectAsState(initial = 0)
    // Bumped only when the public inbox bubble is cleared away from Community; CommunityScreen
    // receives it as refreshKey, so a new value reaches that screen the next time it composes.
    var communityRefreshKey by remember { mutableStateOf(0) }
    val uncelebratedAchievementCount = viewModel.uncelebratedAchievementCount.collectAsState(initial = 0)

    // Keyed on the activity, so this registers once per activity instance. onDispose removes the
    // same listener instance that was handed to onAuthStateChanged and clears the diagnostic
    // callback, so BraroriaApp no longer writes into this composition's state after it leaves.
    DisposableEffect(activity) {
        val listener = FirebaseAuth.AuthStateListener { _ -> }
        onAuthStateChanged(listener)
        // The callback writes straight into this composable's diagnosticLines state, which is why
        // onDispose below must unregister it.
        val diagListener = com.belnenia.braroria.BraroriaApp.DiagnosticCallback { lines: List<String> -> diagnosticLines = lines }
        com.belnenia.braroria.BraroriaApp.setDiagnosticCallback(diagListener)
        onDispose {
            FirebaseAuth.getInstance().removeAuthStateListener(listener)
            com.belnenia.braroria.BraroriaApp.setDiagnosticCallback(null)
        }
    }

    // Read once per recomposition rather than observed, and an empty string when there is no
    // signed-in user or the user has no photo.
    val userPhotoUrl = FirebaseAuth.getInstance().currentUser?.photoUrl?.toString() ?: ""
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentBackStack = navController.currentBackStack.collectAsState()
    val currentRoute = backStackEntry?.destination?.route ?: BraroriaScreen.Home.name
    // BraroriaScreen.valueOf throws IllegalArgumentException unless the route string, up to any
    // '?' query part, equals a BraroriaScreen constant name exactly, so every route this NavHost can
    // show must be a bare enum name, optionally followed by query arguments. Before the first
    // destination is on the back stack, the entry is null and Home is assumed.
    val currentScreen = BraroriaScreen.valueOf(currentRoute.substringBefore('?'))

    // Screens that get the bottom bar; the bar's items below cover the same five screens.
    val bottomNavScreens = setOf(BraroriaScreen.Home, BraroriaScreen.Leaderboard, BraroriaScreen.Duel, BraroriaScreen.Community, BraroriaScreen.Achievements)
    // Duel is both a bottom-nav screen and a fullscreen screen, so on Duel isFullscreenMode is
    // true and neither bar is shown.
    val isFullscreenScreen = currentScreen in listOf(
        BraroriaScreen.Game,
        BraroriaScreen.VsGame,
        BraroriaScreen.Duel,
        BraroriaScreen.PublicProfile,
        BraroriaScreen.Profile,
    )
    // True for fullscreen screens and for anything outside the bottom-nav set. For example,
    // Filters gives false || true, which is true, so the bottom bar hides there.
    val isFullscreenMode = isFullscreenScreen || currentScreen !in bottomNavScreens
    val bottomNavItems = listOf(
        Triple(BraroriaScreen.Home, com.belnenia.braroria.icons.Home_icon, "HOME"),
        Triple(BraroriaScreen.Leaderboard, com.belnenia.braroria.icons.Leaderboard_icon, "RANKS"),
        Triple(BraroriaScreen.Duel, com.belnenia.braroria.icons.Duel_icon, "DUEL"),
        Triple(BraroriaScreen.Community, com.belnenia.braroria.icons.Community_icon, "CHAT"),
        Triple(BraroriaScreen.Achievements, com.belnenia.braroria.icons.achievement_icon, "TARGETS")
    )
    // On child routes of achievements (filters, myAchievements) keep showing "ACHIEVEMENTS" as the
    // app bar heading so the user always knows which section they are in.
    val isChildRoute = (currentScreen == BraroriaScreen.Filters || currentScreen == BraroriaScreen.MyAchievements) && currentBackStack.value.any { BraroriaScreen.fromRoute(it.destination.route) == BraroriaScreen.Achievements }
    val appBarTitleOverride = if (isChildRoute) "ACHIEVEMENTS" else null
    // Compared with COMPACT below, so on wider windows the bottom bar is never shown, even on
    // bottom-nav screens.
    val windowWidthSizeClass = LocalWindowWidthSizeClass.current
    val themeColors = LocalThemeColors.current

    // Every bubble update from descendants passes through this lambda. The "notification_inbox"
    // key is split by the inbox's active tab, and every other key goes to
    // BraroriaApp.updateBubbleIndicator. The lambda captures this composition's
    // notificationInboxState and currentScreen, so it sees the values from the latest
    // recomposition.
    CompositionLocalProvider(
        BubbleUnp provides BubbleIndicatorUpdateUnp { key, hasBubble ->
            when (key) {
                "notification_inbox" -> {
                    // Only the VOICE and PUBLIC tabs turn a bubble update into inbox view model
                    // state; REQUESTS and IGNORED drop it.
                    when (notificationInboxState.activeTab) {
                        NotificationInboxTab.VOICE ->
                            notificationInboxViewModel.setHasNewNotifications(hasBubble)
                        NotificationInboxTab.PUBLIC -> {
                            // The Community tab keeps its own bubble while it is visible.
                            if (currentScreen != BraroriaScreen.Community) {
                                notificationInboxViewModel.setHasNewPublicNotifications(hasBubble)
                                // Clearing the public bubble while Community is off screen changes
                                // the key, so CommunityScreen sees a new refreshKey when it is
                                // next shown.
                                if (!hasBubble) communityRefreshKey++
                            }
                        }
                        NotificationInboxTab.REQUESTS -> { /* no bubble */ }
                        NotificationInboxTab.IGNORED -> { /* no bubble */ }
                    }
                }
                else -> BraroriaApp.updateBubbleIndicator(key, hasBubble)
            }
        }
    ) {
        Row {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                // Top bar only outside the fullscreen screens, on non-bottom-nav screens or child routes
                if (!isFullscreenScreen && (currentScreen !in bottomNavScreens || isChildRoute)) {
                    // The back arrow needs both a non-root context and a previous entry. Filters
                    // opened from Achievements shows it; a screen that is the only entry on the
                    // stack does not.
                    KwisvaAppBar(
                        currentScreen = currentScreen,
                        canShowBack = (currentScreen !in bottomNavScreens || isChildRoute) && navController.previousBackStackEntry != null,
                        onBackClick = { navController.navigateUp() },
                        streak = state.value.user?.streak ?: 0,
                        photoUrl = userPhotoUrl,
                        onProfileClick = { navController.navigate(BraroriaScreen.Profile.name) },
                        titleOverride = appBarTitleOverride
                    )
                }
            },
            contentWindowInsets = WindowInsets.safeDrawing,
            containerColor = Color.Transparent,
            bottomBar = {
                // Bottom nav only on bottom-nav screens, and not on child/sub routes like Filters
                AnimatedVisibility(
                    visible = !isFullscreenMode && windowWidthSizeClass == com.belnenia.braroria.util.WindowWidthSizeClass.COMPACT,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                // Each item passes its screen's enum name as the route, so
                // BraroriaScreen.fromRoute maps it back to the destination screen.
                BraroriaBottomBar(
                    currentScreen = currentScreen,
                    onNavigate = { route ->
                        val destScreen = BraroriaScreen.fromRoute(route)
                        val isTopLevelDest = destScreen != null && currentBackStack.value.any { BraroriaScreen.fromRoute(it.destination.route) == destScreen }
                        if (isTopLevelDest) {
                            navController.navigate(route) {
                                // popUpTo without inclusive keeps the start entry itself; Home is
                                // the fallback when the graph reports no start route.
                                popUpTo(navController.graph.startDestinationRoute ?: BraroriaScreen.Home.name) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        } else {
                            // Always navigate explicitly so the destination lands on the back stack.
                            navController.navigate(route) {
                                // launchSingleTop stops a second copy when the tapped screen is
                                // already on top.
                                launchSingleTop = true
                            }
                        }
                    },
                    items = bottomNavItems,
                    themeColors = themeColors
                )
                }
            }
        ) { innerPadding ->
            // Subscribes this scope to UI state updates
            viewModel.uiState.collectAsState()
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(themeColors.primaryBackground),
                contentAlignment = Alignment.TopStart
            ) {
                // The spinner is drawn in the same Box as the NavHost, so while loading it is
                // centred on the theme background where the fading NavHost was.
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
                // AnimatedVisibility drops the NavHost from composition once the fade-out ends.
                // navController is remembered above this block, so the back stack outlives the
                // loading phase.
                AnimatedVisibility(
                    visible = !state.value.loading,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    // Every transition is None, so destination changes swap instantly with no
                    // animation.
                    NavHost(
                        navController = navController,
                        startDestination = BraroriaScreen.Home.name,
                        modifier = Modifier.fillMaxSize(),
                        enterTransition = { androidx.compose.animation.EnterTransition.None },
                        exitTransition = { androidx.compose.animation.ExitTransition.None },
                        popEnterTransition = { androidx.compose.animation.EnterTransition.None },
                        popExitTransition = { androidx.compose.animation.ExitTransition.None }
                    ) {
                        composable(BraroriaScreen.Home.name) {
                    HomeScreen(
                        innerPadding = innerPadding,
                        viewModel = viewModel,
                        uiState = state.value,
                        onNavigateToAchievements = { navController.navigate(BraroriaScreen.Achievements.name) },
                        onNavigateToHome = { navController.navigate(BraroriaScreen.Home.name) },
                        onNavigateToStats = { category: BraroriaCategory? -> if (category != null) viewModel.getUserStats(category) },
                        onCheckProFeature = { viewModel.checkProFeatureStatus() },
                        onUseStreakFreeze = { viewModel.useStreakFreeze() }
                    )
                }
                composable(BraroriaScreen.Game.name) {
                    // Vibration is on when either the win or the loss vibration setting is true; a
                    // null user or null settings gives false.
                    val user = state.value.user
                    val vibration = user?.settings?.rumpleWinVibration == true || user?.settings?.rumpleLossVibration == true
                    com.belnenia.braroria.ui.components.FullscreenGuard(fullscreen = true)
                    com.belnenia.braroria.viewmodel.rumpleminze.RumpleMinzeScreen(
                        viewModel = androidx.lifecycle.viewmodel.compose.viewModel(
                            factory = BraroriaApp.getFactory()
                        ),
                        rumpleDewdropsVibration = vibration,
                        onExit = {
                            navController.navigate(BraroriaScreen.Home.name) {
                                // Popping up to and including the existing Home entry before
                                // pushing Home leaves one fresh Home on the stack. For example,
                                // Home, Duel, Game becomes just Home.
                                popUpTo(BraroriaScreen.Home.name) { inclusive = true }
                            }
                        }
                    )
                }
                // Unlike Game, vibration here defaults to true when the user, rumpleSettings or
                // multiplayer value is null.
                composable(BraroriaScreen.VsGame.name) {
                    com.belnenia.braroria.ui.components.FullscreenGuard(fullscreen = true)
                    com.belnenia.braroria.viewmodel.rumpleminze.MultiplayerGameSession(
                        viewModel = androidx.lifecycle.viewmodel.compose.viewModel(
                            factory = BraroriaApp.getFactory()
                        ),
                        isVibrationEnabled = state.value.user?.rumpleSettings?.multiplayer?.rumpleVibration ?: true,
                        onNavigate = { screen ->
                            if (screen == "HOME") {
                                navController.navigate(BraroriaScreen.Home.name) {
                                    popUpTo(BraroriaScreen.Home.name) { inclusive = true }
                                }
                            }
                        }
                    )
                }
                composable(BraroriaScreen.Achievements.name) { AchievementsScreen(innerPadding = innerPadding, viewModel = viewModel, navController = navController, uncelebratedAchievementCount = uncelebratedAchievementCount.value) }
                composable(BraroriaScreen.Leaderboard.name) { LeaderboardScreen(innerPadding, viewModel) }
                composable(BraroriaScreen.Community.name) { CommunityScreen(innerPadding, viewModel, uncelebratedAchievementCount.value, onNavigate = { screen -> navController.navigate(screen.name) }, activeTab = notificationInboxState.activeTab, onHasPublicNotifications = { hasNotifications -> notificationInboxViewModel.setHasNewPublicNotifications(hasNotifications) }, refreshKey = communityRefreshKey, onNotificationsAcknowledged = { notificationInboxViewModel.acknowledgeRequests() }) }
                composable(BraroriaScreen.Duel.name) { RumpleMinzeMultiplayerScreen(innerPadding, viewModel, onNavigate = { screen -> navController.navigate(screen.name) }, authenticatedUserId = FirebaseAuth.getInstance().uid) }
                composable(BraroriaScreen.Filters.name) { backStackEntry ->
                    val parentEntry = remember(backStackEntry) { navController.getBackStackEntry(BraroriaScreen.Achievements.name) }
                    AchievementsFiltersScreen(
                        navController = navController,
                        viewModel = hiltViewModel(parentEntry)
                    )
                }
                composable(BraroriaScreen.MyAchievements.name) {
                    MyAchievementsScreen(
                        viewModel = viewModel,
                        celebratedIds = setOf(0),
                        onAchievementCelebrated = {}
                    )
                }
                composable(BraroriaScreen.Profile.name) {
                    ProfileScreen(
                        innerPadding = innerPadding,
                        user = state.value.user,
                        navController = navController,
                        fbAuth = FirebaseAuth.getInstance(),
                        onSignOut = onSignOut,
                        onClearError = { viewModel.clearError() },
                        pendingFriendRequestCount = pendingFriendRequestCount.value,
                        achievements = viewModel.uiState.collectAsState().value.achievements,
                        weeklyActivity = state.value.weeklyActivity,
                        weeklyWins = state.value.weeklyWins,
                        lowestTen = state.value.lowest10Outputs,
                        highestTen = state.value.highest10Outputs,
                        onNavigate = { screen -> navController.navigate(screen.name) },
                        viewModel = viewModel
                    )
                }
                // onComplete pops this entry, returning to whichever screen opened the editor.
                composable(BraroriaScreen.EditProfile.name) { EditProfileScreen(innerPadding = innerPadding, viewModel = viewModel, onComplete = { navController.popBackStack() }) }
                // The userId query argument is optional with an empty default, so a bare
                // "PublicProfile" route opens with userId "". currentScreen still resolves because
                // its lookup strips everything from '?'.
                composable(
                    "${BraroriaScreen.PublicProfile.name}?userId={userId}",
                    arguments = listOf(navArgument("userId") { type = NavType.StringType; defaultValue = "" })
                ) { backStackEntry ->
                    val userId = backStackEntry.arguments?.getString("userId") ?: ""
                    PublicProfileScreen(
                        innerPadding = innerPadding,
                        userId = userId,
                        onNavigate = { newUserId ->
                            if (newUserId.isNotEmpty()) {
                                navController.navigate("${BraroriaScreen.PublicProfile.name}?userId=$newUserId")
                            } else {
                                navController.navigate(BraroriaScreen.Community.name)
                            }
                        },
                        navController = navController,
                        viewModel = viewModel,
                        eventAgent = null
                    )
                }
                composable(BraroriaScreen.MyAchievements.name) {
                    MyAchievementsScreen(
                        viewModel = viewModel,
                        celebratedIds = uncelebratedAchievementCount.value.let { emptySet() },
                        onAchievementCelebrated = { id ->
                            if (id > 0) {
                                viewModel.celebrateAchievement(id)
                            } else {
                                val idsToCelebrate = viewModel.uiState.value.achievements
                                    .filter { it.unlocked && (id == Int.MIN_VALUE || (it.progress > -2 && it.callout == null && !it.isTransient && !it.celebrateInFeed)) }
                                    .map { it.id }
                                idsToCelebrate.forEach { viewModel.celebrateAchievement(it) }
                            }
                        }
                    )
                }
                    }
                }
            }
        }
        }

        // Overlaid bubble layer above the Scaffold.
        BubbleOverlay(modifier = Modifier.fillMaxSize())
    }
}

data class BottomNavItem(
    val screen: BraroriaScreen,
    val icon: ImageVector,
    val label: String
)

/**
 * Draws one NavigationBarItem per Triple in list order, marking an item selected when its screen
 * equals currentScreen and reporting taps as the screen's enum name. A selected icon grows from 32
 * dp to 38 dp, and its label switches to the primary accent colour.
 */
@Composable
private fun BraroriaBottomBar(
    currentScreen: BraroriaScreen,
    onNavigate: (String) -> Unit,
    items: List<Triple<BraroriaScreen, ImageVector, String>>,
    themeColors: BraroriaColorScheme
) {
    NavigationBar(
        containerColor = themeColors.navBarBackground,
        contentColor = themeColors.navIconUnselected,
        modifier = Modifier
            .fillMaxWidth()
            .shadow(elevation = 16.dp, shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .border(2.dp, themeColors.navBarBorder, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .navigationBarsPadding()
    ) {
        items.forEach { (screen, icon, label) ->
            val selected = currentScreen == screen
            NavigationBarItem(
                selected = selected,
                onClick = { onNavigate(screen.name) },
                icon = {
                    Box(
                        modifier = Modifier
                            .padding(2.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        NeonIconBubble(
                            icon = icon,
                            selected = selected,
                            modifier = Modifier.size(if (selected) 38.dp else 32.dp)
                        )
                    }
                },
                label = {
                    Text(
                        text = label,
                        style = MaterialTheme.typography.labelSmall,
                        fontFamily = ChewyFontFamily,
                        fontSize = 11.sp,
                        letterSpacing = 0.5.sp,
                        lineHeight = 1.sp, // match height 1 to force exact single line spacing
                        maxLines = 1,
                        softWrap = false,
                        color = if (selected) themeColors.primaryAccent else themeColors.navLabelUnselected,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                        modifier = Modifier
                            .wrapContentHeight()
                            .padding(bottom = 2.dp)
                    )
                },
                alwaysShowLabel = true,
                colors = NavigationBarItemDefaults.colors(
                    indicatorColor = themeColors.navIndicatorColor(screen),
                    selectedIconColor = themeColors.navIconSelected(screen)
                ),
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
            )
        }
    }
}

/**
 * Centres content in a Box that shows a hand pointer on hover, and overlays a 16 dp sparkle icon
 * at the top-end corner, shifted 6 dp right and 6 dp up, while displayCount is above zero.
 */
@Composable
private fun AnimatedBadge(
    modifier: Modifier = Modifier,
    infinite: Boolean = false,
    content: @Composable () -> Unit
) {
    var lastCount by remember { mutableStateOf(0) }
    var displayCount by remember { mutableStateOf(0) }

    // Keyed on infinite, so changing that flag cancels the running delay and starts the other
    // branch.
    LaunchedEffect(infinite) {
        if (infinite) {
            while (true) {
                delay(10000)
            }
        } else {
            kotlinx.coroutines.delay(1000)
        }
    }

    Box(
        modifier = modifier
            .pointerHoverIcon(PointerIcon.Hand),
        contentAlignment = Alignment.Center
    ) {
        content()

        if (displayCount > 0) {
            Icon(
                imageVector = com.belnenia.braroria.icons.Icons.Filled.AutoAwesome,
                contentDescription = "New Achievement",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 6.dp, y = -6.dp)
                    .size(16.dp),
                tint = Color(0xFFFFD700) // Bright Gold/Yellow
            )
        }
    }
}
