package tre

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Side-effecting: Starts a celebration for the lowest uncelebrated milestone when none is showing
internal suspend fun mainScreenCelebrationEffect(
    currentCelebrationMilestone: MutableState<Int?>,
    uncelebratedMilestones: State<List<Int>>
) {
    // Only one celebration shows at a time, and the smallest milestone goes first: [30, 7, 100]
    // shows 7.
    if (currentCelebrationMilestone.value == null && uncelebratedMilestones.value.isNotEmpty()) {
        currentCelebrationMilestone.value = uncelebratedMilestones.value.minOrNull()
    }
}
