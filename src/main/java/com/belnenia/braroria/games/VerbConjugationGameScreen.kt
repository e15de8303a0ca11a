/*
 * Renders a verb conjugation mini-game in Compose, driven by the state flow of
 * VerbConjugationViewModel. The main screen collects uiState and shows one of five views: loading,
 * error, completion, active question or fallback. User actions go back to the view model through
 * selectOption, updateUserAnswer, submitAnswer, retry and resetGame, and the next uiState emission
 * redraws the screen. QuestionContentPlaceholder shows either shuffled option buttons or a
 * free-text field, depending on whether the question has distractors. FeedbackCard shows the
 * result text after an answer is submitted, and CompleteView turns VerbGameStats into a titled
 * summary. The back gesture and the close button both set a local flag that opens an exit
 * confirmation dialog instead of leaving directly.
 */
package com.belnenia.braroria.games

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Check
import com.adamglin.phosphoricons.regular.X
import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.components.AnswerOptionButton
import com.belnenia.braroria.components.AnswerOptionResult
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.components.GameTopBar
import com.belnenia.braroria.components.Mascot
import com.belnenia.braroria.components.MascotImage
import com.belnenia.braroria.games.components.GameCompleteAction
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.games.components.GameCompleteView
import com.belnenia.braroria.games.components.mascotForAccuracy
import com.belnenia.braroria.navigation.PeerChallengeDetailRoute
import com.belnenia.braroria.presentation.VerbConjugationViewModel
import com.belnenia.braroria.presentation.VerbGameStats

import model.game.GovynVerbConjugation

import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

import unnamed.BraroriaScreen

