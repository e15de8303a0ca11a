/*
 * Sentence-builder wire types: each question offers scrambled word chips, possibly with
 * distractors, for an English translation. The player orders chip ids, and each answer returns
 * that submitted order with its correctness and time.
 */
package model.game

import kotlinx.serialization.Serializable

@Serializable
data class SentenceBuilderSession(
    val sessionId: String,
    val questions: List<SentenceBuilderQuestion> = emptyList(),
)

/**
 * `correctOrder` lists the ids of `scrambledWords` in sentence order.
 */
@Serializable
data class SentenceBuilderQuestion(
    val id: String,
    val englishTranslation: String,
    val scrambledWords: List<SentenceWord>,
    val correctOrder: List<String>,
    val distractorWords: List<SentenceWord>? = null,
) {
    /** Number of words in the correct sentence: the slots to fill. */
    val sentenceLength: Int get() = correctOrder.size
}

/**
 * Words are matched by id, not text, so two chips with the same text stay distinct in correctOrder
 * and submittedOrder.
 */
@Serializable
data class SentenceWord(
    val id: String,
    val text: String,
)

@Serializable
data class SentenceBuilderAnswer(
    val questionId: String,
    val submittedOrder: List<String>,
    val isCorrect: Boolean,
    val timeSpentMs: Long,
) {
    val correct: Boolean get() = isCorrect
    val timeMs: Long get() = timeSpentMs
}

@Serializable
data class SentenceBuilderResultRequest(
    val sessionId: String,
    val answers: List<SentenceBuilderAnswer>,
    val totalTimeMs: Long,
)
