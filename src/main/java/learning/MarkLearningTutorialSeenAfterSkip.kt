/*
 * Makes the same update as the completion path, so skipping the tutorial also marks it seen.
 */
package learning

import unnamed.BraroriaViewModel

suspend fun markLearningTutorialSeenAfterSkip(viewModel: BraroriaViewModel?) {
    viewModel?.userSettingsRepository?.updateHasSeenLearningTutorial(true)
}
