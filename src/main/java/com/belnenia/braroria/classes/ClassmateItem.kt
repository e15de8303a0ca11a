/*
 * Draws one selectable row of a classmate picker. ClassmateItem decides whether the row is
 * selected, tints its rounded, full-width clickable surface with a faint accent when it is, and
 * passes the same flag on to ChallengeMemberContent for the inner chip.
 */
package com.belnenia.braroria.classes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.ClassMemberData
import resources.BraroriaColorScheme

/** A classmate's avatar circle and name, highlighted when selected. */
@Composable
internal fun ChallengeMemberContent(
    member: ClassMemberData,
    isSelected: Boolean,
    themeColors: BraroriaColorScheme
) = MemberChip(isSelected, themeColors, member)()

/** One row of the opponent picker; [selected] is matched by id, as in [ChallengeMemberItem]. */
@Composable
internal fun ClassmateItem(
    member: ClassMemberData,
    colors: BraroriaColorScheme,
    selected: ClassMemberData?,
    onClick: () -> Unit
) {
    // Compared by id, so the row stays selected when the same member arrives as a separate object,
    // for example after a reload.
    val isSelected = selected?.id == member.id
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = if (isSelected) colors.accent.copy(alpha = 0.15f) else colors.secondaryBackground
    ) {
        // The chip gets the same flag as the surface, so its highlight always agrees with the
        // row's background.
        ChallengeMemberContent(member = member, isSelected = isSelected, themeColors = colors)
    }
}
