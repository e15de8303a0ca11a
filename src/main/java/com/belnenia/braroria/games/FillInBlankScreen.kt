/*
 * Draws the fill-in-the-blank mini-game screen: it collects the view model's UI state, picks a
 * loading, error, completion or question view from it, and sends taps, typed text, hint, skip and
 * submit actions back to the view model. Launched effects start once each: they log analytics,
 * load the session, and collect two one-shot flows, one carrying navigation routes and one
 * carrying a daily challenge result that is handed to the previous back stack entry before
 * popping. The question view animates whenever the question index changes and varies by
 * difficulty: EASY shows option cards, MEDIUM adds a hint toggle and free text, and HARD with a
 * time limit shows a timer bar above free text. System back and the close button both go through
 * one exit-confirmation flag.
 */
package com.belnenia.braroria.games

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.components.GameTopBar
import com.belnenia.braroria.games.components.GameCompleteAction
import com.belnenia.braroria.games.components.GameCompleteStat
import com.belnenia.braroria.games.components.GameCompleteView
import com.belnenia.braroria.games.components.mascotForAccuracy
import com.belnenia.braroria.presentation.FillInBlankGameStats
import com.belnenia.braroria.presentation.FillInBlankUiState
import com.belnenia.braroria.presentation.FillInBlankViewModel
import kotlin.math.roundToInt
import kotlinx.serialization.json.Json
import model.game.DailyChallengeRoundResult
import model.game.MiniGameDifficulty
import model.game.MiniGameResultResponse
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.StringResources
import resources.localStringResources

/**
 * Main composable for the fill in the blank game.
 *
 * This composable orchestrates the overall fill in the blank interface, handling
 * different UI states and navigation events.
 *
 * @param navController Navigation controller for screen transitions
 * @param viewModel ViewModel managing the fill in the blank state
 */
@Composable
fun FillInBlankScreen(
    navController: NavHostController,
    viewModel: FillInBlankViewModel
) {
    // The State holder is kept as well as the delegated value so it can be passed down; children
    // that read .value inside their own composable scope recompose on state changes without this
    // screen having to pass every field.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    val themeColors = LocalBraroriaColors.current
    val analyticsService = LocalAnalyticsService.current
    // Held with remember, so the flag survives recomposition but starts again as false if this
    // composable leaves composition.
    var showExitDialog by remember { mutableStateOf(false) }

    // Intercepts system back so leaving mid-game always asks first; without this the back press
    // would pop the screen directly and the exit dialog would be skipped.
    BackHandler {
        showExitDialog = true
    }

    // Each LaunchedEffect(Unit) runs once when the screen enters composition and is cancelled when
    // it leaves, so the analytics event is logged once per visit, not on every recomposition.
    LaunchedEffect(Unit) {
        analyticsService.logEvent(AnalyticsEvent.MiniGamePlayed("fill_in_blank"))
    }

    // Play again on the completion view calls loadSession a second time, so the view model is
    // expected to reset its state there.
    LaunchedEffect(Unit) {
        viewModel.loadSession()
    }

    // collect suspends for as long as the flow stays open, which is why each collector has its own
    // effect; in a single effect the collector that follows it would never start.
    LaunchedEffect(Unit) {
        viewModel.navigateTo.collect { route ->
            navController.navigate(route)
        }
    }

    // The result is serialized to JSON and stored under the key daily_challenge_result on the
    // previous entry's saved state, then this screen is popped. If there is no previous entry the
    // safe calls skip the store, but the pop still runs.
    LaunchedEffect(Unit) {
        viewModel.dailyChallengeResult.collect { result ->
            navController.previousBackStackEntry
                ?.savedStateHandle?.set("daily_challenge_result", Json.encodeToString(DailyChallengeRoundResult.serializer(), result))
            navController.popBackStack()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.primaryBackground),
        contentAlignment = Alignment.Center
    ) {
        // Branch order decides precedence. The spinner appears only while loading with no question
        // yet, so a reload mid-game keeps the question on screen. An error wins over completion
        // and over a live question. If no branch matches, only the background is drawn.
        when {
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
                        text = "Preparing your fill in the blank game...",
                        color = themeColors.primaryText,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "This will just take a moment",
                        color = themeColors.secondaryText,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            uiState.error != null -> {
                // uiState is a delegated property, so the null check above cannot smart-cast it;
                // the value is read again with !! right after that check.
                val error = uiState.error!!
                ErrorDisplay(
                    error = error,
                    onRetry = if (error.isRetryable) ({ viewModel.retry() }) else null,
                    onDismiss = { navController.popBackStack() }
                )
            }

            uiState.isComplete -> {
                // getGameStats is called on each recomposition of this branch, so the shown stats
                // follow whatever the view model reports at that moment.
                FillInBlankCompleteView(
                    stats = viewModel.getGameStats(),
                    gameResult = uiState.gameResult,
                    isSubmittingResult = uiState.isSubmittingResult,
                    themeColors = themeColors,
                    onContinue = { navController.popBackStack() },
                    onPlayAgain = { viewModel.loadSession() }
                )
            }

            uiState.currentQuestion != null -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    GameTopBar(
                        progress = uiState.progress,
                        onCloseClicked = { showExitDialog = true },
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                    )

                    // Keyed on currentQuestionIndex, so the transition runs only when the index
                    // changes and not on other state updates. The content lambda gets the index it
                    // was created for, but apart from the counter it reads the live state holder.
                    AnimatedContent(
                        targetState = uiState.currentQuestionIndex,
                        modifier = Modifier.fillMaxSize(),
                        transitionSpec = {
                            fillInBlankTransition()
                        }
                    ) { targetIndex ->
                        FillInBlankContent(themeColors, uiStateHolder, viewModel, targetIndex)
                    }
                }
            }
        }
    }

    // Drawn after the Box, so the dialog appears over whichever state view is showing.
    if (showExitDialog) {
        // Confirming hides the dialog and pops; dismissing only hides it, and the game keeps its
        // state.
        GameExitConfirmationDialog(
            onConfirm = { exitFillInBlank(navController, { showExitDialog = it }) },
            onDismiss = { showExitDialog = false }
        )
    }
}

