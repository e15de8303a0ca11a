/*
 * Builds the milestone's share data, formats it into text and hands that text with the data's
 * title to the share helper, then clears the sharing flag.
 */
package com.belnenia.braroria.streak

import com.belnenia.braroria.sharing.ShareHelper

/**
 * Share milestone achievement
 */
suspend fun shareMilestone(
    milestoneDay: Int,
    shareHelper: ShareHelper,
    isSharing: androidx.compose.runtime.MutableState<Boolean>
) {
    val shareData = createMilestoneShareData(milestoneDay)
    val formattedText = formatShareText(shareData)
    shareHelper.shareText(formattedText, shareData.title)
    // Cleared only after shareText returns, so the caller's flag stays true until then.
    isSharing.value = false
}
