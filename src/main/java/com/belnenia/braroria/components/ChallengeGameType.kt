/*
 * Lists the challenge game types, each paired with a human-readable displayName string. The order
 * of declaration sets each constant's ordinal and the order of entries returned by values().
 */
package com.belnenia.braroria.components

/**
 * Enumeration of available challenge game types.
 */
enum class ChallengeGameType(val displayName: String) {
    WORD_SCRAMBLE("Word Scramble"),
    FLASHCARD_SPRINT("Flashcard Sprint"),
    VERB_CONJUGATION("Verb Conjugation"),
    SPELLING_BEE("Spelling Bee"),
    HANGMAN("Hangman"),
    CROSSWORD("Crossword"),
    WORD_SEARCH("Word Search"),
    MATCHING_PAIRS("Matching Pairs"),
    LISTENING_CHALLENGE("Listening Challenge"),
    GUESS_THE_WORD("Guess the Word"),
    FILL_IN_BLANK("Fill in the Blank"),
    SENTENCE_BUILDER("Sentence Builder")
}
