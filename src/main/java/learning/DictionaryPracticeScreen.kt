/*
 * Renders a practice session driven entirely by the view model's collected UI state, starting the
 * session once on entry and picking one body by priority: a spinner while the first question
 * loads, then an error, then the completion summary, then the active question. Answers, word taps
 * and audio requests from the question view go straight back to the view model, which updates the
 * state this screen re-reads. A dimmed word-lookup popup and an exit confirmation dialog are
 * layered over whichever body is shown, the dialog being reachable from both the back gesture and
 * the top bar's close button.
 */
package learning

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.GameExitConfirmationDialog
import com.belnenia.braroria.components.GameTopBar
import com.belnenia.braroria.components.media.AudioButtonState
import com.belnenia.braroria.learning.AnswerFeedbackBar
import com.belnenia.braroria.learning.DictionaryResultPopup
import com.belnenia.braroria.learning.QuestionDisplayView
import com.belnenia.braroria.model.QuestionType
import com.belnenia.braroria.presentation.DictionaryPracticeViewModel
import resources.BraroriaColorScheme
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Clickable modifier without the ripple indication.
 */
@Composable
private fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier {
    // The interaction source is remembered so the same instance is reused across recompositions;
    // passing indication = null to clickable is what removes the ripple while keeping the click.
    val source = remember { MutableInteractionSource() }
    return this.clickable(interactionSource = source, indication = null, onClick = onClick)
}

/**
 * Screen for practicing dictionary items in a focused game mode.
 */
