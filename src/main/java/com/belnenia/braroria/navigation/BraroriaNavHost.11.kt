/*
 * Builds the app's navigation graph inside a composition that supplies theme colors and localized
 * strings to every screen it hosts. The theme name and variant are collected from an injected
 * ThemeRepository and turned into a color scheme. The language is read from the context and mapped
 * to a StringResources set, which is provided through LocalLocalizedStrings before NavHost is
 * composed. The graph starts at Routes.splash. For a daily challenge route it decodes the typed
 * route and dispatches on its gameType string to one of thirteen game screens, each with a view
 * model built from the route's fields. Any other game type gets a fallback screen whose button
 * pops the back stack.
 */
package com.belnenia.braroria.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.belnenia.braroria.games.CrosswordScreen
import com.belnenia.braroria.games.FillInBlankScreen
import com.belnenia.braroria.games.FlashcardScreen
import com.belnenia.braroria.games.GuessTheWordScreen
import com.belnenia.braroria.games.HangmanGameScreen
import com.belnenia.braroria.games.ListeningChallengeScreen
import com.belnenia.braroria.games.MatchingPairsScreen
import com.belnenia.braroria.games.PictureMatchScreen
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
import com.belnenia.braroria.presentation.PictureMatchViewModel
import com.belnenia.braroria.presentation.SentenceBuilderViewModel
import com.belnenia.braroria.presentation.SpellingBeeViewModel
import com.belnenia.braroria.presentation.VerbConjugationViewModel
import com.belnenia.braroria.presentation.WordScrambleViewModel
import com.belnenia.braroria.presentation.WordSearchViewModel
import org.koin.compose.koinInject
import resources.StringResources

/**
 * navController is passed to every game screen so each can navigate on its own, and the fallback
 * button uses it to pop the back stack.
 */
