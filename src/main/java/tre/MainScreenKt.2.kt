package tre

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.PermanentNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Book
import com.adamglin.phosphoricons.regular.House
import com.adamglin.phosphoricons.regular.Target
import com.adamglin.phosphoricons.regular.Trophy
import com.adamglin.phosphoricons.regular.User
import com.belnenia.braroria.model.UpdateRequirement
import com.belnenia.braroria.notifications.NotificationInboxUiState
import com.belnenia.braroria.notifications.NotificationInboxViewModel
import com.belnenia.braroria.notifications.NotificationPermissionSetup
import com.belnenia.braroria.notifications.rememberNotificationManager
import com.belnenia.braroria.streak.MilestoneCelebration
import com.belnenia.braroria.ui.components.UpdateDialog
import com.belnenia.braroria.util.WindowWidthSizeClass
import com.belnenia.braroria.util.calculateWindowWidthSizeClass
import resources.BraroriaColorScheme
import resources.LocalBraroriaColors
import resources.LocalStringResources
import unnamed.BraroriaScreen
import unnamed.BraroriaUiState
import unnamed.BraroriaViewModel
import unnamed.capitalizeWords

@Composable
fun MainScreen(
    navController: NavHostController = rememberNavController(),
    viewModel: BraroriaViewModel
) {
    BoxWithConstraints {
        // maxWidth is this box's incoming constraint, so the size class follows the space given to
        // MainScreen rather than the full window.
        val windowWidthSizeClass = calculateWindowWidthSizeClass(maxWidth)

        val themeColors = LocalBraroriaColors.current

        val state by viewModel.uiState.collectAsState()
        val authState by viewModel.authenticationViewModel.uiState.collectAsState()
        val userPhotoUrl = authState.userPhotoUrl

        // Observe uncelebrated milestones for cross-screen celebrations
        val uncelebratedMilestones by viewModel.uncelebratedMilestones.collectAsState()
        // Version check state
        val versionCheckResult by viewModel.versionCheckResult.collectAsState()
        // This is held with remember rather than saved state, so a dismissed soft update shows
        // again once MainScreen leaves composition and comes back.
        var hasDismissedUpdateDialog by remember { mutableStateOf(false) }
        var currentCelebrationMilestone by remember { mutableStateOf<Int?>(null) }

        // If no milestone is being celebrated and there are uncelebrated ones, show the next one
        LaunchedEffect(uncelebratedMilestones) {
            if (currentCelebrationMilestone == null && uncelebratedMilestones.isNotEmpty()) {
                // This takes the last entry of the list. The guard above keeps a celebration
                // already on screen from being replaced. This effect reruns only when the list
                // value changes, so clearing currentCelebrationMilestone on dismiss does not by
                // itself bring up another entry.
                currentCelebrationMilestone = uncelebratedMilestones.last()
            }
        }

        // The effect is keyed on the controller, so a new controller instance is synced again.
        LaunchedEffect(navController) {
            syncNavController(navController)
        }

        val backStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = backStackEntry?.destination?.route
        // This maps the route to the screen used for navigation selection and tab titles. Exact
        // names are tested before substring matches.
        val currentScreen = when {
            currentRoute == BraroriaScreen.Tre.name -> BraroriaScreen.Tre
            currentRoute == BraroriaScreen.Lessons.name -> BraroriaScreen.Lessons
            currentRoute == BraroriaScreen.Practice.name -> BraroriaScreen.Practice
            currentRoute == BraroriaScreen.Community.name -> BraroriaScreen.Community
            currentRoute == BraroriaScreen.Leaderboard.name -> BraroriaScreen.Leaderboard
            currentRoute == BraroriaScreen.Friends.name -> BraroriaScreen.Friends
            currentRoute == BraroriaScreen.ActivityFeed.name -> BraroriaScreen.Community // ActivityFeed maps to Community
            currentRoute == BraroriaScreen.Dictionary.name -> BraroriaScreen.Dictionary
            currentRoute == BraroriaScreen.VerbConjugationGame.name -> BraroriaScreen.VerbConjugationGame
            currentRoute == BraroriaScreen.DictionaryPractice.name -> BraroriaScreen.DictionaryPractice
            currentRoute == BraroriaScreen.WordScramble.name -> BraroriaScreen.WordScramble
            currentRoute == BraroriaScreen.FlashcardSprint.name -> BraroriaScreen.FlashcardSprint
            currentRoute == BraroriaScreen.Hangman.name -> BraroriaScreen.Hangman
            currentRoute == BraroriaScreen.GuessTheWord.name -> BraroriaScreen.GuessTheWord
            currentRoute == BraroriaScreen.DailyChallenge.name -> BraroriaScreen.DailyChallenge
            currentRoute == BraroriaScreen.CrosswordPuzzle.name -> BraroriaScreen.CrosswordPuzzle
            currentRoute == BraroriaScreen.PictureMatch.name -> BraroriaScreen.PictureMatch
            currentRoute == BraroriaScreen.SpellingBee.name -> BraroriaScreen.SpellingBee
            currentRoute == BraroriaScreen.ListeningChallenge.name -> BraroriaScreen.ListeningChallenge
            currentRoute == BraroriaScreen.FillInBlank.name -> BraroriaScreen.FillInBlank
            currentRoute == BraroriaScreen.WordSearch.name -> BraroriaScreen.WordSearch
            currentRoute == BraroriaScreen.MatchingPairs.name -> BraroriaScreen.MatchingPairs
            currentRoute == BraroriaScreen.LocateThePlace.name -> BraroriaScreen.LocateThePlace
            currentRoute == BraroriaScreen.NameThatPlace.name -> BraroriaScreen.NameThatPlace
            currentRoute == BraroriaScreen.GameAchievements.name -> BraroriaScreen.GameAchievements
            currentRoute == BraroriaScreen.Profile.name -> BraroriaScreen.Profile
            currentRoute == BraroriaScreen.SettingsAccount.name -> BraroriaScreen.SettingsAccount
            currentRoute == BraroriaScreen.Account.name -> BraroriaScreen.Account
            currentRoute == BraroriaScreen.Subscription.name -> BraroriaScreen.Subscription
            currentRoute == BraroriaScreen.ChangePassword.name -> BraroriaScreen.ChangePassword
            currentRoute == BraroriaScreen.Grammar.name -> BraroriaScreen.Grammar
            currentRoute == BraroriaScreen.Resources.name -> BraroriaScreen.Resources
            currentRoute == BraroriaScreen.SentenceBuilder.name -> BraroriaScreen.SentenceBuilder
            // Routes declared as Serializable types report their serial name plus any argument
            // pattern as the route string, not a bare enum name, so these are matched by
            // substring. They are tested after the exact names. Anything unmatched resolves to
            // Tre, including a null route before the graph is set.
            currentRoute?.contains("NotificationInboxRoute") == true -> BraroriaScreen.Profile
            currentRoute?.contains("GrammarRuleDetailRoute") == true -> BraroriaScreen.Grammar
            currentRoute?.contains("CourseDetailRoute") == true -> BraroriaScreen.Lessons
            currentRoute?.contains("LessonDetailRoute") == true -> BraroriaScreen.Lessons
            currentRoute?.contains("ItemDetailRoute") == true -> BraroriaScreen.Lessons
            currentRoute?.contains("LearningSession") == true -> BraroriaScreen.Tre
            else -> BraroriaScreen.Tre
        }

        // Incremented on each return to Community
        var communityRefreshKey by remember { mutableStateOf(0) }
        // This fires each time currentScreen changes to Community. ActivityFeed also maps to
        // Community, so moving between the two does not refresh again. Bumping communityRefreshKey
        // gives the Community content a changing value to key its own reload on.
        LaunchedEffect(currentScreen) {
            if (currentScreen == BraroriaScreen.Community) {
                viewModel.refreshLeaderboards()
                communityRefreshKey++
            }
        }

        // Load version check information
        LaunchedEffect(Unit) {
            // This runs once per entry into composition, not on each recomposition.
            viewModel.loadVersionCheck()
        }

        // Whether we're on a child/detail route (not a bottom-nav tab)
        val isChildRoute = currentRoute != null && (
            currentRoute.contains("DetailRoute") ||
            currentRoute.contains("LearningSession") ||
            currentRoute.contains("LiveSession") ||
            currentRoute.contains("PeerChallenge") ||
            currentRoute.contains("GlobalChallenge") ||
            currentRoute.contains("NotificationInbox") ||
            currentRoute.contains("NotificationPreferences"))

        // Whether we're in fullscreen mode (learning session, live session, or any game)
        val gameRoutes = setOf(
            BraroriaScreen.VerbConjugationGame.name,
            BraroriaScreen.DictionaryPractice.name,
            BraroriaScreen.WordScramble.name,
            BraroriaScreen.FlashcardSprint.name,
            BraroriaScreen.Hangman.name,
            BraroriaScreen.GuessTheWord.name,
            BraroriaScreen.DailyChallenge.name,
            BraroriaScreen.SentenceBuilder.name,
            BraroriaScreen.CrosswordPuzzle.name,
            BraroriaScreen.PictureMatch.name,
            BraroriaScreen.SpellingBee.name,
            BraroriaScreen.ListeningChallenge.name,
            BraroriaScreen.FillInBlank.name,
            BraroriaScreen.WordSearch.name,
            BraroriaScreen.MatchingPairs.name,
            BraroriaScreen.LocateThePlace.name,
            BraroriaScreen.NameThatPlace.name
        )
        // Fullscreen hides the drawer, the rail, the bottom bar and the top bar. Game screens
        // match by exact route name through gameRoutes, while session and challenge routes match
        // by substring.
        val isFullscreenMode = currentRoute != null && (
            currentRoute.contains("LearningSession") ||
            currentRoute.contains("LiveSession") ||
            currentRoute.contains("PeerChallengeGameRoute") ||
            currentRoute.contains("DailyChallengeGameRoute") ||
            currentRoute.contains("GlobalChallengeGameRoute") ||
            gameRoutes.contains(currentRoute))

        // Determine app bar title override for child routes
        val strings = LocalStringResources.current
        val appBarTitleOverride = when {
            currentRoute?.contains("NotificationInboxRoute") == true -> strings.notificationInbox
            else -> null
        }

        // Community badge: number of pending friend requests
        val pendingFriendRequestCount by viewModel.pendingFriendRequestCount.collectAsState()

        // Uncelebrated achievements for the Profile badge
        val uncelebratedAchievementCount by viewModel.uncelebratedAchievementCount.collectAsState()

        // Set up notification permissions
        val notificationManager = rememberNotificationManager()
        NotificationPermissionSetup(notificationManager)

        // Notification inbox state for unread count
        val notificationInboxViewModel = remember { NotificationInboxViewModel() }
        // The inbox view model is held by remember, so it lasts as long as this composition. If
        // MainScreen leaves and re-enters composition, it is rebuilt and reloaded by the effects
        // below.
        val notificationInboxState by notificationInboxViewModel.uiState.collectAsState()
        // Each Unit-keyed effect runs once per entry into composition and is cancelled when
        // MainScreen leaves it.
        LaunchedEffect(Unit) { notificationInboxViewModel.loadNotifications() }
        LaunchedEffect(Unit) { notificationInboxViewModel.observeRealtime() }

        // Define navigation items
        val navItems = listOf(
            BottomNavItem(
                icon = PhosphorIcons.Regular.House,
                selectedIcon = PhosphorIcons.Regular.House,
                label = strings.home,
                screen = BraroriaScreen.Tre
            ),
            BottomNavItem(
                icon = PhosphorIcons.Regular.Book,
                selectedIcon = PhosphorIcons.Regular.Book,
                label = capitalizeWords(strings.courses),
                screen = BraroriaScreen.Lessons
            ),
            BottomNavItem(
                icon = PhosphorIcons.Regular.Target,
                selectedIcon = PhosphorIcons.Regular.Target,
                label = capitalizeWords(strings.practice),
                screen = BraroriaScreen.Practice
            ),
            BottomNavItem(
                icon = PhosphorIcons.Regular.Trophy,
                selectedIcon = PhosphorIcons.Regular.Trophy,
                label = capitalizeWords(strings.community),
                screen = BraroriaScreen.Community,
                badgeCount = pendingFriendRequestCount.takeIf { it > 0 }
            ),
            BottomNavItem(
                icon = PhosphorIcons.Regular.User,
                selectedIcon = PhosphorIcons.Regular.User,
                label = capitalizeWords(strings.profile),
                screen = BraroriaScreen.Profile,
                badgeCount = (uncelebratedAchievementCount + notificationInboxState.unreadCount).takeIf { it > 0 }
            )
        )
        // This is the same list as navItems. Badge counts are null when zero. The Profile badge
        // sums achievements and unread notifications, so 2 achievements and 3 unread show 5.
        val bottomNavItems = navItems

        // Top-level screens that should show the bottom nav
        val bottomNavScreens = setOf(
            BraroriaScreen.Tre,
            BraroriaScreen.Lessons,
            BraroriaScreen.Practice,
            BraroriaScreen.Community,
            BraroriaScreen.Profile
        )

        // Determine if we should use permanent navigation drawer (for EXPANDED screens)
        val showPermanentDrawer = !isFullscreenMode &&
            windowWidthSizeClass == WindowWidthSizeClass.EXPANDED

        // Determine if we should show navigation rail instead of bottom navigation
        val showNavigationRail = !isFullscreenMode &&
            windowWidthSizeClass == WindowWidthSizeClass.MEDIUM

        // For EXPANDED: use permanent navigation drawer
        if (showPermanentDrawer) {
            // For EXPANDED width outside fullscreen, navigation lives in the drawer, so the
            // content has a top bar but no bottom bar.
            PermanentNavigationDrawer(
                drawerContent = {
                    NavigationDrawerContent(
                        navItems = navItems,
                        currentScreen = currentScreen,
                        navController = navController
                    )
                }
            ) {
                MainScreenContent(
                    isFullscreenMode = isFullscreenMode,
                    bottomNavScreens = bottomNavScreens,
                    currentScreen = currentScreen,
                    isChildRoute = isChildRoute,
                    navController = navController,
                    userPhotoUrl = userPhotoUrl,
                    appBarTitleOverride = appBarTitleOverride,
                    uiState = state,
                    viewModel = viewModel,
                    themeColors = themeColors,
                    notificationInboxViewModel = notificationInboxViewModel,
                    pendingFriendRequestCount = pendingFriendRequestCount,
                    communityRefreshKey = communityRefreshKey,
                    uncelebratedAchievementCount = uncelebratedAchievementCount,
                    notificationInboxState = notificationInboxState
                )
            }
        } else {
            // For COMPACT and MEDIUM: row with an optional navigation rail
            Row(
                modifier = Modifier.fillMaxSize()
            ) {
                // Navigation rail for MEDIUM screens (on the left side)
                if (showNavigationRail) {
                    // For MEDIUM width the rail replaces the bottom bar. The bottomBar slot below
                    // draws only for COMPACT.
                    Surface(
                        color = themeColors.navigationBackground,
                        shadowElevation = 8.dp
                    ) {
                        NavigationRailContent(
                            navItems = navItems,
                            currentScreen = currentScreen,
                            navController = navController
                        )
                    }
                }

                // Main content with top bar and bottom navigation
                Scaffold(
                    topBar = {
                        if (!isFullscreenMode && currentScreen in bottomNavScreens) {
                            // Tab screens take this branch first, so a child route mapped onto a
                            // tab gets that tab's title rather than appBarTitleOverride. The else
                            // branch only completes the when, because the check above limits
                            // currentScreen to the five tabs.
                            TreTopAppBar(
                                uiState = state,
                                userPhotoUrl = userPhotoUrl,
                                title = when (currentScreen) {
                                    BraroriaScreen.Tre -> LocalStringResources.current.home
                                    BraroriaScreen.Lessons -> LocalStringResources.current.courses
                                    BraroriaScreen.Practice -> LocalStringResources.current.practice
                                    BraroriaScreen.Community -> LocalStringResources.current.community
                                    BraroriaScreen.Profile -> LocalStringResources.current.profile
                                    else -> LocalStringResources.current.home
                                },
                                openNotificationInbox = { navController.navigate(BraroriaScreen.NotificationInboxRoute) }
                            )
                        } else if (!isFullscreenMode && isChildRoute) {
                            // Child routes other than the notification inbox have no override, so
                            // their bar shows an empty title.
                            val overrideTitle = appBarTitleOverride
                            TreTopAppBar(
                                uiState = state,
                                userPhotoUrl = userPhotoUrl,
                                title = overrideTitle ?: "",
                                openNotificationInbox = { navController.navigate(BraroriaScreen.NotificationInboxRoute) }
                            )
                        }
                    },
                    bottomBar = {
                        // Hide bottom navigation in fullscreen mode or for MEDIUM screens (using navigation rail instead)
                        if (!isFullscreenMode && windowWidthSizeClass == WindowWidthSizeClass.COMPACT) {
                            // This is COMPACT only. In fullscreen every width class lands in this
                            // Row branch with neither a rail nor a bottom bar.
                            Surface(
                                color = themeColors.navigationBackground,
                                shadowElevation = 8.dp
                            ) {
                                TreNavigationBar(
                                    navItems = bottomNavItems,
                                    currentScreen = currentScreen,
                                    navController = navController
                                )
                            }
                        }
                    }
                ) { paddingValues ->
                    MainScreenNavHost(
                        paddingValues = paddingValues,
                        viewModel = viewModel,
                        themeColors = themeColors,
                        uiState = state,
                        navController = navController,
                        onNotificationRead = { id ->
                            notificationInboxViewModel.markNotificationRead(id)
                        },
                        pendingFriendRequestCount = pendingFriendRequestCount,
                        communityRefreshKey = communityRefreshKey,
                        uncelebratedAchievementCount = uncelebratedAchievementCount,
                        notificationInboxState = notificationInboxState
                    )
                }
            }
        }

        // Milestone celebration — shown above everything in the navigation
        currentCelebrationMilestone?.let { milestone ->
            MilestoneCelebration(
                milestoneDay = milestone,
                onDismiss = {
                    viewModel.celebrateMilestone(milestone)
                    currentCelebrationMilestone = null
                }
            )
        }

        // Update Dialog - shown based on version check results
        versionCheckResult?.let { versionCheckResponse ->
            val shouldShowDialog = when (versionCheckResponse.updateRequired) {
                // HARD ignores hasDismissedUpdateDialog, so a hard-update dialog stays on screen
                // even after onDismiss sets the flag.
                UpdateRequirement.HARD -> true  // Always show hard updates
                UpdateRequirement.SOFT -> !hasDismissedUpdateDialog  // Show soft updates until dismissed
                UpdateRequirement.NONE -> false  // Don't show if no update needed
            }
            
            if (shouldShowDialog && versionCheckResponse.updateRequired != UpdateRequirement.NONE) {
                // A missing store URL is passed on as an empty string.
                val storeUrl = versionCheckResponse.storeUrl ?: ""
                
                UpdateDialog(
                    updateRequired = versionCheckResponse.updateRequired,
                    releaseNotes = versionCheckResponse.releaseNotes,
                    storeUrl = storeUrl,
                    onDismiss = {
                        hasDismissedUpdateDialog = true
                    },
                    onSkip = {
                        if (versionCheckResponse.updateRequired == UpdateRequirement.SOFT) {
                            // Skipping is remembered only for soft updates.
                            hasDismissedUpdateDialog = true
                        }
                    }
                )
            }
        }
    }
}