@Composable
fun DictionaryPracticeScreen(
    navController: NavHostController,
    viewModel: DictionaryPracticeViewModel
) {
    // Every branch below reads from this one state snapshot, and each new emission from the view
    // model recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // Held only in this composable rather than in the view model, so it just controls whether the
    // confirmation dialog is composed.
    var showExitDialog by remember { mutableStateOf(false) }

    // Back handler
    BackHandler {
        // Back is intercepted so leaving always goes through the confirmation dialog instead of
        // popping the screen directly.
        showExitDialog = true
    }

    // Recomputed on each recomposition, so the popup appears whenever the view model holds a
    // lookup result and goes away once clearLookupResult empties it.
    val showWordDetailsDialog = uiState.pyYethWordResult != null

    // Start the session when the screen is first displayed
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once when the screen enters composition and not on later
        // recompositions; the error branch's retry calls startSession again on its own.
        viewModel.startSession()
    }

    // --- UI ---
    Box(modifier = Modifier.fillMaxSize().background(themeColors.primaryBackground)) {
        // Centers the content horizontally and caps it at 500dp wide, so on wide screens the
        // column sits in the middle instead of stretching.
        Box(modifier = Modifier.fillMaxSize().wrapContentWidth(Alignment.CenterHorizontally)) {
        Column(
                modifier = Modifier.widthIn(max = 500.dp).fillMaxWidth().fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 1. Loading State (Building session)
            if (uiState.isLoading && uiState.currentQuestion == null) {
                    // Reached only while loading with no question yet, so a load that happens
                    // while a question is already shown keeps that question on screen instead of
                    // switching to the spinner.
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(48.dp),
                            color = themeColors.progressFill
                        )
                        Spacer(Modifier.height(20.dp))
                        Text(
                            "Preparing your practice session...",
                            color = themeColors.primaryText,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "Selecting 10 random words from the dictionary",
                            color = themeColors.secondaryText,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
            }
            // 2. Error State
            else if (uiState.error != null) {
                    // Errors outrank the summary and question branches. Retry is offered only when
                    // the error is marked retryable, otherwise null is passed, and dismissing
                    // leaves the screen.
                    ErrorDisplay(
                        error = uiState.error!!,
                        onRetry = if (uiState.error!!.isRetryable) { { viewModel.startSession() } } else null,
                        onDismiss = { navController.popBackStack() }
                    )
            }
            // 3. Session Summary State
            else if (uiState.isSessionComplete) {
                // Shown once the view model marks the session complete, summarising the counts it
                // kept during the session.
                Column(
                    modifier = Modifier.padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("🎉", style = MaterialTheme.typography.displayLarge)
                    Spacer(Modifier.height(16.dp))
                    Text("Session Complete!", color = themeColors.success, style = MaterialTheme.typography.headlineMedium)
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "You've completed this dictionary practice session.",
                        color = themeColors.primaryText,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Spacer(Modifier.height(16.dp))
                    
                    // Session Summary Card
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground, contentColor = themeColors.cardContentColor)
                    ) {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("Session Summary", color = themeColors.cardContentColor, style = MaterialTheme.typography.titleMedium)
                            Spacer(Modifier.height(12.dp))
                            
                            // Stats
                            StatRow("Words Practiced", "${uiState.words.size}", themeColors)
                            Spacer(Modifier.height(8.dp))
                            StatRow("Questions Answered", "${uiState.questionsAnswered}", themeColors)
                            Spacer(Modifier.height(8.dp))
                            StatRow("Correct Answers", "${uiState.correctAnswers}", themeColors)
                            Spacer(Modifier.height(8.dp))
                            // Integer percentage, truncated: 7 correct of 9 answered gives 77.7,
                            // shown as 77%. With nothing answered it is 0 instead of dividing by
                            // zero.
                            val accuracy = if (uiState.questionsAnswered > 0) {
                                ((uiState.correctAnswers.toDouble() / uiState.questionsAnswered) * 100).toInt()
                            } else 0
                            StatRow("Accuracy", "$accuracy%", themeColors)
                        }
                    }
                    
                    Spacer(Modifier.height(32.dp))
                    // Leaves the practice screen by popping back to the previous destination.
                    Button(onClick = { navController.popBackStack() }) { Text(strings.continueLearning) }
                }
            }
            // 4. Active Question State
            else if (uiState.currentQuestion != null) {
                // A Box so the feedback bar further down can be aligned to the bottom and drawn
                // over the question column.
                Box(modifier = Modifier.fillMaxSize()) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Fraction of the session done, e.g. 3 answered of 10 total gives 0.3. A
                        // zero total yields 0f instead of a division by zero.
                        val progress = if (uiState.totalQuestions > 0) {
                            uiState.questionsAnswered.toFloat() / uiState.totalQuestions
                        } else {
                            0f
                        }
                        GameTopBar(
                            progress = progress,
                            onCloseClicked = { showExitDialog = true },
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                        )
                        // The transition runs whenever currentQuestion changes to a different
                        // value: the new question fades in over 250ms while scaling up from 0.85
                        // over 350ms, and the old one fades and shrinks to 0.95 over 200ms.
                        AnimatedContent(
                            targetState = uiState.currentQuestion,
                            transitionSpec = {
                                fadeIn(tween(250, easing = androidx.compose.animation.core.FastOutSlowInEasing)) +
                                scaleIn(tween(350, easing = androidx.compose.animation.core.FastOutSlowInEasing), initialScale = 0.85f) togetherWith
                                fadeOut(tween(200, easing = androidx.compose.animation.core.FastOutLinearInEasing)) +
                                scaleOut(tween(200, easing = androidx.compose.animation.core.FastOutLinearInEasing), targetScale = 0.95f)
                            },
                            modifier = Modifier.fillMaxSize()
                        ) { animatedQuestion ->
                            if (animatedQuestion != null) {
                                Column(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(horizontal = 16.dp)
                                        .padding(bottom = 16.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // Loading takes precedence over playing; any non-null playing
                                    // URL counts as playing, whichever question it came from.
                                    val audioState = when {
                                        uiState.isAudioLoading -> AudioButtonState.LOADING
                                        uiState.currentlyPlayingAudioUrl != null -> AudioButtonState.PLAYING
                                        else -> AudioButtonState.IDLE
                                    }
                                    // Submissions use the id and type of the question this content
                                    // was built for, so content that is still animating out
                                    // reports its own question, while the flags and feedback
                                    // passed in come from the current state.
                                    QuestionDisplayView(
                                        question = animatedQuestion,
                                        onAnswerSubmit = { isCorrect, userAnswerText -> 
                                            viewModel.submitAnswer(animatedQuestion.learnableItemId, animatedQuestion.questionType, isCorrect, userAnswerText) 
                                        },
                                        onWordClicked = { phrase, clickedWord, dictionaryEntryIds, wordIndex -> viewModel.onWordClickedInPhrase(phrase, clickedWord, dictionaryEntryIds, wordIndex) },
                                        onPlayAudio = { audioUrl -> viewModel.requestPlayAudio(audioUrl) },
                                        isSubmittingAnswer = uiState.isSubmittingAnswer,
                                        answerFeedback = uiState.answerFeedback,
                                        audioState = audioState,
                                        modifier = Modifier.weight(1f)
                                    )
                                }
                            }
                        }
                    }
                    // Answer feedback bar, shown over the bottom of the question area
                    val showFeedback = uiState.answerFeedback != null && uiState.currentQuestion?.questionType != QuestionType.INTRODUCTION
                    // Fully qualified to select the standalone AnimatedVisibility. The bar slides
                    // up from its own height and fades in, but stays hidden for INTRODUCTION
                    // questions even when feedback exists.
                    androidx.compose.animation.AnimatedVisibility(
                        visible = showFeedback,
                        modifier = Modifier.align(Alignment.BottomCenter),
                        enter = slideInVertically(tween(300)) { it } + fadeIn(tween(300)),
                        exit = slideOutVertically(tween(200)) { it } + fadeOut(tween(200))
                    ) {
                        // Feedback is read again here because it may already be null while the
                        // exit animation runs, in which case the bar's content is simply left out.
                        uiState.answerFeedback?.let { feedback ->
                            AnswerFeedbackBar(
                                feedback = feedback,
                                onContinue = { viewModel.dismissFeedback() },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                }
            }
        }
        }

        // Declared after the centered content inside the outer Box, so the scrim and popup draw on
        // top of every state branch.
        if (showWordDetailsDialog) {
            // Tapping anywhere on the half-transparent scrim clears the lookup result, which flips
            // showWordDetailsDialog back to false and removes the overlay.
            uiState.pyYethWordResult?.let { result ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f))
                        .noRippleClickable { viewModel.clearLookupResult() }
                ) {
                    DictionaryResultPopup(
                        entry = result,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            }
        }
    }

    // Composed outside the main Box. Confirming resets the flag before popping the back stack,
    // while dismissing only resets the flag and stays in the session.
    if (showExitDialog) {
        GameExitConfirmationDialog(
            onConfirm = { showExitDialog = false; navController.popBackStack() },
            onDismiss = { showExitDialog = false }
        )
    }
}

/**
 * One label and value line of the summary card, with the label on the left at 70% alpha and the
 * bold value pushed to the right edge.
 */
@Composable
private fun StatRow(label: String, value: String, themeColors: BraroriaColorScheme) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = themeColors.cardContentColor.copy(alpha = 0.7f), style = MaterialTheme.typography.bodyMedium)
        Text(
            value,
            color = themeColors.cardContentColor,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