@Composable
fun BraroriaNavHost(
    navController: NavHostController,
    localeAppCompatDelegate: LocaleAppCompatDelegate
) {
    // The repository comes from the Koin container rather than from the caller, so only the
    // controller and delegate are parameters.
    val themeRepository: ThemeRepository = koinInject()

    // collectAsState without an initial value needs a StateFlow. Each new emission recomposes this
    // function and feeds the remember key below.
    val themeName by themeRepository.selectedTheme.collectAsState()
    val variant by themeRepository.selectedVariant.collectAsState()
    // The scheme is rebuilt only when the theme name or the variant changes. Changing just the
    // variant, for example, still produces a new scheme, because both values are keys.
    val themeColors = remember(themeName, variant) { themeName.toColorScheme(variant) }

    val appContext = LocalContext.current

    // With no key, the language is read once, on first composition. A later change is seen only
    // when this composable is composed anew, for example after the activity is recreated.
    val currentLanguage by remember {
        mutableStateOf(AppLocale.getCurrentLanguage(appContext))
    }

    // The StringResources lookup runs once per language code rather than on every recomposition.
    val resolvedStrings = remember(currentLanguage) {
        StringResources.fromLanguageCode(currentLanguage)
    }

    // Everything below, including each game screen inside NavHost, reads its strings from this
    // provider rather than resolving the language itself.
    CompositionLocalProvider(LocalLocalizedStrings provides resolvedStrings) {
        // This call must sit inside the provider so it returns the set just provided. Outside the
        // provider it would see whatever default LocalLocalizedStrings declares. Here it is used
        // only for the fallback button label.
        val strings = localizedStrings()
        NavHost(
            navController = navController,
            startDestination = Routes.splash
        ) {
            // The destination is matched by route type, and toRoute rebuilds the
            // DailyChallengeGameRoute, with gameType, challengeId, roundNumber and questionCount,
            // from the back stack entry's arguments.
            composable<DailyChallengeGameRoute> { backStackEntry ->
                val route = backStackEntry.toRoute<DailyChallengeGameRoute>()
                // Each game's view model is kept per challenge round.
                when (route.gameType) {
                    "SENTENCE_BUILDER" -> {
                        // The key is challenge id plus round number, so moving to the next round
                        // builds a fresh view model, while recompositions within a round reuse the
                        // same one. Because it is held by the back stack entry's view model store,
                        // it survives configuration changes and is cleared when the entry is popped.
                        val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                            // For this game the route's questionCount is passed as
                            // overrideDifficultyScore, not as a question count.
                            SentenceBuilderViewModel(
                                overrideDifficultyScore = route.questionCount,
                                challengeId = route.challengeId,
                                roundNumber = route.roundNumber
                            )
                        }
                        // The screen receives the view model created above, so it does not build
                        // its own.
                        SentenceBuilderScreen(navController = navController, viewModel = vm)
                    }
                    "FILL_IN_BLANK" -> {
                        // Every branch uses the same key format, for example challenge 7, round 2
                        // gives "7:2". Keys cannot collide across game types, because a back stack
                        // entry holds one decoded route and therefore one gameType.
                        val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                            // Here questionCount goes to overrideQuestionCount, the usual mapping
                            // for most games below.
                            FillInBlankViewModel(overrideQuestionCount = route.questionCount, challengeId = route.challengeId, roundNumber = route.roundNumber)
                        }
                        FillInBlankScreen(navController = navController, viewModel = vm)
                    }
                    "LISTENING_CHALLENGE" -> {
                        val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                            ListeningChallengeViewModel(overrideQuestionCount = route.questionCount, challengeId = route.challengeId, roundNumber = route.roundNumber)
                        }
                        ListeningChallengeScreen(navController = navController, viewModel = vm)
                    }
                    "GUESS_THE_WORD" -> {
                        val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                            // Guess the word takes no override, so the route's questionCount has
                            // no effect for this game type.
                            GuessTheWordViewModel(challengeId = route.challengeId, roundNumber = route.roundNumber)
                        }
                        GuessTheWordScreen(navController = navController, viewModel = vm)
                    }
                    "MATCHING_PAIRS" -> {
                        val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                            // As with sentence builder, questionCount feeds
                            // overrideDifficultyScore for matching pairs.
                            MatchingPairsViewModel(overrideDifficultyScore = route.questionCount, challengeId = route.challengeId, roundNumber = route.roundNumber)
                        }
                        MatchingPairsScreen(navController = navController, viewModel = vm)
                    }
                    "CROSSWORD" -> {
                        val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                            // Crossword takes only the challenge id and round, so questionCount is
                            // not used here either.
                            CrosswordViewModel(challengeId = route.challengeId, roundNumber = route.roundNumber)
                        }
                        CrosswordScreen(navController = navController, viewModel = vm)
                    }
                    "WORD_SCRAMBLE" -> {
                        val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                            WordScrambleViewModel(overrideQuestionCount = route.questionCount, challengeId = route.challengeId, roundNumber = route.roundNumber)
                        }
                        WordScrambleScreen(navController = navController, viewModel = vm)
                    }
                    "VERB_GAME" -> {
                        val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                            // The route's string is "VERB_GAME", while the screen and view model
                            // carry the VerbConjugation name. The string has to match exactly for
                            // this branch to be chosen.
                            VerbConjugationViewModel(overrideQuestionCount = route.questionCount, challengeId = route.challengeId, roundNumber = route.roundNumber)
                        }
                        VerbConjugationGameScreen(navController = navController, viewModel = vm)
                    }
                    "PICTURE_MATCH" -> {
                        val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                            PictureMatchViewModel(overrideQuestionCount = route.questionCount, challengeId = route.challengeId, roundNumber = route.roundNumber)
                        }
                        PictureMatchScreen(navController = navController, viewModel = vm)
                    }
                    "WORD_SEARCH" -> {
                        val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                            WordSearchViewModel(overrideQuestionCount = route.questionCount, challengeId = route.challengeId, roundNumber = route.roundNumber)
                        }
                        WordSearchScreen(navController = navController, viewModel = vm)
                    }
                    "HANGMAN" -> {
                        val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                            HangmanViewModel(overrideQuestionCount = route.questionCount, challengeId = route.challengeId, roundNumber = route.roundNumber)
                        }
                        HangmanGameScreen(navController = navController, viewModel = vm)
                    }
                    "SPELLING_BEE" -> {
                        val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                            SpellingBeeViewModel(overrideQuestionCount = route.questionCount, challengeId = route.challengeId, roundNumber = route.roundNumber)
                        }
                        SpellingBeeScreen(navController = navController, viewModel = vm)
                    }
                    "FLASHCARD_SPRINT" -> {
                        val vm = viewModel(key = "${route.challengeId}:${route.roundNumber}") {
                            // The route's "FLASHCARD_SPRINT" maps to the plain flashcard view
                            // model and screen, with questionCount as the override.
                            FlashcardViewModel(overrideQuestionCount = route.questionCount, challengeId = route.challengeId, roundNumber = route.roundNumber)
                        }
                        FlashcardScreen(navController = navController, viewModel = vm)
                    }
                    else -> {
                        // Any gameType string not matched above lands here, including a
                        // differently cased spelling of a known one, such as "hangman". The box
                        // fills the screen with the theme's primary background.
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
                                // The raw gameType is shown so the unmatched value is visible on
                                // screen.
                                Text(
                                    text = "Game type '${route.gameType}' is not yet supported in Daily Challenge mode.",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = themeColors.secondaryText,
                                    textAlign = TextAlign.Center
                                )
                                Spacer(Modifier.height(24.dp))
                                // Remembering the lambda keyed on navController keeps the same
                                // onClick instance across recompositions. It is rebuilt only if a
                                // different controller is passed in.
                                val popStack: () -> Unit = remember(navController) {
                                    { navController.popBackStack() }
                                }
                                // Pressing the button pops this daily challenge entry and returns
                                // to whatever destination lies beneath it on the back stack.
                                Button(onClick = popStack) {
                                    // The label comes from the localized strings resolved above,
                                    // so it follows the app language, unlike the two texts above
                                    // it.
                                    ButtonLabelContent(strings)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
