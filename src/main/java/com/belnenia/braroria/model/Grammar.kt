/*
 * Describes the grammar feature's wire data: categories and exercise kinds, rules with examples,
 * exercises and tips, and the bodies of the grammar calls. A paged rule list sends its page with a
 * separate total, so a caller can tell how many rules lie beyond the page. A rule detail groups
 * one rule with its exercises and tips, which point back to it through ruleId. An answer goes up
 * as a snake_case submit request, and the verdict comes back as a GrammarExerciseResult.
 */
package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

/** Grammar rule category; sent by constant name as the `category` query value. */
@Serializable
enum class GrammarCategory {
    /**
     * Constants are sent and decoded by name, so renaming one changes the query value and must
     * match the server.
     */
    MUTATIONS,
    VERBS,
    SENTENCE_STRUCTURE,
    ARTICLES,
    PREPOSITIONS,
    ADJECTIVES,
    PRONOUNS,
    NUMBERS,
    OTHER
}

@Serializable
enum class GrammarExerciseType {
    /**
     * Decoded by constant name, so every exercise kind the server sends needs a constant here.
     */
    MULTIPLE_CHOICE,
    FILL_BLANK,
    REORDER,
    IDENTIFY_RULE
}

@Serializable
data class GrammarExampleData(
    val id: String,
    val cornishText: String,
    val englishText: String
)

/** A grammar rule; [difficultyLevel] runs from 1 (beginner) upwards. */
@Serializable
data class GrammarRuleData(
    val id: String,
    val titleEn: String,
    val titleKw: String? = null,
    val category: GrammarCategory,
    val difficultyLevel: Int,
    val explanationEn: String,
    val explanationKw: String? = null,
    val examples: List<GrammarExampleData> = emptyList()
)

/** A practice exercise for the rule [ruleId]; options are [correctAnswer] plus [distractors]. */
@Serializable
data class GrammarExerciseData(
    val id: String,
    val ruleId: String,
    val exerciseType: GrammarExerciseType,
    val questionText: String,
    val promptEn: String,
    val promptKw: String? = null,
    val correctAnswer: String,
    val distractors: List<String> = emptyList()
)

@Serializable
data class GrammarTipData(
    val id: String,
    val ruleId: String,
    val tipTextEn: String,
    val tipTextKw: String? = null,
    val triggerContext: String? = null
)

/** One page of rules; [total] counts all rules that match the filters. */
@Serializable
data class PaginatedGrammarRulesResponse(
    val rules: List<GrammarRuleData> = emptyList(),
    val total: Long
)

/**
 * Exercises and tips default to empty lists when the server leaves them out, so a rule with
 * neither still decodes.
 */
@Serializable
data class GrammarRuleDetailResponse(
    val rule: GrammarRuleData,
    val exercises: List<GrammarExerciseData> = emptyList(),
    val tips: List<GrammarTipData> = emptyList()
)

/** Answer to one exercise, in the server's snake_case. */
@Serializable
data class GrammarExerciseSubmitRequest(
    val exercise_id: String,
    val rule_id: String,
    val answer: String
)

/** Server verdict on an exercise answer. */
@Serializable
data class GrammarExerciseResult(
    val correct: Boolean,
    val explanation: String? = null
)

/** The user's progress on one rule; the client shows none of its fields yet. */
@Serializable
class GrammarProgressData
