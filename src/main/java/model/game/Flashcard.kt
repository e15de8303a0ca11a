/*
 * Serializable wire types for a timed flashcard round: the session lists Cornish–English cards,
 * and the result request sends back each card's answer, the total time and the number reviewed.
 */
package model.game

import kotlinx.serialization.Serializable

@Serializable
data class FlashcardSession(
    val sessionId: String,
    val questions: List<FlashcardQuestion> = emptyList(),
    val timeLimitSeconds: Int = 60,
)

@Serializable
data class FlashcardQuestion(
    val id: String,
    val cornishWord: String,
    val englishTranslation: String,
)

@Serializable
data class FlashcardAnswer(
    val questionId: String,
    val knew: Boolean,
    val responseTimeMs: Long,
) {
    /**
     * A getter over responseTimeMs with no backing field, so serialization leaves it out and it
     * only renames the stored value.
     */
    val timeMs: Long get() = responseTimeMs
}

@Serializable
data class FlashcardResultRequest(
    val sessionId: String,
    val answers: List<FlashcardAnswer>,
    val totalTimeMs: Long,
    val cardsReviewed: Int,
)
