/*
 * Holds a single composable lambda that draws the regular Phosphor left-arrow icon, described as
 * "Back" for accessibility services.
 */
package zenvivan.kwys

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowLeft

object `ComposableSingletons$KwysLessonSelectionScreenKt` {
    internal val `lambda$694744744`: @Composable () -> Unit = {
        Icon(
            imageVector = PhosphorIcons.Regular.ArrowLeft,
            contentDescription = "Back",
        )
    }
}
