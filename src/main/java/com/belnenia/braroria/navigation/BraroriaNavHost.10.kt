/*
 * Builds the app's navigation graph. The first screen depends on whether FirebaseAuth already has
 * a signed-in user. Login and signup move to the dashboard once their AuthViewModel reports a
 * successful login. The dashboard passes sign-out and invitation actions both to the caller's
 * callbacks and to its own view model. A single peer challenge destination reads a game type
 * string and a challenge id from its route, then picks which game screen and view model to show.
 */
package com.belnenia.braroria.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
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
import com.google.firebase.auth.FirebaseAuth
import org.koin.androidx.compose.koinViewModel

/**
 * The caller owns the controller and the three callbacks, and every destination below navigates
 * through that one controller.
 */
@Composable
fun BraroriaNavHost(
    navController: NavHostController,
    onSendInvitation: (String) -> Unit,
    onAnswerInvitation: (String, Boolean) -> Unit,
    onSignOut: () -> Unit
) {
    // The start route is chosen from FirebaseAuth's current user when this composes, so a user
    // still signed in from an earlier session skips Home and lands on the dashboard.
    NavHost(
        navController = navController,
        startDestination = if (FirebaseAuth.getInstance().currentUser != null) DashboardRoute else HomeRoute
    ) {

        composable<LoginRoute> {
            // koinViewModel takes its owner from the current back stack entry, so the Login and
            // Signup destinations each get their own AuthViewModel and do not share typed fields.
            val viewModel = koinViewModel<AuthViewModel>()
            val state = viewModel.state
            // Keying the effect on the flag means it runs again only when isSuccessfulLogin
            // changes. Recomposing with the same true value does not navigate a second time.
            LaunchedEffect(state.isSuccessfulLogin) {
                if (state.isSuccessfulLogin) {
                    navController.navigate(DashboardRoute) {
                        // Popping to id 0 inclusive removes Home, Signup and Login, so Back from
                        // the dashboard cannot return to signed-out screens.
                        popUpTo(0) { inclusive = true }
                    }
                }
            }
            
            // onSignUpClick runs sign-up in this view model, while onNavigateToSignUp opens the
            // separate Signup destination with its own view model.
            LoginScreen(
                state = state,
                onSignInClick = { viewModel.signIn() },
                onSignUpClick = { viewModel.signUp() },
                onEmailChange = { viewModel.onEmailChange(it) },
                onPasswordChange = { viewModel.onPasswordChange(it) },
                onNameChange = { viewModel.onNameChange(it) },
                onTermsAccepted = { viewModel.onTermsAccepted(it) },
                onRetryEmailClick = { viewModel.retryEmailSend() },
                onNavigateToSignUp = { navController.navigate(SignupRoute) }
            )
        }

        composable<SignupRoute> {
            val viewModel = koinViewModel<AuthViewModel>()
            val state = viewModel.state
            
            LaunchedEffect(state.isSuccessfulLogin) {
                if (state.isSuccessfulLogin) {
                    navController.navigate(DashboardRoute) {
                        // Popping to HomeRoute inclusive removes Home and every entry pushed above
                        // it, such as Login and this Signup screen. This is narrower than Login's
                        // pop to id 0.
                        popUpTo(HomeRoute) { inclusive = true }
                    }
                }
            }

            // onNavigateToLogin pushes a new Login entry on top of Signup instead of popping back.
            // Switching between the two screens repeatedly therefore grows the back stack.
            SignupScreen(
                state = state,
                onSignUpClick = { viewModel.signUp() },
                onEmailChange = { viewModel.onEmailChange(it) },
                onPasswordChange = { viewModel.onPasswordChange(it) },
                onNameChange = { viewModel.onNameChange(it) },
                onTermsAccepted = { viewModel.onTermsAccepted(it) },
                onRetryEmailClick = { viewModel.retryEmailSend() },
                onNavigateToLogin = { navController.navigate(LoginRoute) }
            )
        }

        composable<DashboardRoute> {
            // The dashboard's view model comes from Koin and is tied to the Dashboard back stack
            // entry.
            val viewModel = koinViewModel<DashboardViewModel>()
            // For invitations, the caller's callback always runs before the matching view model
            // call. Accept and reject pass the inner request id with true or false respectively.
            Dashboard(
                navController = navController,
                state = viewModel.state,
                onLogout = {
                    onSignOut()
                    navController.navigate(HomeRoute) {
                        // onSignOut runs first, and then the whole stack, Dashboard included, is
                        // cleared. Back from Home then has no signed-in screen to return to.
                        popUpTo(0) { inclusive = true }
                    }
                },
                onDeleteAccount = { viewModel.deleteAccount() },
                onSendInvite = { email ->
                    onSendInvitation(email)
                    viewModel.sendInvite(email)
                },
                onAcceptInvite = { request ->
                    onAnswerInvitation(request.request.id, true)
                    viewModel.acceptInvitation(request)
                },
                onRejectInvite = { request ->
                    onAnswerInvitation(request.request.id, false)
                    viewModel.rejectInvitation(request)
                }
            )
        }

        // Shows the game screen for the challenge's game type; each view model is kept per challenge id.
        composable<PeerChallengeGameRoute> { backStackEntry ->
            val route = backStackEntry.toRoute<PeerChallengeGameRoute>()
            // The game type is matched as a plain string against twelve names. A value that
            // matches none of them renders nothing in this destination.
            when (route.gameType) {
                "MATCHING_PAIRS" -> {
                    // These view models are built directly rather than through Koin, and only
                    // remember holds them. A new instance is made when challengeId changes or when
                    // the destination leaves and re-enters composition, and none is kept by a
                    // ViewModelStore across configuration changes.
                    val vm = remember(route.challengeId) { MatchingPairsViewModel(challengeId = route.challengeId) }
                    MatchingPairsScreen(navController, vm)
                }
                "CROSSWORD" -> {
                    val vm = remember(route.challengeId) { CrosswordViewModel(challengeId = route.challengeId) }
                    CrosswordScreen(navController, vm)
                }
                "WORD_SCRAMBLE" -> {
                    val vm = remember(route.challengeId) { WordScrambleViewModel(challengeId = route.challengeId) }
                    WordScrambleScreen(navController, vm)
                }
                "WORD_SEARCH" -> {
                    val vm = remember(route.challengeId) { WordSearchViewModel(challengeId = route.challengeId) }
                    WordSearchScreen(navController, vm)
                }
                "VERB_CONJUGATION" -> {
                    val vm = remember(route.challengeId) { VerbConjugationViewModel(challengeId = route.challengeId) }
                    // The VERB_CONJUGATION string maps to VerbConjugationGameScreen, so the screen
                    // name does not simply mirror the type string.
                    VerbConjugationGameScreen(navController, vm)
                }
                "HANGMAN" -> {
                    val vm = remember(route.challengeId) { HangmanViewModel(challengeId = route.challengeId) }
                    HangmanGameScreen(navController, vm)
                }
                "SPELLING_BEE" -> {
                    val vm = remember(route.challengeId) { SpellingBeeViewModel(challengeId = route.challengeId) }
                    SpellingBeeScreen(navController, vm)
                }
                "FLASHCARD_SPRINT" -> {
                    // FLASHCARD_SPRINT uses the general FlashcardViewModel and FlashcardScreen,
                    // with the challenge id as the only difference from a non-challenge setup.
                    val vm = remember(route.challengeId) { FlashcardViewModel(challengeId = route.challengeId) }
                    FlashcardScreen(navController, vm)
                }
                "SENTENCE_BUILDER" -> {
                    val vm = remember(route.challengeId) { SentenceBuilderViewModel(challengeId = route.challengeId) }
                    SentenceBuilderScreen(navController, vm)
                }
                "FILL_IN_BLANK" -> {
                    val vm = remember(route.challengeId) { FillInBlankViewModel(challengeId = route.challengeId) }
                    FillInBlankScreen(navController, vm)
                }
                "LISTENING_CHALLENGE" -> {
                    val vm = remember(route.challengeId) { ListeningChallengeViewModel(challengeId = route.challengeId) }
                    ListeningChallengeScreen(navController, vm)
                }
                "GUESS_THE_WORD" -> {
                    // Every branch follows one pattern: a type string, a view model built from
                    // challengeId, and a screen taking navController and that view model. A new
                    // game type needs all three pieces added here.
                    val vm = remember(route.challengeId) { GuessTheWordViewModel(challengeId = route.challengeId) }
                    GuessTheWordScreen(navController, vm)
                }
            }
        }

    }
}
