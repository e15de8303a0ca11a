package com.belnenia.braroria.classes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CaretRight
import com.adamglin.phosphoricons.regular.Check
import com.belnenia.braroria.model.AssignmentSubmissionData
import resources.BraroriaColorScheme
import resources.BraroriaSpacing

@Composable
private fun ColumnScope.AssignmentItemCardContent(
    statusColor: Color,
    isLaunchable: Boolean,
    themeColors: BraroriaColorScheme,
    status: String,
    typeIcon: ImageVector,
    typeLabel: String,
    submission: AssignmentSubmissionData?,
    statusLabel: String
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.L),
        horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.M),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(statusColor.copy(alpha = 0.15f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // Status is upper-cased first, so "completed" in any letter case swaps the type icon
            // for a check mark.
            val icon = if (status.uppercase() == "COMPLETED") PhosphorIcons.Regular.Check else typeIcon
            // The null content description marks the icon as decorative; the status label carries
            // the same meaning as text.
            Icon(icon, null, modifier = Modifier.size(20.dp), tint = statusColor)
        }

        // The weight of 1 makes this column take all leftover width, which keeps the caret at the
        // row's end.
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            Text(typeLabel, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, color = themeColors.primaryText)
            Spacer(Modifier.height(2.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)) {
                Surface(color = statusColor.copy(alpha = 0.1f), shape = RoundedCornerShape(6.dp)) {
                    AssignmentItemCardStatus(statusLabel, statusColor)
                }
                // The score is shown only when both the submission and its score are non-null, and
                // it is printed as a percentage.
                submission?.score?.let { score ->
                    Text("$score%", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, color = themeColors.accent)
                }
                // XP is shown only when it is above zero; a null, zero or negative value leaves no
                // label.
                submission?.xpEarned?.let { xp ->
                    if (xp > 0) Text("+$xp XP", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Medium, color = themeColors.accent)
                }
            }
        }

        // The caret appears only for launchable items.
        if (isLaunchable) {
            Icon(PhosphorIcons.Regular.CaretRight, "Open", Modifier.size(20.dp), tint = themeColors.tertiaryText)
        }
    }
}
