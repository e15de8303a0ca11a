/*
 * Marks the learning tutorial as seen; a null view model or repository skips the update.
 */
package learning

import unnamed.BraroriaViewModel

suspend fun markLearningTutorialSeenAfterComplete(viewModel: BraroriaViewModel?) {
    viewModel?.userSettingsRepository?.updateHasSeenLearningTutorial(true)
}
