/*
 * Builds the app's Compose navigation graph. A single host composable registers every destination,
 * either under a BraroriaScreen name string or under a typed route class that toRoute decodes from
 * the back stack entry. Small private helpers turn screen callbacks into navController calls, and
 * openScreen and openGameScreen add back-stack options that keep the home screen underneath. Most
 * mini-games have two destinations: a name route that builds a default view model with remember,
 * and a route class that parses a MiniGameDifficulty and rebuilds the view model when it changes.
 * Challenge game routes dispatch on a game type string and keep each view model in the entry's
 * store under a key built from challenge ids or the round number. The host collects the shared
 * view model's uiState once and passes it, together with counts and inbox state from its caller,
 * to the destinations that need them.
 */
package com.belnenia.braroria.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import androidx.navigation.toRoute
import com.belnenia.braroria.analytics.AnalyticsService
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.browse.CourseBrowseScreen
import com.belnenia.braroria.browse.CourseBrowseViewModel
import com.belnenia.braroria.challenges.GlobalChallengeDetailScreen
import com.belnenia.braroria.classes.AssignmentDetailScreen
import com.belnenia.braroria.classes.ClassDetailScreen
import com.belnenia.braroria.classes.LiveSessionScreen
import com.belnenia.braroria.classes.PeerChallengeDetailScreen
import com.belnenia.braroria.community.CommunityTabScreen
import com.belnenia.braroria.credits.CreditsScreen
import com.belnenia.braroria.detail.CourseDetailScreen
import com.belnenia.braroria.detail.CourseDetailViewModel
import com.belnenia.braroria.detail.ItemDetailScreen
import com.belnenia.braroria.detail.ItemDetailViewModel
import com.belnenia.braroria.detail.LessonDetailScreen
import com.belnenia.braroria.detail.LessonDetailViewModel
import com.belnenia.braroria.dictionary.DictionaryScreen
import com.belnenia.braroria.dictionary.DictionaryViewModel
import com.belnenia.braroria.friends.FriendsScreen
import com.belnenia.braroria.friends.FriendsViewModel
import com.belnenia.braroria.games.CrosswordScreen
import com.belnenia.braroria.games.DailyChallengeScreen
import com.belnenia.braroria.games.FillInBlankScreen
import com.belnenia.braroria.games.FlashcardScreen
import com.belnenia.braroria.games.GameAchievementsScreen
import com.belnenia.braroria.games.GuessTheWordScreen
import com.belnenia.braroria.games.HangmanGameScreen
import com.belnenia.braroria.games.ListeningChallengeScreen
import com.belnenia.braroria.games.LocatePlaceScreen
import com.belnenia.braroria.games.LocatePlaceViewModel
import com.belnenia.braroria.games.MatchingPairsScreen
import com.belnenia.braroria.games.NamePlaceScreen
import com.belnenia.braroria.games.NamePlaceViewModel
import com.belnenia.braroria.games.PictureMatchScreen
import com.belnenia.braroria.games.PracticeTabScreen
import com.belnenia.braroria.games.SentenceBuilderScreen
import com.belnenia.braroria.games.SpellingBeeScreen
import com.belnenia.braroria.games.VerbConjugationGameScreen
import com.belnenia.braroria.games.WordScrambleScreen
import com.belnenia.braroria.games.WordSearchScreen
import com.belnenia.braroria.grammar.GrammarReferenceScreen
import com.belnenia.braroria.model.AssignmentItemWithSubmissionData
import com.belnenia.braroria.notifications.NotificationInboxScreen
import com.belnenia.braroria.notifications.NotificationInboxUiState
import com.belnenia.braroria.notifications.NotificationInboxViewModel
import com.belnenia.braroria.notifications.rememberNotificationManager
import com.belnenia.braroria.onboarding.OnboardingRoute
import com.belnenia.braroria.onboarding.OnboardingViewModel
import com.belnenia.braroria.onboarding.OnboardingWizard
import com.belnenia.braroria.presentation.CrosswordViewModel
import com.belnenia.braroria.presentation.DailyChallengeViewModel
import com.belnenia.braroria.presentation.DictionaryPracticeViewModel
import com.belnenia.braroria.presentation.FillInBlankViewModel
import com.belnenia.braroria.presentation.FlashcardViewModel
import com.belnenia.braroria.presentation.GameAchievementViewModel
import com.belnenia.braroria.presentation.GuessTheWordViewModel
import com.belnenia.braroria.presentation.HangmanViewModel
import com.belnenia.braroria.presentation.LearningSessionViewModel
import com.belnenia.braroria.presentation.ListeningChallengeViewModel
import com.belnenia.braroria.presentation.MatchingPairsViewModel
import com.belnenia.braroria.presentation.PictureMatchViewModel
import com.belnenia.braroria.presentation.SentenceBuilderViewModel
import com.belnenia.braroria.presentation.SpellingBeeViewModel
import com.belnenia.braroria.presentation.VerbConjugationViewModel
import com.belnenia.braroria.presentation.WordScrambleViewModel
import com.belnenia.braroria.presentation.WordSearchViewModel
import com.belnenia.braroria.profile.ProfileSettingsScreen
import com.belnenia.braroria.profile.ProfileTab
import com.belnenia.braroria.resources.ResourcesScreen
import com.belnenia.braroria.tre.HomeScreen
import learning.DictionaryPracticeScreen
import learning.LearningSessionScreen
import model.game.KwysvaState
import model.game.MiniGameDifficulty
import resources.BraroriaColorScheme
import resources.LocalBraroriaColors
import resources.LocalStringResources
import resources.StringResources
import settings.AccountDetailsScreen
import settings.ChangePasswordScreen
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel
import zenvivan.GameCompleteScreen

// Keeps the home screen on the back stack and avoids duplicate copies of the target.
private fun NavOptionsBuilder.popUpToTreOptions() {
    // Because inclusive is false, every entry above the Tre entry is popped but Tre stays. For
    // example, with Tre, Lessons, Dictionary on the stack, navigating to Grammar with these
    // options leaves Tre, Grammar.
    popUpTo(BraroriaScreen.Tre.name) { inclusive = false }
    // After the pop, the target is reused if it is already on top rather than pushed again. For
    // example, with Tre, Lessons on the stack, navigating to Lessons leaves the stack unchanged.
    launchSingleTop = true
}

/**
 * Navigates by the screen's name string, so the target must be a destination registered under that
 * same name. The back-stack options depend on which screen is requested.
 */
private fun openScreen(navController: NavHostController, screen: BraroriaScreen) {
    when (screen) {
        // Lessons and Tre pop back to the home screen so at most one copy sits above it; the next
        // two only skip a copy already on top and keep the stack below.
        BraroriaScreen.Lessons -> navController.navigate(BraroriaScreen.Lessons.name) { popUpToTreOptions() }
        // Navigating to Tre pops everything above it, and single-top then reuses the existing Tre
        // entry. For example, Tre, Lessons, Friends becomes just Tre.
        BraroriaScreen.Tre -> navController.navigate(BraroriaScreen.Tre.name) { popUpToTreOptions() }
        // Single-top only compares against the current top entry. With Tre, Dictionary on the
        // stack, opening Dictionary changes nothing. With Tre, Dictionary, Grammar, opening
        // Dictionary gives Tre, Dictionary, Grammar, Dictionary.
        BraroriaScreen.Dictionary -> navController.navigate(BraroriaScreen.Dictionary.name) { launchSingleTop = true }
        BraroriaScreen.Grammar -> navController.navigate(BraroriaScreen.Grammar.name) { launchSingleTop = true }
        // SettingsAccount gets the same single-top option. Any screen not listed falls to the
        // plain navigate below, which pushes a new entry on every call even when that screen is
        // already on top.
        BraroriaScreen.SettingsAccount -> navController.navigate(BraroriaScreen.SettingsAccount.name) { launchSingleTop = true }
        else -> navController.navigate(screen.name)
    }
}

