/*
 * Wire types for two map games. In locate-place the player drops a pin for a named place, and each
 * answer carries the guessed point, its distance in km and whether it counted. In name-place the
 * player names a place shown on the map, by picking from options or by typing, and each answer
 * carries the submitted Cornish name.
 */
package model.game

import kotlinx.serialization.Serializable

@Serializable
data class LocatePlaceSession(
    val sessionId: String,
    val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    val questions: List<LocatePlaceQuestion> = emptyList(),
    val mapStyleUrl: String? = null,
)

/**
 * A place to find on the map; a guess within `acceptanceRadiusKm` counts.
 */
@Serializable
data class LocatePlaceQuestion(
    val questionId: String,
    val cornishName: String,
    val englishName: String,
    val region: String? = null,
    val correctLat: Double,
    val correctLng: Double,
    val acceptanceRadiusKm: Double,
    val hints: List<PlaceHint> = emptyList(),
    val etymology: String? = null,
    val etymologyKw: String? = null,
    val wikipediaUrl: String? = null,
)

/**
 * A hint in English, and in Cornish where there is one.
 */
@Serializable
data class PlaceHint(
    val en: String,
    val kw: String? = null,
)

/**
 * distanceKm and isCorrect are filled in by the sender. By the question's radius rule, a pin 3 km
 * from the place with acceptanceRadiusKm 5 is correct, and one 7 km away is not.
 */
@Serializable
data class LocatePlaceAnswer(
    val questionId: String,
    val guessLat: Double,
    val guessLng: Double,
    val distanceKm: Double,
    val isCorrect: Boolean,
    val playerGuessMs: Long,
)

@Serializable
data class LocatePlaceResultRequest(
    val sessionId: String,
    val answers: List<LocatePlaceAnswer>,
    val totalTimeMs: Long,
    val difficulty: MiniGameDifficulty,
)

/**
 * `mode` is `MCQ` or `TYPED`.
 */
@Serializable
data class NamePlaceSession(
    val sessionId: String,
    val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    val mode: String = "MCQ",
    val questions: List<NamePlaceQuestion> = emptyList(),
)

@Serializable
data class NamePlaceQuestion(
    val questionId: String,
    val correctCornishName: String,
    val options: List<String>? = null,
    val englishName: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
)

@Serializable
data class NamePlaceAnswer(
    val questionId: String,
    val submittedCornishName: String,
    val isCorrect: Boolean,
    val timeMs: Long,
) {
    // A getter over isCorrect with no backing field, so it is not serialized.
    val correct: Boolean get() = isCorrect
}

@Serializable
data class NamePlaceResultRequest(
    val sessionId: String,
    val answers: List<NamePlaceAnswer>,
    val totalTimeMs: Long,
    val difficulty: MiniGameDifficulty,
)
