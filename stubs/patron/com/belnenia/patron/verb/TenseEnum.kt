// Stand-in for the Cornish grammar library (com.belnenia.patron), which no registry serves:
// verb tenses, grouped by mood; every tense is a TenseEnum.
package com.belnenia.patron.verb

sealed interface TenseEnum

enum class Indicative : TenseEnum {
    Present,
    PresentLong,
    Future,
    Imperfect,
    Preterite,
    Perfect,
    Pluperfect,
    Conditional,
}

enum class Subjunctive : TenseEnum {
    SubjunctivePresent,
    SubjunctiveImperfect,
}

enum class Imperative : TenseEnum {
    Imperative,
}
