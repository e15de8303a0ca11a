package com.belnenia.braroria.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Play
import resources.BraroriaSpacing

/**
 * Singleton instances for composables in LessonDetailScreen.kt.
 */
internal object ComposableSingletonsLessonDetailScreen {
    // Static lambda for the practice button content
    val `lambda-904389430`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = PhosphorIcons.Regular.Play,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(BraroriaSpacing.xs))
        Text("Practice Again", fontWeight = FontWeight.Bold)
    }
}
