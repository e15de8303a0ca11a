/*
 * Compares answers case-insensitively after collapsing whitespace and stripping trailing
 * punctuation from both sides.
 */
package com.belnenia.braroria.learning.response

private val terminalPunctuation = charArrayOf('.', '!', '?', ':', ';')

private val whitespaceRegex = Regex("\\s+")

/**
 * Example: "  Hi   there ?! " becomes "Hi there"; the final trimEnd drops the space left behind
 * once the punctuation is removed.
 */
fun String.normaliseForAnswerComparison(): String =
    trim()
        .replace(whitespaceRegex, " ")
        .trimEnd(*terminalPunctuation)
        .trimEnd()

fun String.matchesAnswer(expected: String): Boolean =
    normaliseForAnswerComparison().equals(expected.normaliseForAnswerComparison(), ignoreCase = true)
