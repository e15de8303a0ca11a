/*
 * Draws one class member as a padded row: a small circular badge holding a user icon, then the
 * member's name, with spacing taken from the shared spacing constants. The single isSelected flag
 * drives every color choice and the text weight, so selected and unselected chips share the same
 * layout and differ only in styling.
 */
package com.belnenia.braroria.classes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.User
import com.belnenia.braroria.model.ClassMemberData
import resources.BraroriaColorScheme
import resources.BraroriaSpacing

internal class MemberChip(
    private val isSelected: Boolean,
    private val themeColors: BraroriaColorScheme,
    private val member: ClassMemberData,
) {
    @Composable
    operator fun invoke() = Row(
        modifier = Modifier.padding(horizontal = BraroriaSpacing.M, vertical = BraroriaSpacing.S),
        horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.S),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 32dp circle gets a 20%-opacity accent tint when selected and the secondary
        // background otherwise, so the full-strength accent on the 16dp icon still stands out
        // against it.
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(
                    if (isSelected) themeColors.accent.copy(alpha = 0.2f) else themeColors.secondaryBackground,
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // The content description is null, so accessibility services skip this icon and rely
            // on the name text beside it.
            Icon(
                PhosphorIcons.Regular.User,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (isSelected) themeColors.accent else themeColors.secondaryText
            )
        }
        // A null displayName falls back to the fixed label "Student"; selection makes the name
        // accent-colored and bold.
        Text(
            member.displayName ?: "Student",
            color = if (isSelected) themeColors.accent else themeColors.primaryText,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
