/*
 * Builds the main shell around the navigation host. MainScreen turns the current back stack route
 * into a BraroriaScreen, derives child-route and fullscreen flags from the route string, and picks
 * a permanent drawer, a navigation rail or a bottom bar from the window width class. View model
 * flows are collected as Compose State and handed down as holders to mainScreenContent, which
 * shows a spinner while loading and fades in BraroriaNavHost otherwise. The drawer, the rail and
 * the bottom bar share one rule that maps sub-screens onto the five tabs; their clicks pop back to
 * a tab already on the back stack, or else clear back to the start destination and navigate to it.
 * KwisvaAppBar draws the top bar, with TreTopAppBar as the fixed variant used by the tab screens,
 * and a milestone celebration and an update dialog are drawn above the navigation when their state
 * calls for them.
 */
package tre

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.PermanentDrawerSheet
import androidx.compose.material3.PermanentNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import coil3.compose.AsyncImage
import coil3.compose.SubcomposeAsyncImage
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowLeft
import com.adamglin.phosphoricons.regular.Book
import com.adamglin.phosphoricons.regular.Fire
import com.adamglin.phosphoricons.regular.House
import com.adamglin.phosphoricons.regular.Target
import com.adamglin.phosphoricons.regular.Trophy
import com.adamglin.phosphoricons.regular.User
import com.belnenia.braroria.authentication.AuthenticationState
import com.belnenia.braroria.model.AssignmentItemWithSubmissionData
import com.belnenia.braroria.model.UpdateRequirement
import com.belnenia.braroria.navigation.BraroriaNavHost
import com.belnenia.braroria.navigation.CourseDetailRoute
import com.belnenia.braroria.navigation.GrammarRuleDetailRoute
import com.belnenia.braroria.navigation.LearningSessionRoute
import com.belnenia.braroria.navigation.NotificationInboxRoute
import com.belnenia.braroria.notifications.NotificationInboxUiState
import com.belnenia.braroria.notifications.NotificationInboxViewModel
import com.belnenia.braroria.notifications.NotificationPermissionSetup
import com.belnenia.braroria.notifications.rememberNotificationManager
import com.belnenia.braroria.sharing.ShareHelper
import com.belnenia.braroria.streak.MilestoneCelebration
import com.belnenia.braroria.ui.components.UpdateDialog
import com.belnenia.braroria.util.WindowWidthSizeClass
import com.belnenia.braroria.util.calculateWindowWidthSizeClass
import model.game.KwysvaState
import resources.BraroriaColorScheme
import resources.LocalBraroriaColors
import resources.LocalStringResources
import resources.StringResources
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel
import unnamed.capitalizeWords
import utils.getScreenTitle

/**
 * Root composable. Every flag and list below is recomputed on each recomposition from collected
 * state and the current route, and the branch near the end chooses the layout for the width class.
 * navController defaults to a freshly remembered controller, so a caller that wants to drive
 * navigation itself must pass its own.
 */
