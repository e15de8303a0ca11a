/*
 * Lets the learner answer a question by speaking. The speech service's state drives both the
 * button label and whether the button is enabled. Partial results only update the "you said" text.
 * The first non-final result does not submit; a final result is graded with SpeechMatchEvaluator
 * against the expected Cornish and sent to onSubmitEvaluated. The service, its state and the heard
 * text are keyed to learnableItemId, so each new question starts fresh.
 */
package com.belnenia.braroria.learning.response

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.belnenia.braroria.speech.SpeechRecognitionService
import com.belnenia.braroria.speech.SpeechRecognitionState
import com.belnenia.braroria.speech.rememberMicrophonePermissionState
import com.belnenia.braroria.util.LocalSpeechPassThreshold
import com.belnenia.braroria.util.SpeechMatchEvaluator
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Speaking answer: listens in Cornish and grades the final result with SpeechMatchEvaluator
 * against the pass threshold of the session. Where the service reports NOT_AVAILABLE (desktop),
 * it says so and the question can only be skipped.
 */
@Composable
fun SpeechResponseView(
    correctAnswer: String?,
    learnableItemId: String,
    onSubmitEvaluated: (recognizedText: String, isCorrect: Boolean) -> Unit,
    isSubmitting: Boolean,
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val threshold = LocalSpeechPassThreshold.current
    val permission = rememberMicrophonePermissionState()
    // A new service is built whenever learnableItemId changes, so results from the previous
    // question's recognizer are not fed into the new one.
    val speechService = remember(learnableItemId) { SpeechRecognitionService() }
    // Keyed on the service, so a new question resets the shown state to the new service's
    // currentState. After that, the state is kept current by the onStateChange callback passed to
    // start.
    var state by remember(speechService) { mutableStateOf(speechService.currentState) }
    // Cleared to null for each new item, so the "you said" line disappears until the first result
    // arrives.
    var heard by remember(learnableItemId) { mutableStateOf<String?>(null) }

    // The effect is keyed on the service. The disposal result built from SpeechServiceDisposable
    // runs when the service is replaced by a new item or when this view leaves composition.
    DisposableEffect(speechService) { SpeechServiceDisposable(speechService) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        heard?.let { Text("${strings.youSaid}: $it", color = colors.secondaryText) }
        // In NOT_AVAILABLE no button is rendered at all. The only feedback is the not-available
        // text, and this view offers no way to submit.
        if (state == SpeechRecognitionState.NOT_AVAILABLE) {
            Text(strings.speechNotAvailable, color = colors.secondaryText, textAlign = TextAlign.Center)
        } else {
            // The click requests permission when it is missing but still calls start in the same
            // click, without waiting for the answer. The button is disabled while submitting or
            // listening, which keeps a second start from being issued mid-recognition.
            Button(
                onClick = {
                    if (!permission.isGranted) permission.requestPermission()
                    speechService.start(
                        languageCode = "kw",
                        onResult = { result ->
                            heard = result.recognizedText
                            if (!result.isPartial) {
                                // A null correctAnswer always grades as incorrect, and evaluate is
                                // not called. Otherwise the recognized text and the alternative
                                // texts are judged against the threshold, and only isAcceptable
                                // decides the result.
                                val isCorrect = correctAnswer != null && SpeechMatchEvaluator.evaluate(
                                    recognizedText = result.recognizedText,
                                    alternativeTexts = result.alternativeTexts,
                                    expectedCornish = correctAnswer,
                                    threshold = threshold
                                ).isAcceptable
                                // Only final results submit. The recognized text is sent even when
                                // it is graded incorrect, so the caller receives both the text and
                                // the verdict.
                                onSubmitEvaluated(result.recognizedText, isCorrect)
                            }
                        },
                        onStateChange = { state = it }
                    )
                },
                enabled = !isSubmitting && state != SpeechRecognitionState.LISTENING
            ) {
                // The label follows the state. ERROR asks the learner to try again, and any other
                // state, such as idle, shows the prompt to speak.
                Text(
                    text = when (state) {
                        SpeechRecognitionState.LISTENING -> strings.listeningState
                        SpeechRecognitionState.PROCESSING -> strings.processingState
                        SpeechRecognitionState.ERROR -> strings.tapToTryAgain
                        else -> strings.tapToSpeak
                    },
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}
