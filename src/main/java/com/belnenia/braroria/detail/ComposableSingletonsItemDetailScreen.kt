package com.belnenia.braroria.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Play
import resources.BraroriaSpacing

/**
 * Singleton instances for composables in ItemDetailScreen.kt.
 */
internal object ComposableSingletonsItemDetailScreen {
    // Empty error content for SubcomposeAsyncImage
    val `lambda-383185691`: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = { }

    // Static lambda for the practice button content
    val `lambda-1046881280`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = PhosphorIcons.Regular.Play,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(BraroriaSpacing.s))
        Text(
            "Practice this lesson",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}
