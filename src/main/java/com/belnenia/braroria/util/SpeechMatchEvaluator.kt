package com.belnenia.braroria.util

import co.touchlab.kermit.Logger

/**
 * Evaluates how well a speech recognition result matches the expected Cornish text.
 *
 * Scores each candidate with several strategies and keeps the best score:
 * 1. Direct fuzzy match
 * 2. Phonetic comparison
 * 3. Phonetic word-level matching (for multi-word sentences)
 * 4. Rule-based approximation matching (CornishApproximator variants)
 * 5. Threshold check
 *
 * Short words use a lower threshold than longer text.
 */
object SpeechMatchEvaluator {

    private const val TAG = "SpeechMatchEvaluator"

    private const val DEFAULT_THRESHOLD = 0.6f
    /** Lower threshold for very short Cornish words */
    private const val SHORT_WORD_THRESHOLD = 0.45f
    private const val SHORT_WORD_MAX_LENGTH = 3

    /**
     * Result of a match evaluation.
     */
    data class MatchResult(
        val bestScore: Float,
        val isAcceptable: Boolean,
        val debug: DebugInfo? = null
    )

    data class DebugInfo(
        val expectedCornish: String,
        val expectedPhonetic: String,
        val approximations: List<String>,
        val candidateResults: List<CandidateDebug>
    )

    data class CandidateDebug(
        val text: String,
        val candidatePhonetic: String,
        val directScore: Float,
        val phoneticScore: Float,
        val wordScore: Float,
        val bestApproxScore: Float,
        val bestApproxText: String
    )

    /**
     * Evaluates whether a speech recognition result (including alternatives) matches
     * the expected Cornish text well enough to count as correct.
     *
     * @param recognizedText The primary recognized text from the user
     * @param alternativeTexts Other possible recognition results from the speech recognizer
     * @param expectedCornish The expected Cornish text
     * @param threshold Optional override for the minimum match threshold (0.0-1.0).
     *                  Short words use at most SHORT_WORD_THRESHOLD.
     * @return MatchResult with the best score and whether it meets the threshold
     */
    fun evaluate(
        recognizedText: String,
        alternativeTexts: List<String>,
        expectedCornish: String,
        threshold: Float = DEFAULT_THRESHOLD
    ): MatchResult {
        Logger.d(TAG) { "=== evaluate() ===" }
        Logger.d(TAG) { "  expected: '$expectedCornish'" }
        Logger.d(TAG) { "  recognized: '$recognizedText'" }
        Logger.d(TAG) { "  alternatives (${alternativeTexts.size}): $alternativeTexts" }

        /**
         * Early returns here and below carry no debug info.
         */
        if (expectedCornish.isBlank()) {
            Logger.d(TAG) { "  -> SKIP: expected is blank" }
            return MatchResult(bestScore = 0f, isAcceptable = false)
        }

        /**
         * The primary result goes first so index 0 is labelled "primary". Blank entries are
         * dropped, so alternative labels count from the filtered list.
         */
        val allCandidates = (listOf(recognizedText) + alternativeTexts)
            .filter { it.isNotBlank() }

        if (allCandidates.isEmpty()) {
            Logger.d(TAG) { "  -> SKIP: no non-blank candidates" }
            return MatchResult(bestScore = 0f, isAcceptable = false)
        }

        /**
         * The expected side is normalized once and reused for every candidate.
         */
        val expectedPhonetic = CornishPhoneticNormalizer.normalizeCornish(expectedCornish)
        val approximations = CornishApproximator.generateApproximations(expectedCornish)

        Logger.d(TAG) { "  expectedPhonetic: '$expectedPhonetic'" }
        Logger.d(TAG) { "  approximations: $approximations" }

        var bestScore = 0f
        val candidateDebugs = mutableListOf<CandidateDebug>()

        for ((index, candidate) in allCandidates.withIndex()) {
            val label = if (index == 0) "primary" else "alt[$index]"
            Logger.d(TAG) { "  --- candidate $label: '$candidate' ---" }

            // Strategy 1: Direct fuzzy match
            val directScore = FuzzyTextMatcher.calculateSimilarity(candidate, expectedCornish)
            bestScore = maxOf(bestScore, directScore)
            Logger.d(TAG) { "    direct:   ${formatScore(directScore)}" }

            // Strategy 2: Phonetic whole-phrase comparison
            val candidatePhonetic = CornishPhoneticNormalizer.normalizeRecognized(candidate)
            val phoneticScore = phoneticSimilarity(candidatePhonetic, expectedPhonetic)
            bestScore = maxOf(bestScore, phoneticScore)
            Logger.d(TAG) { "    phonetic: ${formatScore(phoneticScore)}  (candidate='$candidatePhonetic')" }

            // Strategy 3: Per-word phonetic matching
            val wordScore = phoneticWordMatch(candidate, expectedCornish)
            bestScore = maxOf(bestScore, wordScore)
            Logger.d(TAG) { "    word:     ${formatScore(wordScore)}" }

            // Strategy 4: Rule-based approximation matching
            var bestApproxScore = 0f
            var bestApproxText = ""
            for (approx in approximations) {
                val approxScore = FuzzyTextMatcher.calculateSimilarity(candidate, approx)
                // The strict > keeps the first approximation on ties. bestApproxText stays empty
                // when nothing scores above 0.
                if (approxScore > bestApproxScore) {
                    bestApproxScore = approxScore
                    bestApproxText = approx
                }
                // Every approximation may raise bestScore, not only the one recorded for debug.
                bestScore = maxOf(bestScore, approxScore)
            }
            Logger.d(TAG) { "    approx:   ${formatScore(bestApproxScore)}  (best match='$bestApproxText')" }

            candidateDebugs.add(CandidateDebug(
                text = candidate,
                candidatePhonetic = candidatePhonetic,
                directScore = directScore,
                phoneticScore = phoneticScore,
                wordScore = wordScore,
                bestApproxScore = bestApproxScore,
                bestApproxText = bestApproxText
            ))

            // Early exit on strong match
            if (bestScore >= 0.95f) {
                Logger.d(TAG) { "  -> early exit: score >= 0.95" }
                break
            }
        }

        // Use a lower threshold for short words
        val effectiveThreshold = if (expectedCornish.trim().length <= SHORT_WORD_MAX_LENGTH) {
            // minOf keeps a caller's threshold if it is already lower; the short-word rule only
            // ever lowers the bar.
            minOf(SHORT_WORD_THRESHOLD, threshold)
        } else {
            threshold
        }

        /**
         * The threshold is inclusive, so a score exactly equal to it is accepted.
         */
        val acceptable = bestScore >= effectiveThreshold
        /**
         * The "[short-word]" tag appears only when the short-word rule actually lowered the
         * threshold.
         */
        Logger.d(TAG) { "  => RESULT: ${formatScore(bestScore)} (acceptable=$acceptable, threshold=$effectiveThreshold${if (effectiveThreshold != threshold) " [short-word]" else ""})" }

        return MatchResult(
            bestScore = bestScore,
            isAcceptable = acceptable,
            debug = DebugInfo(
                expectedCornish = expectedCornish,
                expectedPhonetic = expectedPhonetic,
                approximations = approximations,
                candidateResults = candidateDebugs
            )
        )
    }

