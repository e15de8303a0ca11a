/*
 * Builds the app's navigation graph inside a shared-transition layout and maps each typed route to
 * its screen. Each destination decodes its arguments from the back stack entry with toRoute,
 * builds or fetches a view model from them and passes both to the screen. Screen callbacks push
 * new typed routes onto the one NavController, so users can move from course to lesson to item
 * detail and into a learning session. The graph starts at Route.Home.
 */
package com.belnenia.braroria.navigation

import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.belnenia.braroria.detail.CourseDetailScreen
import com.belnenia.braroria.detail.CourseDetailViewModel
import com.belnenia.braroria.detail.ItemDetailScreen
import com.belnenia.braroria.detail.ItemDetailViewModel
import com.belnenia.braroria.detail.LessonDetailScreen
import com.belnenia.braroria.detail.LessonDetailViewModel
import com.belnenia.braroria.games.VerbConjugationGameScreen
import com.belnenia.braroria.presentation.DictionaryPracticeViewModel
import com.belnenia.braroria.presentation.VerbConjugationViewModel
import learning.DictionaryPracticeScreen
import unnamed.BraroriaViewModel

/**
 * The injected BraroriaViewModel is used only to read the user's language for the course detail
 * screen.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun BraroriaNavHost(
    modifier: Modifier = Modifier,
    viewModel: BraroriaViewModel = hiltViewModel()
) {
    // This single controller is captured by every destination's callbacks, so all navigation
    // shares one back stack.
    val navController = rememberNavController()

    SharedTransitionLayout(modifier = modifier) {
        // Every transition is a fade, forward and on pop alike. The incoming screen fades in over
        // 400 ms while the outgoing one fades out in 200 ms, so the old screen is gone halfway
        // through the new one's fade.
        NavHost(
            navController = navController,
            startDestination = Route.Home,
            enterTransition = { fadeIn(animationSpec = tween(400)) },
            exitTransition = { fadeOut(animationSpec = tween(200)) },
            popEnterTransition = { fadeIn(animationSpec = tween(400)) },
            popExitTransition = { fadeOut(animationSpec = tween(200)) }
        ) {

            composable<CourseDetailRoute> { backEntry ->
                val args = backEntry.toRoute<CourseDetailRoute>()
                val courseId = args.courseId

                // Falls back to English when no settings are available
                val language = viewModel.userSettingsRepository?.settings?.value?.language ?: "en"

                // Keying remember on both values builds a fresh view model when either changes.
                // For example, if the language setting changes from "en" to another code, a new
                // CourseDetailViewModel is built. A plain remember is not kept across
                // configuration changes the way a back-stack-scoped view model is.
                val detailCourseVM = remember(courseId, language) {
                    CourseDetailViewModel(courseId, language)
                }

                // Tapping a lesson opens its detail page, while the lesson action skips that page
                // and starts a learning session with isNewLesson set to true.
                CourseDetailScreen(
                    courseId = courseId,
                    onLessonClick = { lessonId ->
                        navController.navigate(LessonDetailRoute(courseId, lessonId))
                    },
                    onLessonAction = { lessonId ->
                        navController.navigate(
                            LearningSessionRoute(
                                courseId,
                                lessonId,
                                isNewLesson = true
                            )
                        )
                    },
                    modifier = Modifier.fillMaxSize(),
                    viewModel = detailCourseVM
                )
            }


            composable<LessonDetailRoute> { backEntry ->
                val args = backEntry.toRoute<LessonDetailRoute>()
                val courseId = args.courseId
                val lessonId = args.lessonId

                // The view model is rebuilt only when the course or lesson id changes.
                val lessonVM = remember(courseId, lessonId) {
                    LessonDetailViewModel(courseId, lessonId)
                }

                // Starting learning here pushes the same kind of session route as the course
                // screen's lesson action, also marked as a new lesson.
                LessonDetailScreen(
                    courseId = courseId,
                    lessonId = lessonId,
                    onItemClick = { itemId ->
                        navController.navigate(ItemDetailRoute(itemId))
                    },
                    onStartLearning = {
                        navController.navigate(
                            LearningSessionRoute(
                                courseId,
                                lessonId,
                                isNewLesson = true
                            )
                        )
                    },
                    modifier = Modifier.fillMaxSize(),
                    viewModel = lessonVM
                )
            }



            composable<ItemDetailRoute> { backEntry ->
                val args = backEntry.toRoute<ItemDetailRoute>()
                val itemId = args.itemId

                // Keyed on itemId, so each item page keeps its own view model.
                val itemVM = remember(itemId) { ItemDetailViewModel(itemId) }

                // A term click pushes another ItemDetailRoute with the term as its id. Item pages
                // can therefore stack, and Back returns to the previous item.
                ItemDetailScreen(
                    itemId = itemId,
                    modifier = Modifier.fillMaxSize(),
                    viewModel = itemVM,
                    onLessonClick = { courseId, lessonId ->
                        navController.navigate(LessonDetailRoute(courseId, lessonId))
                    },
                    onCornishTermClick = { term ->
                        navController.navigate(
                            ItemDetailRoute(
                                term
                            )
                        )
                    }
                )
            }

            // The game screen gets the controller itself and does its own navigation. Its view
            // model has no keys, so it lasts only while this destination stays composed.
            composable<Route.VerbConjugationRoute> {

                val verbVM = remember { VerbConjugationViewModel() }

                VerbConjugationGameScreen(
                    navController = navController,
                    viewModel = verbVM
                )
            }

            composable<Route.DictionaryPracticeRoute> {

                // As with the game, the view model is built once per composition of this
                // destination.
                val dictPracticeVM = remember { DictionaryPracticeViewModel() }

                DictionaryPracticeScreen(
                    navController = navController,
                    viewModel = dictPracticeVM
                )
            }

            composable<LearningSessionRoute> { backEntry ->
                val args = backEntry.toRoute<LearningSessionRoute>()
                val courseId = args.courseId
                val lessonId = args.lessonId
                val isNewLesson = args.isNewLesson

                // Unlike the other destinations, this view model comes from Hilt and is scoped to
                // the back stack entry, so it is kept across recomposition while the session stays
                // on the stack.
                val learningVM: LearningSessionViewModel = hiltViewModel()

                // onBack pops this entry, returning to whichever detail screen started the
                // session.
                LearningSessionScreen(
                    courseId = courseId,
                    lessonId = lessonId,
                    isNewLesson = isNewLesson,
                    onBack = { navController.popBackStack() },
                    modifier = Modifier.fillMaxSize(),
                    viewModel = learningVM
                )
            }
        }
    }
}
