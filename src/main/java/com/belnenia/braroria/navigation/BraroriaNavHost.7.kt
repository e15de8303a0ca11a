package com.belnenia.braroria.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.belnenia.braroria.games.CrosswordScreen
import com.belnenia.braroria.games.FillInBlankScreen
import com.belnenia.braroria.games.GuessTheWordScreen
import com.belnenia.braroria.games.ListeningChallengeScreen
import com.belnenia.braroria.games.MatchingPairsScreen
import com.belnenia.braroria.games.PictureMatchScreen
import com.belnenia.braroria.games.SentenceBuilderScreen
import com.belnenia.braroria.games.WordSearchScreen
import com.belnenia.braroria.presentation.CrosswordViewModel
import com.belnenia.braroria.presentation.FillInBlankViewModel
import com.belnenia.braroria.presentation.GuessTheWordViewModel
import com.belnenia.braroria.presentation.ListeningChallengeViewModel
import com.belnenia.braroria.presentation.MatchingPairsViewModel
import com.belnenia.braroria.presentation.PictureMatchViewModel
import com.belnenia.braroria.presentation.SentenceBuilderViewModel
import com.belnenia.braroria.presentation.WordSearchViewModel
import model.game.MiniGameDifficulty

// Composable destinations that open each mini-game screen with a view model
// remembered for the difficulty taken from the route.

@Composable
private fun sentenceBuilderDestination(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // toRoute rebuilds the route object from this entry's arguments, so the route type named here
    // has to be the one this destination was registered with.
    val route: SentenceBuilderRoute = backStackEntry.toRoute()
    // valueOf needs the exact constant name, case included, and throws IllegalArgumentException
    // for any other string. The route must therefore carry a name such as the enum's name property
    // gives.
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    // Keyed on difficulty, so a different difficulty builds a new view model. remember holds it
    // only while this destination stays in composition, so leaving the screen or recreating the
    // activity starts a fresh instance with fresh game state.
    val viewModel = remember(difficulty) { SentenceBuilderViewModel(difficulty = difficulty) }
    SentenceBuilderScreen(navController = navController, viewModel = viewModel)
}

/**
 * This and each destination below repeat the steps of sentenceBuilderDestination with their own
 * route and view model types, and fail the same way on an unknown difficulty string.
 */
@Composable
private fun crosswordDestination(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: CrosswordRoute = backStackEntry.toRoute()
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    val viewModel = remember(difficulty) { CrosswordViewModel(difficulty = difficulty) }
    CrosswordScreen(navController = navController, viewModel = viewModel)
}

@Composable
private fun wordSearchDestination(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: WordSearchRoute = backStackEntry.toRoute()
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    val viewModel = remember(difficulty) { WordSearchViewModel(difficulty = difficulty) }
    WordSearchScreen(navController = navController, viewModel = viewModel)
}

@Composable
private fun pictureMatchDestination(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: PictureMatchRoute = backStackEntry.toRoute()
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    val viewModel = remember(difficulty) { PictureMatchViewModel(difficulty = difficulty) }
    PictureMatchScreen(navController = navController, viewModel = viewModel)
}

@Composable
private fun guessTheWordDestination(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: GuessTheWordRoute = backStackEntry.toRoute()
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    val viewModel = remember(difficulty) { GuessTheWordViewModel(difficulty = difficulty) }
    GuessTheWordScreen(navController = navController, viewModel = viewModel)
}

@Composable
private fun fillInBlankDestination(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: FillInBlankRoute = backStackEntry.toRoute()
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    val viewModel = remember(difficulty) { FillInBlankViewModel(difficulty = difficulty) }
    FillInBlankScreen(navController = navController, viewModel = viewModel)
}

@Composable
private fun matchingPairsDestination(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: MatchingPairsRoute = backStackEntry.toRoute()
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    val viewModel = remember(difficulty) { MatchingPairsViewModel(difficulty = difficulty) }
    MatchingPairsScreen(navController = navController, viewModel = viewModel)
}

@Composable
private fun listeningChallengeDestination(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") composable: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val route: ListeningChallengeRoute = backStackEntry.toRoute()
    val difficulty = MiniGameDifficulty.valueOf(route.difficulty)
    val viewModel = remember(difficulty) { ListeningChallengeViewModel(difficulty = difficulty) }
    ListeningChallengeScreen(navController = navController, viewModel = viewModel)
}
