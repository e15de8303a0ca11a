package com.belnenia.braroria.util

/**
 * Generates rule-based approximations of Cornish text to make it pronounceable
 * for people who don't know Cornish.
 *
 * Rules are ordered most-specific-first so specialized spellings (e.g. "gordhuwher")
 * are caught before generic rules (e.g. "dh" -> "th") can split them apart.
 */
object CornishApproximator {

    private const val MAX_TOTAL_APPROXIMATIONS = 6

    private val approximationRules: List<Pair<String, List<String>>> = listOf(
        // Full-word phonetic patterns (most specific — checked first)
        "gordhuwher" to listOf("gordoower", "gordooher"),
        "kernewek" to listOf("kernewek", "kernowek", "kernel ek"),
        "nowydh" to listOf("nowidh", "noweeth"),
        "myttin" to listOf("mitten", "meetin"),
        "fatla" to listOf("fatla", "fat la", "fatlah"),
        "genes" to listOf("gennis", "genesis", "genus"),
        "lowen" to listOf("lowen", "looen"),
        "hwath" to listOf("wath", "whath"),
        "dydh" to listOf("deed", "deeth", "didh"),
        "dedh" to listOf("deth", "dead"),
        "pedn" to listOf("pedn", "petn"),
        "dhe" to listOf("the", "thuh"),
        "pur" to listOf("per", "pur"),
        "yw" to listOf("you", "ew", "yu"),
        // Single-letter / digraph phonetic rules (generic fallbacks)
        "dh" to listOf("th", "d"),
        "gh" to listOf("", "h", "k"),
        "hw" to listOf("w", "wh"),
        "th" to listOf("th"),
        "ch" to listOf("ch", "kh"),
        "sh" to listOf("sh"),
        "ph" to listOf("f"),
        "nn" to listOf("dn", "nn"),
        "mm" to listOf("bm", "mm"),
        "ow" to listOf("ow", "oh", "o"),
        "aw" to listOf("aw", "ow"),
        "ey" to listOf("ay", "ey"),
        "eu" to listOf("er", "ur"),
        "oe" to listOf("oy", "oe"),
        "ou" to listOf("oo", "ou", "ew"),
        "ys" to listOf("iss", "is"),
        "eth" to listOf("eth", "ith"),
        "ans" to listOf("ans", "ance"),
        "enn" to listOf("en"),
        "edh" to listOf("eth", "ed"),
        "y" to listOf("i", "ee")
    )

    // Word-final devoicing: voiced consonants often become voiceless at the end
    private val devoicingRules: List<Pair<String, String>> = listOf(
        "dh" to "th",
        "b" to "p",
        "d" to "t",
        "g" to "k",
        "v" to "f"
    )

    /**
     * Generates pronunciation approximations for a Cornish word or sentence
     */
    fun generateApproximations(cornishText: String): List<String> {
        // Patterns are matched against the normalized text, and blank input gives no
        // approximations at all.
        val normalized = FuzzyTextMatcher.normalize(cornishText)
        if (normalized.isBlank()) return emptyList()

        // The filter drops the empty pieces that repeated spaces leave behind.
        val words = normalized.split(" ").filter { it.isNotEmpty() }
        val wordVariants = words.map { approximateWord(it) }

        // Generate combinations for multi-word input
        return cartesianProduct(wordVariants).take(MAX_TOTAL_APPROXIMATIONS)
    }

    private fun approximateWord(word: String): List<String> {
        // Variants start as the word itself, so a word that no rule matches comes back unchanged,
        // plus any devoiced form.
        var variants = listOf(word)

        // Apply approximation rules
        for ((pattern, replacements) in approximationRules) {
            // An insertion-ordered set merges duplicates, such as "kernewek" mapped to itself, and
            // keeps take() predictable.
            val newVariants = mutableSetOf<String>()

            for (variant in variants) {
                // replaceFirst changes only the first occurrence, so later rules still see any
                // repeats.
                if (variant.contains(pattern)) {
                    for (replacement in replacements) {
                        newVariants.add(variant.replaceFirst(pattern, replacement))
                    }
                } else {
                    newVariants.add(variant)
                }
            }
            variants = newVariants.toList()

            // Limit per-rule expansion to prevent explosion
            if (variants.size > 4) {
                variants = variants.take(4)
            }
        }

        // Word-final devoicing pass
        val withDevoiced = mutableSetOf<String>()
        for (variant in variants) {
            withDevoiced.add(variant)
            val devoiced = devoiceWordFinal(variant)
            if (devoiced != null) withDevoiced.add(devoiced)
        }
        // Each of up to 4 variants can add one devoiced form, so up to 8 are cut to 6.
        variants = withDevoiced.toList().take(6)

        return variants.distinct().ifEmpty { listOf(word) }
    }

    /** Apply the first matching devoicing rule at the end of the word. */
    private fun devoiceWordFinal(word: String): String? {
        // Order matters: "dh" is tried before "d", so a final "dh" becomes "th", not "dt".
        for ((voiced, voiceless) in devoicingRules) {
            if (word.endsWith(voiced)) {
                return word.dropLast(voiced.length) + voiceless
            }
        }
        return null
    }

    private fun cartesianProduct(wordVariants: List<List<String>>): List<String> {
        if (wordVariants.isEmpty()) return emptyList()

        // Starting from one empty prefix keeps a space out of the front of the first word.
        var result = listOf("")
        for (variants in wordVariants) {
            val newResult = mutableListOf<String>()
            prefixes@ for (prefix in result) {
                for (variant in variants) {
                    newResult.add(if (prefix.isEmpty()) variant else "$prefix $variant")
                    // Ends this word's pass as soon as 6 strings exist. With two words of 3 variants
                    // each, it stops after "a1 b1" through "a2 b3".
                    if (newResult.size >= MAX_TOTAL_APPROXIMATIONS) break@prefixes
                }
            }
            result = newResult
        }
        return result
    }
}
