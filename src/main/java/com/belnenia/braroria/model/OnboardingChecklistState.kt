/*
 * Serializable checklist snapshot; completion is counted from the items, and shouldHide holds once
 * the checklist is dismissed or every item is completed.
 */
package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingChecklistState(
    val dismissed: Boolean,
    val items: List<ChecklistMilestone>,
    val progress: Float
) {
    fun getCompletedCount(): Int = items.count { it.completed }

    fun getTotalCount(): Int = items.size

    /**
     * An empty item list never counts as complete, so it hides only when dismissed.
     */
    fun isComplete(): Boolean = getCompletedCount() == getTotalCount() && getTotalCount() > 0

    val shouldHide: Boolean
        get() = dismissed || isComplete()
}