/**
 * The difficulty travels as its enum constant name. The typed destinations turn it back with
 * MiniGameDifficulty.valueOf, so the round trip holds as long as both sides use the same enum.
 */
private fun openGameScreen(navController: NavHostController, screen: BraroriaScreen, difficulty: MiniGameDifficulty) {
    // A game played at a chosen difficulty opens its typed route, which carries the difficulty
    // name; a screen without one opens by its name. Each new game replaces whatever sat above the
    // home screen instead of stacking.
    val route: Any = when (screen) {
        // Example: WordScramble at difficulty D becomes WordScrambleRoute("D"). That route is
        // matched by wordScrambleDestination, not by the name route registered under
        // BraroriaScreen.WordScramble.name.
        BraroriaScreen.WordScramble -> WordScrambleRoute(difficulty.name)
        BraroriaScreen.Hangman -> HangmanRoute(difficulty.name)
        BraroriaScreen.SentenceBuilder -> SentenceBuilderRoute(difficulty.name)
        BraroriaScreen.CrosswordPuzzle -> CrosswordRoute(difficulty.name)
        BraroriaScreen.WordSearch -> WordSearchRoute(difficulty.name)
        BraroriaScreen.PictureMatch -> PictureMatchRoute(difficulty.name)
        BraroriaScreen.GuessTheWord -> GuessTheWordRoute(difficulty.name)
        BraroriaScreen.FillInBlank -> FillInBlankRoute(difficulty.name)
        BraroriaScreen.MatchingPairs -> MatchingPairsRoute(difficulty.name)
        BraroriaScreen.ListeningChallenge -> ListeningChallengeRoute(difficulty.name)
        BraroriaScreen.SpellingBee -> SpellingBeeRoute(difficulty.name)
        // In this graph, LocateThePlace and NameThatPlace are registered only under their route
        // classes, so this typed path is how they are reached from here.
        BraroriaScreen.LocateThePlace -> LocateThePlaceRoute(difficulty.name)
        // Screens missing from this list, such as FlashcardSprint, DailyChallenge or
        // VerbConjugationGame, fall to their name string and open the name-route destination, so
        // the chosen difficulty is not passed on.
        BraroriaScreen.NameThatPlace -> NameThatPlaceRoute(difficulty.name)
        else -> screen.name
    }
    // A name goes through the string overload; a route object through the typed one.
    if (route is String) navController.navigate(route) { popUpToTreOptions() }
    else navController.navigate(route) { popUpToTreOptions() }
}

/**
 * This helper, like the other open helpers below, pushes a typed entry with no back-stack options.
 * Opening the same course twice in a row therefore leaves two CourseDetail entries.
 */
private fun openCourse(navController: NavHostController, courseId: String) {
    navController.navigate(CourseDetailRoute(courseId))
}

private fun openClass(navController: NavHostController, classId: String) {
    navController.navigate(ClassDetailRoute(classId))
}

/**
 * Runs as the initializer of the viewModel call in the Dictionary destination. It is invoked only
 * when that entry's view model store has no DictionaryViewModel yet; later compositions get the
 * stored instance.
 */
private fun CreationExtras.createDictionaryViewModel(defaultDictAnalytics: AnalyticsService): DictionaryViewModel =
    DictionaryViewModel(analyticsService = defaultDictAnalytics)

/**
 * The route carries both ids, which the LessonDetailRoute destination reads back to key its view
 * model.
 */
private fun openLessonDetail(navController: NavHostController, courseId: String, lessonId: String) {
    navController.navigate(LessonDetailRoute(courseId, lessonId))
}

/**
 * Only the course and lesson ids are set here; any other LearningSessionRoute field keeps its
 * declared default.
 */
private fun startLearningSession(navController: NavHostController, courseId: String, lessonId: String) {
    navController.navigate(LearningSessionRoute(courseId, lessonId))
}

/**
 * Pushes an ItemDetailRoute; the destination rebuilds its view model only when this id differs.
 */
private fun openItemDetail(navController: NavHostController, itemId: String) {
    navController.navigate(ItemDetailRoute(itemId))
}

// Looks the term up in the dictionary from the Cornish ("kw") side.
private fun searchCornishTerm(navController: NavHostController, cornishTerm: String) {
    // The term and the language code become the route's fields. The DictionarySearchRoute
    // destination keys its view model on exactly these two values.
    navController.navigate(DictionarySearchRoute(cornishTerm, "kw"))
}

// Leaving the screen reloads the uncelebrated achievement count (see ViewModelDisposer).
private fun DisposableEffectScope.disposeWith(viewModel: BraroriaViewModel): DisposableEffectResult =
    ViewModelDisposer(viewModel)

/**
 * Unlike openScreen, this applies no popUpTo or single-top option, so every call pushes a new
 * entry. The SettingsAccount destination uses it for its navigation callbacks.
 */
private fun navigateToScreen(navController: NavHostController, screen: BraroriaScreen) {
    navController.navigate(screen.name)
}

/**
 * The rule id is carried in a typed route that the GrammarRuleDetailRoute destination decodes.
 */
private fun openGrammarRule(navController: NavHostController, ruleId: String) {
    navController.navigate(GrammarRuleDetailRoute(ruleId))
}

/**
 * Used by ClassDetail; the AssignmentDetailRoute destination reads the id back with toRoute.
 */
private fun openAssignment(navController: NavHostController, assignmentId: String) {
    navController.navigate(AssignmentDetailRoute(assignmentId))
}

/**
 * Used by ClassDetail to open a peer challenge's detail destination.
 */
private fun openPeerChallenge(navController: NavHostController, challengeId: String) {
    navController.navigate(PeerChallengeDetailRoute(challengeId))
}

/**
 * Forwards to the caller-supplied function with the item first and the controller second. Where
 * the item leads is decided entirely by that caller.
 */
private fun openAssignmentItem(
    navigateForAssignmentItem: (AssignmentItemWithSubmissionData, NavHostController) -> Unit,
    navController: NavHostController,
    itemWithSubmission: AssignmentItemWithSubmissionData
) {
    navigateForAssignmentItem(itemWithSubmission, navController)
}

/**
 * The gameType string is matched against the literal names in ChallengeGameContent, so it must be
 * spelled exactly as one of those branches.
 */
private fun openPeerChallengeGame(navController: NavHostController, id: String, gameType: String) {
    navController.navigate(PeerChallengeGameRoute(id, gameType))
}

/**
 * Declared on RowScope so it can be called directly as the content of the fallback Button in the
 * daily challenge destination.
 */
@Composable
private fun RowScope.GoBackButtonContent(strings: StringResources) {
    Text(strings.goBack)
}

/**
 * Used by the community tab and the notification inbox to open a global challenge.
 */
private fun openGlobalChallenge(navController: NavHostController, challengeId: String) {
    navController.navigate(GlobalChallengeDetailRoute(challengeId))
}

/**
 * Handled by the GlobalChallengeGameRoute destination, which passes the id as globalChallengeId to
 * ChallengeGameContent.
 */
private fun openGlobalChallengeGame(navController: NavHostController, challengeId: String, gameType: String) {
    navController.navigate(GlobalChallengeGameRoute(challengeId, gameType))
}

/**
 * Home destination content. Its navigation callbacks route through the helpers above, but
 * onOpenLessons calls navigate directly. That path skips the popUpTo and single-top options that
 * navigateTo(Lessons) would apply.
 */
@Composable
private fun AnimatedContentScope.BraroriaNavHostEntry(
    navController: NavHostController,
    viewModel: BraroriaViewModel,
    backstackEntry: NavBackStackEntry
) {
    HomeScreen(
        navigateTo = { screen -> openScreen(navController, screen) },
        startGame = { screen, difficulty -> openGameScreen(navController, screen, difficulty) },
        openCourse = { courseId -> openCourse(navController, courseId) },
        openClass = { classId -> openClass(navController, classId) },
        onOpenLessons = { navController.navigate(BraroriaScreen.Lessons.name) },
        modifier = Modifier.fillMaxSize(),
        viewModel = viewModel
    )
}