@Composable
fun VerbConjugationGameScreen(
    navController: NavHostController,
    viewModel: VerbConjugationViewModel
) {
    // Every emission from the view model's uiState recomposes the branches below; the screen only
    // reads this state and changes it through view model calls.
    val uiState by viewModel.uiState.collectAsState()
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val analytics = LocalAnalyticsService.current
    // This flag lives only in composition through remember, so it survives recomposition but
    // resets if the screen leaves composition. It is the one piece of screen state the view model
    // does not own.
    var showExitDialog by remember { mutableStateOf(false) }

    // While this screen is composed, every system back press is intercepted and raises the
    // confirmation dialog. The game is then left only through the dialog's confirm, the error
    // dismiss or the completion actions.
    BackHandler(enabled = true) {
        showExitDialog = true
    }

    // Because it is keyed on Unit, this runs once each time the screen enters composition, not on
    // recomposition. A play is therefore logged once per visit even though uiState changes
    // constantly.
    LaunchedEffect(Unit) {
        analytics.logEvent(AnalyticsEvent.MiniGamePlayed(gameType = "verb_conjugation"))
    }

    // Also keyed on Unit, so questions are requested once per entry into composition. The loading
    // branch below covers the wait until the first question arrives.
    LaunchedEffect(Unit) {
        viewModel.loadQuestions()
    }

    // Observe the daily challenge result and hand it back to the challenge screen
    LaunchedEffect(Unit) {
        // collect suspends for as long as the screen stays composed, and it returns on every
        // emitted result.
        viewModel.dailyChallengeResult.collect(VerbConjugationResultCollector(navController))
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.primaryBackground),
        contentAlignment = Alignment.Center
    ) {
        // The first true condition wins, so the order of these checks matters. The loading view
        // shows only while no question exists yet, so a reload with a question already present
        // keeps the game on screen. An error outranks completion and the active question, and
        // completion outranks any currentQuestion still left in the state.
        when {
            // Loading State
            uiState.isLoading && uiState.currentQuestion == null -> {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(48.dp),
                        color = themeColors.progressFill
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    Text(
                        text = strings.preparingGame,
                        style = MaterialTheme.typography.titleMedium,
                        color = themeColors.primaryText
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = strings.justAMoment,
                        style = MaterialTheme.typography.bodyMedium,
                        color = themeColors.secondaryText
                    )
                }
            }

            // Error State
            uiState.error != null -> {
                // For a non-retryable error this yields null, so ErrorDisplay gets no retry
                // callback; dismissing the error pops the back stack in either case.
                val retryAction: (() -> Unit)? = if (uiState.error!!.isRetryable) {
                    { viewModel.retry() }
                } else null

                ErrorDisplay(
                    error = uiState.error!!,
                    onRetry = retryAction,
                    onDismiss = { navController.popBackStack() }
                )
            }

            // Completed State
            uiState.isFinished -> {
                // The stats are fetched through getStats on each recomposition of this branch
                // rather than read from uiState.
                CompleteView(
                    stats = viewModel.getStats(),
                    themeColors = themeColors,
                    onContinue = {
                        if (viewModel.isInChallengeMode()) {
                            // In challenge mode, continuing opens the challenge detail route for
                            // this challenge. challengeId is force-unwrapped here, so challenge
                            // mode needs it to be set by then.
                            navController.navigate(
                                PeerChallengeDetailRoute(viewModel.challengeId!!)
                            ) {
                                // With inclusive false, entries above the BraroriaScreen.Tre
                                // destination are popped but that destination is kept. Back from
                                // the detail screen then returns there rather than to this
                                // finished game.
                                popUpTo(BraroriaScreen.Tre.name) { inclusive = false }
                            }
                        } else {
                            navController.popBackStack()
                        }
                    },
                    onPlayAgain = { viewModel.resetGame() }
                )
            }

            // Main Game State
            uiState.currentQuestion != null -> {
                // The question is captured once here, so AnimatedContent gets one snapshot as its
                // target, and a change to a different question starts the enter and exit
                // transition.
                val currentQuestion = uiState.currentQuestion

                // The top bar stays outside AnimatedContent, so only the question body fades and
                // scales between questions while the progress bar stays in place.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Game header with close button and progress
                    GameTopBar(
                        progress = if (uiState.totalQuestions > 0) {
                            // The index is divided by the total: for example, index 3 of 10 gives
                            // 0.3. The guard above returns 0f for a total of zero, because 0f / 0f
                            // would be NaN.
                            uiState.currentQuestionIndex.toFloat() / uiState.totalQuestions.toFloat()
                        } else 0f,
                        onCloseClicked = { showExitDialog = true },
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                    )

                    // Animate between questions whenever the current question changes
                    AnimatedContent(
                        targetState = currentQuestion,
                        transitionSpec = {
                            (fadeIn(tween(250, easing = FastOutSlowInEasing)) +
                                scaleIn(tween(350, easing = FastOutSlowInEasing), initialScale = 0.85f))
                                .togetherWith(
                                    fadeOut(tween(200, easing = FastOutLinearInEasing)) +
                                    scaleOut(tween(200, easing = FastOutLinearInEasing), targetScale = 0.95f)
                                )
                        },
                        modifier = Modifier.fillMaxSize()
                    ) { animatedQuestion ->
                        animatedQuestion?.let { question ->
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .wrapContentWidth(Alignment.CenterHorizontally),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The 480dp width cap and the centering Box keep the content
                                // narrow on wide screens. The navigation-bar inset keeps the last
                                // elements clear of the system bar, and the vertical scroll lets
                                // long prompts or many options scroll.
                                Column(
                                    modifier = Modifier
                                        .widthIn(max = 480.dp)
                                        .fillMaxWidth()
                                        .windowInsetsPadding(WindowInsets.navigationBars)
                                        .verticalScroll(rememberScrollState())
                                        .padding(horizontal = BraroriaSpacing.L)
                                        .padding(bottom = BraroriaSpacing.L),
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Top
                                ) {
                                    // Question content
                                    QuestionContentPlaceholder(
                                        question = question,
                                        selectedOption = uiState.selectedOption,
                                        userAnswer = uiState.userAnswer,
                                        isAnswerSubmitted = uiState.isAnswerSubmitted,
                                        onOptionSelected = { viewModel.selectOption(it) },
                                        onUserAnswerChanged = { viewModel.updateUserAnswer(it) },
                                        onSubmit = { viewModel.submitAnswer() },
                                        themeColors = themeColors
                                    )

                                    // Submission feedback with animation
                                    AnimatedVisibility(
                                        visible = uiState.feedback != null,
                                        enter = slideInVertically(
                                            initialOffsetY = { it / 2 },
                                            animationSpec = tween(300)
                                        ) + fadeIn(tween(300)),
                                        exit = slideOutVertically(
                                            targetOffsetY = { -it / 2 },
                                            animationSpec = tween(200)
                                        ) + fadeOut(tween(200))
                                    ) {
                                        // This content lambda can still be composed while visible
                                        // turns false during the exit animation, so the null check
                                        // is required. Once feedback is null, nothing is drawn
                                        // inside.
                                        uiState.feedback?.let { feedback ->
                                            Column {
                                                Spacer(modifier = Modifier.height(16.dp))
                                                // isCorrect is read separately from the feedback
                                                // text; the card takes its tint and icon from this
                                                // flag alone.
                                                FeedbackCard(
                                                    feedback = feedback,
                                                    isCorrect = uiState.isCorrect,
                                                    themeColors = themeColors,
                                                    modifier = Modifier.fillMaxWidth()
                                                )
                                            }
                                        }
                                    }

                                    // A trailing gap so the feedback card is not flush with the
                                    // bottom of the scrolled area.
                                    Spacer(modifier = Modifier.height(32.dp))
                                }
                            }
                        }
                    }
                }
            }

            // Fallback
            else -> {
                // This view is reached only when no branch above matches, for example when
                // isLoading is false, there is no error, the game is not finished and no current
                // question exists yet.
                Text(
                    text = strings.preparingSession,
                    style = MaterialTheme.typography.bodyLarge,
                    color = themeColors.primaryText
                )
            }
        }
    }

    // Exit confirmation dialog
    if (showExitDialog) {
        // Confirm clears the flag before popping, so the dialog is not left raised. Dismiss only
        // clears it, and the game continues where it was.
        GameExitConfirmationDialog(
            onConfirm = {
                showExitDialog = false
                navController.popBackStack()
            },
            onDismiss = {
                showExitDialog = false
            }
        )
    }
}