    /**
     * Uses best matching of phonetic representations and approximations between
     * recognized words and Cornish words.
     */
    private fun phoneticWordMatch(candidate: String, expectedCornish: String): Float {
        val recognizedWords = FuzzyTextMatcher.normalize(candidate)
            .split(" ").filter { it.isNotEmpty() }
        val expectedWords = FuzzyTextMatcher.normalize(expectedCornish)
            .split(" ").filter { it.isNotEmpty() }

        // If both sides normalize to no words, that counts as a full match.
        if (expectedWords.isEmpty()) return if (recognizedWords.isEmpty()) 1f else 0f
        if (recognizedWords.isEmpty()) return 0f

        // For each expected word, find best matching recognized word
        val wordScores = expectedWords.map { expectedWord ->
            recognizedWords.maxOf { recognizedWord ->
                bestWordScore(recognizedWord, expectedWord)
            }
        }

        // Averaged over expected words, so extra recognized words never lower the score. One
        // recognized word may serve several expected words. Expected word scores of 1.0 and 0.5
        // give 0.75.
        return wordScores.average().toFloat()
    }

    /**
     * Gets the best score between a recognized word and an expected Cornish word
     * using direct, phonetic, and approximation strategies.
     */
    private fun bestWordScore(recognizedWord: String, expectedWord: String): Float {
        val direct = FuzzyTextMatcher.calculateSimilarity(recognizedWord, expectedWord)

        val recPhonetic = CornishPhoneticNormalizer.normalizeRecognized(recognizedWord)
        val expPhonetic = CornishPhoneticNormalizer.normalizeCornish(expectedWord)
        val phonetic = phoneticSimilarity(recPhonetic, expPhonetic)

        // With no approximations the approximation score is 0, so it cannot win the max.
        val approx = CornishApproximator.generateApproximations(expectedWord)
            .maxOfOrNull { FuzzyTextMatcher.calculateSimilarity(recognizedWord, it) } ?: 0f

        return maxOf(direct, phonetic, approx)
    }

    /**
     * toInt() truncates, so 0.599 shows as "59%".
     */
    private fun formatScore(score: Float): String = "${(score * 100).toInt()}%"

    /**
     * Calculates Levenshtein-based similarity between two strings (0.0-1.0).
     */
    private fun phoneticSimilarity(a: String, b: String): Float {
        // Two empty strings count as identical, so this returns 1.
        if (a.isEmpty() && b.isEmpty()) return 1f
        if (a.isEmpty() || b.isEmpty()) return 0f

        val maxLen = maxOf(a.length, b.length)
        val distance = FuzzyTextMatcher.levenshteinDistance(a, b)
        // Example: "kath" vs "kat" has distance 1 and maxLen 4, giving 1 - 1/4 = 0.75.
        return (1f - distance.toFloat() / maxLen).coerceIn(0f, 1f)
    }
}