/**
 * A low damping ratio lets the slide overshoot slightly before settling, and low stiffness makes
 * it slow. The spec is typed on IntOffset because it animates the slide's pixel offset.
 */
private val BraroriaBouncySpring = spring<IntOffset>(
    dampingRatio = Spring.DampingRatioLowBouncy,
    stiffness = Spring.StiffnessLow,
)

/**
 * The slide starts a quarter of the container width away on the start side; for a 1080 px width it
 * begins 270 px off. A 300 ms fade-in runs alongside it. This same transition serves both enter
 * and pop-enter, so going back also slides in from the start side.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.braroriaEnterTransition(): EnterTransition =
    slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Start, animationSpec = BraroriaBouncySpring, initialOffset = { it / 4 }) +
        fadeIn(tween(durationMillis = 300))

/**
 * The exit only fades over 200 ms, shorter than the 300 ms enter fade, and it has no slide. This
 * same transition serves both exit and pop-exit.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.braroriaExitTransition(): ExitTransition =
    fadeOut(tween(durationMillis = 200))

// Deep link URI patterns
private const val DEEP_LINK_DOMAIN = "https://app.example"

/**
 * Hosts the app's navigation graph: every screen is registered either by its
 * [BraroriaScreen] name or by its type-safe route class.
 */