/**
 * Main game content - question prompt and answer options
 */
@Composable
private fun QuestionContentPlaceholder(
    question: GovynVerbConjugation,
    selectedOption: String?,
    userAnswer: String,
    isAnswerSubmitted: Boolean,
    onOptionSelected: (String) -> Unit,
    onUserAnswerChanged: (String) -> Unit,
    onSubmit: () -> Unit,
    themeColors: BraroriaColorScheme
) {
    // Only the text-input label below reads from strings.
    val strings = LocalStringResources.current
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Mascot image with the question prompt
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(bottom = BraroriaSpacing.L)
        ) {
            // The mascot always uses the THINKING pose here, whatever the answer state.
            MascotImage(
                mascot = Mascot.THINKING,
                modifier = Modifier.size(110.dp)
            )

            Spacer(modifier = Modifier.width(BraroriaSpacing.M))

            // The prompt is capped at 200dp so it wraps beside the 110dp mascot instead of pushing
            // the row wider than the screen.
            Text(
                text = question.prompt,
                style = MaterialTheme.typography.bodyLarge,
                color = themeColors.primaryText,
                modifier = Modifier.widthIn(max = 200.dp)
            )
        }

        // Verb info card
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = themeColors.cardBackground
            ),
            shape = RoundedCornerShape(24.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The lemma is shown bold as the headline, with its translation underneath in
                // secondary text.
                Text(
                    text = question.verbInfo.lemma,
                    style = MaterialTheme.typography.headlineSmall.copy(
                        fontWeight = FontWeight.Bold
                    ),
                    color = themeColors.primaryText
                )
                Text(
                    text = question.verbInfo.translation,
                    style = MaterialTheme.typography.bodyMedium,
                    color = themeColors.secondaryText
                )
                // Show the source form when the question has one
                question.sourceForm?.let { sourceForm ->
                    Spacer(modifier = Modifier.height(BraroriaSpacing.S))
                    // The small spacer above sits inside the same let, so a question without a
                    // source form leaves no gap under the translation.
                    Text(
                        text = "From: ${sourceForm.form}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = themeColors.secondaryText
                    )
                }
            }
        }

        // This spacer takes one share of the column's leftover height, against two shares for the
        // final spacer, so the answers sit above the middle.
        Spacer(modifier = Modifier.weight(1f))

        // Answer section - either buttons or text field
        if (!question.distractors.isNullOrEmpty()) {
            // Keyed on question.id, the shuffle runs once per question and keeps its order across
            // recompositions, such as after a selection or submission. For example, expectedAnswer
            // "a" with distractors "b" and "c" yields three buttons in a random order that stays
            // fixed until the id changes.
            val allOptions = remember(question.id) {
                (listOf(question.expectedAnswer) + (question.distractors ?: emptyList())).shuffled()
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.M)
            ) {
                // Options are matched by plain string equality. If a distractor equals
                // expectedAnswer, both buttons count as correct, and both show as selected when
                // either is chosen.
                allOptions.forEach { option ->
                    val isSelected = selectedOption == option
                    val isCorrectAnswer = option == question.expectedAnswer
                    // Before submission every option shows NONE. After submission the expected
                    // answer shows CORRECT, a wrong pick shows INCORRECT and the rest stay NONE.
                    // For example, with expected "habla" and selected "hablo", "habla" is CORRECT
                    // and "hablo" is INCORRECT.
                    val optionResult = when {
                        !isAnswerSubmitted -> AnswerOptionResult.NONE
                        isCorrectAnswer -> AnswerOptionResult.CORRECT
                        isSelected -> AnswerOptionResult.INCORRECT
                        else -> AnswerOptionResult.NONE
                    }
                    // Setting enabled to false after submission locks every option button until
                    // the next question.
                    AnswerOptionButton(
                        text = option,
                        isSelected = isSelected,
                        answerResult = optionResult,
                        enabled = !isAnswerSubmitted,
                        onClick = {
                            if (!isAnswerSubmitted) {
                                // One tap both reports the choice and submits it, so the button
                                // path has no separate confirm step, unlike the text path. The
                                // choice is reported first, then onSubmit runs.
                                onOptionSelected(option)
                                onSubmit()
                            }
                        }
                    )
                }
            }
        } else {
            // Text input field
            OutlinedTextField(
                value = userAnswer,
                onValueChange = onUserAnswerChanged,
                enabled = !isAnswerSubmitted,
                label = {
                    Text(
                        strings.yourAnswer,
                        color = themeColors.secondaryText
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = themeColors.primaryText,
                    unfocusedTextColor = themeColors.primaryText,
                    disabledTextColor = themeColors.primaryText.copy(alpha = 0.6f),
                    focusedBorderColor = themeColors.accent,
                    unfocusedBorderColor = themeColors.progressTrack,
                    focusedLabelColor = themeColors.accent,
                    unfocusedLabelColor = themeColors.secondaryText
                )
            )

            // The submit button below stays disabled for a blank answer, such as three spaces, and
            // after submission, when the text field is also disabled.
            Spacer(modifier = Modifier.height(BraroriaSpacing.L))

            // Submit button
            Button(
                onClick = onSubmit,
                modifier = Modifier.fillMaxWidth(),
                enabled = !isAnswerSubmitted && userAnswer.isNotBlank()
            ) {
                // The button text comes from the shared strings.
                Text(
                    text = strings.submit,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }

        // This spacer takes twice the leftover height of the earlier weighted spacer, so the
        // content sits nearer the top.
        Spacer(modifier = Modifier.weight(2f))
    }
}

/**
 * Feedback card showing correct/incorrect result
 */
@Composable
private fun FeedbackCard(
    feedback: String,
    isCorrect: Boolean,
    themeColors: BraroriaColorScheme,
    modifier: Modifier = Modifier
) {
    // The background is the success or error color at 15% alpha, so the text, drawn in
    // primaryText, stays readable on either tint.
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(
            containerColor = if (isCorrect) {
                themeColors.success.copy(alpha = 0.15f)
            } else {
                themeColors.error.copy(alpha = 0.15f)
            }
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BraroriaSpacing.L),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.M),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The content description is null because the text next to the icon already carries
            // the message.
            Icon(
                imageVector = if (isCorrect) PhosphorIcons.Regular.Check else PhosphorIcons.Regular.X,
                contentDescription = null,
                tint = if (isCorrect) themeColors.success else themeColors.error,
                modifier = Modifier.size(28.dp)
            )
            Text(
                text = feedback,
                style = MaterialTheme.typography.bodyLarge,
                color = themeColors.primaryText
            )
        }
    }
}

