/*
 * Groups three tense enums under one sealed interface, so a when over TenseEnum must cover
 * Indicative, Subjunctive and Imperative constants.
 */
package com.belnenia.patron.verb

/** A verb tense; each mood lists its own tenses. */
sealed interface TenseEnum

enum class Indicative : TenseEnum {
    Present,
    PresentLong,
    Future,
    Imperfect,
    Preterite,
    Perfect,
    Pluperfect,
    Conditional
}

enum class Subjunctive : TenseEnum {
    SubjunctivePresent,
    SubjunctiveImperfect
}

enum class Imperative : TenseEnum {
    Imperative
}
