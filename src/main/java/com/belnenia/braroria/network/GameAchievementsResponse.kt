/*
 * Serializable holder for an achievements list, empty when the field is absent.
 */
package com.belnenia.braroria.network

import kotlinx.serialization.Serializable
import model.game.GameAchievement

@Serializable
data class GameAchievementsResponse(
    val achievements: List<GameAchievement> = emptyList()
)
