/*
 * Runs a live class quiz on screen. LiveSessionScreen keeps one LiveSessionState in a MutableState
 * that loadLiveSession, submitLiveSessionAnswer, showNextLiveQuestion and LiveQuestionCard all
 * read and replace through copy. On first show the session is loaded and the first question is
 * picked. A per-question effect then counts down and submits when time runs out, and every
 * submission is followed by another loadLiveSession call. The Next button advances with
 * showNextLiveQuestion, and past the last question the screen shows completion and a way back.
 */
package com.belnenia.braroria.classes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.firebase.Firebase
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.SERVER_URL
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * A live class quiz: each question runs against its own time limit, the server grades the answer
 * and the session leaderboard is reloaded after each one. A question left unanswered when the time
 * runs out is sent with the answer picked so far (or none).
 */
@Composable
fun LiveSessionScreen(
    sessionId: String,
    navController: NavHostController,
    modifier: Modifier = Modifier
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // Remembered so that recompositions keep using one client instance.
    val httpClient = remember { HttpClientFactory.getInstance() }
    val state = remember { mutableStateOf(LiveSessionState(isLoading = true)) }
    val coroutineScope = rememberCoroutineScope()
    // Read once per composition lifetime and used only to mark the user's own leaderboard row.
    val currentUserId = remember { Firebase.currentUser?.uid }

    // Ignored when there is no question, feedback is already shown or isSubmittingAnswer is set,
    // so the timer's auto-submit and a tap cannot both send an answer for one question. The pick
    // is stored first so the card highlights it while the request runs.
    val submit: (String) -> Unit = { answer ->
        val question = state.value.currentQuestion
        if (question != null && state.value.answerFeedback == null && !state.value.isSubmittingAnswer) {
            state.value = state.value.copy(selectedAnswer = answer)
            // The reload runs in the same coroutine after the submit call returns, so the
            // leaderboard it brings already counts this answer.
            coroutineScope.launch {
                submitLiveSessionAnswer(httpClient, SERVER_URL, sessionId, question, state, answer)
                loadLiveSession(httpClient, SERVER_URL, sessionId, state)
            }
        }
    }

    // Keyed on sessionId, so a different session reloads and restarts. With no current question,
    // showNextLiveQuestion picks index 0.
    LaunchedEffect(sessionId) {
        loadLiveSession(httpClient, SERVER_URL, sessionId, state)
        showNextLiveQuestion(state)
    }
    // Counts down the current question; at zero an unanswered question is sent as it stands.
    LaunchedEffect(state.value.currentQuestion?.id) {
        // Keyed on the question id, so moving to another question cancels the old countdown and
        // starts a new one. With no question there is nothing to time.
        val question = state.value.currentQuestion ?: return@LaunchedEffect
        state.value = state.value.copy(timeRemaining = question.timeLimitSeconds)
        // The loop ends early once feedback arrives. A 20-second limit gives 20 ticks of about one
        // second each before the auto-submit.
        while (state.value.timeRemaining > 0 && state.value.answerFeedback == null) {
            delay(1000)
            // Checked again after the delay because feedback can arrive during it. The clock then
            // freezes instead of losing one more second.
            if (state.value.answerFeedback == null) state.value = state.value.copy(timeRemaining = state.value.timeRemaining - 1)
        }
        // With nothing picked an empty answer is sent. The guard in submit drops this call if the
        // answer is already graded or in flight.
        if (state.value.answerFeedback == null) submit(state.value.selectedAnswer ?: "")
    }

    val s = state.value
    // Empty until the session loads, so counting and lookup below need no null checks.
    val questions = s.session?.questions.orEmpty()
    Box(modifier = modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)) {
        Column(
            modifier = Modifier.widthIn(max = 800.dp).fillMaxWidth().verticalScroll(rememberScrollState()).padding(BraroriaSpacing.m),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
        ) {
            // The error screen appears only while no session has loaded. A later failure leaves
            // the loaded session on screen.
            when {
                s.error != null && s.session == null -> ErrorDisplay(
                    error = s.error,
                    onRetry = { coroutineScope.launch { loadLiveSession(httpClient, SERVER_URL, sessionId, state); showNextLiveQuestion(state) } },
                    onDismiss = { navController.popBackStack() }
                )

                s.session == null -> Box(Modifier.fillMaxWidth().padding(BraroriaSpacing.xxl), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(48.dp), color = colors.progressFill, strokeWidth = 4.dp)
                }

                else -> {
                    Text(s.session.title, color = colors.primaryText, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    // Reads, for example, "Score: 3 / 5 correct" after five graded answers with
                    // three right.
                    Text(
                        "${strings.score}: ${s.correctAnswers} / ${s.questionsAnswered} ${strings.correct.lowercase()}",
                        color = colors.secondaryText,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    val question = s.currentQuestion
                    // Once a session is loaded, no current question means the questions are used
                    // up or the session has none.
                    if (question == null) {
                        Text("Session complete", color = colors.primaryText, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                        OutlinedButton(onClick = { navController.popBackStack() }) { Text(strings.back) }
                    } else {
                        // The 1-based position is found by id. The question at index 2 of 10 shows
                        // "3 / 10", and one missing from the list shows 0.
                        LiveQuestionCard(state, questions.indexOfFirst { it.id == question.id } + 1, questions.size, submit)
                        // Next appears only after grading. The countdown effect has already
                        // stopped by then, so the question waits for the user.
                        if (s.answerFeedback != null) {
                            Button(
                                onClick = { showNextLiveQuestion(state) },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = colors.secondaryButtonBackground,
                                    contentColor = colors.secondaryButtonContent
                                )
                            ) { Text(strings.next) }
                        }
                    }
                    Text(strings.leaderboard, color = colors.primaryText, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    // Refreshed by the reload after each answer. The user's row gets " (You)" and
                    // the progress colour.
                    s.leaderboard.forEach { entry ->
                        Row(modifier = Modifier.fillMaxWidth()) {
                            Text(
                                "${entry.rank}. ${entry.displayName ?: "Student"}${if (entry.userId == currentUserId) " (You)" else ""}",
                                modifier = Modifier.weight(1f),
                                color = if (entry.userId == currentUserId) colors.progressFill else colors.primaryText
                            )
                            Text("${entry.points} pts", color = colors.secondaryText)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Moves to the question after the current one (the first at the start), clearing the answer and
 * its feedback; past the last question, currentQuestion becomes null.
 */
internal fun showNextLiveQuestion(state: MutableState<LiveSessionState>) {
    val questions = state.value.session?.questions.orEmpty()
    // Matched by id: a reloaded session brings equal questions as new objects.
    val index = state.value.currentQuestion?.let { current -> questions.indexOfFirst { it.id == current.id } + 1 } ?: 0
    // With questions [a, b, c], current b gives index 2 and thus c. Current c gives 3, getOrNull
    // returns null and the session shows as complete. No current question gives 0.
    val next = questions.getOrNull(index)
    // The clock is reset together with the question. When there is no next question it is 0, so no
    // countdown runs.
    state.value = state.value.copy(
        currentQuestion = next,
        selectedAnswer = null,
        answerFeedback = null,
        timeRemaining = next?.timeLimitSeconds ?: 0
    )
}

/**
 * One question with its options, timer and, once graded, the result. It reads the shared state
 * directly and draws nothing when there is no current question.
 */
@Composable
private fun LiveQuestionCard(
    state: MutableState<LiveSessionState>,
    number: Int,
    total: Int,
    onAnswer: (String) -> Unit
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val s = state.value
    val question = s.currentQuestion ?: return
    val feedback = s.answerFeedback
    Card(
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground),
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.l), verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)) {
            Row(modifier = Modifier.fillMaxWidth()) {
                Text("$number / $total", modifier = Modifier.weight(1f), color = colors.secondaryText)
                // Turns to the error colour at 5 seconds or less.
                Text("${s.timeRemaining}s", color = if (s.timeRemaining <= 5) colors.error else colors.accent, fontWeight = FontWeight.Bold)
            }
            Text(question.questionText, color = colors.primaryText, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            question.options.forEach { option ->
                val color = when {
                    feedback != null && option == feedback.correctAnswer -> colors.success
                    feedback != null && option == s.selectedAnswer -> colors.error
                    option == s.selectedAnswer -> colors.accent
                    else -> colors.primaryText
                }
                // Disabled under the same conditions that make submit ignore a call, so the
                // buttons look inert exactly when taps would be dropped.
                OutlinedButton(
                    onClick = { onAnswer(option) },
                    enabled = feedback == null && !s.isSubmittingAnswer,
                    modifier = Modifier.fillMaxWidth()
                ) { Text(option, color = color) }
            }
            // A correct answer shows the points awarded, for example "Correct +10". A wrong one
            // shows the right option.
            feedback?.let {
                Text(
                    if (it.isCorrect) "${strings.correct} +${it.pointsAwarded}" else "${strings.incorrect}: ${it.correctAnswer}",
                    color = if (it.isCorrect) colors.success else colors.error,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
