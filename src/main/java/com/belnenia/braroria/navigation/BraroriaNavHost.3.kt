/*
 * Builds the app's navigation graph from one composable. It collects the shared BraroriaViewModel
 * state and passes it, with the controller, to the three tab screens keyed by BraroriaScreen
 * names. Other destinations use typed serializable routes: their arguments are decoded from the
 * back stack entry and fed to per-screen view models, which are built with the analytics service
 * read from composition. Forward navigation slides toward the start edge and back navigation
 * slides toward the end edge.
 */
package com.belnenia.braroria.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import androidx.navigation.toRoute

import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.dictionary.DictionaryScreen
import com.belnenia.braroria.dictionary.DictionaryViewModel
import com.belnenia.braroria.onboarding.OnboardingViewModel
import com.belnenia.braroria.onboarding.OnboardingWizard
import com.belnenia.braroria.presentation.LearningSessionViewModel

import kotlinx.serialization.Serializable

import learning.LearningSessionScreen

import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel

// Typed navigation to dictionary search
@Serializable
data class DictionarySearchRoute(val query: String, val language: String)

// Deep link URI patterns
private const val DEEP_LINK_DOMAIN = "https://app.example"

// Reusable transition animations for navigation
private const val NAV_ANIMATION_DURATION = 300
/**
 * Pop transitions take 200 ms against 300 ms for forward ones, so going back finishes faster.
 */
private const val POP_ANIMATION_DURATION = 200

/**
 * Main application NavHost.
 *
 * Main tabs: Tre, Quattuor, Quinque.
 * Additional screen routes for dictionary, learning session and onboarding.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun BraroriaNavHost(
    navController: NavHostController,
    viewModel: BraroriaViewModel
) {
    // Collect the UI state
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Places the NavHost inside a SharedTransitionScope so destinations can take part in
    // shared-element transitions.
    SharedTransitionLayout {

    // The graph mixes string routes (BraroriaScreen names) with serializable typed routes, and it
    // starts at Tre.
    NavHost(
        navController = navController,
        startDestination = BraroriaScreen.Tre.name,
        modifier = Modifier.fillMaxSize(),
        // Smooth transitions between navigation destinations
        enterTransition = {
            slideIntoContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.Start,
                animationSpec = tween(NAV_ANIMATION_DURATION)
            )
        },
        exitTransition = {
            slideOutOfContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.Start,
                animationSpec = tween(NAV_ANIMATION_DURATION)
            )
        },
        popEnterTransition = {
            slideIntoContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.End,
                animationSpec = tween(POP_ANIMATION_DURATION)
            )
        },
        popExitTransition = {
            slideOutOfContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.End,
                animationSpec = tween(POP_ANIMATION_DURATION)
            )
        }
    ) {
        // Main tabs

        composable(
            route = BraroriaScreen.Tre.name
        ) {
            // onNavigateToSection passes the section string straight to navigate, so it has to
            // match a route registered in this graph, or navigate throws. onStartLesson builds a
            // path from the lesson id: id 7 gives "lesson_page/7".
            BraroriaHomeScreen(
                uiState = uiState, // Из существующей модели
                viewModel = viewModel, // Из существующей модели
                navController = navController,
                onNavigateToSection = { section ->
                    navController.navigate(section)
                },
                onStartLesson = { lessonId ->
                    navController.navigate("lesson_page/$lessonId")
                }
            )
        }

        composable(
            route = BraroriaScreen.Quattuor.name
        ) {
            KvadroScreen(
                uiState = uiState,
                viewModel =viewModel,
                navController = navController
            )
        }

        composable(
            route = BraroriaScreen.Quinque.name
        ) {
            OnboardingProfileScreen(
                uiState = uiState,
                viewModel = viewModel,
                navController = navController
            )
        }

        // Non-tab routes - additional screens
        composable<DictionarySearchRoute>(
            deepLinks = listOf(
                navDeepLink<DictionarySearchRoute>(basePath = "$DEEP_LINK_DOMAIN/dictionary")
            )
        ) {
            // toRoute decodes query and language from the entry's arguments. They can come from a
            // navigate call with the typed object, or from the deep link, where both required
            // fields are read as path segments after the base path.
            val dictionarySearchRoute = it.toRoute<DictionarySearchRoute>()
            val analyticsService = LocalAnalyticsService.current
            // Keyed on query and language, so the view model survives recomposition and is rebuilt
            // only when either value changes. Because remember holds it rather than a
            // ViewModelStore, it is lost when the composition is recreated, for example on a
            // configuration change. The analytics service is not a key, so a later change to it
            // does not reach an existing instance.
            val dictViewModel = remember(dictionarySearchRoute.query, dictionarySearchRoute.language) {
                DictionaryViewModel(
                    dictionarySearchRoute.query,
                    dictionarySearchRoute.language,
                    analyticsService
                )
            }

            DictionaryScreen(navController = navController, viewModel = dictViewModel)
        }

        composable(
            route = BraroriaScreen.Dictionary.name,
            deepLinks = listOf(
                navDeepLink<BraroriaScreen.Dictionary>(basePath = "$DEEP_LINK_DOMAIN/dictionary")
            )
        ) {
            val analyticsService = LocalAnalyticsService.current
            // viewModel() scopes the instance to this back stack entry's ViewModelStore. The
            // factory lambda runs only when the entry has no instance yet, and that instance lasts
            // across recompositions and configuration changes until the entry is popped.
            val defaultDictViewModel =
                viewModel<DictionaryViewModel> {
                    DictionaryViewModel(analyticsService = analyticsService)
                }

            DictionaryScreen(navController = navController, viewModel = defaultDictViewModel)
        }

        composable<LearningSessionRoute> {
            // Reads courseId, lessonId and practiceMode from the typed route. All three key the
            // remember below, so a change to any one of them builds a new
            // LearningSessionViewModel.
            val sessionRoute = it.toRoute<LearningSessionRoute>()
            val analyticsService = LocalAnalyticsService.current
            val learningSessionViewModel = remember(sessionRoute.courseId, sessionRoute.lessonId, sessionRoute.practiceMode) {
                LearningSessionViewModel(
                    sessionRoute.courseId, sessionRoute.lessonId, sessionRoute.practiceMode, analyticsService
                )
            }

            // The graph-level BraroriaViewModel is passed as well, so the session screen works
            // with the same instance as the tabs.
            LearningSessionScreen(navController, learningSessionViewModel, viewModel)
        }

        composable(
                route = BraroriaScreen.Onboarding.name){
                // remember has no key, so uiState.user is read only on the first composition of
                // this entry. If it is null then, nothing is shown here, and a user set later does
                // not create the wizard.
                val onboardingViewModel = remember {
                    uiState.user?.let { currentUser -> OnboardingViewModel(currentUser) }
                }
                onboardingViewModel?.let {
                    // remember(navController) keeps one onComplete lambda per controller, so the
                    // wizard gets the same callback across recompositions.
                    OnboardingWizard(
                        viewModel = it,
                        onComplete = remember(navController) {
                            {
                                // Navigate directly to home screen (Tre)
                                navController.navigate(BraroriaScreen.Tre.name) {
                                    // Inclusive popUpTo removes Tre and every entry above it,
                                    // including this onboarding entry, so Back from Tre cannot
                                    // return to onboarding.
                                    popUpTo(BraroriaScreen.Tre.name) {
                                        inclusive = true
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}
