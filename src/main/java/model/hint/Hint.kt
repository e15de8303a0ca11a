package model.hint

import kotlinx.serialization.Serializable

/**
 * Body of `POST /api/hints/use`; `difficulty` is the lowercase difficulty name.
 */
@Serializable
data class HintUseRequest(
    val lemmaId: String,
    val gameType: String,
    val difficulty: String,
    val sessionId: String,
    val language: String = "en",
) {
    /**
     * The games also name the game `gameId` and the language `locale` or `targetLanguageCode`;
     * this takes any of them.
     */
    constructor(
        lemmaId: String,
        gameType: String? = null,
        gameId: String? = null,
        difficulty: String,
        sessionId: String,
        language: String? = null,
        locale: String? = null,
        targetLanguageCode: String? = null,
    ) : this(
        lemmaId = lemmaId,
        gameType = requireNotNull(gameType ?: gameId) { "gameType" },
        difficulty = difficulty,
        sessionId = sessionId,
        language = language ?: locale ?: targetLanguageCode ?: "en",
    )
}

/**
 * The hint text and the share of the game's XP it costs.
 */
@Serializable
data class HintUseResponse(
    val text: String,
    val xpCostPercent: Int,
)