// Closes the exit dialog and leaves the game.
private fun exitFillInBlank(navController: NavHostController, setShowExitDialog: (Boolean) -> Unit) {
    // The flag is cleared before popping so the dialog is not left open if this composable stays
    // composed during the navigation.
    setShowExitDialog(false)
    navController.popBackStack()
}

// Scrollable body of the animated question content: the header, timer, sentence, hint,
// answer input and buttons.
@Composable
private fun AnimatedContentScope.FillInBlankContent(
    themeColors: BraroriaColorScheme,
    uiState: State<FillInBlankUiState>,
    viewModel: FillInBlankViewModel,
    animatedIndex: Int,
) {
    // wrapContentWidth centres the capped column. For example, on an 800dp wide screen the column
    // stays 480dp wide, with 160dp free on each side.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .wrapContentWidth(Alignment.CenterHorizontally),
        contentAlignment = Alignment.TopStart
    ) {
        // widthIn comes before the padding, so the 480dp cap includes the horizontal padding.
        // verticalScroll comes last, so long sentences or option lists scroll inside the padded
        // area.
        Column(
            modifier =
                Modifier
                    .widthIn(max = 480.dp)
                    .fillMaxWidth()
                    .padding(horizontal = BraroriaSpacing.L)
                    .padding(bottom = BraroriaSpacing.L)
                    .verticalScroll (rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Question counter
            Text(
                text = "Question ${animatedIndex+1} of ${uiState.value.totalQuestions}",
                style = MaterialTheme.typography.labelMedium,
                color = themeColors.secondaryText
            )
            // The counter adds 1 to the zero-based index, so index 0 of 5 reads Question 1 of 5.
            Spacer(Modifier.height(BraroriaSpacing.M))
            // The timer bar appears only for HARD sessions that have a time limit; a HARD session
            // with a null limit gets no bar.
            uiState.value.session?.let { session ->
                if (session.difficulty == MiniGameDifficulty.HARD &&
                    session.timeLimitSeconds != null
                ) {
                    FillInBlankTimerBar(
                        timeRemainingSeconds = uiState.value.timeRemainingSeconds,
                        timerProgress = uiState.value.timerProgress,
                        themeColors = themeColors,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = BraroriaSpacing.S)
                    )
                }
            }

            // Sentence card
            uiState.value.currentQuestion?.let { question ->
                SentenceCard(
                    sentence = question.sentence,
                    correctAnswer = question.correctAnswer,
                    currentAnswer = uiState.value.currentAnswer,
                    isAnswerSubmitted = uiState.value.isAnswerSubmitted,
                    isCorrect = uiState.value.isCorrect,
                    themeColors = themeColors,
                )
            }

            Spacer(Modifier.height(BraroriaSpacing.xl))

            // Medium: hint toggle
            val activeSession = uiState.value.session
            // Reading both values into locals lets the null checks smart-cast them, and the same
            // pair is used again by the input switch below.
            val activeQuestion = uiState.value.currentQuestion
            if (activeSession != null && activeQuestion != null &&
                activeSession.difficulty == MiniGameDifficulty.MEDIUM
            ) {
                // remember keyed on viewModel keeps one lambda instance across recompositions, so
                // HintSection is not handed a new callback on each state change.
                HintSection(
                    hint = activeQuestion.hint,
                    hintUsed = uiState.value.hintUsed,
                    onToggleHint = remember(viewModel) { { viewModel.toggleHint() } },
                    themeColors = themeColors,
                )
                Spacer(Modifier.height(BraroriaSpacing.L))
            }

            // Input area
            when (activeSession?.difficulty) {
                // A missing session gives a null difficulty and no input at all. An EASY question
                // whose options are null also shows no input.
                MiniGameDifficulty.EASY -> {
                    uiState.value.currentQuestion?.options?.let { options ->
                        MultipleChoiceOptions(
                            options = options,
                            selectedOption = uiState.value.currentAnswer,
                            isAnswerSubmitted = uiState.value.isAnswerSubmitted,
                            isCorrect = uiState.value.isCorrect,
                            correctAnswer = uiState.value.currentQuestion?.correctAnswer ?: "",
                            onOptionSelected = remember(viewModel) { { fillInBlankSelectOption(viewModel, it) } },
                            themeColors = themeColors,
                        )
                    }
                }
                MiniGameDifficulty.MEDIUM, MiniGameDifficulty.HARD -> {
                    // MEDIUM and HARD share the typed input; they differ only in the hint section
                    // above and the timer bar.
                    FreeTextInput(
                        answer = uiState.value.currentAnswer,
                        isAnswerSubmitted = uiState.value.isAnswerSubmitted,
                        onAnswerChange = remember(viewModel) { { fillInBlankUpdateAnswer(viewModel, it) } },
                        themeColors = themeColors,
                    )
                }
                null -> {}
            }

            Spacer(Modifier.height(BraroriaSpacing.xl))

            // Feedback is shown exactly while feedbackMessage is non-null. Clearing it plays
            // the fade and shrink exit.
            AnimatedVisibility(
                visible = uiState.value.feedbackMessage != null,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),

                ) {
                // Receives the State holder rather than a snapshot, so the card reads the latest
                // feedback and correctness.
                FeedbackAnimation(uiState, themeColors)
            }

            // Action buttons
            val strings = localStringResources.current

            // Weights 1 and 2 split the row into thirds: Skip takes one third and Submit takes
            // two.
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.S),
                verticalAlignment = Alignment.Top)
            {
                // Skip is disabled once an answer is submitted, so a question cannot be both
                // answered and skipped.
                TextButton(
                    onClick = remember(viewModel) { { viewModel.skipQuestion() } },
                    modifier = Modifier.weight(1f),
                    enabled = !uiState.value.isAnswerSubmitted
                ) {
                    SkipLabel(strings, themeColors, uiState)
                }

                // Whether Submit is enabled comes entirely from the state's canSubmit flag.
                Button(
                    onClick = remember(viewModel) { { viewModel.submitAnswer() } },
                    modifier = Modifier
                        .weight(2f)
                        .height(56.dp),
                    enabled = uiState.value.canSubmit
                ) {
                    Text("Submit")
                }
            }

        }
    }
}