@Composable
fun MainScreen(
    navController: NavHostController = rememberNavController(),
    viewModel: BraroriaViewModel
) {
    // BoxWithConstraints supplies maxWidth, so the width class follows the available width when it
    // changes, for example on rotation or a window resize. The choice of drawer, rail or bottom
    // bar changes with it.
    BoxWithConstraints {
        val windowWidthSizeClass = calculateWindowWidthSizeClass(maxWidth)

        // The colour scheme is read once here and passed down explicitly to the content area and
        // to the rail and bottom bar surfaces.
        val themeColors = LocalBraroriaColors.current

        // The State holder itself is kept, not just its value. It is passed down to
        // mainScreenContent, which reads state.value there to switch between the spinner and the
        // navigation host.
        val stateHolder = viewModel.uiState.collectAsState()
        val state by stateHolder
        val authState by viewModel.authenticationViewModel.uiState.collectAsState()
        // Only the photo URL is taken from the authentication state. It feeds the photo button of
        // every top bar drawn here.
        val userPhotoUrl = authState.userPhotoUrl
        // The current streak shown in the top bar.
        val streakData by viewModel.streakData.collectAsState()
        // With no streak data yet, the streak counts as 0, and KwisvaAppBar draws its streak chip
        // only for a value above 0.
        val streak = streakData?.currentStreak ?: 0

        // Observe uncelebrated milestones for cross-screen celebrations
        val uncelebratedMilestones by viewModel.uncelebratedMilestones.collectAsState()
        // Version check state
        val versionCheckResult by viewModel.versionCheckResult.collectAsState()
        // This flag is held with remember only, so it lasts as long as this composition. Once
        // MainScreen leaves composition and returns, a soft update dialog that was dismissed can
        // appear again.
        var hasDismissedUpdateDialog by remember { mutableStateOf(false) }
        // Holds the milestone now on screen, or null when no celebration is showing. The
        // celebration overlay near the end is drawn only while this is non-null.
        var currentCelebrationMilestone by remember { mutableStateOf<Int?>(null) }

        // If no milestone is being celebrated and there are uncelebrated ones, show the next one
        LaunchedEffect(uncelebratedMilestones) {
            // The effect restarts only when the list value changes. It takes the last entry, so
            // with pending milestones [7, 30] the 30 is shown first. Dismissing it records 30
            // through celebrateMilestone and clears this value, and the next milestone appears
            // only once the view model emits a changed list.
            if (currentCelebrationMilestone == null && uncelebratedMilestones.isNotEmpty()) {
                currentCelebrationMilestone = uncelebratedMilestones.last()
            }
        }

        // Keyed on navController, so one collector runs for the controller's lifetime and is
        // restarted with a new controller. It is cancelled when MainScreen leaves composition.
        LaunchedEffect(navController) {
            collectProcessTextRequests(navController)
        }

        // Observing the entry as State recomposes MainScreen on every navigation, which refreshes
        // currentScreen and the mode flags below.
        val backStackEntry by navController.currentBackStackEntryAsState()
        // The route is null before the graph has a current destination. Typed routes such as
        // NotificationInboxRoute carry their class name in the route string together with argument
        // placeholders, which is why they are matched with contains further down, while enum
        // screens match by exact name.
        val currentRoute = backStackEntry?.destination?.route
        // Checks run top to bottom and the first hit wins: exact enum names first, then substring
        // matches for typed routes. Any route not listed, and a null route, maps to Tre; a route
        // containing "LiveSession", for example, falls through to Tre.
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
            currentRoute == BraroriaScreen.Credits.name -> BraroriaScreen.Credits
            currentRoute == BraroriaScreen.SentenceBuilder.name -> BraroriaScreen.SentenceBuilder
            // The inbox counts as part of Profile. So the Profile tab is highlighted, the top bar
            // takes its tab branch with the inbox title from appBarTitleOverride, and pressing
            // Profile in the bottom bar pops the inbox off.
            currentRoute?.contains("NotificationInboxRoute") == true -> BraroriaScreen.Profile
            // Grammar is not a tab, so a grammar rule detail gets the child-route top bar in the
            // compact layout. It highlights the home tab through the section mapping.
            currentRoute?.contains("GrammarRuleDetailRoute") == true -> BraroriaScreen.Grammar
            currentRoute?.contains("CourseDetailRoute") == true -> BraroriaScreen.Lessons
            currentRoute?.contains("LessonDetailRoute") == true -> BraroriaScreen.Lessons
            currentRoute?.contains("ItemDetailRoute") == true -> BraroriaScreen.Lessons
            // Learning sessions map to Tre, but isFullscreenMode also matches "LearningSession",
            // so no bars are drawn for them.
            currentRoute?.contains("LearningSession") == true -> BraroriaScreen.Tre
            else -> BraroriaScreen.Tre
        }

        // Incremented on each return to Community
        val communityRefreshKeyState = remember { mutableStateOf(0) }
        // The delegate writes through the same MutableState that is passed down as
        // communityRefreshKeyState. Each increment therefore reaches BraroriaNavHost as a new
        // communityRefreshKey value.
        var communityRefreshKey by communityRefreshKeyState
        // Restarts whenever the mapped screen changes. Going Community, Leaderboard, Community
        // runs the refresh twice. Moving between ActivityFeed and Community runs it only once,
        // since both map to Community and the key does not change.
        LaunchedEffect(currentScreen) {
            if (currentScreen == BraroriaScreen.Community) {
                viewModel.refreshLeaderboards()
                communityRefreshKey++
            }
        }

        // Load version check information
        LaunchedEffect(Unit) {
            // A Unit key runs this once each time MainScreen enters composition, not on every
            // recomposition.
            viewModel.loadVersionCheck()
        }
        // Re-fetches the home data each time the view model signals a refresh.
        LaunchedEffect(Unit) { collectHomeRefresh(viewModel) }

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
        // by substring, as do the game routes that carry a difficulty.
        val isFullscreenMode = currentRoute != null && (
            currentRoute.contains("LearningSession") ||
            currentRoute.contains("LiveSession") ||
            currentRoute.contains("PeerChallengeGameRoute") ||
            currentRoute.contains("DailyChallengeGameRoute") ||
            currentRoute.contains("GlobalChallengeGameRoute") ||
            currentRoute.contains("?difficulty=") ||
            gameRoutes.contains(currentRoute))

        // Determine app bar title override for child routes
        val strings = LocalStringResources.current
        // Only the inbox gets an override. Null everywhere else lets each top bar fall back to its
        // own choice of title.
        val appBarTitleOverride = when {
            currentRoute?.contains("NotificationInboxRoute") == true -> strings.notificationInbox
            else -> null
        }

        // Community badge: number of pending friend requests
        val pendingFriendRequestCountState = viewModel.pendingFriendRequestCount.collectAsState()
        // Delegated reads inside navItems below make MainScreen recompose when the count changes,
        // which rebuilds the badges.
        val pendingFriendRequestCount by pendingFriendRequestCountState

        // Uncelebrated achievements for the Profile badge
        val uncelebratedAchievementCountState = viewModel.uncelebratedAchievementCount.collectAsState()
        // This count is added to the inbox's unread count to form the Profile badge. For example,
        // 2 uncelebrated achievements and 3 unread notifications show 5.
        val uncelebratedAchievementCount by uncelebratedAchievementCountState

        // Set up notification permissions
        val notificationManager = rememberNotificationManager()
        NotificationPermissionSetup(notificationManager)

        // Notification inbox state for unread count
        val notificationInboxViewModel = remember { NotificationInboxViewModel() }
        // The inbox view model is created with remember rather than taken from a view model store,
        // so it lives exactly as long as MainScreen's composition. The same instance is handed
        // down to BraroriaNavHost.
        val notificationInboxStateHolder = notificationInboxViewModel.uiState.collectAsState()
        val notificationInboxState by notificationInboxStateHolder
        // These three effects share the Unit key. Each starts once in its own coroutine, and they
        // run side by side until MainScreen leaves composition.
        LaunchedEffect(Unit) { notificationInboxViewModel.loadNotifications() }
        LaunchedEffect(Unit) { collectNotificationReceived(notificationInboxViewModel) }
        LaunchedEffect(Unit) { pollUnreadCount(notificationInboxViewModel) }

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
                label = strings.courses.capitalizeWords(),
                screen = BraroriaScreen.Lessons
            ),
            BottomNavItem(
                icon = PhosphorIcons.Regular.Target,
                selectedIcon = PhosphorIcons.Regular.Target,
                label = strings.practice.capitalizeWords(),
                screen = BraroriaScreen.Practice
            ),
            BottomNavItem(
                icon = PhosphorIcons.Regular.Trophy,
                selectedIcon = PhosphorIcons.Regular.Trophy,
                label = strings.community.capitalizeWords(),
                screen = BraroriaScreen.Community,
                badge = pendingFriendRequestCount.takeIf { it > 0 }
            ),
            BottomNavItem(
                icon = PhosphorIcons.Regular.User,
                selectedIcon = PhosphorIcons.Regular.User,
                label = strings.profile.capitalizeWords(),
                screen = BraroriaScreen.Profile,
                badge = (uncelebratedAchievementCount + notificationInboxState.unreadCount).takeIf { it > 0 }
            )
        )
        // The drawer, the rail and the bottom bar all show this same five-item list. A label, icon
        // or badge changed in navItems therefore shows in every layout.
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
            // Chosen only for EXPANDED width outside fullscreen. In fullscreen on a wide window
            // this branch is skipped and the rail flag is false as well, and the Scaffold below
            // hides both bars, so the game or session fills the screen.
            PermanentNavigationDrawer(
                drawerContent = {
                    MainScreenDrawer(
                        navItems = navItems,
                        currentScreen = currentScreen,
                        navController = navController
                    )
                }
            ) {
                // In this layout the drawer holds the tab items, so MainScreenContent draws a top
                // bar but no bottom bar.
                MainScreenContent(
                    isFullscreenMode = isFullscreenMode,
                    bottomNavScreens = bottomNavScreens,
                    currentScreen = currentScreen,
                    isChildRoute = isChildRoute,
                    navController = navController,
                    userPhotoUrl = userPhotoUrl,
                    appBarTitleOverride = appBarTitleOverride,
                    uiState = stateHolder,
                    viewModel = viewModel,
                    themeColors = themeColors,
                    notificationInboxViewModel = notificationInboxViewModel,
                    pendingFriendRequestCount = pendingFriendRequestCountState,
                    communityRefreshKey = communityRefreshKeyState,
                    uncelebratedAchievementCount = uncelebratedAchievementCountState,
                    notificationInboxState = notificationInboxStateHolder
                )
            }
        } else {
            // For COMPACT and MEDIUM: row with an optional navigation rail
            Row(
                modifier = Modifier.fillMaxSize()
            ) {
                // Navigation rail for MEDIUM screens (on the left side)
                if (showNavigationRail) {
                    // The Surface supplies the navigation background and the shadow. NavRail's own
                    // container is transparent, so this colour shows through.
                    Surface(
                        color = themeColors.navigationBackground,
                        shadowElevation = 8.dp
                    ) {
                        NavRail(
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
                            // Tab screens take this branch first; a child route mapped onto a tab
                            // shows appBarTitleOverride when it has one, else the tab's title. The else
                            // branch only completes the when, because the check above limits
                            // currentScreen to the five tabs.
                            TreTopAppBar(
                                streak = streak,
                                userPhotoUrl = userPhotoUrl,
                                title = appBarTitleOverride ?: when (currentScreen) {
                                    // Tab titles are used as the strings provide them, while
                                    // navItems labels go through capitalizeWords. A tab's label
                                    // and the bar title can therefore differ in letter case.
                                    BraroriaScreen.Tre -> LocalStringResources.current.home
                                    BraroriaScreen.Lessons -> LocalStringResources.current.courses
                                    BraroriaScreen.Practice -> LocalStringResources.current.practice
                                    BraroriaScreen.Community -> LocalStringResources.current.community
                                    BraroriaScreen.Profile -> LocalStringResources.current.profile
                                    else -> LocalStringResources.current.home
                                },
                                openNotificationInbox = { navController.navigate(NotificationInboxRoute) }
                            )
                        } else if (!isFullscreenMode && isChildRoute) {
                            // Reached only for child routes outside fullscreen that map outside
                            // the five tabs, since every unmapped route falls back to Tre. The
                            // override is set only on the inbox route, which maps to Profile and
                            // takes the branch above, so the title here is always empty; a
                            // GrammarRuleDetailRoute, mapped to Grammar, is one such case. Non-tab
                            // screens that are not child routes, such as Dictionary, get no top
                            // bar in this layout.
                            val overrideTitle = appBarTitleOverride
                            TreTopAppBar(
                                streak = streak,
                                userPhotoUrl = userPhotoUrl,
                                title = overrideTitle ?: "",
                                openNotificationInbox = { navController.navigate(NotificationInboxRoute) }
                            )
                        }
                    },
                    bottomBar = {
                        // Hide bottom navigation in fullscreen mode or for MEDIUM screens (using navigation rail instead)
                        if (!isFullscreenMode && windowWidthSizeClass == WindowWidthSizeClass.COMPACT) {
                            // Shown only for COMPACT width. MEDIUM uses the rail, and EXPANDED
                            // reaches this Scaffold only in fullscreen, where the bar is hidden
                            // anyway.
                            Surface(
                                color = themeColors.navigationBackground,
                                shadowElevation = 8.dp
                            ) {
                                BottomNavContent(
                                    currentScreen = currentScreen,
                                    bottomNavItems = bottomNavItems,
                                    navController = navController
                                )
                            }
                        }
                    }
                ) { paddingValues ->
                    mainScreenContent(
                        viewModel = viewModel,
                        themeColors = themeColors,
                        state = stateHolder,
                        navController = navController,
                        notificationInboxViewModel = notificationInboxViewModel,
                        pendingFriendRequestCount = pendingFriendRequestCountState,
                        communityRefreshKey = communityRefreshKeyState,
                        uncelebratedAchievementCount = uncelebratedAchievementCountState,
                        notificationInboxState = notificationInboxStateHolder,
                        innerPadding = paddingValues,
                    )
                }
            }
        }

        // Milestone celebration — shown above everything in the navigation
        currentCelebrationMilestone?.let { milestone ->
            MilestoneCelebration(
                milestoneDay = milestone,
                shareHelper = remember { ShareHelper() },
                onDismiss = {
                    viewModel.celebrateMilestone(milestone)
                    currentCelebrationMilestone = null
                }
            )
        }

        // Update Dialog - shown based on version check results
        versionCheckResult?.let { versionCheckResponse ->
            val shouldShowDialog = when (versionCheckResponse.updateRequired) {
                // A hard update ignores the dismissal flag. onDismiss still sets the flag, but the
                // dialog stays on screen.
                UpdateRequirement.HARD -> true  // Always show hard updates
                // A soft update is shown until the user dismisses it or taps update. Both set the
                // flag for the rest of this composition.
                UpdateRequirement.SOFT -> !hasDismissedUpdateDialog  // Show soft updates until dismissed
                UpdateRequirement.NONE -> false  // Don't show if no update needed
            }
            
            if (shouldShowDialog && versionCheckResponse.updateRequired != UpdateRequirement.NONE) {
                val storeUrl = versionCheckResponse.storeUrl ?: ""
                
                // For a hard update, onUpdate leaves the flag alone, and the flag would not hide a
                // hard update anyway, so that dialog stays up.
                UpdateDialog(
                    updateRequired = versionCheckResponse.updateRequired,
                    releaseNotes = versionCheckResponse.releaseNotes,
                    storeUrl = storeUrl,
                    onDismiss = {
                        hasDismissedUpdateDialog = true
                    },
                    onUpdate = {
                        if (versionCheckResponse.updateRequired == UpdateRequirement.SOFT) {
                            // After the store opens, only a soft update's dialog is closed.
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
    uiState: State<KwysvaState>,
    viewModel: BraroriaViewModel,
    themeColors: BraroriaColorScheme,
    notificationInboxViewModel: NotificationInboxViewModel,
    pendingFriendRequestCount: State<Int>,
    communityRefreshKey: MutableState<Int>,
    uncelebratedAchievementCount: State<Int>,
    notificationInboxState: State<NotificationInboxUiState>
) {
    // The streak is collected here as well, because this variant is composed inside the drawer
    // branch instead of MainScreen's own Scaffold. The zero default hides the streak chip.
    val streak = viewModel.streakData.collectAsState().value?.currentStreak ?: 0
    // Follows the same top-bar rules as the Scaffold in MainScreen, without a bottom bar, since
    // the permanent drawer carries the tab items.
    Scaffold(
        topBar = {
            if (!isFullscreenMode && currentScreen in bottomNavScreens) {
                TreTopAppBar(
                    streak = streak,
                    userPhotoUrl = userPhotoUrl,
                    title = appBarTitleOverride ?: when (currentScreen) {
                        BraroriaScreen.Tre -> LocalStringResources.current.home
                        BraroriaScreen.Lessons -> LocalStringResources.current.courses
                        BraroriaScreen.Practice -> LocalStringResources.current.practice
                        BraroriaScreen.Community -> LocalStringResources.current.community
                        BraroriaScreen.Profile -> LocalStringResources.current.profile
                        else -> LocalStringResources.current.home
                    },
                    openNotificationInbox = { navController.navigate(NotificationInboxRoute) }
                )
            } else if (!isFullscreenMode && isChildRoute) {
                // As in MainScreen, the override is null on any route that reaches this branch, so
                // the title here is empty.
                val overrideTitle = appBarTitleOverride
                TreTopAppBar(
                    streak = streak,
                    userPhotoUrl = userPhotoUrl,
                    title = overrideTitle ?: "",
                    openNotificationInbox = { navController.navigate(NotificationInboxRoute) }
                )
            }
        }
    ) { paddingValues ->
        mainScreenContent(
            viewModel = viewModel,
            themeColors = themeColors,
            state = uiState,
            navController = navController,
            notificationInboxViewModel = notificationInboxViewModel,
            pendingFriendRequestCount = pendingFriendRequestCount,
            communityRefreshKey = communityRefreshKey,
            uncelebratedAchievementCount = uncelebratedAchievementCount,
            notificationInboxState = notificationInboxState,
            innerPadding = paddingValues,
        )
    }
}

/** Переходит на экран, соответствующий типу элемента задания; неизвестные мини-игры ведут в WordScramble. */
internal fun navigateForAssignmentItem(
    itemWithSubmission: AssignmentItemWithSubmissionData,
    navController: NavHostController,
) {
    val item = itemWithSubmission.item
    // The reference id is read once and serves as a lesson id, a mini-game name, a course id or a
    // rule id, depending on the item type.
    val refId = item.referenceId
    // The type is upper-cased first, so "lesson" and "LESSON" both match. Any other type falls to
    // the empty else branch, and nothing happens.
    when (item.itemType.uppercase()) {
        "LESSON" -> {
            // A lesson without a resolved course id leaves the function without navigating.
            val courseId = item.resolvedCourseId ?: return
            navController.navigate(LearningSessionRoute(courseId = courseId, lessonId = refId))
        }
        "MINI_GAME" -> {
            // A null reference id also lands in the else branch, so it opens WordScramble. COURSE
            // and GRAMMAR_EXERCISE instead return without navigating when the id is null.
            when (refId?.uppercase()) {
                "WORD_SCRAMBLE" -> navController.navigate(BraroriaScreen.WordScramble.name)
                "HANGMAN" -> navController.navigate(BraroriaScreen.Hangman.name)
                "SPELLING_BEE" -> navController.navigate(BraroriaScreen.SpellingBee.name)
                "FLASHCARD_SPRINT" -> navController.navigate(BraroriaScreen.FlashcardSprint.name)
                else -> navController.navigate(BraroriaScreen.WordScramble.name)
            }
        }
        "DAILY_CHALLENGE" -> navController.navigate(BraroriaScreen.DailyChallenge.name)
        "VERB_CONJUGATION" -> navController.navigate(BraroriaScreen.VerbConjugationGame.name)
        "COURSE" -> navController.navigate(CourseDetailRoute(courseId = refId ?: return))
        "GRAMMAR_EXERCISE" -> navController.navigate(GrammarRuleDetailRoute(ruleId = refId ?: return))
        else -> { }
    }
}

/**
 * Center-aligned top bar with a title, an optional back arrow, a streak chip and a photo button,
 * drawn on a shadowed Surface. The bar's own container colours are transparent, so the Surface
 * colour shows. The title rule has one special case: Tre with no override shows the app name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KwisvaAppBar(
    currentScreen: BraroriaScreen,
    canNavigateBack: Boolean,
    navigateUp: () -> Unit,
    modifier: Modifier = Modifier,
    streak: Int = 0,
    userPhotoUrl: String? = null,
    onProfileClick: () -> Unit = {},
    titleOverride: String? = null
) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    Surface(
        color = themeColors.cardBackground,
        tonalElevation = 4.dp,
        shadowElevation = 4.dp
    ) {
        CenterAlignedTopAppBar(
            modifier = modifier,
            title = {
                if (currentScreen == BraroriaScreen.Tre && titleOverride == null) {
                    // TreTopAppBar always passes a non-null title. This app-name branch is
                    // therefore reached only by callers that pass Tre with a null override.
                    Text(
                        text = strings.appName,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = themeColors.primaryText
                    )
                } else {
                    // titleOverride wins on every screen; otherwise the screen's own title is shown.
                    val title = titleOverride ?: getScreenTitle(currentScreen)
                    // A long title is cut to one line with an ellipsis instead of wrapping.
                    Text(
                        text = title, style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold, color = themeColors.primaryText, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center
                    )
                }
            },
            navigationIcon = {
                if (canNavigateBack) {
                    // The back arrow is drawn only when the caller says there is somewhere to go
                    // back to. Its click runs the caller's navigateUp.
                    IconButton(onClick = navigateUp) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.ArrowLeft,
                            contentDescription = strings.back,
                            tint = themeColors.primaryText
                        )
                    }
                }
            },
            actions = {
                if (streak > 0) {
                    // The streak chip appears only for a streak above 0: the count in bold accent
                    // colour on a faint accent pill.
                    Row(
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .clip(CircleShape)
                            .background(themeColors.accent.copy(alpha = 0.15f))
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = streak.toString(), style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold, color = themeColors.accent)
                        Text(text = " 🔥", style = MaterialTheme.typography.labelMedium, color = themeColors.accent)
                    }
                }
                if (userPhotoUrl != null) {
                    // The photo button and the fallback icon both call onProfileClick. Through
                    // TreTopAppBar, that opens the notification inbox rather than the profile.
                    IconButton(onClick = onProfileClick) {
                        // No placeholder or error content is passed here. ProfileImage, by
                        // contrast, swaps in ProfileIconFallback for both cases.
                        AsyncImage(
                            model = userPhotoUrl, contentDescription = strings.profile,
                            modifier = Modifier.size(32.dp).clip(CircleShape),
                        )
                    }
                } else {
                    // Without a photo URL, the same button shows the generic user icon.
                    IconButton(onClick = onProfileClick) { ProfileIconFallback(themeColors) }
                }
            },
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = Color.Transparent,
                scrolledContainerColor = Color.Transparent,
                navigationIconContentColor = themeColors.primaryText,
                titleContentColor = themeColors.primaryText,
                actionIconContentColor = themeColors.primaryText
            )
        )
    }
}

/**
 * Generic avatar: a 32 dp circle, the same size as the photo, with a 20 dp user icon in the
 * secondary colours.
 */
@Composable
private fun ProfileIconFallback(themeColors: BraroriaColorScheme) {
    Box(
        modifier = Modifier.size(32.dp).clip(CircleShape).background(themeColors.secondaryBackground),
        contentAlignment = Alignment.Center,
    ) {
        Icon(imageVector = PhosphorIcons.Regular.User, contentDescription = null, modifier = Modifier.size(20.dp), tint = themeColors.secondaryText)
    }
}

/**
 * Top bar of the tab screens and child routes: [KwisvaAppBar] with the given title, the user's
 * streak and photo; the photo button opens the notification inbox.
 */
@Composable
private fun TreTopAppBar(
    streak: Int,
    userPhotoUrl: String?,
    title: String,
    openNotificationInbox: () -> Unit,
) {
    // Tre with a non-null title always takes KwisvaAppBar's else branch, so the given title is
    // shown. canNavigateBack is false, so these bars never show a back arrow.
    KwisvaAppBar(
        currentScreen = BraroriaScreen.Tre,
        canNavigateBack = false,
        navigateUp = {},
        streak = streak,
        userPhotoUrl = userPhotoUrl,
        onProfileClick = openNotificationInbox,
        titleOverride = title,
    )
}

// Round profile picture; falls back to the default icon while loading, on error or without a URL.
@Composable
private fun ProfileImage(
    accountImageUrl: String?,
    strings: StringResources,
    themeColors: BraroriaColorScheme
) {
    // SubcomposeAsyncImage lets the loading and error slots be composables. The fallback icon
    // therefore shows until the photo arrives and stays if loading fails. Crop fills the circle
    // without letterboxing.
    if (accountImageUrl != null) {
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

/**
 * Start-aligned variant of the top bar. The title comes from TopBarTitle and the back arrow from
 * TopBarNavigationIcon. The actions differ by screen: the profile picture on Tre, a streak badge
 * elsewhere.
 */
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
                    IconButton(onClick = onProfileClick) {
                        ProfileImage(userPhotoUrl, strings, themeColors)
                    }
                } else {
                    // On every screen except Tre the streak badge is drawn, and unlike in
                    // KwisvaAppBar it shows even for a streak of 0.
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

// Title of the bar: the override when given, else the screen's own title.
@Composable
private fun TopBarTitle(
    titleOverride: String?,
    currentScreen: BraroriaScreen,
    strings: StringResources,
    themeColors: BraroriaColorScheme
) {
    Text(
        text = titleOverride ?: getScreenTitle(currentScreen), style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold, color = themeColors.primaryText, maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

// Back arrow, drawn only when there is somewhere to go back to.
@Composable
private fun TopBarNavigationIcon(
    canNavigateBack: Boolean,
    navigateUp: () -> Unit,
    themeColors: BraroriaColorScheme,
    strings: StringResources
) {
    if (canNavigateBack) {
        IconButton(onClick = navigateUp) {
            Icon(
                imageVector = PhosphorIcons.Regular.ArrowLeft,
                contentDescription = strings.back,
                tint = themeColors.primaryText
            )
        }
    }
}

// Pops back to the graph's start destination, keeping its state, and avoids duplicate copies on top.
private fun NavOptionsBuilder.popUpToStartDestination(navController: NavHostController) {
    // The start destination's route must not be null, since the !! throws. With saveState here and
    // restoreState below, the popped entries are saved and restored when that destination is
    // navigated to again; popUpToSaveState, by contrast, saves nothing.
    popUpTo(navController.graph.findStartDestination().route!!) {
        saveState = true
    }
    // launchSingleTop keeps a second copy of the destination off the top of the stack.
    launchSingleTop = true
    restoreState = true
}

/**
 * Drawer items for the expanded layout. Each item is highlighted for its own tab and for the
 * sub-screens mapped to it, and its badge comes from the item's count. For example, on Leaderboard
 * the Community item is highlighted.
 */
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
        // Keyed on the values the click acts on.
        val onItemClick: () -> Unit = remember(navController, item) {
            {
                // An item whose screen is on the back stack pops back to it and keeps it, so from
                // Dictionary this returns to Tre, whichever item is highlighted; otherwise its tab
                // opens. This requires each screen's route to be registered under its enum name.
                if (!navController.popBackStack(item.screen.name, inclusive = false)) {
                    // Reached only when the tab's route is not on the back stack. The stack is
                    // cleared back to the start destination and the tab opens on top of it, for
                    // example Practice opened from Lessons.
                    navController.navigate(item.screen.name) {
                        popUpToSaveState(navController)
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
                            // MainScreen turns a zero count into a null badge through takeIf. A
                            // badge therefore appears only for a positive count, such as 3 pending
                            // friend requests.
                            Badge { Text(item.badge.toString()) }
                        }
                    }
                ) {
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

/**
 * Passes BraroriaNavHost's arguments by position, in the same order as the named call in
 * MainContent. A change to the host's parameter order must be made here as well. Reading each
 * .value here subscribes this scope, so a changed count recomposes the host with the new value.
 */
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
        mainScreenAssignmentItemNavigation,
    )
}

private fun navHostCallback(target: Any?, payload: Any?) {
}

private fun uiStateValue(state: State<KwysvaState>): KwysvaState = state.value

/**
 * Alternative top-bar slot. It draws a bar only outside fullscreen, and only for non-tab screens
 * or child routes, so the five tab screens themselves get none from here. For example, Dictionary
 * opened from home gets a bar with a back arrow, since a previous entry exists. The profile button
 * navigates to Profile by name.
 */
@Composable
fun mainScreenAppBarSlot(
    isFullscreenMode: Boolean,
    bottomNavScreens: Set<BraroriaScreen>,
    currentScreen: BraroriaScreen,
    isChildRoute: Boolean,
    navController: NavHostController,
    userPhotoUrl: String?,
    appBarTitleOverride: String?,
    state: State<KwysvaState>,
    streak: Int = 0,
) {
    if (!isFullscreenMode && (currentScreen !in bottomNavScreens || isChildRoute)) {
        // The back arrow also needs a previous back stack entry, so a screen that is first on the
        // stack shows none.
        KwisvaAppBar(
            currentScreen = currentScreen,
            canNavigateBack = (currentScreen !in bottomNavScreens || isChildRoute) &&
                navController.previousBackStackEntry != null,
            navigateUp = {
                navController.navigateUp()
            },
            streak = streak,
            userPhotoUrl = userPhotoUrl,
            onProfileClick = {
                navController.navigate(BraroriaScreen.Profile.name)
            },
            titleOverride = appBarTitleOverride
        )
    }
}

/**
 * Content area shared by every layout: a themed background, a spinner while the UI state reports
 * loading, and the navigation host faded in once loading ends. state.value is read here, so a
 * change in the loading flag recomposes this function.
 */
@Composable
fun mainScreenContent(
    viewModel: BraroriaViewModel,
    themeColors: BraroriaColorScheme,
    state: State<KwysvaState>,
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
        // The spinner and the host are siblings in the Box. While the host fades out, the spinner
        // is already drawn over it.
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

        // When loading turns true, the host fades out and leaves composition once the exit
        // finishes. The back stack lives in navController, which is held above this function, so
        // it survives the round trip.
        AnimatedVisibility(
            visible = !state.value.loading,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(modifier = Modifier) {
                animatedNavHostContent(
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

// Pops back to the graph's start destination, so the tab opened next shows its top screen.
fun NavOptionsBuilder.popUpToSaveState(navController: NavHostController) {
    // The start destination must have a route, since the !! throws on a null one. The popped
    // entries are not saved: restored on a later return, they would cover the tab's top screen.
    this.popUpTo(route = navController.graph.findStartDestination().route!!)
    // launchSingleTop stops a repeated tap from stacking a second copy of the tab on top of
    // itself.
    this.launchSingleTop = true
}

/**
 * Rail counterpart of permanentDrawerSheetContent. It uses the same highlight rule for tabs and
 * their sub-screens and the same click rule.
 */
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
        // The key holds the values the click acts on.
        val onClick: () -> Unit = remember(navController, item) {
            {
                // A tab whose screen is on the back stack returns to it: inclusive = false keeps
                // that screen and drops only the sub-screens above it. Otherwise the tab opens.
                if (!navController.popBackStack(item.screen.name, inclusive = false)) {
                    navController.navigate(item.screen.name) {
                        // Same options as popUpToSaveState: the stack is cleared back to the start
                        // destination without saving, and single top is set.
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

/**
 * Used by the rail. It produces the same options as popUpToSaveState, which the drawer and the
 * bottom bar use.
 */
private fun NavOptionsBuilder.navigateToTab(navController: NavHostController) {
    // Other tabs' screens are cleared back to the start destination, unsaved, so the tab opens at
    // its top screen. The !! throws if the start destination has no route.
    popUpTo(navController.graph.findStartDestination().route!!)
    // A tab already on top is reused instead of being pushed again.
    launchSingleTop = true
}

/**
 * Draws nothing when the item has no badge count, so BadgedBox shows the bare icon.
 */
@Composable
private fun BoxScope.NavBadge(item: BottomNavItem) {
    if (item.badge != null) {
        Badge {
            Text(item.badge.toString())
        }
    }
}

/**
 * In MainScreen's items both icons are the same vector, so selection shows only through the
 * navigation component's selected styling.
 */
@Composable
private fun BoxScope.NavBadgedIcon(selected: Boolean, item: BottomNavItem) {
    if (selected) {
        Icon(item.selectedIcon, contentDescription = item.label)
    } else {
        Icon(item.icon, contentDescription = item.label)
    }
}

/**
 * Bottom bar items for the compact layout. Selection follows the section, not the exact screen, so
 * on Friends the Community tab is highlighted. The click behaviour also depends on whether the
 * current screen is the top of its section.
 */
@Composable
private fun RowScope.BottomNavRow(
    bottomNavItems: List<BottomNavItem>,
    currentSectionScreen: BraroriaScreen?,
    isAtSectionTop: Boolean,
    navController: NavHostController,
) {
    bottomNavItems.forEach { item ->
        val selected = currentSectionScreen == item.screen
        // The key lists every value the click lambda reads. The lambda is therefore rebuilt when
        // the item, the section, its top flag or the selection changes, rather than keeping old
        // values.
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
                // The first matching case wins. On Friends, home pops back to Community. On
                // Community itself, home falls to the else case and opens Tre. On Grammar, home is
                // the selected tab and pops back to Tre. On Lessons, tapping Practice opens
                // Practice.
                when {
                    // For example, on Leaderboard this pops back to Community, and the home tab is
                    // not opened yet.
                    isCrossSectionHomeTabGoBack && !isAtSectionTop -> {
                        // popBackStack returns false and changes nothing when the section's route
                        // is not on the back stack.
                        navController.popBackStack(route = currentSectionScreen.name, inclusive = false)
                    }
                    selected -> {
                        // Tapping the highlighted tab drops its sub-screens and keeps the tab
                        // itself. On the tab's own top screen, this leaves the stack as it is.
                        navController.popBackStack(route = item.screen.name, inclusive = false)
                    }
                    else -> {
                        navController.navigate(item.screen.name) {
                            popUpToSaveState(navController)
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
                        NavBadge(item)
                    }
                ) {
                    NavBadgedIcon(selected, item)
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

/**
 * Works out which section the current screen belongs to and whether it is that section's top
 * screen. It then lays out one bar item per tab through BottomNavRow.
 */
@Composable
private fun BottomNavContent(
    currentScreen: BraroriaScreen,
    bottomNavItems: List<BottomNavItem>,
    navController: NavHostController,
) {
    // Maps each screen to the tab of its section; null when the screen belongs to no tab.
    val currentSectionScreen: BraroriaScreen? = when (currentScreen) {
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
    // Friends gives section Community and false; Community gives true. A screen with no section
    // compares null with a screen, so it is never at the top, and no tab is highlighted.
    val isAtSectionTop = currentSectionScreen == currentScreen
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

/**
 * Bottom bar on the navigation background with a shadow, matching the Surface that MainScreen
 * wraps around BottomNavContent. The AnimatedVisibilityScope receiver means it can only be called
 * inside an AnimatedVisibility content block.
 */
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

/**
 * Named-argument form of animatedNavHostContent. The host fills the space left by the Scaffold's
 * padding, and the counts are passed as their current values.
 */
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
        navigateForAssignmentItem = mainScreenAssignmentItemNavigation,
    )
}

@Composable
private fun NavRail(
    navItems: List<BottomNavItem>,
    currentScreen: BraroriaScreen,
    navController: NavHostController
) {
    // Fills the height with a transparent container, so a surrounding Surface supplies the colour.
    NavigationRail(
        modifier = Modifier.fillMaxHeight(),
        containerColor = Color.Transparent,
        content = {
            NavRailContent(navItems, currentScreen, navController)
        }
    )
}

/**
 * These accessors return the current value of a State. Called inside a composable, each read
 * subscribes that scope like any .value read.
 */
private fun androidx.compose.runtime.State<KwysvaState>.asBraroriaState(): KwysvaState = value

private fun androidx.compose.runtime.State<AuthenticationState>.asAuthState(): AuthenticationState = value
private fun androidx.compose.runtime.State<com.belnenia.braroria.model.VersionCheckResponse>.asVersionCheckResult(): com.belnenia.braroria.model.VersionCheckResponse =
    value

/**
 * These properties read and write MutableState.value under a name. For example,
 * holder.hasDismissedUpdateDialog = true updates the holder and recomposes its readers.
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

/**
 * Fixed 240 dp sheet for the expanded layout. Its items come from permanentDrawerSheetContent,
 * which needs the ColumnScope that the sheet provides.
 */
@androidx.compose.runtime.Composable
private fun MainScreenDrawer(
    navItems: List<BottomNavItem>,
    currentScreen: BraroriaScreen,
    navController: NavHostController,
) {
    PermanentDrawerSheet(modifier = Modifier.width(240.dp)) {
        permanentDrawerSheetContent(
            navItems = navItems,
            currentScreen = currentScreen,
            navController = navController,
        )
    }
}

/**
 * Scaffold whose top bar comes from mainScreenAppBarSlot and whose bottom bar is empty. The streak
 * is collected inside the topBar lambda, so a change in it is read within that slot.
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
    Scaffold(
        topBar = {
            mainScreenAppBarSlot(
                isFullscreenMode = isFullscreenMode,
                bottomNavScreens = bottomNavScreens,
                currentScreen = currentScreen,
                isChildRoute = isChildRoute,
                navController = navController,
                userPhotoUrl = userPhotoUrl,
                appBarTitleOverride = appBarTitleOverride,
                state = state,
                streak = viewModel.streakData.collectAsState().value?.currentStreak ?: 0,
            )
        },
        bottomBar = { },
    ) { innerPadding ->
        mainScreenContent(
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
