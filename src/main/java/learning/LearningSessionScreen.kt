/*
 * Renders one learning session and drives it through LearningSessionViewModel. The view model's
 * uiState picks which of four bodies is shown: a loading view, an error view, the current question
 * with its progress header, feedback bar and grammar tip, or a plain preparing message. User
 * actions go back to the view model as calls such as submitAnswer, dismissFeedback and
 * dismissGrammarTip. A separate coach-mark tour lives in local Compose state: it starts on the
 * first real question, takes spotlight bounds from the laid-out header, counter and question view,
 * and is drawn as an overlay above everything.
 */
package learning

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameTopBar
import com.belnenia.braroria.components.Mascot
import com.belnenia.braroria.components.MascotImage
import com.belnenia.braroria.components.coachmarks.CoachMarkStep
import com.belnenia.braroria.components.coachmarks.CoachMarksAction
import com.belnenia.braroria.components.coachmarks.CoachMarksOverlay
import com.belnenia.braroria.components.coachmarks.CoachMarksState
import com.belnenia.braroria.components.coachmarks.reduce
import com.belnenia.braroria.components.media.AudioButtonState
import com.belnenia.braroria.grammar.GrammarTipCard
import com.belnenia.braroria.learning.AnswerFeedbackBar
import com.belnenia.braroria.learning.QuestionDisplayView
import com.belnenia.braroria.model.QuestionType
import com.belnenia.braroria.model.UserSettingsData
import com.belnenia.braroria.navigation.DictionarySearchRoute
import com.belnenia.braroria.presentation.LearningSessionViewModel
import com.belnenia.braroria.util.LocalSpeechPassThreshold

import kotlinx.coroutines.launch

import resources.BraroriaSpacing
import resources.localBraroriaColors
import resources.localStringResources

import unnamed.BraroriaViewModel

/**
 * Screen for one learning session. It starts the session on entry, shows loading, error or the
 * current question, and runs the first-time coach-mark tour over the content. braroriaViewModel is
 * optional; without it the audio settings fall back to defaults and the tour never starts.
 */