/**
 * Builds the sentence card: before submission each "___" in the sentence becomes one underscore
 * per letter of the correct answer, and after submission it becomes the answer itself.
 */
@Composable
private fun SentenceCard(sentence: String, correctAnswer: String, currentAnswer: String, isAnswerSubmitted: Boolean, isCorrect: Boolean, themeColors: BraroriaColorScheme) {
        Card(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth().wrapContentHeight(),
            elevation = androidx.compose.material3.CardDefaults.cardElevation(defaultElevation = 16.dp),
            colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground),
            border = androidx.compose.foundation.BorderStroke(1.dp, themeColors.secondaryBackground)
        ) {
            Column(
                modifier = androidx.compose.ui.Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Text(
                    "Complete the sentence:",
                    modifier = androidx.compose.ui.Modifier.padding(bottom = 12.dp),
                    color = themeColors.secondaryText,
                    style = MaterialTheme.typography.labelMedium
                )

                // One underscore per letter of the answer, separated by spaces
                val letterCountBlank = (1..correctAnswer.length).joinToString(" ") { "_" }

                // With correctAnswer "cat", the blank becomes "_ _ _", so "The ___ sat" reads "The
                // _ _ _ sat". replace changes every "___" in the sentence, and a sentence without
                // one is shown unchanged. An empty answer gives an empty range, so the blank
                // simply disappears.
                val displayText = if (isAnswerSubmitted) {
                    // When answer is shown, replace blanks with the actual answer
                    sentence.replace("___", correctAnswer)
                } else {
                    sentence.replace("___", letterCountBlank)
                }

                Text(
                    displayText,
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    color = themeColors.primaryText,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall
                )
            }
        }

}

