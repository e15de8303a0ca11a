package resources

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import braroria.composeapp.generated.resources.Res
import braroria.composeapp.generated.resources.winkysans_black
import braroria.composeapp.generated.resources.winkysans_black_italic
import braroria.composeapp.generated.resources.winkysans_bold
import braroria.composeapp.generated.resources.winkysans_bold_italic
import braroria.composeapp.generated.resources.winkysans_extrabold
import braroria.composeapp.generated.resources.winkysans_extrabold_italic
import braroria.composeapp.generated.resources.winkysans_italic
import braroria.composeapp.generated.resources.winkysans_light
import braroria.composeapp.generated.resources.winkysans_light_italic
import braroria.composeapp.generated.resources.winkysans_medium
import braroria.composeapp.generated.resources.winkysans_medium_italic
import braroria.composeapp.generated.resources.winkysans_regular
import braroria.composeapp.generated.resources.winkysans_semibold
import braroria.composeapp.generated.resources.winkysans_semibold_italic
import org.jetbrains.compose.resources.Font

/**
 * The Winky Sans family read from the compose resources, one font per weight and style. Theme.kt
 * builds every text style on it.
 */
@Composable
fun winkySansFontFamily(): FontFamily = FontFamily(
    Font(Res.font.winkysans_light, FontWeight.Light),
    Font(Res.font.winkysans_light_italic, FontWeight.Light, FontStyle.Italic),
    Font(Res.font.winkysans_regular, FontWeight.Normal),
    Font(Res.font.winkysans_italic, FontWeight.Normal, FontStyle.Italic),
    Font(Res.font.winkysans_medium, FontWeight.Medium),
    Font(Res.font.winkysans_medium_italic, FontWeight.Medium, FontStyle.Italic),
    Font(Res.font.winkysans_semibold, FontWeight.SemiBold),
    Font(Res.font.winkysans_semibold_italic, FontWeight.SemiBold, FontStyle.Italic),
    Font(Res.font.winkysans_bold, FontWeight.Bold),
    Font(Res.font.winkysans_bold_italic, FontWeight.Bold, FontStyle.Italic),
    Font(Res.font.winkysans_extrabold, FontWeight.ExtraBold),
    Font(Res.font.winkysans_extrabold_italic, FontWeight.ExtraBold, FontStyle.Italic),
    Font(Res.font.winkysans_black, FontWeight.Black),
    Font(Res.font.winkysans_black_italic, FontWeight.Black, FontStyle.Italic)
)