@Composable
fun BraroriaNavHost(
    navController: NavHostController,
    viewModel: BraroriaViewModel,
    modifier: Modifier = Modifier,
    pendingFriendRequestCount: Int,
    communityRefreshKey: Int,
    uncelebratedAchievementCount: Int,
    notificationInboxViewModel: NotificationInboxViewModel,
    notificationInboxState: NotificationInboxUiState,
    navigateForAssignmentItem: (AssignmentItemWithSubmissionData, NavHostController) -> Unit,
) {
    // Collected once here and shared by the onboarding and account destinations. Every emission of
    // viewModel.uiState recomposes the host, and both destinations read the same snapshot.
    val stateHolder = viewModel.uiState.collectAsState()
    // The delegate reads stateHolder.value. The onboarding destination reads state.user through
    // it, while the Account destination receives stateHolder itself.
    val state by stateHolder
    // Resolved in the host's scope and passed as parameters only to the daily challenge rounds; no
    // other destination receives these values from here.
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    // startDestination must match the route of a destination registered in this builder, here the
    // one at BraroriaScreen.Tre.name; if the two stop matching, the graph fails to build.
    NavHost(
        navController = navController,
        startDestination = BraroriaScreen.Tre.name,
        modifier = modifier,
        enterTransition = { braroriaEnterTransition() },
        exitTransition = { braroriaExitTransition() },
        popEnterTransition = { braroriaEnterTransition() },
        popExitTransition = { braroriaExitTransition() },
    ) {
        // String routes are the `name` values of BraroriaScreen, so a navigate call for these
        // screens has to use the same `name`; a literal that differs matches no destination.
        composable(BraroriaScreen.Tre.name) {
            // The home content, given the shared view model and the helpers that navigate from it.
            BraroriaNavHostEntry(navController, viewModel, it)
        }
        composable(BraroriaScreen.Lessons.name) {
            // Lessons shows the course browser for the user's language.
            courseBrowseDestination(viewModel, navController, it)
        }
        composable(BraroriaScreen.Practice.name) {
            // Practice opens games either by name or at a chosen difficulty.
            practiceDestination(navController, it)
        }
        composable(BraroriaScreen.Community.name) {
            // The friend request count and the refresh key come from the caller and are passed
            // straight through.
            communityDestination(navController, viewModel, pendingFriendRequestCount, communityRefreshKey, it)
        }
        composable(BraroriaScreen.Leaderboard.name, content = ComposableSingletonsBraroriaNavHostKt.leaderboardDestination)
        composable(BraroriaScreen.Friends.name) {
            // Friends gets a view model built around the shared one.
            friendsDestination(viewModel, it)
        }
        composable(BraroriaScreen.ActivityFeed.name, content = ComposableSingletonsBraroriaNavHostKt.activityFeedDestination)
        // The plain dictionary URI opens this default dictionary. A link on the same base path
        // that also carries the route's fields is matched by the DictionarySearchRoute destination
        // below.
        composable(
            route = BraroriaScreen.Dictionary.name,
            deepLinks = listOf(
                navDeepLink { uriPattern = "$DEEP_LINK_DOMAIN/dictionary" }
            )
        ) {
            // Read here because a composition local can only be read during composition, not
            // inside the viewModel initializer lambda.
            val analyticsService = LocalAnalyticsService.current
            val defaultDictViewModel =
                viewModel<DictionaryViewModel> {
                    createDictionaryViewModel(analyticsService)
                }

            DictionaryScreen(navController = navController, viewModel = defaultDictViewModel)
        }
        composable<DictionarySearchRoute>(
            deepLinks = listOf(
                navDeepLink<DictionarySearchRoute>(basePath = "$DEEP_LINK_DOMAIN/dictionary")
            )
        ) {
            // Decodes the typed route from the entry's arguments.
            val dictionarySearchRoute = it.toRoute<DictionarySearchRoute>()
            val analyticsService = LocalAnalyticsService.current
            // Held with remember and not in the entry's view model store, unlike the default
            // dictionary above. A new query or language pair builds a new view model, and the
            // instance is rebuilt whenever this destination re-enters composition.
            val dictViewModel = remember(dictionarySearchRoute.query, dictionarySearchRoute.language) {
                DictionaryViewModel(
                    dictionarySearchRoute.query,
                    dictionarySearchRoute.language,
                    analyticsService
                )
            }

            DictionaryScreen(navController = navController, viewModel = dictViewModel)
        }
        composable<OnboardingRoute> {
            val onboardingViewModel = remember {
                // remember has no keys, so the value built from state.user on first
                // composition is kept even if the user changes later. If the user is null at
                // that point, the wizard is not shown.
                state.user?.let { currentUser -> OnboardingViewModel(currentUser) }
            }
            onboardingViewModel?.let {
                // onComplete is remembered on navController, so the wizard receives the same
                // lambda instance across recompositions.
                OnboardingWizard(
                    viewModel = it,
                    onComplete = remember(navController) {
                        {
                            // Navigate directly to home screen (Tre)
                            navController.navigate(BraroriaScreen.Tre.name) {
                                // Inclusive popUpTo removes Tre and every entry above it, including this
                                // onboarding entry, so Back from Tre cannot return to onboarding.
                                popUpTo(BraroriaScreen.Tre.name) {
                                    inclusive = true
                                }
                            }
                        }
                    }
                )
            }
        }
        // Reached from startLearningSession and from the continue action on the course complete
        // screen.
        composable<LearningSessionRoute> {
            val sessionRoute = it.toRoute<LearningSessionRoute>()
            val analyticsService = LocalAnalyticsService.current
            // Keyed on all three route fields, so a change in course, lesson or practice mode
            // builds a fresh session view model.
            val learningSessionViewModel = remember(sessionRoute.courseId, sessionRoute.lessonId, sessionRoute.practiceMode) {
                LearningSessionViewModel(
                    sessionRoute.courseId, sessionRoute.lessonId, sessionRoute.practiceMode, analyticsService
                )
            }

            // The session screen also receives the shared view model along with its own.
            LearningSessionScreen(navController, learningSessionViewModel, viewModel)
        }
        // Reached from openCourse, which pushes a new entry on every call.
        composable<CourseDetailRoute> { backEntry ->
            val args = backEntry.toRoute<CourseDetailRoute>()
            val courseId = args.courseId

            // Falls back to English when no settings are available
            val language = viewModel.userSettingsRepository?.settings?.value?.language ?: "en"

            // Keyed on course and language, so a different course, or a language that now resolves
            // differently, builds a new CourseDetailViewModel.
            val detailCourseVM = remember(courseId, language) {
                CourseDetailViewModel(courseId, language)
            }

            // Both callbacks capture this destination's courseId. A lesson click pushes
            // LessonDetailRoute, and start learning pushes LearningSessionRoute, each carrying
            // that course.
            CourseDetailScreen(
                courseId = courseId,
                onLessonClick = { lessonId ->
                    openLessonDetail(navController, courseId, lessonId)
                },
                onStartLearning = { lessonId ->
                    startLearningSession(navController, courseId, lessonId)
                },
                modifier = Modifier.fillMaxSize(),
                viewModel = detailCourseVM
            )
        }
        // Reached from a course's lesson list and from an item's lesson link.
        composable<LessonDetailRoute> { backEntry ->
            val args = backEntry.toRoute<LessonDetailRoute>()
            val courseId = args.courseId
            val lessonId = args.lessonId

            // Keyed on both ids, since a lesson id is paired with its course here.
            val lessonVM = remember(courseId, lessonId) {
                LessonDetailViewModel(courseId, lessonId)
            }

            LessonDetailScreen(
                courseId = courseId,
                lessonId = lessonId,
                onItemClick = { itemId ->
                    openItemDetail(navController, itemId)
                },
                onStartLesson = {
                    startLearningSession(navController, courseId, lessonId)
                },
                modifier = Modifier.fillMaxSize(),
                viewModel = lessonVM
            )
        }
        // Reached from the lesson detail item list.
        composable<ItemDetailRoute> { backEntry ->
            val args = backEntry.toRoute<ItemDetailRoute>()
            val itemId = args.itemId

            val itemVM = remember(itemId) { ItemDetailViewModel(itemId) }

            // The lesson link uses the course and lesson ids supplied by the item screen, not ids
            // from an earlier route.
            ItemDetailScreen(
                itemId = itemId,
                modifier = Modifier.fillMaxSize(),
                viewModel = itemVM,
                onLessonClick = { courseId, lessonId ->
                    openLessonDetail(navController, courseId, lessonId)
                },
                // A Cornish term is looked up in the dictionary.
                onCornishTermClick = { term ->
                    searchCornishTerm(navController, term)
                }
            )
        }
        // Opened by name, so no difficulty is given and the view model uses its constructor
        // defaults.
        composable(BraroriaScreen.VerbConjugationGame.name) {

            // remember with no keys builds one instance per entry into composition; it is rebuilt
            // if the destination leaves composition and comes back.
            val verbVM = remember { VerbConjugationViewModel() }

            VerbConjugationGameScreen(
                navController = navController,
                viewModel = verbVM
            )
        }
        composable(BraroriaScreen.DictionaryPractice.name) {

            // Same remember pattern as the verb game: the view model is rebuilt each time this
            // destination enters composition.
            val dictPracticeVM = remember { DictionaryPracticeViewModel() }

            DictionaryPracticeScreen(
                navController = navController,
                viewModel = dictPracticeVM
            )
        }
        // The name route for this game. The difficulty-aware WordScrambleRoute destination is
        // registered separately below.
        composable(BraroriaScreen.WordScramble.name) {
            WordScrambleDest(navController, it, this)
        }
        // FlashcardSprint is opened only by name here, so openGameScreen reaches it through its
        // name string.
        composable(BraroriaScreen.FlashcardSprint.name) {
            FlashcardDest(navController, it, this)
        }
        composable(BraroriaScreen.Hangman.name) {
            HangmanDest(navController, it, this)
        }
        composable(BraroriaScreen.GuessTheWord.name) {
            GuessTheWordDest(navController, it, this)
        }
        // DailyChallenge is the one name-route game whose view model is held by the entry's store,
        // not by remember.
        composable(BraroriaScreen.DailyChallenge.name) {
            DailyChallengeDest(navController, it, this)
        }
        composable(BraroriaScreen.SentenceBuilder.name) {
            SentenceBuilderDest(navController, it, this)
        }
        composable(BraroriaScreen.CrosswordPuzzle.name) {
            CrosswordDest(navController, it, this)
        }
        composable(BraroriaScreen.PictureMatch.name) {
            PictureMatchDest(navController, it, this)
        }
        composable(BraroriaScreen.SpellingBee.name) {
            SpellingBeeDest(navController, it, this)
        }
        // Each helper registers one destination on the builder. The first four register by name;
        // the last two register by route class.
        listeningChallengeDestination(navController)
        fillInBlankDestination(navController)
        wordSearchDestination(navController)
        matchingPairsDestination(navController)
        locatePlaceDestination(navController)
        nameThatPlaceDestination(navController)
        // WordScrambleRoute is a separate destination from BraroriaScreen.WordScramble.name above:
        // the string route opens the game at its default difficulty and the route class opens it
        // at the difficulty the route carries. The other games registered both by name and by
        // route class are split the same way.
        wordScrambleDestination(navController)
        hangmanDestination(navController)
        // Route-class destinations for games that also have name routes above; each parses the
        // difficulty carried by its route.
        composable<SentenceBuilderRoute> {
            sentenceBuilderRouteContent(navController, this, it)
        }
        composable<CrosswordRoute> {
            crosswordRouteContent(navController, this, it)
        }
        composable<WordSearchRoute> {
            wordSearchRouteContent(navController, this, it)
        }
        composable<PictureMatchRoute> {
            pictureMatchRouteContent(navController, this, it)
        }
        composable<GuessTheWordRoute> {
            guessTheWordRouteContent(navController, this, it)
        }
        composable<FillInBlankRoute> {
            fillInBlankRouteContent(navController, this, it)
        }
        composable<MatchingPairsRoute> {
            matchingPairsRouteContent(navController, this, it)
        }
        composable<ListeningChallengeRoute> {
            listeningChallengeRouteContent(navController, this, it)
        }
        // SpellingBeeRoute, GameAchievements, Profile, SettingsAccount and Account. Profile gets
        // only the inbox state, while the inbox destination below receives the view model itself;
        // both come from the caller.
        braroriaNavHost(
            navController,
            viewModel,
            uncelebratedAchievementCount,
            notificationInboxState,
            stateHolder,
        )
        composable(BraroriaScreen.Subscription.name, content = ComposableSingletonsBraroriaNavHostKt.subscriptionDestination(viewModel))
        // CourseComplete, ChangePassword, Grammar, ClassDetail, AssignmentDetail, LiveSession and
        // PeerChallengeDetail. Opening an assignment item is left to the caller's callback, which
        // is passed through unchanged; this graph adds no route of its own for it.
        selectDirectionExternalNavGraph(navController, viewModel, navigateForAssignmentItem)
        composable<GrammarRuleDetailRoute>(content = ComposableSingletonsBraroriaNavHostKt.grammarRuleDetailDestination)
        // Peer challenge games are dispatched on the route's gameType, with the challenge id
        // passed as challengeId.
        composable<PeerChallengeGameRoute> { backStackEntry ->
            peerChallengeGameRouteContent(navController, backStackEntry)
        }
        // Only this destination is given the theme colors and strings resolved in the host, and it
        // uses them for its unsupported-type fallback.
        composable<DailyChallengeGameRoute> { backStackEntry ->
            dailyChallengeGameRouteContent(navController, backStackEntry, themeColors, strings)
        }
        // The inbox view model comes from the caller, so its lifetime is the caller's and not this
        // entry's. Its two callbacks open a global challenge's detail or game.
        composable<NotificationInboxRoute> {
            NotificationInboxScreen(
                viewModel = notificationInboxViewModel,
                onNavigateToChallengeDetail = { challengeId -> openGlobalChallenge(navController, challengeId) },
                onNavigateToChallengeGame = { challengeId, gameType ->
                    openGlobalChallengeGame(navController, challengeId, gameType)
                },
            )
        }
        // Only the controller is passed from here; the challenge id is not handed to the screen by
        // this destination.
        composable<GlobalChallengeDetailRoute> {
            GlobalChallengeDetailScreen(navController = navController)
        }
        // Global challenge games reuse the same dispatch as peer challenges, with the id passed as
        // globalChallengeId.
        composable<GlobalChallengeGameRoute> { backStackEntry ->
            gameRouteContent(navController, backStackEntry)
        }
        // Reached from the community tab's resources link.
        composable(BraroriaScreen.Resources.name) { backStackEntry ->
            resourcesRouteContent(navController, backStackEntry)
        }
        composable(BraroriaScreen.Credits.name) { backStackEntry ->
            creditsRouteContent(navController, backStackEntry)
        }
    }
}

