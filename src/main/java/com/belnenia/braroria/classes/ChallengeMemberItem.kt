/*
 * Draws one row of a lazy list of class members as a clickable rounded surface, handing its inner
 * content to ChallengeMemberContent. A MutableState owned by the caller holds the selection:
 * tapping a row writes its member into it, and each row compares ids against it to choose an
 * accent tint or the secondary background.
 */
package com.belnenia.braroria.classes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belnenia.braroria.model.ClassMemberData

import resources.BraroriaColorScheme

class ChallengeMemberItem(
    private val items: List<ClassMemberData>,
    private val themeColors: BraroriaColorScheme,
    private val selectedMemberState: MutableState<ClassMemberData?>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must be within items, or this lookup throws.
        val member = items[index]
        // Matching by id keeps a row highlighted when the stored member is a different instance
        // with the same id; a null selection highlights no row.
        val isSelected = selectedMemberState.value?.id == member.id
        val containerColor = if (isSelected) {
            themeColors.accent.copy(alpha = 0.15f)
        } else {
            themeColors.secondaryBackground
        }

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { selectedMemberState.value = member },
            shape = RoundedCornerShape(12.dp),
            color = containerColor
        ) {
            ChallengeMemberContent(
                member = member,
                isSelected = isSelected,
                themeColors = themeColors
            )
        }
    }
}
