/*
 * Draws a clickable card with an image above the capitalized title that getScreenTitle gives for
 * the passed screen. When enabled is false, the whole card is drawn at 60% opacity but still
 * forwards clicks to onClick.
 */
package tre

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import braroria.composeapp.generated.resources.Res
import braroria.composeapp.generated.resources.app_icon
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import unnamed.BraroriaScreen
import utils.getScreenTitle
import unnamed.capitalizeWords

@Composable
fun KartenGwari(
    skrin: BraroriaScreen,
    image: DrawableResource? = Res.drawable.app_icon,
    enabled: Boolean = false,
    onClick: () -> Unit
) {
    // Alpha is 1.0 when enabled and 0.6 otherwise; it only dims the card and does not block
    // onClick.
    val contentAlpha = if (enabled) {
        1.0f
    } else {
        0.6f
    }
    Card(
        onClick = onClick,
        modifier = Modifier.alpha(contentAlpha).padding(6.dp)
    ) {

        Column(
            modifier = Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null image falls back to the app icon, so passing null looks the same as omitting
            // the argument.
            Image(
                painter = painterResource(image ?: Res.drawable.app_icon),
                contentDescription = null,

                )
            Text(
                getScreenTitle(skrin).capitalizeWords()
            )
        }
    }
}