@Composable
private fun AnimatedContentScope.courseBrowseDestination(
    viewModel: BraroriaViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // The language is read when this destination composes; when no settings repository or value
    // exists, "en" is used.
    val lang = viewModel.userSettingsRepository?.settings?.value?.language ?: "en"
    // Keyed by language so each language gets its own view model instance.
    val browseVm: CourseBrowseViewModel =
        viewModel(key = lang) { CourseBrowseViewModel(lang) }
    // Opening a course from here goes through openCourse, which pushes a CourseDetailRoute.
    CourseBrowseScreen(
        onOpenCourse = { id -> openCourse(navController, id) },
        viewModel = browseVm,
        modifier = Modifier.fillMaxSize(),
    )
}

@Composable
private fun AnimatedContentScope.practiceDestination(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // A plain game pick goes through openScreen. A pick with a difficulty goes through
    // openGameScreen, which uses the typed route where one exists.
    PracticeTabScreen(
        onGameSelected = { openScreen(navController, it) },
        onGameWithDifficultySelected = { screen, diff -> openGameScreen(navController, screen, diff) },
        modifier = Modifier.fillMaxSize(),
    )
}

@Composable
private fun AnimatedContentScope.communityDestination(
    navController: NavHostController,
    viewModel: BraroriaViewModel,
    pendingFriendRequestCount: Int,
    communityRefreshKey: Int,
    entry: NavBackStackEntry,
) {
    // Routes are the enum constant names, so renaming a BraroriaScreen constant changes its route
    // string. Each navigate call here pushes a new back stack entry.
    CommunityTabScreen(
        onOpenLeaderboard = { navController.navigate(BraroriaScreen.Leaderboard.name) },
        onOpenFriends = { navController.navigate(BraroriaScreen.Friends.name) },
        onOpenActivityFeed = { navController.navigate(BraroriaScreen.ActivityFeed.name) },
        onOpenResources = { navController.navigate(BraroriaScreen.Resources.name) },
        pendingFriendRequestCount = pendingFriendRequestCount,
        onRefreshPendingFriendCount = { viewModel.loadPendingFriendRequestCount() },
        communityRefreshKey = communityRefreshKey,
        modifier = Modifier.fillMaxSize(),
        onOpenChallenge = { openGlobalChallenge(navController, it) },
    )
}

@Composable
private fun AnimatedContentScope.friendsDestination(
    viewModel: BraroriaViewModel,
    entry: NavBackStackEntry,
) {
    // Held with remember and not in the entry's store, so a new FriendsViewModel wrapping the
    // shared view model is built each time this destination enters composition.
    val friendsVm = remember { FriendsViewModel(viewModel) }
    FriendsScreen(
        viewModel = friendsVm,
        modifier = Modifier.fillMaxSize(),
    )
}

@Composable
private fun WordScrambleDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    // Built with defaults and kept only by remember; the Dest functions below follow the same
    // pattern, apart from DailyChallengeDest.
    val scrambleViewModel = remember { WordScrambleViewModel() }
    WordScrambleScreen(navController, scrambleViewModel)
}

@Composable
private fun FlashcardDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    // No difficulty is supplied, so the flashcard view model starts with its constructor defaults.
    val flashcardViewModel = remember { FlashcardViewModel() }
    FlashcardScreen(navController, flashcardViewModel)
}

@Composable
private fun HangmanDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    // Same default-construction pattern as the Dest functions around it.
    val hangmanViewModel = remember { HangmanViewModel() }
    HangmanGameScreen(navController, hangmanViewModel)
}

@Composable
private fun GuessTheWordDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    val viewModel = remember { GuessTheWordViewModel() }
    GuessTheWordScreen(navController, viewModel)
}

@Composable
private fun DailyChallengeDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    // Kept with this back stack entry, so the challenge's rounds return to the same view model.
    DailyChallengeScreen(navController, viewModel { DailyChallengeViewModel() })
}

@Composable
private fun SentenceBuilderDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    val viewModel = remember { SentenceBuilderViewModel() }
    SentenceBuilderScreen(navController, viewModel)
}

@Composable
private fun CrosswordDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    val viewModel = remember { CrosswordViewModel() }
    CrosswordScreen(navController, viewModel)
}

@Composable
private fun PictureMatchDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    val viewModel = remember { PictureMatchViewModel() }
    PictureMatchScreen(navController, viewModel)
}

@Composable
private fun SpellingBeeDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    val viewModel = remember { SpellingBeeViewModel() }
    SpellingBeeScreen(navController, viewModel)
}

/**
 * Each helper in this group returns the result of composable, so calling it on the builder
 * registers one destination immediately.
 */
private fun androidx.navigation.NavGraphBuilder.listeningChallengeDestination(navController: NavHostController) = composable(BraroriaScreen.ListeningChallenge.name) { entry ->
    val vm = remember { ListeningChallengeViewModel() }
    ListeningChallengeScreen(navController, vm)
}

/**
 * The fully qualified names here resolve to the same classes as the imports at the top.
 */
private fun androidx.navigation.NavGraphBuilder.fillInBlankDestination(navController: NavHostController) = composable(BraroriaScreen.FillInBlank.name) { entry ->
    val vm = remember { com.belnenia.braroria.presentation.FillInBlankViewModel() }
    com.belnenia.braroria.games.FillInBlankScreen(navController, vm)
}

private fun androidx.navigation.NavGraphBuilder.wordSearchDestination(navController: NavHostController) = composable(BraroriaScreen.WordSearch.name) { entry ->
    val vm = remember { com.belnenia.braroria.presentation.WordSearchViewModel() }
    com.belnenia.braroria.games.WordSearchScreen(navController, vm)
}

private fun androidx.navigation.NavGraphBuilder.matchingPairsDestination(navController: NavHostController) = composable(BraroriaScreen.MatchingPairs.name) { entry ->
    val vm = remember { com.belnenia.braroria.presentation.MatchingPairsViewModel() }
    com.belnenia.braroria.games.MatchingPairsScreen(navController, vm)
}

/**
 * valueOf throws IllegalArgumentException for any string that is not the exact name of a
 * MiniGameDifficulty constant. Routes built by openGameScreen use difficulty.name, so they always
 * parse.
 */
private fun androidx.navigation.NavGraphBuilder.locatePlaceDestination(navController: NavHostController) = composable<LocateThePlaceRoute> { entry ->
    val diff = model.game.MiniGameDifficulty.valueOf(entry.toRoute<LocateThePlaceRoute>().difficulty)
    // Keyed on the parsed difficulty, so the same entry keeps its view model across
    // recompositions, and a different difficulty builds a new one.
    val vm = remember(diff) { LocatePlaceViewModel(diff) }
    LocatePlaceScreen(navController, vm)
}

/**
 * Same parse-and-remember steps as locatePlaceDestination, with the NameThatPlace route and view
 * model.
 */
private fun androidx.navigation.NavGraphBuilder.nameThatPlaceDestination(navController: NavHostController) = composable<NameThatPlaceRoute> { entry ->
    val diff = model.game.MiniGameDifficulty.valueOf(entry.toRoute<NameThatPlaceRoute>().difficulty)
    val vm = remember(diff) { NamePlaceViewModel(diff) }
    NamePlaceScreen(navController, vm)
}

/**
 * Matched by WordScrambleRoute from openGameScreen; the name route registered earlier is a
 * separate destination.
 */
private fun androidx.navigation.NavGraphBuilder.wordScrambleDestination(navController: NavHostController) = composable<WordScrambleRoute> { entry ->
    val diff = model.game.MiniGameDifficulty.valueOf(entry.toRoute<WordScrambleRoute>().difficulty)
    val vm = remember(diff) { WordScrambleViewModel(diff) }
    com.belnenia.braroria.games.WordScrambleScreen(navController, vm)
}

