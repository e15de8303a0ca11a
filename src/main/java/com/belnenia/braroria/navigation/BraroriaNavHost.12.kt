/*
 * Builds the app's navigation host, which plays a bouncy slide-and-fade animation between screens
 * and registers three type-safe routes: a game challenge, resources and credits. The game route's
 * arguments are decoded from its back stack entry, and a string game type picks which screen and
 * view model to build for the given challenge id. The host passes its controller to each screen so
 * screens navigate themselves, and gives it to the caller through a callback.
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
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.belnenia.braroria.credits.CreditsScreen
import com.belnenia.braroria.games.CrosswordScreen
import com.belnenia.braroria.games.FillInBlankScreen
import com.belnenia.braroria.games.FlashcardScreen
import com.belnenia.braroria.games.GuessTheWordScreen
import com.belnenia.braroria.games.HangmanGameScreen
import com.belnenia.braroria.games.ListeningChallengeScreen
import com.belnenia.braroria.games.MatchingPairsScreen
import com.belnenia.braroria.games.SentenceBuilderScreen
import com.belnenia.braroria.games.SpellingBeeScreen
import com.belnenia.braroria.games.VerbConjugationGameScreen
import com.belnenia.braroria.games.WordScrambleScreen
import com.belnenia.braroria.games.WordSearchScreen
import com.belnenia.braroria.presentation.CrosswordViewModel
import com.belnenia.braroria.presentation.FillInBlankViewModel
import com.belnenia.braroria.presentation.FlashcardViewModel
import com.belnenia.braroria.presentation.GuessTheWordViewModel
import com.belnenia.braroria.presentation.HangmanViewModel
import com.belnenia.braroria.presentation.ListeningChallengeViewModel
import com.belnenia.braroria.presentation.MatchingPairsViewModel
import com.belnenia.braroria.presentation.SentenceBuilderViewModel
import com.belnenia.braroria.presentation.SpellingBeeViewModel
import com.belnenia.braroria.presentation.VerbConjugationViewModel
import com.belnenia.braroria.presentation.WordScrambleViewModel
import com.belnenia.braroria.presentation.WordSearchViewModel
import com.belnenia.braroria.resources.ResourcesScreen

/**
 * Low damping lets the slide overshoot a little and settle, and low stiffness makes the settling
 * slow. It is typed for IntOffset, so it can drive the slide's pixel offset but not the fades.
 */
private val BraroriaBouncySpring = spring<IntOffset>(
    dampingRatio = Spring.DampingRatioLowBouncy,
    stiffness = Spring.StiffnessLow,
)

