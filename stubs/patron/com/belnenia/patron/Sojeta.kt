// Stand-in for the Cornish grammar library (com.belnenia.patron), which no registry serves:
// the grammatical subjects (persons) a verb form is conjugated for, as the app names them.
package com.belnenia.patron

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
    Impersonal,
}