/**
 * Same parse-and-remember steps, producing a difficulty-specific HangmanViewModel.
 */
private fun androidx.navigation.NavGraphBuilder.hangmanDestination(navController: NavHostController) = composable<HangmanRoute> { entry ->
    val diff = model.game.MiniGameDifficulty.valueOf(entry.toRoute<HangmanRoute>().difficulty)
    val vm = remember(diff) { HangmanViewModel(diff) }
    com.belnenia.braroria.games.HangmanGameScreen(navController, vm)
}

// Composable destinations that open each mini-game screen with a view model
// remembered for the difficulty taken from the route.

@Composable
private fun sentenceBuilderRouteContent(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: SentenceBuilderRoute = backStackEntry.toRoute()
    // Fails with IllegalArgumentException when the route's string is not a MiniGameDifficulty
    // constant name.
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    // Only difficulty is passed by name; every other constructor parameter keeps its default,
    // unlike the challenge branches further down.
    val viewModel = remember(difficulty) { SentenceBuilderViewModel(difficulty = difficulty) }
    SentenceBuilderScreen(navController = navController, viewModel = viewModel)
}

/**
 * This and each destination below repeat the steps of sentenceBuilderRouteContent with their own
 * route and view model types, and fail the same way on an unknown difficulty string.
 */
@Composable
private fun crosswordRouteContent(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: CrosswordRoute = backStackEntry.toRoute()
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    // Rebuilt only when the parsed difficulty changes.
    val viewModel = remember(difficulty) { CrosswordViewModel(difficulty = difficulty) }
    CrosswordScreen(navController = navController, viewModel = viewModel)
}

@Composable
private fun wordSearchRouteContent(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: WordSearchRoute = backStackEntry.toRoute()
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    // Same steps as the crossword content above.
    val viewModel = remember(difficulty) { WordSearchViewModel(difficulty = difficulty) }
    WordSearchScreen(navController = navController, viewModel = viewModel)
}

@Composable
private fun pictureMatchRouteContent(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: PictureMatchRoute = backStackEntry.toRoute()
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    // Same steps as the crossword content above.
    val viewModel = remember(difficulty) { PictureMatchViewModel(difficulty = difficulty) }
    PictureMatchScreen(navController = navController, viewModel = viewModel)
}

@Composable
private fun guessTheWordRouteContent(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: GuessTheWordRoute = backStackEntry.toRoute()
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    // Same steps as the crossword content above.
    val viewModel = remember(difficulty) { GuessTheWordViewModel(difficulty = difficulty) }
    GuessTheWordScreen(navController = navController, viewModel = viewModel)
}

@Composable
private fun fillInBlankRouteContent(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: FillInBlankRoute = backStackEntry.toRoute()
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    // Same steps as the crossword content above.
    val viewModel = remember(difficulty) { FillInBlankViewModel(difficulty = difficulty) }
    FillInBlankScreen(navController = navController, viewModel = viewModel)
}

@Composable
private fun matchingPairsRouteContent(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: MatchingPairsRoute = backStackEntry.toRoute()
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    // Same steps as the crossword content above.
    val viewModel = remember(difficulty) { MatchingPairsViewModel(difficulty = difficulty) }
    MatchingPairsScreen(navController = navController, viewModel = viewModel)
}

@Composable
private fun listeningChallengeRouteContent(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: ListeningChallengeRoute = backStackEntry.toRoute()
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    // Same steps as the crossword content above.
    val viewModel = remember(difficulty) { ListeningChallengeViewModel(difficulty = difficulty) }
    ListeningChallengeScreen(navController = navController, viewModel = viewModel)
}

/**
 * Registers the destinations that share one BraroriaViewModel; state is passed as a State so only
 * the destination reading it recomposes.
 */
fun NavGraphBuilder.braroriaNavHost(
    navController: NavHostController,
    sharedViewModel: BraroriaViewModel,
    uncelebratedAchievementCount: Int,
    notificationInboxState: NotificationInboxUiState,
    state: State<KwysvaState>
) {
    // Spelling bee's typed route is registered here rather than with the other route contents, and
    // it uses the same parse-and-remember steps.
    composable<SpellingBeeRoute> { backStackEntry ->
        val route = backStackEntry.toRoute<SpellingBeeRoute>()
        val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
        val viewModel = remember(difficulty) { SpellingBeeViewModel(difficulty = difficulty) }
        SpellingBeeScreen(navController = navController, viewModel = viewModel)
    }
    // Reached by its name string; its view model is built with defaults.
    composable(BraroriaScreen.GameAchievements.name) {
        val gameAchievementViewModel = remember { GameAchievementViewModel() }
        // Keyed on Unit, so the effect is set up once when the destination enters composition, and
        // its dispose step runs once when it leaves; recompositions do not re-run it.
        DisposableEffect(Unit) { disposeWith(sharedViewModel) }
        GameAchievementsScreen(viewModel = gameAchievementViewModel, modifier = Modifier.fillMaxSize())
    }
    composable(BraroriaScreen.Profile.name) {
        // Profile navigation goes through openScreen, so its back-stack options depend on the
        // target screen.
        val navigate: (BraroriaScreen) -> Unit = remember(navController) {
            { screen: BraroriaScreen -> openScreen(navController, screen) }
        }
        // Remembered on the shared view model so ProfileTab gets a stable lambda for reloading the
        // count.
        val onRefreshAch: () -> Unit = remember(sharedViewModel) {
            { sharedViewModel.loadUncelebratedAchievementCount() }
        }
        // NotificationInboxRoute is passed as a value, which matches the
        // composable<NotificationInboxRoute> destination in the host.
        val onOpenNotifications: () -> Unit = remember(navController) {
            { navController.navigate(route = NotificationInboxRoute) }
        }
        // The achievement count and unread count come in as plain values from the host's caller,
        // not from state read here.
        ProfileTab(
            onNavigate = navigate,
            modifier = Modifier.fillMaxSize(),
            viewModel = sharedViewModel,
            uncelebratedAchievementCount = uncelebratedAchievementCount,
            onRefreshAchievementCount = onRefreshAch,
            onOpenNotifications = onOpenNotifications,
            notificationUnreadCount = notificationInboxState.unreadCount,
        )
    }
    // Unlike Profile, this destination navigates through navigateToScreen, which pushes with no
    // back-stack options.
    composable(BraroriaScreen.SettingsAccount.name) {
        val navigate: (BraroriaScreen) -> Unit = remember(navController) {
            { screen: BraroriaScreen -> navigateToScreen(navController, screen) }
        }
        ProfileSettingsScreen(
            onNavigate = navigate,
            sharedViewModel = sharedViewModel,
            modifier = Modifier.fillMaxSize()
        )
    }
    composable(BraroriaScreen.Account.name) {
        // The same manager instance is captured by both account callbacks below.
        val authNotificationManager = rememberNotificationManager()
        // Reads the shared state's current snapshot in this destination; the user shown comes from
        // that snapshot.
        val currentState = state.value
        // Both the logout and delete-account lambdas are remembered on the shared view model and
        // the manager, so new lambdas are made only when one of these changes.
        AccountDetailsScreen(
            user = currentState.user,
            authViewModel = sharedViewModel.authenticationViewModel,
            onNavigateToChangePassword = remember(navController) {
                { navController.navigate(route = BraroriaScreen.ChangePassword.name) }
            },
            onLogout = remember(sharedViewModel, authNotificationManager) {
                { sharedViewModel.authenticationViewModel.logout(authNotificationManager) }
            },
            onDeleteAccount = remember(sharedViewModel, authNotificationManager) {
                { sharedViewModel.authenticationViewModel.logout(authNotificationManager) }
            }
        )
    }
}