/**
 * Draws one tappable card per option inside an outer card; after submission the cards are disabled
 * and coloured to show the correct answer and, if the pick was wrong, the pick.
 */
@Composable
private fun MultipleChoiceOptions(options: List<String>, selectedOption: String, isAnswerSubmitted: Boolean, isCorrect: Boolean, correctAnswer: String, onOptionSelected: (String) -> Unit, themeColors: BraroriaColorScheme) {
        Card(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth().wrapContentHeight(),
            elevation = androidx.compose.material3.CardDefaults.cardElevation(defaultElevation = 16.dp),
            colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground),
            border = androidx.compose.foundation.BorderStroke(1.dp, themeColors.secondaryBackground)
        ) {
            Column(
                modifier = androidx.compose.ui.Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                options.forEach { option ->
                    val isSelected = selectedOption == option
                    val isSubmitted = isAnswerSubmitted
                    // Options are compared by string value, so two options with the same text are
                    // highlighted together.
                    val isOptionCorrect = isSubmitted && option == correctAnswer
                    // Wrongness uses the overall isCorrect flag rather than comparing this option.
                    // For example, picking "dog" when the answer is "cat" marks "cat" as success,
                    // "dog" as error, and leaves the rest neutral.
                    val isOptionWrong = isSubmitted && isSelected && !isCorrect

                    Card(
                        onClick = { onOptionSelected(option) },
                        modifier = androidx.compose.ui.Modifier.fillMaxWidth().wrapContentHeight(),
                        enabled = !isSubmitted,
                        colors = CardDefaults.cardColors(
                            containerColor = when {
                                // The correct option is checked first, so a correct pick gets the
                                // success colour and never the plain selected colour.
                                isOptionCorrect -> themeColors.success
                                isOptionWrong -> themeColors.error
                                isSelected -> themeColors.accent.copy(alpha = 0.2f)
                                else -> themeColors.secondaryBackground
                            },
                            contentColor = when {
                                isOptionCorrect -> Color.White
                                isOptionWrong -> androidx.compose.ui.graphics.Color.White
                                isSelected -> themeColors.accent
                                else -> themeColors.primaryText
                            }
                        ),
                        shape = RoundedCornerShape(12.dp),
                        border = if (isSelected && !isSubmitted)
                            BorderStroke(2.dp, themeColors.accent)
                        else null
                    ) {
                        Text(
                            text = option,
                            modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(16.dp),
                            color = themeColors.primaryText,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }
        }

}

/* ================= SENTENCE CARD ================= */

@Composable
private fun SentenceCardSimple(
    sentence: String,
    correctAnswer: String,
    currentAnswer: String,
    isAnswerSubmitted: Boolean,
    isCorrect: Boolean,
    themeColors: BraroriaColorScheme
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = sentence.replace("___", if (isAnswerSubmitted) correctAnswer else "___"),
                style = MaterialTheme.typography.bodyLarge,
                color = themeColors.primaryText,
                textAlign = TextAlign.Center,
                lineHeight = 28.sp
            )
        }
    }
}

