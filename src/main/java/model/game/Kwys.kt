/*
 * Client-side quiz models, not serializable: a sealed question type with one multiple-choice case,
 * and sentences whose words each carry their own list of translations.
 */
package model.game

/**
 * A quiz question.
 */
sealed class GovynKwys {
    abstract val question: String

    /**
     * Build the sentence `answer` from the word chips in `options`.
     */
    data class MultipleChoice(
        override val question: String,
        val options: List<String>,
        val answer: String,
    ) : GovynKwys()
}

/**
 * A sentence whose words can be tapped for their translations.
 */
data class TranslatedSentence(val words: List<TranslatedWord>)

data class TranslatedWord(
    val word: String,
    val translations: List<String>,
)
