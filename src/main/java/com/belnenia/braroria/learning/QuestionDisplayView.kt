/*
 * Renders one learning question as a Compose layout and reports the learner's result through
 * onAnswerSubmit. Introduction questions are handed entirely to IntroductionView, whose continue
 * action counts as a correct answer with no submitted text. Matching-pair questions get a compact
 * column of prompt, notes, response and skip button. Every other format adds a StimulusView above
 * the response, plus weighted spacers that decide where the response sits vertically. Word taps,
 * dropdown contents and audio playback come from the caller and are passed through unchanged, and
 * the function keeps no state of its own.
 */
package com.belnenia.braroria.learning

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.belnenia.braroria.components.media.AudioButtonState
import com.belnenia.braroria.learning.response.ResponseView
import com.belnenia.braroria.learning.stimulus.AutoPlayAudioEffect
import com.belnenia.braroria.learning.stimulus.StimulusView
import com.belnenia.braroria.model.AnswerFormat
import com.belnenia.braroria.model.Question
import com.belnenia.braroria.model.StimulusType
import com.belnenia.braroria.model.WordDictionaryEntryData
import com.belnenia.braroria.presentation.AnswerFeedback

import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * answerFeedback, isSubmittingAnswer and the dropdown values are all owned by the caller; this
 * function only reads them to choose layout and skip visibility, and forwards the rest to child
 * views.
 */
