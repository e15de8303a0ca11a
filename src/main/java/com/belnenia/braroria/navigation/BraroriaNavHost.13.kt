package com.belnenia.braroria.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.belnenia.braroria.notifications.NotificationInboxUiState
import com.belnenia.braroria.notifications.NotificationInboxViewModel
import com.belnenia.braroria.onboarding.OnboardingRoute
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel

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
    navigateForAssignmentItem: (String, String) -> Unit,
) {
    // Collected once here and shared by OnboardingScreen and AccountScreen. Every emission of
    // viewModel.state recomposes the host, and both destinations read the same snapshot.
    val state by viewModel.state.collectAsState()
    // Resolved in the host's scope and passed as parameters only to DailyChallengeGameScreen; no
    // other destination receives these values from here.
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStrings.current

    // startDestination must match the route of a destination registered in this builder, here the
    // one at BraroriaScreen.Tre.name; if the two stop matching, the graph fails to build.
    NavHost(
        navController = navController,
        startDestination = BraroriaScreen.Tre.name,
        modifier = modifier,
    ) {
        // String routes are the `name` values of BraroriaScreen, so a navigate call for these
        // screens has to use the same `name`; a literal that differs matches no destination.
        composable(BraroriaScreen.Tre.name) {
            TreScreen(navController = navController, viewModel = viewModel)
        }
        composable(BraroriaScreen.Lessons.name) {
            LessonsScreen(viewModel = viewModel, navController = navController)
        }
        composable(BraroriaScreen.Practice.name) {
            PracticeScreen(navController = navController)
        }
        // The friend-request count and refresh key come only from the host's parameters, so
        // Community sees new values only when the caller passes them.
        composable(BraroriaScreen.Community.name) {
            CommunityScreen(
                navController = navController,
                pendingFriendRequestCount = pendingFriendRequestCount,
                viewModel = viewModel,
                refreshKey = communityRefreshKey,
            )
        }
        composable(BraroriaScreen.Leaderboard.name) {
            LeaderboardScreen()
        }
        composable(BraroriaScreen.Friends.name) {
            FriendsScreen(viewModel = viewModel)
        }
        composable(BraroriaScreen.ActivityFeed.name) {
            ActivityFeedScreen()
        }
        composable(BraroriaScreen.Dictionary.name) {
            DictionaryScreen(navController = navController)
        }
        // Type-safe destinations build their route from the class's serializer, so each route
        // class used with composable<T> has to be serializable. String routes and class routes
        // share this one graph.
        composable<DictionarySearchRoute> {
            DictionarySearchScreen(navController = navController)
        }
        composable<OnboardingRoute> {
            OnboardingScreen(state = state, navController = navController)
        }
        composable<LearningSessionRoute> {
            LearningSessionScreen(navController = navController, viewModel = viewModel)
        }
        composable<CourseDetailRoute> {
            CourseDetailScreen(viewModel = viewModel, navController = navController)
        }
        composable<LessonDetailRoute> {
            LessonDetailScreen(navController = navController)
        }
        composable<ItemDetailRoute> {
            ItemDetailScreen(navController = navController)
        }
        composable(BraroriaScreen.VerbConjugationGame.name) {
            VerbConjugationGameScreen(navController = navController)
        }
        composable(BraroriaScreen.DictionaryPractice.name) {
            DictionaryPracticeScreen(navController = navController)
        }
        composable(BraroriaScreen.WordScramble.name) {
            WordScrambleScreen(navController = navController)
        }
        composable(BraroriaScreen.FlashcardSprint.name) {
            FlashcardSprintScreen(navController = navController)
        }
        composable(BraroriaScreen.Hangman.name) {
            HangmanScreen(navController = navController)
        }
        composable(BraroriaScreen.GuessTheWord.name) {
            GuessTheWordScreen(navController = navController)
        }
        composable(BraroriaScreen.DailyChallenge.name) {
            DailyChallengeScreen(navController = navController)
        }
        composable(BraroriaScreen.SentenceBuilder.name) {
            SentenceBuilderScreen(navController = navController)
        }
        composable(BraroriaScreen.CrosswordPuzzle.name) {
            CrosswordPuzzleScreen(navController = navController)
        }
        composable(BraroriaScreen.PictureMatch.name) {
            PictureMatchScreen(navController = navController)
        }
        composable(BraroriaScreen.SpellingBee.name) {
            SpellingBeeScreen(navController = navController)
        }
        composable(BraroriaScreen.ListeningChallenge.name) {
            ListeningChallengeScreen(navController = navController)
        }
        composable(BraroriaScreen.FillInBlank.name) {
            FillInBlankScreen(navController = navController)
        }
        composable(BraroriaScreen.WordSearch.name) {
            WordSearchScreen(navController = navController)
        }
        composable(BraroriaScreen.MatchingPairs.name) {
            MatchingPairsScreen(navController = navController)
        }
        composable<LocateThePlaceRoute> {
            LocateThePlaceScreen(navController = navController)
        }
        composable<NameThatPlaceRoute> {
            NameThatPlaceScreen(navController = navController)
        }
        // WordScrambleRoute is a separate destination from BraroriaScreen.WordScramble.name above:
        // the string route opens WordScrambleScreen and the route class opens
        // WordScrambleGameScreen. The other games registered both by name and by route class are
        // split the same way, so navigating by name never lands in the game itself.
        composable<WordScrambleRoute> {
            WordScrambleGameScreen(navController = navController)
        }
        composable<HangmanRoute> {
            HangmanGameScreen(navController = navController)
        }
        composable<SentenceBuilderRoute> {
            SentenceBuilderGameScreen(navController = navController)
        }
        composable<CrosswordRoute> {
            CrosswordGameScreen(navController = navController)
        }
        composable<WordSearchRoute> {
            WordSearchGameScreen(navController = navController)
        }
        composable<PictureMatchRoute> {
            PictureMatchGameScreen(navController = navController)
        }
        composable<GuessTheWordRoute> {
            GuessTheWordGameScreen(navController = navController)
        }
        composable<FillInBlankRoute> {
            FillInBlankGameScreen(navController = navController)
        }
        composable<MatchingPairsRoute> {
            MatchingPairsGameScreen(navController = navController)
        }
        composable<ListeningChallengeRoute> {
            ListeningChallengeGameScreen(navController = navController)
        }
        composable<SpellingBeeRoute> {
            SpellingBeeGameScreen(navController = navController)
        }
        composable(BraroriaScreen.GameAchievements.name) {
            GameAchievementsScreen(viewModel = viewModel)
        }
        // Profile gets only the inbox state, while the inbox destination below receives the view
        // model itself; both come from the caller.
        composable(BraroriaScreen.Profile.name) {
            ProfileScreen(
                navController = navController,
                viewModel = viewModel,
                uncelebratedAchievementCount = uncelebratedAchievementCount,
                notificationInboxState = notificationInboxState,
            )
        }
        composable(BraroriaScreen.SettingsAccount.name) {
            SettingsAccountScreen(navController = navController, viewModel = viewModel)
        }
        composable(BraroriaScreen.Account.name) {
            AccountScreen(viewModel = viewModel, navController = navController, state = state)
        }
        composable(BraroriaScreen.Subscription.name) {
            SubscriptionScreen()
        }
        composable<CourseCompleteRoute> {
            CourseCompleteScreen(navController = navController, viewModel = viewModel)
        }
        composable(BraroriaScreen.ChangePassword.name) {
            ChangePasswordScreen(navController = navController, viewModel = viewModel)
        }
        composable(BraroriaScreen.Grammar.name) {
            GrammarScreen(navController = navController)
        }
        composable<GrammarRuleDetailRoute> {
            GrammarRuleDetailScreen()
        }
        composable<ClassDetailRoute> {
            ClassDetailScreen(navController = navController)
        }
        // Opening an assignment item is left to the caller's callback, which is passed through
        // unchanged; this graph adds no route of its own for it.
        composable<AssignmentDetailRoute> {
            AssignmentDetailScreen(
                onOpenItem = navigateForAssignmentItem,
                navController = navController,
            )
        }
        composable<LiveSessionRoute> {
            LiveSessionScreen(navController = navController)
        }
        composable<PeerChallengeDetailRoute> {
            PeerChallengeDetailScreen(navController = navController)
        }
        composable<PeerChallengeGameRoute> {
            PeerChallengeGameScreen(navController = navController)
        }
        composable<DailyChallengeGameRoute> {
            DailyChallengeGameScreen(
                navController = navController,
                themeColors = themeColors,
                strings = strings,
            )
        }
        composable<NotificationInboxRoute> {
            NotificationInboxScreen(
                viewModel = notificationInboxViewModel,
                navController = navController,
            )
        }
        composable<GlobalChallengeDetailRoute> {
            GlobalChallengeDetailScreen(navController = navController)
        }
        composable<GlobalChallengeGameRoute> {
            GlobalChallengeGameScreen(navController = navController)
        }
        composable(BraroriaScreen.Resources.name) {
            ResourcesScreen(navController = navController)
        }
        composable(BraroriaScreen.Credits.name) {
            CreditsScreen(navController = navController)
        }
    }
}
