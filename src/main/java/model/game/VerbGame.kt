/*
 * Verb-conjugation drill types returned by the generate endpoint. Each question is answered either
 * by typing or by choosing among expectedAnswer and its distractors, as set by inputMode. The
 * player's answer is stored on the question object itself.
 */
package model.game

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Body of `GET /api/verb-game/generate`.
 */
@Serializable
data class VerbGameSession(
    val questions: List<GovynVerbConjugation> = emptyList(),
    val config: VerbGameConfig? = null,
)

/**
 * Settings the server used for the generated set.
 */
@Serializable
class VerbGameConfig

@Serializable
enum class InputMode { MULTIPLE_CHOICE, TYPED }

/**
 * One verb question: give `expectedAnswer` for `targetForm`, starting from `sourceForm` where
 * there is one. `submission` is the player's answer, kept on the client.
 */
@Serializable
data class GovynVerbConjugation(
    val id: String,
    val prompt: String,
    val expectedAnswer: String,
    val distractors: List<String>? = null,
    val inputMode: InputMode = InputMode.TYPED,
    val verbInfo: VerbInfo,
    val sourceForm: VerbForm? = null,
    val targetForm: VerbForm,
) {
    @Transient
    var submission: String? = null

    @Serializable
    data class VerbInfo(
        val lemma: String,
        val translation: String,
    )

    /**
     * A conjugated form and where it sits in the paradigm.
     */
    @Serializable
    data class VerbForm(
        val form: String,
        val tense: String,
        val mood: String,
        val person: String,
        val isNegative: Boolean = false,
    )
}
