package com.belnenia.braroria.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.belnenia.braroria.games.CrosswordScreen
import com.belnenia.braroria.games.DailyChallengeScreen
import com.belnenia.braroria.games.FlashcardScreen
import com.belnenia.braroria.games.GuessTheWordScreen
import com.belnenia.braroria.games.HangmanGameScreen
import com.belnenia.braroria.games.PictureMatchScreen
import com.belnenia.braroria.games.SentenceBuilderScreen
import com.belnenia.braroria.games.SpellingBeeScreen
import com.belnenia.braroria.games.WordScrambleScreen
import com.belnenia.braroria.presentation.CrosswordViewModel
import com.belnenia.braroria.presentation.DailyChallengeViewModel
import com.belnenia.braroria.presentation.FlashcardViewModel
import com.belnenia.braroria.presentation.GuessTheWordViewModel
import com.belnenia.braroria.presentation.HangmanViewModel
import com.belnenia.braroria.presentation.PictureMatchViewModel
import com.belnenia.braroria.presentation.SentenceBuilderViewModel
import com.belnenia.braroria.presentation.SpellingBeeViewModel
import com.belnenia.braroria.presentation.WordScrambleViewModel

/**
 * Each destination builds its own view model and passes it, with the shared controller, to its
 * screen.
 */
@Composable
private fun WordScrambleDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    // remember keeps this instance only while the destination stays in composition. Recompositions
    // reuse it, but returning to the route after navigating away, or recreating the activity on
    // rotation, builds a fresh one, losing any state it held.
    val scrambleViewModel = remember { WordScrambleViewModel() }
    WordScrambleScreen(navController, scrambleViewModel)
}

@Composable
private fun FlashcardDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    // Same lifetime as the scramble model: rebuilt when re-entering composition.
    val flashcardViewModel = remember { FlashcardViewModel() }
    FlashcardScreen(navController, flashcardViewModel)
}

@Composable
private fun HangmanDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    // Rebuilt on return to this route, so a game in progress restarts.
    val hangmanViewModel = remember { HangmanViewModel() }
    HangmanGameScreen(navController, hangmanViewModel)
}

@Composable
private fun GuessTheWordDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    // Lives only while this destination is composed.
    val viewModel = remember { GuessTheWordViewModel() }
    GuessTheWordScreen(navController, viewModel)
}

@Composable
private fun DailyChallengeDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    // Not kept across activity recreation.
    val viewModel = remember { DailyChallengeViewModel() }
    DailyChallengeScreen(navController, viewModel)
}

@Composable
private fun SentenceBuilderDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    // Recreated whenever this destination re-enters composition.
    val viewModel = remember { SentenceBuilderViewModel() }
    SentenceBuilderScreen(navController, viewModel)
}

@Composable
private fun CrosswordDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    // Lost when the route leaves composition.
    val viewModel = remember { CrosswordViewModel() }
    CrosswordScreen(navController, viewModel)
}

@Composable
private fun PictureMatchDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    // Recreated after navigating away and back.
    val viewModel = remember { PictureMatchViewModel() }
    PictureMatchScreen(navController, viewModel)
}

@Composable
private fun SpellingBeeDest(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    animatedVisibilityScope: AnimatedContentScope,
) {
    // Same per-composition lifetime as the other destinations.
    val viewModel = remember { SpellingBeeViewModel() }
    SpellingBeeScreen(navController, viewModel)
}
