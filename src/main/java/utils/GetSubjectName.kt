/*
 * Turns a grammatical subject into its display label from the current string resources, and must
 * be called from a composable.
 */
package utils

import androidx.compose.runtime.Composable
import com.belnenia.patron.Sojeta
import resources.LocalStringResources

@Composable
fun getSubjectNameString(sojeta: Sojeta): String {
    val s = LocalStringResources.current
    return when (sojeta) {
        Sojeta.FirstSingular -> s.firstPersonSingular
        Sojeta.SecondSingular -> s.secondPersonSingular
        // The male and female third singular subjects share one label, as does plain ThirdSingular
        // below, so these three read the same on screen.
        Sojeta.ThirdSingularMale, Sojeta.ThirdSingularFemale -> s.thirdPersonSingular
        Sojeta.FirstPlural -> s.firstPersonPlural
        Sojeta.SecondPlural -> s.secondPersonPlural
        Sojeta.ThirdPlural -> s.thirdPersonPlural
        Sojeta.Zero -> s.zeroPerson
        Sojeta.ThirdSingular -> s.thirdPersonSingular
        Sojeta.ThirdSingularLeading -> s.thirdSingularLeading
        Sojeta.ThirdPluralLeading -> s.thirdPluralLeading
        Sojeta.Impersonal -> s.impersonal
    }
}
