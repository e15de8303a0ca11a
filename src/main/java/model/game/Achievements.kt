package model.game

import kotlinx.serialization.Serializable

/**
 * A game achievement; `unlockedAt` is null while it is locked.
 */
@Serializable
data class GameAchievement(
    val id: String,
    val unlockedAt: String? = null,
    val name: String? = null,
    val description: String? = null,
    val iconEmoji: String? = null,
)

/**
 * Body of `GET /achievements/games/uncelebrated`.
 */
@Serializable
data class UnlockedAchievementResponse(
    val achievements: List<GameAchievement> = emptyList(),
)