// Destinations for course completion, password change, grammar reference,
// class and assignment details, live sessions and peer challenges.
private fun NavGraphBuilder.selectDirectionExternalNavGraph(
    navController: NavHostController,
    viewModel: BraroriaViewModel,
    navigateForAssignmentItem: (AssignmentItemWithSubmissionData, NavHostController) -> Unit
) {
    // Shown at the end of a course session, with counts carried by the route.
    composable<CourseCompleteRoute> { backStackEntry ->
        val route: CourseCompleteRoute = backStackEntry.toRoute()
        val onBackToMainPage: () -> Unit = remember(navController) {
            {
                // Pops every entry above Tre and keeps Tre. If no Tre entry is on the stack,
                // popBackStack returns false and nothing is popped.
                navController.popBackStack(BraroriaScreen.Tre.name, inclusive = false)
            }
        }
        // Keyed on the route as well, so the lambda always captures the current courseId. Example:
        // Tre, CourseDetail, LearningSession, CourseComplete becomes Tre, then Tre,
        // LearningSession for the same course.
        val onContinue = remember(navController, route) {
            {
                navController.popBackStack(BraroriaScreen.Tre.name, inclusive = false)
                // Only the course id is passed, so the other LearningSessionRoute fields keep
                // their defaults.
                navController.navigate(
                    route = LearningSessionRoute(
                        route.courseId
                    )
                )
            }
        }
        // Arguments are positional: back, continue, the number correct, the number answered, then
        // the shared view model.
        GameCompleteScreen(
            onBackToMainPage, onContinue, route.numberCorrect, route.numberAnswered,
            viewModel,
        )
    }

    // Reached from the Account destination's change-password callback.
    composable(BraroriaScreen.ChangePassword.name) {
        val onBack: () -> Unit = remember(navController) {
            {
                // Pops only the top entry, returning to whatever opened this screen.
                navController.popBackStack()
            }
        }
        ChangePasswordScreen(
            onBack,
            viewModel.authenticationViewModel
        )
    }

    // The screen receives both the controller and a rule callback that pushes
    // GrammarRuleDetailRoute.
    composable(BraroriaScreen.Grammar.name) {
        val onRuleSelected = remember(navController) {
            { ruleId: String -> openGrammarRule(navController, ruleId) }
        }
        GrammarReferenceScreen(navController, onRuleSelected)
    }

    // Reached from openClass on the home screen.
    composable<ClassDetailRoute> { backStackEntry ->
        val route: ClassDetailRoute = backStackEntry.toRoute()
        val classId = route.classId

        // Both callbacks push typed detail routes and are remembered on navController, keeping the
        // same instances across recompositions.
        val onAssignmentSelected = remember(navController) {
            { assignmentId: String -> openAssignment(navController, assignmentId) }
        }
        val onChallengeSelected = remember(navController) {
            { challengeId: String -> openPeerChallenge(navController, challengeId) }
        }
        ClassDetailScreen(
            classId = classId,
            onAssignmentSelected = onAssignmentSelected,
            onChallengeSelected = onChallengeSelected,
            modifier = Modifier.fillMaxSize()
        )
    }

    // Reached from a class's assignment list.
    composable<AssignmentDetailRoute> { backStackEntry ->
        val route: AssignmentDetailRoute = backStackEntry.toRoute()
        val assignmentId = route.assignmentId

        // Keyed on the caller's callback too, so a new function passed into the host produces a
        // new click handler.
        val onItemSelected = remember(navigateForAssignmentItem, navController) {
            { itemWithSubmission: AssignmentItemWithSubmissionData ->
                openAssignmentItem(
                    navigateForAssignmentItem,
                    navController,
                    itemWithSubmission
                )
            }
        }
        AssignmentDetailScreen(
            assignmentId = assignmentId,
            onItemClick = onItemSelected,
            modifier = Modifier.fillMaxSize()
        )
    }

    // Only the session id is decoded; the screen also receives the controller.
    composable<LiveSessionRoute> { backStackEntry ->
        val route: LiveSessionRoute = backStackEntry.toRoute()
        LiveSessionScreen(
            sessionId = route.sessionId,
            navController = navController,
            modifier = Modifier.fillMaxSize()
        )
    }

    // Reached from a class's challenge list.
    composable<PeerChallengeDetailRoute> { backStackEntry ->
        val route: PeerChallengeDetailRoute = backStackEntry.toRoute()
        val challengeId = route.challengeId
        // Picking a game pushes PeerChallengeGameRoute with the chosen game type, which
        // ChallengeGameContent later matches.
        val onGameSelected = remember(navController) {
            { id: String, gameType: String ->
                openPeerChallengeGame(
                    navController,
                    id,
                    gameType
                )
            }
        }

        // Pops the top entry, returning to the class detail that opened this screen.
        val onBack: () -> Unit = remember(navController) {
            {
                navController.popBackStack()
            }
        }
        // The id, the game callback and back are passed positionally.
        PeerChallengeDetailScreen(challengeId, onGameSelected, onBack)
    }
}

/**
 * Shows the game screen for a challenge's game type. One dispatch serves both kinds of challenge:
 * a peer challenge passes [challengeId], a global one [globalChallengeId]. Each view model is kept
 * per challenge id.
 */
@Composable
private fun ChallengeGameContent(
    navController: NavHostController,
    gameType: String,
    challengeId: String? = null,
    globalChallengeId: String? = null,
) {
    // Keys join both ids, and a null id prints as "null". Peer challenge c1 gets the key
    // "c1:null", and global challenge g7 gets "null:g7", so the two kinds never share a view
    // model. The verb game is matched here as VERB_CONJUGATION, while the daily challenge dispatch
    // matches VERB_GAME.
    when (gameType) {
        "MATCHING_PAIRS" -> {
            // The view model is held by the back stack entry's view model store, keyed by
            // challenge id, so it is cleared when the entry is popped.
            val vm = viewModel(key = "$challengeId:$globalChallengeId") { MatchingPairsViewModel(challengeId = challengeId, globalChallengeId = globalChallengeId) }
            MatchingPairsScreen(navController, vm)
        }
        "CROSSWORD" -> {
            // Same key scheme as the branch above; only the challenge id fields are set, and other
            // parameters keep their defaults.
            val vm = viewModel(key = "$challengeId:$globalChallengeId") { CrosswordViewModel(challengeId = challengeId, globalChallengeId = globalChallengeId) }
            CrosswordScreen(navController, vm)
        }
        "WORD_SCRAMBLE" -> {
            val vm = viewModel(key = "$challengeId:$globalChallengeId") { WordScrambleViewModel(challengeId = challengeId, globalChallengeId = globalChallengeId) }
            WordScrambleScreen(navController, vm)
        }
        "WORD_SEARCH" -> {
            val vm = viewModel(key = "$challengeId:$globalChallengeId") { WordSearchViewModel(challengeId = challengeId, globalChallengeId = globalChallengeId) }
            WordSearchScreen(navController, vm)
        }
        "VERB_CONJUGATION" -> {
            val vm = viewModel(key = "$challengeId:$globalChallengeId") { VerbConjugationViewModel(challengeId = challengeId, globalChallengeId = globalChallengeId) }
            VerbConjugationGameScreen(navController, vm)
        }
        "HANGMAN" -> {
            // Same key scheme, so returning to this entry with the same ids reuses the stored
            // hangman view model.
            val vm = viewModel(key = "$challengeId:$globalChallengeId") { HangmanViewModel(challengeId = challengeId, globalChallengeId = globalChallengeId) }
            HangmanGameScreen(navController, vm)
        }
        "SPELLING_BEE" -> {
            val vm = viewModel(key = "$challengeId:$globalChallengeId") { SpellingBeeViewModel(challengeId = challengeId, globalChallengeId = globalChallengeId) }
            SpellingBeeScreen(navController, vm)
        }
        "FLASHCARD_SPRINT" -> {
            // The flashcard view model here gets only the challenge ids, without the time limit
            // that the daily challenge passes.
            val vm = viewModel(key = "$challengeId:$globalChallengeId") { FlashcardViewModel(challengeId = challengeId, globalChallengeId = globalChallengeId) }
            FlashcardScreen(navController, vm)
        }
        "SENTENCE_BUILDER" -> {
            val vm = viewModel(key = "$challengeId:$globalChallengeId") { SentenceBuilderViewModel(challengeId = challengeId, globalChallengeId = globalChallengeId) }
            SentenceBuilderScreen(navController, vm)
        }
        "FILL_IN_BLANK" -> {
            val vm = viewModel(key = "$challengeId:$globalChallengeId") { FillInBlankViewModel(challengeId = challengeId, globalChallengeId = globalChallengeId) }
            FillInBlankScreen(navController, vm)
        }
        "LISTENING_CHALLENGE" -> {
            val vm = viewModel(key = "$challengeId:$globalChallengeId") { ListeningChallengeViewModel(challengeId = challengeId, globalChallengeId = globalChallengeId) }
            ListeningChallengeScreen(navController, vm)
        }
        "GUESS_THE_WORD" -> {
            val vm = viewModel(key = "$challengeId:$globalChallengeId") { GuessTheWordViewModel(challengeId = challengeId, globalChallengeId = globalChallengeId) }
            GuessTheWordScreen(navController, vm)
        }
    }
}