/**
 * Completion view at end of game
 */
@Composable
private fun CompleteView(
    stats: VerbGameStats,
    themeColors: BraroriaColorScheme,
    onContinue: () -> Unit,
    onPlayAgain: () -> Unit
) {
    // The stat and action labels come from strings, while the title and subtitle below are literal
    // English text.
    val strings = LocalStringResources.current
    // Accuracy is treated as a fraction from 0 to 1, and each boundary is inclusive. For example,
    // 0.9 gives "Outstanding!", 0.85 gives "Great job!", 0.5 gives "Good effort!" and 0.49 gives
    // "Keep practicing!".
    val message = when {
        stats.accuracy >= 0.9f -> "Outstanding!"
        stats.accuracy >= 0.7f -> "Great job!"
        stats.accuracy >= 0.5f -> "Good effort!"
        else -> "Keep practicing!"
    }

    // The mascot is picked from the same accuracy through mascotForAccuracy. The percentage is
    // truncated by toInt, so 0.666 shows as 66%. Play again is listed first and marked primary,
    // and continue comes second.
    GameCompleteView(
        mascot = mascotForAccuracy(stats.accuracy),
        title = message,
        primaryStats = listOf(
            GameCompleteStat(strings.correct, "${stats.correctCount}", themeColors.success),
            GameCompleteStat(strings.incorrect, "${stats.incorrectCount}", themeColors.error),
            GameCompleteStat(strings.accuracy, "${(stats.accuracy * 100).toInt()}%", themeColors.accent)
        ),
        themeColors = themeColors,
        actions = listOf(
            GameCompleteAction(strings.playAgain, onPlayAgain, isPrimary = true),
            GameCompleteAction(strings.continueAction, onContinue)
        ),
        subtitle = "You've completed the verb conjugation game."
    )
}
