package com.belnenia.braroria.util

object FuzzyTextMatcher {
    /**
     * Default confidence threshold for accepting a match.
     * At 0.7, approximately 3 out of 10 characters can differ.
     */
    private const val DEFAULT_THRESHOLD = 0.7f

    /**
     * Calculates the similarity between two strings using normalized Levenshtein distance.
     * Returns a value between 0.0 (completely different) and 1.0 (identical).
     */
    fun calculateSimilarity(recognized: String, expected: String): Float {
        val normalizedRecognized = normalize(recognized)
        val normalizedExpected = normalize(expected)

        // Two empty strings count as identical. Exactly one empty string counts as no match, which
        // also avoids dividing by a zero length.
        if (normalizedRecognized.isEmpty() && normalizedExpected.isEmpty()) return 1.0f
        if (normalizedRecognized.isEmpty() || normalizedExpected.isEmpty()) return 0.0f

        val maxLength = maxOf(normalizedRecognized.length, normalizedExpected.length)
        val distance = levenshteinDistance(normalizedRecognized, normalizedExpected)

        // For example, "kitten" vs "sitting" has distance 3 and length 7, so 1 - 3/7 ≈ 0.57, below
        // the default 0.7.
        return (1.0f - distance.toFloat() / maxLength.toFloat()).coerceIn(0f, 1f)
    }

    /**
     * Checks if the recognized text is an acceptable match for the expected text.
     * Uses a configurable threshold (default 0.7 = 70% similarity required).
     */
    fun isAcceptableMatch(
        recognized: String,
        expected: String,
        threshold: Float = DEFAULT_THRESHOLD
    ): Boolean {
        return calculateSimilarity(recognized, expected) >= threshold
    }

    /**
     * Normalizes text for comparison:
     * - Converts to lowercase
     * - Trims whitespace
     * - Removes common punctuation
     * - Collapses multiple spaces
     */
    internal fun normalize(text: String): String {
        // Hyphens and apostrophes are deleted rather than turned into spaces, so "well-known" is
        // compared as one word.
        return text
            .trim()
            .lowercase()
            .replace(Regex("[.,!?;:'\"\\-]"), "")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /**
     * Calculates the Levenshtein distance (edit distance) between two strings.
     * This is the minimum number of single-character edits (insertions, deletions,
     * or substitutions) required to change one string into the other.
     *
     * Time complexity: O(m*n), Space complexity: O(min(m,n))
     */
    internal fun levenshteinDistance(a: String, b: String): Int {
        // Handle edge cases
        if (a == b) return 0
        if (a.isEmpty()) return b.length
        if (b.isEmpty()) return a.length

        // Use the shorter string for the inner loop to minimize memory
        val (shorter, longer) = if (a.length <= b.length) a to b else b to a
        val shortLen = shorter.length
        val longLen = longer.length

        // Use two rows instead of full matrix for space optimization
        var previousRow = IntArray(shortLen + 1) { it }
        var currentRow = IntArray(shortLen + 1)

        for (i in 1..longLen) {
            // Column 0 is the cost of deleting the first i characters of the longer string.
            currentRow[0] = i

            for (j in 1..shortLen) {
                val insertCost = previousRow[j] + 1
                val deleteCost = currentRow[j - 1] + 1
                val replaceCost = previousRow[j - 1] + if (longer[i - 1] == shorter[j - 1]) 0 else 1

                // previousRow[j] holds the distance between the first i-1 longer characters and
                // the first j shorter ones.
                currentRow[j] = minOf(insertCost, deleteCost, replaceCost)
            }

            // Swap rows for next iteration
            val temp = previousRow
            previousRow = currentRow
            currentRow = temp
        }

        // After the final swap, the last completed row is in previousRow.
        return previousRow[shortLen]
    }

    /**
     * Calculates a word-level match ratio - what percentage of expected words
     * appear in the recognized text. Useful for partial matches.
     *
     * @return Ratio of matched words to total expected words (0.0 to 1.0)
     */
    fun calculateWordMatchRatio(recognized: String, expected: String): Float {
        val recognizedWords = normalize(recognized).split(" ").filter { it.isNotEmpty() }
        val expectedWords = normalize(expected).split(" ").filter { it.isNotEmpty() }

        if (expectedWords.isEmpty() && recognizedWords.isEmpty()) return 1.0f
        // When there are expected words but nothing was recognized, or the reverse, the ratio is
        // 0.
        if (expectedWords.isEmpty() || recognizedWords.isEmpty()) return 0.0f

        // Each expected word is checked on its own, so one recognized word can satisfy several
        // expected words.
        val matchedCount = expectedWords.count { expectedWord ->
            recognizedWords.any { recognizedWord ->
                calculateSimilarity(recognizedWord, expectedWord) >= DEFAULT_THRESHOLD
            }
        }

        // For example, expected "dydh da" with recognized "da" gives 1 / 2 = 0.5.
        return matchedCount.toFloat() / expectedWords.size
    }
}
