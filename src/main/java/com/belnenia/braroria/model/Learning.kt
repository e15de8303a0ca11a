/*
 * Describes the wire data of a learning session. The server answers with a
 * QuestionGenerationResult whose Question combines a question kind, what is shown and how to
 * answer, plus the options, tiles or text links that format needs. The client reports each answer
 * as a SubmitAnswerRequest and gets back an AnswerProcessingResult carrying the item's updated
 * UserProgressData. Dictionary practice starts from its own session object, which holds the words
 * and the first question.
 */
package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

/** Kind of learning-session question; an INTRODUCTION presents a new item and needs no answer. */
@Serializable
enum class QuestionType {
    /**
     * INTRODUCTION also exists in StimulusType; the two enums are decoded independently, each by
     * constant name.
     */
    INTRODUCTION,
    PRACTICE,
    // The client treats these kinds all alike.
    CORNISH_TO_ENGLISH,
    ENGLISH_TO_CORNISH,
    WORD_TILES,
    TYPE_CORNISH
}

/** What the question shows. */
@Serializable
enum class StimulusType {
    TEXT_CORNISH,
    TEXT_ENGLISH,
    AUDIO_CORNISH,
    INTRODUCTION
}

/** How the learner answers. */
@Serializable
enum class AnswerFormat {
    /**
     * Decoded by constant name, so a format the server adds needs a constant here before it can be
     * read.
     */
    SINGLE_CHOICE_OPTION,
    TEXT_INPUT,
    WORD_TILE_CONSTRUCTION,
    SPEECH_INPUT,
    MATCHING_PAIRS,
    NO_INPUT_REQUIRED
}

/**
 * These ids are the targets of a MATCHING_PAIRS correctAnswer map; text is what the learner sees.
 */
@Serializable
data class QuestionOption(
    val id: String,
    val text: String,
    val audioUrl: String? = null
)

/** Marks characters [startIndex]..[endIndex] (inclusive) of a phrase as the dictionary entry [dictionaryEntryId]. */
@Serializable
data class LearnableItemLinkData(
    val startIndex: Int,
    val endIndex: Int,
    val dictionaryEntryId: String
)

/**
 * One question about the learnable item [learnableItemId]. For MATCHING_PAIRS, [stimulusCornish]
 * is a JSON list of the Cornish items and [correctAnswer] a JSON map of Cornish id to option id.
 */
@Serializable
data class Question(
    val learnableItemId: String,
    val questionType: QuestionType,
    val answerFormat: AnswerFormat,
    val stimulusType: StimulusType,
    val stimulusCornish: String? = null,
    val stimulusEnglish: String? = null,
    val promptText: String? = null,
    val audioUrlCornish: String? = null,
    val imageUrl: String? = null,
    val correctAnswer: String? = null,
    val options: List<QuestionOption>? = null,
    val wordTiles: List<String>? = null,
    val notes: String? = null,
    val links: List<LearnableItemLinkData>? = null
)

/**
 * The server's next step in a learning session: a [question], or [sessionComplete], or an [error]
 * (with [canSkipStage] when the item's current stage cannot be shown).
 */
@Serializable
data class QuestionGenerationResult(
    val question: Question? = null,
    val sessionComplete: Boolean = false,
    val sessionCorrectCount: Int = 0,
    val sessionAnsweredCount: Int = 0,
    val speechPassThreshold: Float? = null,
    val lessonId: String? = null,
    val canSkipStage: Boolean = false,
    val error: String? = null
)

/**
 * isCorrect is decided on the client and sent as is; userAnswerText and courseId are optional and
 * may be left out.
 */
@Serializable
data class SubmitAnswerRequest(
    val learnableItemId: String,
    val questionTypeAnswered: QuestionType,
    val isCorrect: Boolean,
    val userAnswerText: String? = null,
    val courseId: String? = null
)

/** Server record of an answer; [newProgress] is the item's updated progress. */
@Serializable
data class AnswerProcessingResult(
    val wasCorrect: Boolean,
    val correctAnswerText: String? = null,
    val newProgress: UserProgressData? = null
)

/** A course in the all-courses list; the client reads none of its fields yet. */
@Serializable
class CourseData

/** A started dictionary-practice session with its words and first question. */
@Serializable
data class DictionaryPracticeSessionData(
    val sessionId: String,
    val words: List<WordDictionaryEntryData> = emptyList(),
    val firstQuestion: Question? = null,
    val currentWordIndex: Int = 0,
    val questionsAnswered: Int = 0,
    val correctAnswers: Int = 0
)

/** The user's dictionary-practice progress; the client reads none of its fields yet. */
@Serializable
class DictionaryPracticeProgressData
