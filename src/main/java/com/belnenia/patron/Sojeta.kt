/*
 * Lists twelve subject constants: third person singular has plain, male, female and leading
 * variants, alongside Zero and Impersonal.
 */
package com.belnenia.patron

/** Grammatical subject (person and number) of a verb form. */
enum class Sojeta {
    FirstSingular,
    SecondSingular,
    ThirdSingular,
    ThirdSingularMale,
    ThirdSingularFemale,
    ThirdSingularLeading,
    FirstPlural,
    SecondPlural,
    ThirdPlural,
    ThirdPluralLeading,
    Zero,
    Impersonal
}