@Composable
fun QuestionDisplayView(
    question: Question,
    onAnswerSubmit: (isCorrect: Boolean, submittedAnswer: String?) -> Unit,
    onWordClicked: (wordClicked: String, stimulusCornish: String, words: List<String>, clickedIndex: Int) -> Unit,
    onPlayAudio: ((String) -> Unit),
    isSubmittingAnswer: Boolean,
    answerFeedback: AnswerFeedback? = null,
    audioState: AudioButtonState = AudioButtonState.IDLE,
    selectedWordKey: String? = null,
    dropdownTranslations: List<String> = emptyList(),
    dropdownEntries: List<WordDictionaryEntryData> = emptyList(),
    onNavigateToDictionary: ((learnableItemId: String) -> Unit)? = null,
    onDismissDropdown: () -> Unit = {},
    enableAudioAutoPlay: Boolean = true,
    modifier: Modifier = Modifier
) {
    // Introductions have no response area, so the early return also skips the placeholder lookup,
    // the autoplay effect and the skip button. onContinue becomes onAnswerSubmit(true, null),
    // marking the step correct with a null answer.
    if (question.stimulusType == StimulusType.INTRODUCTION) {
        IntroductionView(
            question = question,
            onContinue = { onAnswerSubmit(true, null) },
            onWordClicked = onWordClicked,
            onPlayAudio = onPlayAudio,
            selectedWordKey = selectedWordKey,
            dropdownTranslations = dropdownTranslations,
            dropdownEntries = dropdownEntries,
            onNavigateToDictionary = onNavigateToDictionary,
            onDismissDropdown = onDismissDropdown
        )
        return
    }

    val colors = LocalBraroriaColors.current
    val stringResources = LocalStringResources.current

    // Options count as Cornish only for single-choice questions whose stimulus is not Cornish
    // text. For example, a TEXT_ENGLISH or AUDIO_CORNISH single-choice question gives true, a
    // TEXT_CORNISH one gives false, and any other answer format gives false.
    val hasOptionsForThisQuestion = question.answerFormat == AnswerFormat.SINGLE_CHOICE_OPTION && question.stimulusType != StimulusType.TEXT_CORNISH

    // Only word-tile construction gets a header, which StimulusView receives as englishHeaderText;
    // every other format passes null.
    val formCornishHeaderText = if (question.answerFormat == AnswerFormat.WORD_TILE_CONSTRUCTION) {
        stringResources.formCornishSentenceFor
    } else {
        null
    }

    // The when has no else branch, so adding a StimulusType value stops compilation until a
    // placeholder is chosen here. The INTRODUCTION branch cannot be reached after the early return
    // and exists only to keep the when exhaustive.
    val inputPlaceholderText = when (question.stimulusType) {
        StimulusType.AUDIO_CORNISH -> stringResources.typeWhatYouHear
        StimulusType.TEXT_CORNISH -> stringResources.enterEnglishTranslation
        StimulusType.TEXT_ENGLISH -> stringResources.enterCornishTranslation
        StimulusType.INTRODUCTION -> ""
    }

    // This runs before the layout split, so matching-pairs and standard questions share the same
    // autoplay call. enableAudioAutoPlay is passed to the effect rather than tested here.
    AutoPlayAudioEffect(question.stimulusType, question.audioUrlCornish, question.learnableItemId, onPlayAudio, enableAudioAutoPlay)

    // Matching pairs show no StimulusView and fill only the width, so none of the weighted spacers
    // apply to them.
    if (question.answerFormat == AnswerFormat.MATCHING_PAIRS) {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.l),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            question.promptText?.let { text ->
                Text(
                    text = text,
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.secondaryText,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(bottom = BraroriaSpacing.m)
                )
            }
            NotesInfoButton(question.notes)

            // onSubmitEvaluated supplies (answer, correct), and the lambda swaps the order to
            // match onAnswerSubmit's (isCorrect, submittedAnswer).
            ResponseView(
                answerFormat = question.answerFormat,
                correctAnswer = question.correctAnswer,
                learnableItemId = question.learnableItemId,
                options = question.options,
                wordTiles = question.wordTiles,
                stimulusCornishJson = question.stimulusCornish,
                hasCornishOptions = hasOptionsForThisQuestion,
                placeholderText = inputPlaceholderText,
                onSubmitEvaluated = { submittedAnswer, isCorrect ->
                    onAnswerSubmit(isCorrect, submittedAnswer)
                },
                isSubmittingAnswer = isSubmittingAnswer,
                answerFeedback = answerFeedback,
                onPlayAudio = onPlayAudio
            )
            // Reserve Skip space
            val skipVisible = answerFeedback == null && !isSubmittingAnswer
            // The box keeps its 48dp height even when the skip button is hidden, so content does
            // not shift once feedback arrives. Alpha 0 hides the button and enabled=false blocks
            // taps on it.
            Box(
                modifier = Modifier.height(48.dp),
                contentAlignment = Alignment.Center
            ) {
                // A skip reports an incorrect answer with an empty string. An introduction's
                // continue passes null instead, so the caller can tell the two apart.
                TextButton(
                    onClick = { onAnswerSubmit(false, "") },
                    enabled = skipVisible,
                    modifier = Modifier.alpha(if (skipVisible) 1f else 0f)
                ) {
                    Text(
                        text = stringResources.skip,
                        style = MaterialTheme.typography.titleMedium,
                        color = colors.secondaryText
                    )
                }
            }
        }
        return
    }

    // fillMaxSize gives the column spare height, which the weighted spacers below divide between
    // them.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.l),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        question.promptText?.let { text ->
            Text(
                text = text,
                style = MaterialTheme.typography.bodyMedium,
                color = colors.secondaryText,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(bottom = BraroriaSpacing.m)
            )
        }
        NotesInfoButton(question.notes)

        StimulusView(
            stimulusType = question.stimulusType,
            stimulusCornish = question.stimulusCornish,
            stimulusEnglish = question.stimulusEnglish,
            audioUrlCornish = question.audioUrlCornish,
            links = question.links,
            onWordClicked = onWordClicked,
            onPlayAudio = onPlayAudio,
            isSubmittingAnswer = isSubmittingAnswer,
            audioState = audioState,
            selectedWordKey = selectedWordKey,
            dropdownTranslations = dropdownTranslations,
            dropdownEntries = dropdownEntries,
            onNavigateToDictionary = onNavigateToDictionary,
            onDismissDropdown = onDismissDropdown,
            englishHeaderText = formCornishHeaderText,
            imageUrl = question.imageUrl
        )

        // Speech input leaves out this spacer, so its response sits right under the stimulus. For
        // the other formats, this weight-1 spacer shares the spare height with any weight-2 spacer
        // placed after the skip box.
        if (question.answerFormat != AnswerFormat.SPEECH_INPUT) {
            Spacer(modifier = Modifier.weight(1f))
        }

        // This ResponseView has the same arguments and callback swap as the matching-pairs one, so
        // a change to one call usually needs the same change in the other.
        ResponseView(
            answerFormat = question.answerFormat,
            correctAnswer = question.correctAnswer,
            learnableItemId = question.learnableItemId,
            options = question.options,
            wordTiles = question.wordTiles,
            stimulusCornishJson = question.stimulusCornish,
            hasCornishOptions = hasOptionsForThisQuestion,
            placeholderText = inputPlaceholderText,
            onSubmitEvaluated = { submittedAnswer, isCorrect ->
                onAnswerSubmit(isCorrect, submittedAnswer)
            },
            isSubmittingAnswer = isSubmittingAnswer,
            answerFeedback = answerFeedback,
            onPlayAudio = onPlayAudio
        )

        // Reserve Skip space
        val skipVisible = answerFeedback == null && !isSubmittingAnswer
        // The skip box here works the same way as the one in the matching-pairs layout: fixed
        // height, hidden by alpha, and disabled while submitting or once feedback is shown.
        Box(
            modifier = Modifier.height(48.dp),
            contentAlignment = Alignment.Center
        ) {
            TextButton(
                onClick = { onAnswerSubmit(false, "") },
                enabled = skipVisible,
                modifier = Modifier.alpha(if (skipVisible) 1f else 0f)
            ) {
                Text(
                    text = stringResources.skip,
                    style = MaterialTheme.typography.titleMedium,
                    color = colors.secondaryText
                )
            }
        }

        // Single choice and text input add a weight-2 spacer, so the spare height splits one to
        // two around the response. With 300dp spare, 100dp goes above the stimulus-side gap and
        // 200dp below the skip box. Word tiles and the other formats fall to else, so the weight-1
        // spacer takes all of the spare height and pins the response and skip to the bottom.
        // Speech input adds a fixed xxl gap instead.
        when (question.answerFormat) {
            AnswerFormat.SINGLE_CHOICE_OPTION -> {
                Spacer(modifier = Modifier.weight(2f))
            }
            AnswerFormat.TEXT_INPUT -> {
                Spacer(modifier = Modifier.weight(2f))
            }
            AnswerFormat.SPEECH_INPUT -> {
                Spacer(modifier = Modifier.height(BraroriaSpacing.xxl))
            }
            else -> {}
        }
    }
}
