/*
 * Supplies one reusable composable lambda that draws a compact badge: a small white star icon and
 * a bold white label, laid out in a padded row. The lambda draws no background of its own, so its
 * white content depends on whatever container it is placed in.
 */
package com.belnenia.braroria.browse.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Star

/**
 * Because the lambda is a val on an object, every use shares the same lambda instance instead of
 * building a new one.
 */
object ComposableSingletonsCourseCard {
    // Badge content: a star icon followed by the "Featured" label
    val featuredBadge: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription makes accessibility services skip the icon, leaving the
            // text beside it to carry the meaning.
            Icon(
                imageVector = PhosphorIcons.Regular.Star,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = Color.White
            )
            // The typography is read when the lambda runs, so it follows the MaterialTheme in
            // effect at that point.
            Text(
                text = "Featured",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