@Composable
fun LearningSessionScreen(
    navController: NavHostController,
    viewModel: LearningSessionViewModel,
    braroriaViewModel: BraroriaViewModel? = null
) {
    // Every uiState emission recomposes the screen, so each branch below always reads the latest
    // loading, error, question and feedback values.
    val uiState by viewModel.uiState.collectAsState()
    // Without braroriaViewModel, or with a null uiState value, auto-play stays on, speed stays at
    // 1.0 and audio questions are not skipped.
    val enableAudioAutoPlay = braroriaViewModel?.uiState?.value?.enableAudioAutoPlay ?: true
    // These three settings are read once per composition from the optional view model, not
    // collected here; 1.0f is the speed used when no value is present.
    val audioPlaybackSpeed = braroriaViewModel?.uiState?.value?.audioPlaybackSpeed ?: 1.0f
    // The value read at this point is the one used both when the session starts and when Retry is
    // pressed.
    val skipAudioQuestions = braroriaViewModel?.uiState?.value?.skipAudioQuestions ?: false

    // Keyed on the speed, this effect pushes the speed into the session view model when the screen
    // first appears and again whenever the value changes between compositions.
    LaunchedEffect(audioPlaybackSpeed) {
        viewModel.setAudioPlaybackSpeed(audioPlaybackSpeed)
    }

    // Strings and colours come from composition locals, so a theme or language change above this
    // screen recomposes it with new values.
    val strings = localStringResources.current
    val themeColors = localBraroriaColors.current
    // Coroutines launched from this scope are cancelled when the screen leaves composition,
    // including the tutorial-seen saves started by the tour callbacks.
    val scope = rememberCoroutineScope()

    // Observe user settings for coach marks state
    val settingsFlow = braroriaViewModel?.userSettingsRepository?.settings
    // collectAsState without an initial value reads the flow's current value. When there is no
    // settings flow, a remembered null state takes its place so the code below can treat both
    // cases alike.
    val userSettingsState: State<UserSettingsData?> = settingsFlow?.collectAsState()
        ?: remember { mutableStateOf(null) }
    val userSettings = userSettingsState.value
    // A null settings value counts as already seen. This means the tour cannot start while
    // settings are missing or still null, and only starts once they report false.
    val hasSeenLearningTutorial = userSettings?.hasSeenLearningTutorial ?: true

    // Coach marks state
    var coachMarksState by remember { mutableStateOf<CoachMarksState>(CoachMarksState.Hidden) }

    // Track element bounds for spotlight positioning
    var progressBarBounds by remember { mutableStateOf<androidx.compose.ui.geometry.Rect?>(null) }
    // All three rectangles use window coordinates from boundsInWindow. They stay null until the
    // matching element has been laid out at least once.
    var questionCounterBounds by remember { mutableStateOf<androidx.compose.ui.geometry.Rect?>(null) }
    // The same stimulus rectangle serves two tour steps, because both point at the whole question
    // view.
    var stimulusBounds by remember { mutableStateOf<androidx.compose.ui.geometry.Rect?>(null) }

    // Show coach marks when first question appears
    LaunchedEffect(uiState.currentQuestion, hasSeenLearningTutorial) {
        // The effect runs again whenever the question or the seen flag changes. The checks then
        // decide whether this run starts the tour.
        val question = uiState.currentQuestion
        // Only show for real questions, not introductions, and only if tutorial hasn't been seen
        if (question != null &&
            question.questionType != QuestionType.INTRODUCTION &&
            !hasSeenLearningTutorial &&
            coachMarksState is CoachMarksState.Hidden) {
            // The Hidden check keeps a later question from restarting a tour that is already
            // running. If the state goes back to Hidden afterwards, only hasSeenLearningTutorial
            // turning true stops the next question from starting it again.
            coachMarksState = CoachMarksState.start()
        }
    }

    // Update target bounds when step changes or bounds are captured
    LaunchedEffect(coachMarksState.currentStep, progressBarBounds, questionCounterBounds, stimulusBounds) {
        // With no current step there is nothing to point at, so the effect ends early.
        val step = coachMarksState.currentStep ?: return@LaunchedEffect
        // This when is an expression with no else branch, so the compiler requires every
        // CoachMarkStep to be covered. Adding a step will not compile until it is given a bounds
        // source here.
        val bounds = when (step) {
            CoachMarkStep.ProgressBar -> progressBarBounds
            CoachMarkStep.SessionGoal -> questionCounterBounds
            CoachMarkStep.AudioButton -> stimulusBounds
            CoachMarkStep.ClickableWords -> stimulusBounds
        }
        // Until the target has been laid out its bounds are null and the step keeps whatever
        // bounds it had. Because the bounds are keys of this effect, it runs again and applies
        // them once layout reports them.
        if (bounds != null) {
            coachMarksState = coachMarksState.reduce(CoachMarksAction.UpdateTargetBounds(bounds))
        }
    }

    // Handle coach mark completion
    val onCoachMarksComplete: () -> Unit = {
        coachMarksState = coachMarksState.reduce(CoachMarksAction.Next)
        scope.launch {
            // The state is moved on at once, and the settings write runs afterwards in the
            // coroutine. The overlay therefore reacts without waiting for the save. The save is
            // dropped if the screen leaves composition first.
            markLearningTutorialSeenAfterComplete(braroriaViewModel)
        }
    }

    // Skipping reduces with the Skip action and then starts its own save coroutine. This mirrors
    // completion but calls the skip-specific function.
    val onCoachMarksSkip: () -> Unit = {
        coachMarksState = coachMarksState.reduce(CoachMarksAction.Skip)
        scope.launch {
            markLearningTutorialSeenAfterSkip(braroriaViewModel)
        }
    }

    // Moving to the next step only changes local state and saves nothing.
    val onCoachMarksNext: () -> Unit = {
        coachMarksState = coachMarksState.reduce(CoachMarksAction.Next)
    }

    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition. Later starts happen only through the Retry button.
    LaunchedEffect(Unit) {
        viewModel.startLearningSession(skipAudioQuestions)
    }

    // collect suspends for as long as the screen is composed. Each navigation value from the view
    // model goes to a LearningSessionNavigationCollector built around navController.
    LaunchedEffect(Unit) {
        viewModel.navigateTo.collect(LearningSessionNavigationCollector(navController))
    }

    // The overlay is declared after the content box. Compose draws later children on top, so the
    // tour always covers the session content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.primaryBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // wrapContentWidth centres the width-capped (500 dp) content horizontally on wide screens.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .wrapContentWidth(Alignment.CenterHorizontally)
        ) {
            // Branch order decides what wins. The loading view appears only while there is no
            // question yet, so loading the next question keeps the current one visible. An error
            // hides any question, and the last branch covers the case of no loading, no error and
            // no question.
            when {
                uiState.isLoadingNextQuestion && uiState.currentQuestion == null -> {
                    // The loading view is centred vertically as well as horizontally, unlike the
                    // fallback branch, which stacks its text from the top.
                    Column(
                        modifier = Modifier
                            .widthIn(max = 500.dp)
                            .fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The thinking mascot sits above the spinner as part of the first-question
                        // loading view.
                        MascotImage(
                            mascot = Mascot.THINKING,
                            modifier = Modifier.size(80.dp)
                        )
                        // Spacing tokens come from BraroriaSpacing, so gaps follow the app's
                        // shared scale and are not fixed dp values.
                        Spacer(Modifier.height(BraroriaSpacing.l))

                        // The spinner takes the theme's progressFill colour, the same role the
                        // session progress uses.
                        CircularProgressIndicator(
                            modifier = Modifier.size(48.dp),
                            color = themeColors.progressFill
                        )
                        // A larger gap separates the spinner from the two lines of text below it.
                        Spacer(Modifier.height(BraroriaSpacing.xl))
                        // The title line uses the same preparingSession string that the fallback
                        // branch shows.
                        Text(
                            text = strings.preparingSession,
                            style = MaterialTheme.typography.titleMedium,
                            color = themeColors.primaryText
                        )
                        // A small gap keeps the secondary line visually grouped with the title.
                        Spacer(Modifier.height(BraroriaSpacing.s))
                        // The secondary text uses the theme's secondaryText colour so it reads as
                        // less important than the title.
                        Text(
                            text = strings.justAMoment,
                            style = MaterialTheme.typography.bodyMedium,
                            color = themeColors.secondaryText
                        )
                    }
                }
                // An error is shown even if a question is still present in the state.
                uiState.sessionError != null -> {
                    // The error view is capped at 500 dp and fills the width, like the other
                    // branches.
                    Box(modifier = Modifier.widthIn(max = 500.dp).fillMaxWidth()) {
                        // uiState is a delegated property, so Kotlin cannot smart-cast the checked
                        // value. The !! re-reads the value the branch condition just found
                        // non-null.
                        val sessionError = uiState.sessionError!!
                        // Retry is offered only for retryable errors and starts the session again
                        // with the same skip setting. Dismiss always leaves the screen.
                        ErrorDisplay(
                            error = sessionError,
                            onRetry = if (sessionError.isRetryable) {
                                { viewModel.startLearningSession(skipAudioQuestions) }
                            } else null,
                            onDismiss = { navController.popBackStack() }
                        )
                    }
                }
                // This branch applies whenever a question exists and no error is set, whether or
                // not another question is loading.
                uiState.currentQuestion != null -> {
                    // The per-session goal is a constant on the view model. It sets both the
                    // progress fraction and the counter text.
                    val sessionTarget = LearningSessionViewModel.SESSION_TARGET_QUESTIONS
                    // For example, with a target of 10 and 3 answered, progress is 0.3. coerceIn
                    // keeps the bar at 1.0 if the answered count ever goes past the target.
                    val progress = (uiState.sessionAnsweredCount.toFloat() / sessionTarget).coerceIn(0f, 1f)

                    // This Box stacks the feedback bar over the column, so the bar can pin to the
                    // bottom edge without pushing content up.
                    Box(modifier = Modifier.widthIn(max = 500.dp).fillMaxWidth().fillMaxHeight()) {
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The top bar's window bounds feed the ProgressBar tour step. Its
                            // close button is hidden while the tour is visible, and closing asks
                            // the app view model to refresh home data before popping back.
                            GameTopBar(
                                progress = progress,
                                onCloseClicked = {
                                    // Refresh home screen data before navigating back
                                    braroriaViewModel?.refreshHomeData()
                                    navController.popBackStack()
                                },
                                modifier = Modifier
                                    .padding(horizontal = BraroriaSpacing.l, vertical = BraroriaSpacing.m)
                                    .onGloballyPositioned { layoutCoordinates ->
                                        progressBarBounds = layoutCoordinates.boundsInWindow()
                                    },
                                showCloseButton = !coachMarksState.isVisible // Hide close button during tutorial
                            )

                            // The counter shows answered plus one, e.g. 3 answered of 10 gives "4
                            // of 10". Its bounds feed the SessionGoal tour step.
                            Text(
                                text = "${strings.questionLabel} ${uiState.sessionAnsweredCount + 1} ${strings.ofLabel} $sessionTarget",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = BraroriaSpacing.l)
                                    .onGloballyPositioned { layoutCoordinates ->
                                        questionCounterBounds = layoutCoordinates.boundsInWindow()
                                    },
                                style = MaterialTheme.typography.labelMedium,
                                color = themeColors.secondaryText,
                                textAlign = TextAlign.Center
                            )

                            // Animated question display with fade transitions
                            AnimatedContent(
                                targetState = uiState.currentQuestion,
                                modifier = Modifier.fillMaxSize(),
                                transitionSpec = {
                                    fadeIn(
                                        animationSpec = tween(
                                            durationMillis = 150,
                                            easing = FastOutSlowInEasing
                                        )
                                    ) togetherWith fadeOut(
                                        animationSpec = tween(
                                            durationMillis = 150,
                                            easing = FastOutLinearInEasing
                                        )
                                    )
                                }
                            ) { animatedQuestion ->
                                if (animatedQuestion != null) {
                                    // Only pass on feedback that belongs to this question
                                    val inlineFeedback = uiState.answerFeedback?.let { feedback ->
                                        if (feedback.questionId == animatedQuestion.learnableItemId) {
                                            // Show feedback for this question
                                            feedback
                                        } else {
                                            // During the 150 ms crossfade both the outgoing and
                                            // incoming question are composed. Feedback with a
                                            // different questionId becomes null, so each question
                                            // shows only its own feedback.
                                            null
                                        }
                                    }

                                    // Wrap QuestionDisplayView in a Column to include Grammar Tip below it
                                    Column(
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .padding(horizontal = BraroriaSpacing.l)
                                            .padding(bottom = BraroriaSpacing.l),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        // Anything inside QuestionDisplayView that reads
                                        // LocalSpeechPassThreshold.current gets the session's
                                        // threshold from uiState.
                                        CompositionLocalProvider(
                                            LocalSpeechPassThreshold provides uiState.speechPassThreshold
                                        ) {
                                            // Answers are tagged with the id and type of the
                                            // question this content was built for, not with
                                            // uiState.currentQuestion, so a submit during a
                                            // transition goes to the right question. weight(1f)
                                            // gives the view the height the grammar tip leaves,
                                            // and its bounds feed the audio and clickable-word
                                            // tour steps.
                                            QuestionDisplayView(
                                                question = animatedQuestion,
                                                onAnswerSubmit = { isCorrect, userAnswer ->
                                                    viewModel.submitAnswer(
                                                        learnableItemId = animatedQuestion.learnableItemId,
                                                        questionTypeAnswered = animatedQuestion.questionType,
                                                        isCorrect = isCorrect,
                                                        userAnswerText = userAnswer
                                                    )
                                                },
                                                onWordClicked = { text, word, ids, index ->
                                                    viewModel.onWordClickedInPhrase(text, word, ids, index)
                                                },
                                                onPlayAudio = { url ->
                                                    viewModel.requestPlayAudio(url)
                                                },
                                                isSubmittingAnswer = uiState.isSubmittingAnswer,
                                                answerFeedback = inlineFeedback,
                                                audioState = if (uiState.isAudioLoading) {
                                                    // Loading takes precedence over playing: the button
                                                    // shows LOADING whenever isAudioLoading is true,
                                                    // even if a URL is already marked as playing.
                                                    AudioButtonState.LOADING
                                                } else if (uiState.currentlyPlayingAudioUrl != null) {
                                                    // A non-null playing URL marks the button as
                                                    // playing. The URL is not compared with this
                                                    // question's audio.
                                                    AudioButtonState.PLAYING
                                                } else {
                                                    // With no loading and no playing URL, the button is
                                                    // idle.
                                                    AudioButtonState.IDLE
                                                },
                                                selectedWordKey = uiState.selectedWordKey,
                                                dropdownTranslations = uiState.dropdownTranslations,
                                                dropdownEntries = uiState.dropdownEntries,
                                                onNavigateToDictionary = { word ->
                                                    viewModel.dismissDropdown()
                                                    // Look up the Cornish term in the dictionary ("kw")
                                                    navController.navigate(DictionarySearchRoute(word, "kw"))
                                                },
                                                onDismissDropdown = { viewModel.dismissDropdown() },
                                                enableAudioAutoPlay = enableAudioAutoPlay,
                                                modifier = Modifier
                                                    .weight(1f)
                                                    .onGloballyPositioned { layoutCoordinates ->
                                                        stimulusBounds = layoutCoordinates.boundsInWindow()
                                                    }
                                            )
                                        }

                                        // Grammar tip card - shown below question
                                        AnimatedVisibility(
                                            visible = uiState.grammarTipToShow != null && !uiState.grammarTipDismissed,
                                            enter = expandVertically(
                                                animationSpec = tween(300),
                                                expandFrom = Alignment.Top
                                            ) + fadeIn(animationSpec = tween(300)),
                                            exit = shrinkVertically(
                                                animationSpec = tween(200),
                                                shrinkTowards = Alignment.Top
                                            ) + fadeOut(animationSpec = tween(200))
                                        ) {
                                            // The content lambda can still be composed during the
                                            // exit animation after the tip has become null. The
                                            // let then renders nothing and avoids a null tip.
                                            uiState.grammarTipToShow?.let { tip ->
                                                Column(
                                                    verticalArrangement = Arrangement.Top,
                                                    horizontalAlignment = Alignment.Start
                                                ) {
                                                    // The spacer is inside the animated block, so the
                                                    // gap grows and shrinks together with the card.
                                                    Spacer(Modifier.height(BraroriaSpacing.m))
                                                    // The card gets the tip's examples straight from
                                                    // uiState, and dismissing it goes through the view
                                                    // model.
                                                    GrammarTipCard(
                                                        tip = tip,
                                                        examples = uiState.grammarTipExamples,
                                                        onDismiss = { viewModel.dismissGrammarTip() },
                                                        modifier = Modifier.fillMaxWidth()
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Answer Feedback Bar - slides up from bottom
                        // Hide feedback for INTRODUCTION questions
                        val shouldShowFeedback = uiState.answerFeedback != null
                            && uiState.currentQuestion?.questionType != QuestionType.INTRODUCTION

                        // The bar aligns to the bottom of the enclosing Box. Offsets of { it }
                        // start and end it one full bar-height below its resting place, so it
                        // slides up on entry and down on exit.
                        AnimatedVisibility(
                            visible = shouldShowFeedback,
                            modifier = Modifier.align(Alignment.BottomCenter),
                            enter = slideInVertically(
                                animationSpec = tween(300),
                                initialOffsetY = { it }
                            ) + fadeIn(animationSpec = tween(300)),
                            exit = slideOutVertically(
                                animationSpec = tween(200),
                                targetOffsetY = { it }
                            ) + fadeOut(animationSpec = tween(200))
                        ) {
                            // The null check covers the exit animation, when the feedback may
                            // already be cleared. Continue is disabled while the view model is
                            // advancing to the next question.
                            uiState.answerFeedback?.let { feedback ->
                                AnswerFeedbackBar(
                                    feedback = feedback,
                                    onContinue = { viewModel.dismissFeedback() },
                                    modifier = Modifier.fillMaxWidth(),
                                    canDismiss = !uiState.isAdvancingQuestion // Disable while transitioning
                                )
                            }
                        }
                    }
                }
                else -> {
                    // Reached when nothing is loading, no error is set and there is no question,
                    // so only a plain preparing message is shown.
                    Column(
                        modifier = Modifier
                            .widthIn(max = 500.dp)
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The message uses bodyLarge and the default text colour, not the styled
                        // loading view.
                        Text(text = strings.preparingSession, style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
        }

        // Coach marks overlay for first-time tutorial
        CoachMarksOverlay(
            state = coachMarksState,
            onNext = onCoachMarksNext,
            onSkip = onCoachMarksSkip,
            onComplete = onCoachMarksComplete,
            modifier = Modifier.fillMaxSize()
        )
    }

    // The dialog sits outside the main Box, so it can appear over any branch. It stays up for as
    // long as showDownloadPrompt is true.
    if (uiState.showDownloadPrompt) {
        // Both an outside dismiss and the Close button call the same view-model method.
        AlertDialog(
            onDismissRequest = { viewModel.dismissDownloadPrompt() },
            title = { Text(strings.wordNotFound, style = MaterialTheme.typography.headlineSmall) },
            text = { Text(strings.wordNotFoundMessage, style = MaterialTheme.typography.bodyMedium) },
            confirmButton = {
                Button(onClick = { viewModel.dismissDownloadPrompt() }) {
                    // Close is the only action offered, so the prompt can only be dismissed from
                    // here.
                    Text(strings.close)
                }
            },
        )
    }
}
