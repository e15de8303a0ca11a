/*
 * Gives the display label for a tense from the current string resources, and must be called from a
 * composable.
 */
package utils

import androidx.compose.runtime.Composable
import com.belnenia.patron.verb.Imperative
import com.belnenia.patron.verb.Indicative
import com.belnenia.patron.verb.Subjunctive
import com.belnenia.patron.verb.TenseEnum
import resources.LocalStringResources

@Composable
fun getTenseNameString(amser: TenseEnum): String {
    val s = LocalStringResources.current
    // Any tense not listed here, including other TenseEnum values, falls to the else branch and
    // shows the present-tense label, so a new tense compiles without a branch of its own.
    return when (amser) {
        // PresentLong shares the present label with Present.
        Indicative.Present, Indicative.PresentLong -> s.presentTense
        Indicative.Future -> s.futureTense
        Indicative.Imperfect -> s.imperfectTense
        Indicative.Preterite -> s.preteriteTense
        Indicative.Perfect -> s.perfectTense
        Indicative.Pluperfect -> s.pluperfectTense
        Indicative.Conditional -> s.conditionalTense
        Subjunctive.SubjunctivePresent -> s.subjunctivePresentTense
        Subjunctive.SubjunctiveImperfect -> s.subjunctiveImperfectTense
        Imperative.Imperative -> s.imperativeTense
        else -> s.presentTense
    }
}