/* ================= MULTIPLE-CHOICE ================= */

@Composable
private fun MultipleChoiceOptionsSimple(
    options: List<String>,
    selectedOption: String,
    isAnswerSubmitted: Boolean,
    isCorrect: Boolean,
    correctAnswer: String,
    onOptionSelected: (String) -> Unit,
    themeColors: BraroriaColorScheme
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        options.forEach { option ->
            val isSelected = option == selectedOption
            val isThisCorrect = option == correctAnswer

            val backgroundColor = when {
                isAnswerSubmitted && isSelected && isCorrect -> themeColors.success.copy(alpha = 0.2f)
                isAnswerSubmitted && isSelected && !isCorrect -> themeColors.error.copy(alpha = 0.2f)
                isAnswerSubmitted && isThisCorrect -> themeColors.success.copy(alpha = 0.2f)
                isSelected -> themeColors.accent.copy(alpha = 0.2f)
                else -> themeColors.cardBackground
            }

            val borderColor = when {
                isAnswerSubmitted && isSelected && isCorrect -> themeColors.success
                isAnswerSubmitted && isSelected && !isCorrect -> themeColors.error
                isAnswerSubmitted && isThisCorrect -> themeColors.success
                isSelected -> themeColors.accent
                else -> themeColors.secondaryText.copy(alpha = 0.3f)
            }

            // The border is drawn first, then the card is clipped to the same rounded shape so the
            // click ripple stays inside the corners. Clicks are disabled after submission.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(2.dp, borderColor, RoundedCornerShape(12.dp))
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(enabled = !isAnswerSubmitted) { onOptionSelected(option) },
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = backgroundColor)
            ) {
                Text(
                    text = option,
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodyLarge,
                    color = themeColors.primaryText,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}

// ── Free Text Input ─────────────────────────────────────────────────────────

@Composable
private fun FreeTextInput(
    answer: String,
    isAnswerSubmitted: Boolean,
    onAnswerChange: (String) -> Unit,
    themeColors: BraroriaColorScheme
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = "Type your answer:",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                color = themeColors.secondaryText
            )

            OutlinedTextField(
                value = answer,
                onValueChange = { if (!isAnswerSubmitted) onAnswerChange(it) },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                placeholder = {
                    Text(
                        text = "Type the missing word...",
                        style = MaterialTheme.typography.bodyLarge,
                        color = themeColors.tertiaryText
                    )
                },
                singleLine = true,
                enabled = !isAnswerSubmitted,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = themeColors.accent,
                    unfocusedBorderColor = themeColors.tertiaryText.copy(alpha = 0.5f),
                    cursorColor = themeColors.accent,
                    focusedLabelColor = themeColors.accent,
                    unfocusedLabelColor = themeColors.tertiaryText
                )
            )
        }
    }
}

// ── Hint Section ────────────────────────────────────────────────────────────

