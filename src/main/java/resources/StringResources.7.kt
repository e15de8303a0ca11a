package resources

import androidx.compose.runtime.Immutable

@Immutable
class StringResources {
  /**
   * Every string starts empty, and only code in this module can assign it. A label that is never
   * set shows as empty text instead of failing.
   */
  var imperfectTense: String = ""
    internal set
  var preteriteTense: String = ""
    internal set
  var perfectTense: String = ""
    internal set
  var pluperfectTense: String = ""
    internal set
  var conditionalTense: String = ""
    internal set
  var imperativeTense: String = ""
    internal set
  var subjunctivePresentTense: String = ""
    internal set
  var subjunctiveImperfectTense: String = ""
    internal set

  var presentParticiple: String = ""
    internal set
  var pastParticiple: String = ""
    internal set

  var firstPersonSingular: String = ""
    internal set
  var secondPersonSingular: String = ""
    internal set
  var thirdPersonSingular: String = ""
    internal set
  var firstPersonPlural: String = ""
    internal set
  var secondPersonPlural: String = ""
    internal set
  var thirdPersonPlural: String = ""
    internal set
  var zeroPerson: String = ""
    internal set
  var thirdSingularLeading: String = ""
    internal set
  var thirdPluralLeading: String = ""
    internal set
  var impersonal: String = ""
    internal set

  /**
   * These short forms are separate fields from the full labels above, so each can be set on its
   * own.
   */
  var abbr1sg: String = ""
    internal set
  var abbr2sg: String = ""
    internal set
  var abbr3sg: String = ""
    internal set
  var abbr1pl: String = ""
    internal set
  var abbr2pl: String = ""
    internal set
  var abbr3pl: String = ""
    internal set
  var abbrImpersonal: String = ""
    internal set
  var abbrPresent: String = ""
    internal set
  var abbrPresentLong: String = ""
    internal set
  var abbrImperfect: String = ""
    internal set
  var abbrImperfectLong: String = ""
    internal set
  var abbrHabitualImperfect: String = ""
    internal set
  var abbrPreterite: String = ""
    internal set
  var abbrPerfect: String = ""
    internal set
  var abbrPluperfect: String = ""
    internal set
  var abbrConditional: String = ""
    internal set
  var abbrFuture: String = ""
    internal set
  var abbrIndicative: String = ""
    internal set
  var abbrSubjunctive: String = ""
    internal set
  var abbrImperative: String = ""
    internal set
  var abbrParticiple: String = ""
    internal set
  var abbrInfinitive: String = ""
    internal set
  var abbrSoftMutation: String = ""
    internal set
  var abbrHardMutation: String = ""
    internal set
  var abbrAspirateMutation: String = ""
    internal set
  var abbrMixedMutation: String = ""
    internal set
  var abbrProvection: String = ""
    internal set
  var abbrMutationSuffix: String = ""
    internal set

  var tutorialAudioButtonTip: String = ""
    internal set
  var tutorialClickableWordsTip: String = ""
    internal set
  var tutorialProgressBarTip: String = ""
    internal set
  var tutorialSessionGoalTip: String = ""
    internal set
  var skipTutorial: String = ""
    internal set

  var placeNameHintNeedAHint: String = ""
    internal set
  var placeNameHintShowAnother: String = ""
    internal set
  var placeNameLearnMore: String = ""
    internal set

  // Label for the hint button, given a count; empty until set.
  var hintButtonLabel: (Int) -> String = { "" }
    internal set
}