// Shows the game screen for the peer challenge's game type; each view model is kept per challenge id.
@Composable
private fun AnimatedContentScope.peerChallengeGameRouteContent(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    // Decodes the peer challenge route; globalChallengeId stays null in the call below.
    val route = backStackEntry.toRoute<PeerChallengeGameRoute>()
    ChallengeGameContent(navController, route.gameType, challengeId = route.challengeId)
}

@Composable
private fun AnimatedContentScope.gameRouteContent(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    // This decodes the typed route from the entry's arguments. A gameType that matches no branch
    // composes no content.
    val args = backStackEntry.toRoute<GlobalChallengeGameRoute>()

    // Each game gets a view model bound to the global challenge, recreated when the challenge changes
    ChallengeGameContent(navController, args.gameType, globalChallengeId = args.challengeId)
}

@Composable
private fun AnimatedContentScope.creditsRouteContent(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    // Only the controller is passed on; the entry's arguments are not read.
    CreditsScreen(navController)
}

@Composable
private fun AnimatedContentScope.resourcesRouteContent(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    // Only the controller is passed on, as with credits.
    ResourcesScreen(navController)
}

@Composable
private fun AnimatedContentScope.dailyChallengeGameRouteContent(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    themeColors: BraroriaColorScheme,
    strings: StringResources,
) {
    // The route supplies the game type, challenge id, round number and question count, plus a time
    // limit that only the flashcard branch reads.
    val route = backStackEntry.toRoute<DailyChallengeGameRoute>()
    // Each game's view model is kept per challenge round.
    when (route.gameType) {
        "SENTENCE_BUILDER" -> {
            // The key is challenge id plus round number, so moving to the next round
            // builds a fresh view model, while recompositions within a round reuse the
            // same one. Because it is held by the back stack entry's view model store,
            // it is cleared when the entry is popped.
            val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                SentenceBuilderViewModel(
                    questionCount = route.questionCount,
                    dailyChallengeId = route.challengeId,
                    dailyChallengeRoundNumber = route.roundNumber
                )
            }
            SentenceBuilderScreen(navController = navController, viewModel = vm)
        }
        "FILL_IN_BLANK" -> {
            val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                // Same per-round key as the sentence builder branch; the question count comes from
                // the route.
                FillInBlankViewModel(questionCount = route.questionCount, dailyChallengeId = route.challengeId, dailyChallengeRoundNumber = route.roundNumber)
            }
            FillInBlankScreen(navController = navController, viewModel = vm)
        }
        "LISTENING_CHALLENGE" -> {
            val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                ListeningChallengeViewModel(questionCount = route.questionCount, dailyChallengeId = route.challengeId, dailyChallengeRoundNumber = route.roundNumber)
            }
            ListeningChallengeScreen(navController = navController, viewModel = vm)
        }
        "GUESS_THE_WORD" -> {
            val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                // Guess the word and crossword receive no questionCount from the route, only the
                // challenge and round.
                GuessTheWordViewModel(dailyChallengeId = route.challengeId, dailyChallengeRoundNumber = route.roundNumber)
            }
            GuessTheWordScreen(navController = navController, viewModel = vm)
        }
        "MATCHING_PAIRS" -> {
            val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                MatchingPairsViewModel(questionCount = route.questionCount, dailyChallengeId = route.challengeId, dailyChallengeRoundNumber = route.roundNumber)
            }
            MatchingPairsScreen(navController = navController, viewModel = vm)
        }
        "CROSSWORD" -> {
            val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                CrosswordViewModel(dailyChallengeId = route.challengeId, dailyChallengeRoundNumber = route.roundNumber)
            }
            CrosswordScreen(navController = navController, viewModel = vm)
        }
        "WORD_SCRAMBLE" -> {
            val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                WordScrambleViewModel(questionCount = route.questionCount, dailyChallengeId = route.challengeId, dailyChallengeRoundNumber = route.roundNumber)
            }
            WordScrambleScreen(navController = navController, viewModel = vm)
        }
        "VERB_GAME" -> {
            val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                // Matched as VERB_GAME here, unlike the challenge game dispatch above.
                VerbConjugationViewModel(questionCount = route.questionCount, dailyChallengeId = route.challengeId, dailyChallengeRoundNumber = route.roundNumber)
            }
            VerbConjugationGameScreen(navController = navController, viewModel = vm)
        }
        "PICTURE_MATCH" -> {
            val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                PictureMatchViewModel(questionCount = route.questionCount, dailyChallengeId = route.challengeId, dailyChallengeRoundNumber = route.roundNumber)
            }
            PictureMatchScreen(navController = navController, viewModel = vm)
        }
        "WORD_SEARCH" -> {
            val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                // The word search counts words, so the route's questionCount sets its word count.
                WordSearchViewModel(wordCount = route.questionCount, dailyChallengeId = route.challengeId, dailyChallengeRoundNumber = route.roundNumber)
            }
            WordSearchScreen(navController = navController, viewModel = vm)
        }
        "HANGMAN" -> {
            val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                // Same per-round key; each new round number builds a fresh hangman view model.
                HangmanViewModel(questionCount = route.questionCount, dailyChallengeId = route.challengeId, dailyChallengeRoundNumber = route.roundNumber)
            }
            HangmanGameScreen(navController = navController, viewModel = vm)
        }
        "SPELLING_BEE" -> {
            val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                SpellingBeeViewModel(questionCount = route.questionCount, dailyChallengeId = route.challengeId, dailyChallengeRoundNumber = route.roundNumber)
            }
            SpellingBeeScreen(navController = navController, viewModel = vm)
        }
        "FLASHCARD_SPRINT" -> {
            val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                // The only branch that passes the route's timeLimitSeconds.
                FlashcardViewModel(questionCount = route.questionCount, timeLimitSeconds = route.timeLimitSeconds, dailyChallengeId = route.challengeId, dailyChallengeRoundNumber = route.roundNumber)
            }
            FlashcardScreen(navController = navController, viewModel = vm)
        }
        else -> {
            // Any unmatched game type shows this centered message on the theme background instead
            // of a game.
            Box(
                modifier = Modifier.fillMaxSize().background(themeColors.primaryBackground),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Unsupported Game Type",
                        style = MaterialTheme.typography.headlineSmall,
                        color = themeColors.primaryText
                    )
                    Spacer(Modifier.height(8.dp))
                    // These two messages are literal text and do not change with
                    // the current strings.
                    Text(
                        text = "Game type '${route.gameType}' is not yet supported in Daily Challenge mode.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = themeColors.secondaryText,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(24.dp))
                    // Remembered on navController; pressing the button pops this entry and returns
                    // to the screen that pushed the round.
                    val popStack: () -> Unit = remember(navController) {
                        { navController.popBackStack() }
                    }
                    Button(onClick = popStack) {
                        GoBackButtonContent(strings)
                    }
                }
            }
        }
    }
}
