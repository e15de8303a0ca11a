/*
 * Picture-match wire types: a session of picture questions, each with an optional image URL and
 * word options, and a result request holding each chosen word, its correctness and time.
 */
package model.game

import kotlinx.serialization.Serializable

@Serializable
data class PictureMatchSession(
    val sessionId: String,
    val questions: List<PictureMatchQuestion> = emptyList(),
)

/**
 * A picture and the words offered for it.
 */
@Serializable
data class PictureMatchQuestion(
    val id: String,
    val imageUrl: String? = null,
    val correctWord: String,
    val options: List<String>? = null,
)

@Serializable
data class PictureMatchAnswer(
    val questionId: String,
    val userAnswer: String,
    val isCorrect: Boolean,
    val timeMs: Long,
)

@Serializable
data class PictureMatchResultRequest(
    val sessionId: String,
    val answers: List<PictureMatchAnswer>,
    val totalTimeMs: Long,
)