@Composable
private fun HintSection(
    hint: String,
    hintUsed: Boolean,
    onToggleHint: () -> Unit,
    themeColors: BraroriaColorScheme
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OutlinedButton(
            onClick = onToggleHint,
            modifier = Modifier.height(40.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    text = "\uD83D\uDCA1",
                    style = MaterialTheme.typography.bodyLarge
                )
                Text(
                    text = if (hintUsed) "Hint used" else "Show hint",
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }

        // The hint card fades and expands in when hintUsed turns true, and plays the reverse if
        // the flag is cleared.
        AnimatedVisibility(
            visible = hintUsed,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically()
        ) {
            Card(
                modifier = Modifier.padding(top = 8.dp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = themeColors.accent.copy(alpha = 0.12f)
                )
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        text = "\uD83D\uDCA1",
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Text(
                        text = hint,
                        style = MaterialTheme.typography.bodyLarge,
                        color = themeColors.accent,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

// ── Completion View ─────────────────────────────────────────────────────────

@Composable
private fun FillInBlankCompleteView(
    stats: FillInBlankGameStats,
    gameResult: MiniGameResultResponse?,
    isSubmittingResult: Boolean,
    themeColors: BraroriaColorScheme,
    onContinue: () -> Unit,
    onPlayAgain: () -> Unit
) {
    val strings = localStringResources.current
    // Accuracy is a fraction turned into a rounded percent: 0.6667 gives 66.67, which rounds to
    // 67.
    val accuracyPercent = (stats.accuracy * 100).roundToInt()

    // Score reads as correct over total, for example 7/10. The XP stat is added only once a result
    // exists, and without a result the new-high-score flag counts as false.
    GameCompleteView(
        mascot = mascotForAccuracy(stats.accuracy),
        title = "Game Complete!",
        primaryStats = listOf(
            GameCompleteStat(
                label = strings.score,
                value = "${stats.correctCount}/${stats.totalQuestions}",
                color = themeColors.accent
            ),
            GameCompleteStat(
                label = strings.accuracy,
                value = "$accuracyPercent%",
                color = themeColors.primaryText
            )
        ),
        secondaryStats = if (gameResult != null) listOf(
            GameCompleteStat(
                label = strings.xpEarned,
                value = "+${gameResult.xpEarned}",
                color = themeColors.success
            )
        ) else emptyList(),
        isNewHighScore = gameResult?.isNewHighScore ?: false,
        newHighScoreLabel = strings.newHighScore,
        themeColors = themeColors,
        actions = if (isSubmittingResult) emptyList() else listOf(
            GameCompleteAction(label = strings.playAgain, onClick = onPlayAgain, isPrimary = true),
            GameCompleteAction(label = strings.continueAction, onClick = onContinue)
        ),
        extraContent = if (isSubmittingResult) {
            {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                        color = themeColors.accent
                    )
                    Text(
                        text = "Saving results...",
                        style = MaterialTheme.typography.bodyMedium,
                        color = themeColors.secondaryText
                    )
                }
            }
        } else null
    )
}

/**
 * Undecorated text field for the typed answer, centred, with a placeholder under the typed text.
 * Unlike FreeTextInput it passes every change through and relies only on enabled to stop edits.
 */
@Composable
private fun ColumnScope.FreeTextInputField(
    answer: String,
    isAnswerSubmitted: Boolean,
    onAnswerChange: (String) -> Unit,
    themeColors: BraroriaColorScheme
) {
    BasicTextField(
        value = answer,
        onValueChange = onAnswerChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        enabled = !isAnswerSubmitted,
        textStyle = TextStyle(
            color = themeColors.primaryText,
            fontSize = MaterialTheme.typography.bodyLarge.fontSize,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        ),
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // Placeholder shown while the field is empty
                if (answer.isEmpty()) {
                    Text(
                        text = "Type your answer here...",
                        color = themeColors.secondaryText,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
                // The placeholder and the inner field share one centred Box, so the placeholder
                // sits where the text will appear and vanishes once the answer is non-empty.
                innerTextField()
            }
        }
    )
}

/**
 * Tinted card showing the hint text centred below its trigger, meant to be called from inside an
 * AnimatedVisibility block.
 */
@Composable
private fun AnimatedVisibilityScope.HintCard(
    themeColors: BraroriaColorScheme,
    hint: String
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp),
        colors = CardDefaults.cardColors(containerColor = themeColors.accent.copy(alpha = 0.1f)),
        shape = RoundedCornerShape(12.dp)
    ) {
        Text(
            text = hint,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            color = themeColors.primaryText,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Label that switches between Hide Hint and Show Hint depending on whether the hint is in use.
 */
@Composable
private fun RowScope.HintToggleLabel(hintUsed: Boolean) {
    Text(if (hintUsed) "Hide Hint" else "Show Hint", style = MaterialTheme.typography.labelLarge)
}

/**
 * Large spinner in the theme's progress colour.
 */
@Composable
private fun FillInBlankCompleteProgress(themeColors: BraroriaColorScheme) {
    CircularProgressIndicator(modifier = Modifier.size(48.dp), color = themeColors.progressFill)
}

/**
 * Label, seconds readout and bar for the HARD countdown. The readout and the bar change colour at
 * the same thresholds so both warn together.
 */
@Composable
private fun FillInBlankTimerBar(
    timeRemainingSeconds: Int,
    timerProgress: Float,
    themeColors: BraroriaColorScheme,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "⏱️ Time Remaining",
                color = themeColors.secondaryText,
                style = MaterialTheme.typography.labelMedium
            )
            Text(
                text = "${timeRemainingSeconds}s",
                color = when {
                    // Thresholds are inclusive and checked from low to high. For example, 10s uses
                    // the error colour, 25s the fixed middle colour, and 31s the normal colour.
                    timeRemainingSeconds <= 10 -> themeColors.error
                    timeRemainingSeconds <= 30 -> Color(0xFFFF9800)
                    else -> themeColors.primaryText
                },
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge
            )
        }
        Spacer(modifier = Modifier.height(BraroriaSpacing.xs))
        // The lambda form of progress lets the indicator read timerProgress when it draws.
        LinearProgressIndicator(
            progress = { timerProgress },
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp),
            color = when {
                timeRemainingSeconds <= 10 -> themeColors.error
                timeRemainingSeconds <= 30 -> Color(0xFFFF9800)
                else -> themeColors.success
            },
            trackColor = themeColors.cardBackground
        )
    }
}

