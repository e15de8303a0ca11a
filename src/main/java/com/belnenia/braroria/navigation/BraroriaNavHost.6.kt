/*
 * Builds the app's navigation graph: a set of private NavGraphBuilder extensions each register one
 * mini-game destination, and BraroriaNavHost calls them inside a single NavHost. Four games are
 * registered by string route and take no arguments, while four others use typed routes whose
 * difficulty field is read back with toRoute. Each destination creates its screen's view model
 * with remember and hands it, along with the shared NavHostController, to the screen.
 */
package com.belnenia.braroria.navigation

import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.belnenia.braroria.games.ListeningChallengeScreen
import com.belnenia.braroria.games.LocatePlaceScreen
import com.belnenia.braroria.games.LocatePlaceViewModel
import com.belnenia.braroria.games.NamePlaceScreen
import com.belnenia.braroria.games.NamePlaceViewModel
import com.belnenia.braroria.presentation.HangmanViewModel
import com.belnenia.braroria.presentation.ListeningChallengeViewModel
import com.belnenia.braroria.presentation.WordScrambleViewModel

/**
 * Because the view model is held by remember, it lives only as long as this destination stays in
 * composition and is built afresh when the destination is shown again.
 */
private fun androidx.navigation.NavGraphBuilder.listeningChallengeDestination(navController: NavHostController) = composable(Destination.ListeningChallenge.route) { entry ->
    val vm = remember { ListeningChallengeViewModel() }
    ListeningChallengeScreen(navController, vm)
}

private fun androidx.navigation.NavGraphBuilder.fillInBlankDestination(navController: NavHostController) = composable(Destination.FillInTheBlank.route) { entry ->
    val vm = remember { com.belnenia.braroria.presentation.FillInBlankViewModel() }
    com.belnenia.braroria.games.FillInBlankScreen(navController, vm)
}

private fun androidx.navigation.NavGraphBuilder.wordSearchDestination(navController: NavHostController) = composable(Destination.WordSearch.route) { entry ->
    val vm = remember { com.belnenia.braroria.presentation.WordSearchViewModel() }
    com.belnenia.braroria.games.WordSearchScreen(navController, vm)
}

private fun androidx.navigation.NavGraphBuilder.matchingPairsDestination(navController: NavHostController) = composable(Destination.MatchingPairs.route) { entry ->
    val vm = remember { com.belnenia.braroria.presentation.MatchingPairsViewModel() }
    com.belnenia.braroria.games.MatchingPairsScreen(navController, vm)
}

/**
 * The typed route carries the difficulty as a string, and valueOf turns it back into the enum; a
 * name that matches no MiniGameDifficulty constant throws IllegalArgumentException.
 */
private fun androidx.navigation.NavGraphBuilder.locatePlaceDestination(navController: NavHostController) = composable<LocateThePlaceRoute> { entry ->
    val diff = model.game.MiniGameDifficulty.valueOf(entry.toRoute<LocateThePlaceRoute>().difficulty)
    // Keying remember on diff replaces the view model whenever the same destination recomposes
    // with a different difficulty, rather than keeping one built for the old value.
    val vm = remember(diff) { LocatePlaceViewModel(diff) }
    LocatePlaceScreen(navController, vm)
}

private fun androidx.navigation.NavGraphBuilder.nameThatPlaceDestination(navController: NavHostController) = composable<NameThatPlaceRoute> { entry ->
    val diff = model.game.MiniGameDifficulty.valueOf(entry.toRoute<NameThatPlaceRoute>().difficulty)
    val vm = remember(diff) { NamePlaceViewModel(diff) }
    NamePlaceScreen(navController, vm)
}

private fun androidx.navigation.NavGraphBuilder.wordScrambleDestination(navController: NavHostController) = composable<WordScrambleRoute> { entry ->
    val diff = model.game.MiniGameDifficulty.valueOf(entry.toRoute<WordScrambleRoute>().difficulty)
    val vm = remember(diff) { WordScrambleViewModel(diff) }
    com.belnenia.braroria.games.WordScrambleScreen(navController, vm)
}

private fun androidx.navigation.NavGraphBuilder.hangmanDestination(navController: NavHostController) = composable<HangmanRoute> { entry ->
    val diff = model.game.MiniGameDifficulty.valueOf(entry.toRoute<HangmanRoute>().difficulty)
    val vm = remember(diff) { HangmanViewModel(diff) }
    com.belnenia.braroria.games.HangmanGameScreen(navController, vm)
}

/**
 * Creates the navigation controller and graph once per composition; the three repositories are
 * passed only to the destinations that take them, while every mini-game destination receives just
 * the controller.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable fun BraroriaNavHost(
    dictionaryRepository: DictionaryRepository,
    progressRepository: ProgressRepository,
    achievementRepository: AchievementRepository,
) {
    val navController = rememberNavController()
    // SharedTransitionLayout wraps the whole NavHost so that elements can share transitions across
    // destinations.
    SharedTransitionLayout {
        // The graph opens on Home, and every route named below must be registered here before
        // navController can navigate to it.
        NavHost(navController, startDestination = Destination.Home.route) {
            homeDestination(navController)
            houseDetailDestination(navController, dictionaryRepository, progressRepository)
            quizListDestination(navController, dictionaryRepository, progressRepository)
            quizDestination(navController, dictionaryRepository, progressRepository)
            roarDestination(navController, dictionaryRepository, progressRepository)
            listeningChallengeDestination(navController)
            fillInBlankDestination(navController)
            wordSearchDestination(navController)
            matchingPairsDestination(navController)
            // The last four calls register the typed, difficulty-bearing routes; the four before
            // them use plain string routes.
            locatePlaceDestination(navController)
            nameThatPlaceDestination(navController)
            wordScrambleDestination(navController)
            hangmanDestination(navController)
        }
    }
}
