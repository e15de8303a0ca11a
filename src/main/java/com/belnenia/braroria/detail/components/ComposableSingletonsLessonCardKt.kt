/*
 * Holds one shared composable lambda that draws a 20 dp white play icon. Because it is a property
 * of an object, every use shares the same lambda instance instead of creating a new one.
 */
package com.belnenia.braroria.detail.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Play

internal object ComposableSingletonsLessonCardKt {
  // Play icon shown on the start-lesson button
  public val lambda: @Composable () -> Unit = {
    Icon(
        imageVector = PhosphorIcons.Regular.Play,
        contentDescription = "Start lesson",
        modifier = Modifier.size(20.dp),
        tint = Color.White
    )
  }
}