/**
 * Incoming content fades in over 250ms and scales up from 85% over 350ms, while outgoing content
 * fades and shrinks to 95% in 200ms. togetherWith runs both at once, so the old question is gone
 * before the new one settles.
 */
private fun AnimatedContentTransitionScope<*>.fillInBlankTransition(): ContentTransform {
    return (fadeIn(
        animationSpec = tween(250, easing = FastOutSlowInEasing),
        initialAlpha = 0f
    ) + scaleIn(
        animationSpec = tween(350, easing = FastOutSlowInEasing),
        initialScale = 0.85f
    )) togetherWith (fadeOut(
        animationSpec = tween(200, easing = FastOutLinearInEasing),
        targetAlpha = 0f
    ) + scaleOut(
        animationSpec = tween(200, easing = FastOutLinearInEasing),
        targetScale = 0.95f
    ))
}

/**
 * Plain forwarders that are wrapped in remembered lambdas at the call sites, keeping the callback
 * instances stable.
 */
private fun fillInBlankSelectOption(viewModel: FillInBlankViewModel, value: String) {
    viewModel.selectOption(value)
}

private fun fillInBlankUpdateAnswer(viewModel: FillInBlankViewModel, value: String) {
    viewModel.updateAnswer(value)
}

/**
 * Feedback card tinted by correctness. The state is read once into a local so the card colour and
 * the text come from the same update; nothing is drawn while feedbackMessage is null.
 */
@Composable
private fun AnimatedVisibilityScope.FeedbackAnimation(
    uiState: State<FillInBlankUiState>,
    themeColors: BraroriaColorScheme,
) {
    val currentUiState = uiState.value
    
    currentUiState.feedbackMessage?.let { feedback ->
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = BraroriaSpacing.m),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (currentUiState.isCorrect) {
                    themeColors.success.copy(alpha = 0.15f)
                } else {
                    themeColors.error.copy(alpha = 0.15f)
                }
            )
        ) {
            Text(
                text = feedback,
                style = MaterialTheme.typography.bodyMedium,
                color = if (uiState.value.isCorrect) {
                    themeColors.success
                } else {
                    themeColors.error
                },
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            )
        }
    }
}

/**
 * Skip label that dims to 40% alpha once an answer is submitted, matching the disabled Skip button
 * around it.
 */
@Composable
private fun RowScope.SkipLabel(
    strings: StringResources,
    themeColors: BraroriaColorScheme,
    uiState: State<FillInBlankUiState>,
) {
    Text(
        text = strings.skip,
        style = MaterialTheme.typography.labelMedium,
        color = if (uiState.value.isAnswerSubmitted) {
            themeColors.secondaryText.copy(alpha = 0.4f)
        } else {
            themeColors.secondaryText
        },
    )
}