/**
 * Main screen content shown next to the permanent navigation drawer.
 */
@Composable
private fun MainScreenContent(
    isFullscreenMode: Boolean,
    bottomNavScreens: Set<BraroriaScreen>,
    currentScreen: BraroriaScreen,
    isChildRoute: Boolean,
    navController: NavHostController,
    userPhotoUrl: String?,
    appBarTitleOverride: String?,
    uiState: BraroriaUiState,
    viewModel: BraroriaViewModel,
    themeColors: BraroriaColorScheme,
    notificationInboxViewModel: NotificationInboxViewModel,
    pendingFriendRequestCount: Int,
    communityRefreshKey: Int,
    uncelebratedAchievementCount: Int,
    notificationInboxState: NotificationInboxUiState
) {
    // This mirrors the Scaffold in the Row branch of MainScreen, minus the bottomBar, so top bar
    // changes must be made in both places.
    Scaffold(
        topBar = {
            if (!isFullscreenMode && currentScreen in bottomNavScreens) {
                TreTopAppBar(
                    uiState = uiState,
                    userPhotoUrl = userPhotoUrl,
                    title = when (currentScreen) {
                        BraroriaScreen.Tre -> LocalStringResources.current.home
                        BraroriaScreen.Lessons -> LocalStringResources.current.courses
                        BraroriaScreen.Practice -> LocalStringResources.current.practice
                        BraroriaScreen.Community -> LocalStringResources.current.community
                        BraroriaScreen.Profile -> LocalStringResources.current.profile
                        else -> LocalStringResources.current.home
                    },
                    openNotificationInbox = { navController.navigate(BraroriaScreen.NotificationInboxRoute) }
                )
            } else if (!isFullscreenMode && isChildRoute) {
                val overrideTitle = appBarTitleOverride
                TreTopAppBar(
                    uiState = uiState,
                    userPhotoUrl = userPhotoUrl,
                    title = overrideTitle ?: "",
                    openNotificationInbox = { navController.navigate(BraroriaScreen.NotificationInboxRoute) }
                )
            }
        }
    ) { paddingValues ->
        MainScreenNavHost(
            paddingValues = paddingValues,
            viewModel = viewModel,
            themeColors = themeColors,
            uiState = uiState,
            navController = navController,
            onNotificationRead = { id ->
                notificationInboxViewModel.markNotificationRead(id)
            },
            pendingFriendRequestCount = pendingFriendRequestCount,
            communityRefreshKey = communityRefreshKey,
            uncelebratedAchievementCount = uncelebratedAchievementCount,
            notificationInboxState = notificationInboxState
        )
    }
}