/**
 * The initialOffset lambda gets the full slide distance and starts the screen a quarter of the way
 * in, so on a 1080-pixel-wide container it begins 270 pixels off its resting place. The spring
 * drives the slide and a separate 300 ms tween drives the fade.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.braroriaEnterTransition(): EnterTransition =
    slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Start, animationSpec = BraroriaBouncySpring, initialOffset = { it / 4 }) +
        fadeIn(tween(durationMillis = 300))

/**
 * The exit only fades, with no slide, and its 200 ms is shorter than the 300 ms fade-in.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.braroriaExitTransition(): ExitTransition =
    fadeOut(tween(durationMillis = 200))

@Composable
fun BraroriaNavHost(
    navController: NavHostController = rememberNavController(),
    modifier: Modifier = Modifier,
    onNavControllerReady: (NavHostController) -> Unit = {},
    startDestination: Any = HomeRoute,
) {
    // SideEffect runs after every successful recomposition of this composable, not once, so the
    // callback may get the same controller many times and must tolerate repeat calls.
    SideEffect {
        onNavControllerReady(navController)
    }

    // The host fills the caller's bounds, and weight(1f) on the NavHost gives it all the height
    // the Column has left.
    Column(modifier = modifier.fillMaxSize()) {
        // Pop transitions reuse the forward ones, so going back also slides in from the Start side
        // instead of reversing the direction.
        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = Modifier.weight(1f),
            enterTransition = { braroriaEnterTransition() },
            exitTransition = { braroriaExitTransition() },
            popEnterTransition = { braroriaEnterTransition() },
            popExitTransition = { braroriaExitTransition() },
        ) {

        // The route type's fields are the arguments. gameRouteContent reads them back out of the
        // back stack entry.
        composable<GlobalChallengeGameRoute> { backStackEntry ->
            gameRouteContent(navController, backStackEntry)            }

        composable<ResourcesRoute> { backStackEntry ->
            resourcesRouteContent(navController, backStackEntry)            }

        composable<CreditsRoute> { backStackEntry ->
            creditsRouteContent(navController, backStackEntry)            }
        }
    }
}

@Composable
private fun AnimatedContentScope.creditsRouteContent(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    // Credits and resources screens get only the controller and take no arguments from their
    // entry.
    CreditsScreen(navController)
}

@Composable
private fun AnimatedContentScope.resourcesRouteContent(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    ResourcesScreen(navController)
}

@Composable
private fun AnimatedContentScope.gameRouteContent(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    // toRoute rebuilds the GlobalChallengeGameRoute from the entry's stored arguments. The when
    // below matches gameType against exact, case-sensitive strings and has no else branch, so an
    // unknown type shows an empty screen.
    val args = backStackEntry.toRoute<GlobalChallengeGameRoute>()

    // Each game gets a view model bound to the challenge, recreated when the challenge changes
    when (args.gameType) {
        "SENTENCE_BUILDER" -> {
            // The view model is kept only by remember in this composition, not in a
            // ViewModelStore. It lasts across recompositions but is lost whenever this content
            // leaves composition, and its state goes with it.
            val vm: SentenceBuilderViewModel = remember(args.challengeId) { SentenceBuilderViewModel(challengeId = args.challengeId) }
            SentenceBuilderScreen(navController, vm)
        }
        "FILL_IN_BLANK" -> {
            val vm: FillInBlankViewModel = remember(args.challengeId) { FillInBlankViewModel(challengeId = args.challengeId) }
            FillInBlankScreen(navController, vm)
        }
        "LISTENING_CHALLENGE" -> {
            val vm: ListeningChallengeViewModel = remember(args.challengeId) { ListeningChallengeViewModel(challengeId = args.challengeId) }
            ListeningChallengeScreen(navController, vm)
        }
        "GUESS_THE_WORD" -> {
            val vm: GuessTheWordViewModel = remember(args.challengeId) { GuessTheWordViewModel(challengeId = args.challengeId) }
            GuessTheWordScreen(navController, vm)
        }
        "MATCHING_PAIRS" -> {
            val vm: MatchingPairsViewModel = remember(args.challengeId) { MatchingPairsViewModel(challengeId = args.challengeId) }
            MatchingPairsScreen(navController, vm)
        }
        "CROSSWORD" -> {
            val vm: CrosswordViewModel = remember(args.challengeId) { CrosswordViewModel(challengeId = args.challengeId) }
            // Every branch follows the same pattern: remember a view model keyed on challengeId,
            // then pass it with the controller to the matching screen.
            CrosswordScreen(navController, vm)
        }
        "WORD_SCRAMBLE" -> {
            val vm: WordScrambleViewModel = remember(args.challengeId) { WordScrambleViewModel(challengeId = args.challengeId) }
            WordScrambleScreen(navController, vm)
        }
        "WORD_SEARCH" -> {
            val vm: WordSearchViewModel = remember(args.challengeId) { WordSearchViewModel(challengeId = args.challengeId) }
            WordSearchScreen(navController, vm)
        }
        "VERB_CONJUGATION" -> {
            val vm: VerbConjugationViewModel = remember(args.challengeId) { VerbConjugationViewModel(challengeId = args.challengeId) }
            // The string key, the view model and the screen do not share one naming pattern, so a
            // new game needs its key and both of its classes wired up by hand here.
            VerbConjugationGameScreen(navController, vm)
        }
        "HANGMAN" -> {
            val vm: HangmanViewModel = remember(args.challengeId) { HangmanViewModel(challengeId = args.challengeId) }
            HangmanGameScreen(navController, vm)
        }
        "SPELLING_BEE" -> {
            val vm: SpellingBeeViewModel = remember(args.challengeId) { SpellingBeeViewModel(challengeId = args.challengeId) }
            SpellingBeeScreen(navController, vm)
        }
        "FLASHCARD_SPRINT" -> {
            // The "FLASHCARD_SPRINT" key maps to the general FlashcardViewModel and
            // FlashcardScreen.
            val vm: FlashcardViewModel = remember(args.challengeId) { FlashcardViewModel(challengeId = args.challengeId) }
            FlashcardScreen(navController, vm)
        }
    }
}
