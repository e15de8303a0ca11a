/*
 * Chooses the answer-input composable for the item's AnswerFormat and passes it the shared
 * submission state. Every input branch reports through the same onSubmitEvaluated callback, null
 * option or tile lists become empty lists, and NO_INPUT_REQUIRED renders nothing.
 */
package com.belnenia.braroria.learning.response

import androidx.compose.runtime.Composable
import com.belnenia.braroria.model.AnswerFormat
import com.belnenia.braroria.model.QuestionOption
import com.belnenia.braroria.presentation.AnswerFeedback
import resources.localStringResources

/**
 * The caller owns the state: the submission state and feedback flow down, and the answer text with
 * a correctness flag flows back up.
 */
@Composable
fun ResponseView(
    answerFormat: AnswerFormat,
    correctAnswer: String?,
    learnableItemId: String,
    options: List<QuestionOption>?,
    wordTiles: List<String>?,
    stimulusCornishJson: String?,
    hasCornishOptions: Boolean,
    placeholderText: String,
    onSubmitEvaluated: (recognizedText: String, isCorrect: Boolean) -> Unit,
    isSubmittingAnswer: Boolean,
    answerFeedback: AnswerFeedback?,
    onPlayAudio: ((String) -> Unit)? = null,
) {
    val strings = localStringResources.current
    when (answerFormat) {
        // A null options list becomes an empty one, so the choice view always gets a list to
        // render without a null check.
        AnswerFormat.SINGLE_CHOICE_OPTION ->
            McqResponseView(
                options = options.orEmpty(),
                correctAnswer = correctAnswer,
                hasCornishOptions = hasCornishOptions,
                onOptionSelectedAndEvaluated = onSubmitEvaluated,
                isSubmittingAnswer = isSubmittingAnswer,
                answerFeedback = answerFeedback,
                onPlayAudio = onPlayAudio,
            )
        AnswerFormat.TEXT_INPUT ->
            TextInputResponseView(
                correctAnswer = correctAnswer,
                placeholderText = placeholderText,
                learnableItemId = learnableItemId,
                onSubmitEvaluated = onSubmitEvaluated,
                isSubmittingAnswer = isSubmittingAnswer,
                answerFeedback = answerFeedback,
            )
        AnswerFormat.WORD_TILE_CONSTRUCTION ->
            WordTileResponseView(
                wordTiles = wordTiles.orEmpty(),
                correctAnswer = correctAnswer,
                learnableItemId = learnableItemId,
                onSubmitEvaluated = onSubmitEvaluated,
                isSubmittingAnswer = isSubmittingAnswer,
                answerFeedback = answerFeedback,
            )
        // Speech input gets no placeholder or feedback, and the submitting flag is passed under
        // the name isSubmitting.
        AnswerFormat.SPEECH_INPUT ->
            SpeechResponseView(
                correctAnswer = correctAnswer,
                learnableItemId = learnableItemId,
                onSubmitEvaluated = onSubmitEvaluated,
                isSubmitting = isSubmittingAnswer,
            )
        // The child may report a null correctness, which `== true` turns into false, so (json,
        // null) becomes (json, false). Audio playback is wrapped to accept a nullable URL and
        // skips null; with no onPlayAudio the child gets null.
        AnswerFormat.MATCHING_PAIRS ->
            MatchingPairsResponseView(
                stimulusCornishJson = stimulusCornishJson,
                options = options.orEmpty(),
                correctAnswerJson = correctAnswer,
                onSubmitEvaluated = { json, isCorrect -> onSubmitEvaluated(json, isCorrect == true) },
                isSubmittingAnswer = isSubmittingAnswer,
                onPlayAudio = onPlayAudio?.let { play -> { url: String? -> url?.let(play) } },
            )
        AnswerFormat.NO_INPUT_REQUIRED -> { /* No response input for this format */ }
    }
}
