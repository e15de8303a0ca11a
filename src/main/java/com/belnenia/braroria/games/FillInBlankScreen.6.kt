package com.belnenia.braroria.games

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.presentation.FillInBlankViewModel
import model.game.MiniGameDifficulty
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.localStringResources

// Scrollable body of the animated question content: the header, timer, sentence, hint,
// answer input and buttons.
@Composable
private fun AnimatedContentScope.FillInBlankContent(
    themeColors: BraroriaColorScheme,
    uiState: State<FillInBlankUiState>,
    viewModel: FillInBlankViewModel,
    animatedIndex: Int,
) {
    // The Box takes the whole screen and centres its content horizontally, so the capped column
    // below sits in the middle on wide screens.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .wrapContentWidth(Alignment.CenterHorizontally),
        contentAlignment = Alignment.TopStart
    ) {
        // widthIn comes before fillMaxWidth, so the column fills the width only up to 480dp. The
        // padding is applied inside that cap, and verticalScroll comes after it, so the side and
        // bottom padding scroll with the content.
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
                text = "Question ${animatedIndex+1} of ${uiStateOf(uiState).totalQuestions}",
                style = MaterialTheme.typography.labelMedium,
                color = themeColors.secondaryText
            )
            Spacer(Modifier.height(BraroriaSpacing.M))
            // The timer bar appears only for a HARD session that has a time limit. With no
            // session, or a null limit, it is skipped.
            uiStateOf(uiState).session?.let { session ->
                if (session.difficulty == MiniGameDifficulty.HARD &&
                    session.timeLimitSeconds != null
                ) {
                    FillInBlankTimerBar(
                        timeRemainingSeconds = uiStateOf(uiState).timeRemainingSeconds,
                        timerProgress = uiStateOf(uiState).timerProgress,
                        themeColors = themeColors,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = BraroriaSpacing.S)
                    )
                }
            }

            // Sentence card
            uiStateOf(uiState).currentQuestion?.let { question ->
                SentenceCard(
                    sentence = question.sentence,
                    correctAnswer = question.correctAnswer,
                    currentAnswer = uiStateOf(uiState).currentAnswer,
                    isAnswered = uiStateOf(uiState).isAnswerSubmitted,
                    isCorrect = uiStateOf(uiState).isCorrect,
                    themeColors = themeColors,
                )
            }

            Spacer(Modifier.height(BraroriaSpacing.XL))

            // Medium: hint toggle
            val activeSession = uiStateOf(uiState).session
            val activeQuestion = uiStateOf(uiState).currentQuestion
            // The hint needs both a session and a question, and is offered only at MEDIUM
            // difficulty.
            if (activeSession != null && activeQuestion != null &&
                activeSession.difficulty == MiniGameDifficulty.MEDIUM
            ) {
                // remember(viewModel) keeps the same click lambda while the view model is
                // unchanged, instead of making a new one on each recomposition.
                HintSection(
                    hint = activeQuestion.hint,
                    visible = uiStateOf(uiState).hintUsed,
                    onToggle = remember(viewModel) { { viewModel.toggleHint() } },
                    themeColors = themeColors,
                )
                Spacer(Modifier.height(BraroriaSpacing.L))
            }

            // Input area
            when (activeSession?.difficulty) {
                MiniGameDifficulty.EASY -> {
                    // EASY shows multiple choice only when the question carries options. A null
                    // question or null options leaves the input area empty.
                    uiStateOf(uiState).currentQuestion?.options?.let { options ->
                        MultipleChoiceOptions(
                            options = options,
                            selectedAnswer = uiStateOf(uiState).currentAnswer,
                            isAnswered = uiStateOf(uiState).isAnswerSubmitted,
                            isCorrect = uiStateOf(uiState).isCorrect,
                            correctAnswer = uiStateOf(uiState).currentQuestion?.correctAnswer ?: "",
                            onAnswerSelected = remember(viewModel) { { onChoiceSelected(viewModel, it) } },
                            themeColors = themeColors,
                        )
                    }
                }
                // MEDIUM and HARD share the typed answer field. They differ only in the hint and
                // timer above.
                MiniGameDifficulty.MEDIUM, MiniGameDifficulty.HARD -> {
                    FreeTextInput(
                        value = uiStateOf(uiState).currentAnswer,
                        isAnswered = uiStateOf(uiState).isAnswerSubmitted,
                        onValueChange = remember(viewModel) { { onFreeTextChanged(viewModel, it) } },
                        themeColors = themeColors,
                    )
                }
                // A null difficulty means there is no session yet, so no input is shown.
                null -> {}
            }

            Spacer(Modifier.height(BraroriaSpacing.XL))

            // Feedback is shown exactly while submissionFeedback is non-null. Clearing it plays
            // the fade and shrink exit.
            AnimatedVisibility(
                visible = uiStateOf(uiState).submissionFeedback != null,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),

                ) {
                submissionFeedbackContent(uiState, themeColors)
            }

            // Action buttons
            val strings = localStringResources.current

            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.S),
                verticalAlignment = Alignment.Top)
            {
                // Skip is disabled once an answer is submitted, so an answered question cannot
                // also be skipped.
                TextButton(
                    onClick = remember(viewModel) { { viewModel.skipQuestion() } },
                    modifier = Modifier.weight(1f),
                    enabled = !uiStateOf(uiState).isAnswerSubmitted
                ) {
                    skipButtonLabel(strings, themeColors, uiState)
                }

                // The 2f weight against the skip button's 1f gives Submit two thirds of the row
                // width left after the spacing.
                Button(
                    onClick = remember(viewModel) { { viewModel.submitAnswer() } },
                    modifier = Modifier
                        .weight(2f)
                        .height(56.dp),
                    enabled = uiStateOf(uiState).canSubmit
                ) {
                    Text("Submit")
                }
            }

        }
    }
}
