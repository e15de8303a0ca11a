/*
 * Serializable checklist entry whose string id resolves to a known MilestoneId, or null when
 * unrecognized.
 */
package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

@Serializable
data class ChecklistMilestone(
    val id: String,
    val name: String,
    val completed: Boolean,
    val xpReward: Int
) {
    fun getMilestoneId(): MilestoneId? = MilestoneId.fromId(id)
}
