package com.belnenia.braroria.util

/**
 * Normalizes Cornish text to standardized phonetic forms for string matching.
 * Maps various spellings to a single canonical form based on pronunciation.
 *
 * This handles two separate concerns:
 * 1. Normalizing Cornish reference phrases
 * 2. Normalizing recognized speech
 */
object CornishPhoneticNormalizer {

    /**
     * Normalizes Cornish text (from reference data) to phonetic form.
     * Handles Cornish spelling conventions.
     */
    fun normalizeCornish(text: String): String {
        // Punctuation is stripped, case is lowered and spaces collapsed first, so every rule
        // pattern only needs a lowercase form. For example, "Dydh da" becomes "DID DA".
        val normalized = FuzzyTextMatcher.normalize(text)
        return applyRules(normalized, cornishRules)
    }

    /**
     * Normalizes recognized speech to phonetic form.
     */
    fun normalizeRecognized(text: String): String {
        // This shares the same normalization as Cornish input, so both sides reach the rules in
        // the same form before their rule sets diverge.
        val normalized = FuzzyTextMatcher.normalize(text)
        return applyRules(normalized, recognizedRules)
    }

    /**
     * Scans left to right and greedily. At each position the first rule in list order wins, so
     * longer patterns must come before shorter ones they contain.
     */
    private fun applyRules(text: String, rules: List<Pair<String, String>>): String {
        val result = StringBuilder()
        var i = 0

        while (i < text.length) {
            var replaced = false

            // Try to match each rule
            for ((pattern, replacement) in rules) {
                // This bounds check keeps a multi-letter pattern near the end of the text from
                // reading past it.
                if (i + pattern.length <= text.length) {
                    val substring = text.substring(i, i + pattern.length)
                    if (substring == pattern) {
                        result.append(replacement)
                        // Matched characters are consumed, so output is never rescanned and a
                        // replacement cannot trigger another rule.
                        i += pattern.length
                        replaced = true
                        break
                    }
                }
            }

            // If no rule matched, keep original character (uppercased for consistency)
            if (!replaced) {
                // Uppercasing keeps unmatched letters in the same case as replacements. Spaces
                // pass through unchanged, so word breaks survive.
                result.append(text[i].uppercaseChar())
                i++
            }
        }

        return result.toString()
    }

    // Rules for normalizing Cornish reference phrases; earlier rules take precedence
    private val cornishRules = listOf(
        "tch" to "CH",  // Check FIRST (before "c" or "t" replace anything)
        "dh" to "D",
        "th" to "T",
        "gh" to "H",
        "ch" to "H",
        "hw" to "W",
        "sh" to "S",
        "ph" to "F",
        "qu" to "KW",   // kw sound
        "ck" to "K",
        "wh" to "W",
        "yw" to "IW",
        "iw" to "IW",
        "uw" to "IW",   // uw -> IW (matches yw)
        "ow" to "OW",
        "aw" to "AW",
        "ew" to "EW",
        "eu" to "ER",
        "ey" to "EI",
        "ei" to "EI",   // ei -> EI (matches ey)
        "ay" to "AI",
        "ou" to "U",
        "oa" to "A",
        "oo" to "U",
        "ee" to "I",
        "k" to "K",     // As-is
        "c" to "K",     // c -> k
        "x" to "KS",
        "j" to "J",     // As-is
        "v" to "V",     // As-is
        "f" to "F",     // As-is
        "q" to "K",
        "y" to "I"
        // Note: dh→D, th→T
    )

    // Rules for normalizing recognized speech; earlier rules take precedence
    private val recognizedRules = listOf(
        "dd" to "D",
        "ff" to "F",
        "ll" to "L",
        "ch" to "H",
        "th" to "T",
        "rh" to "R",
        "sh" to "S",
        "ph" to "F",
        "ck" to "K",
        "wh" to "W",
        "th" to "T",
        "gh" to "H",
        "er" to "ER",
        "ur" to "ER",   // ur -> ER (matches er)
        "oo" to "U",
        "ee" to "I",
        "ea" to "I",    // alternative for I
        "ey" to "EI",
        "ay" to "EI",
        "ai" to "AI",
        "ow" to "OW",
        "ou" to "U",
        "aw" to "AW",
        "k" to "K",
        "c" to "K",
        "x" to "KS",
        "q" to "K",
        "v" to "V",
        "z" to "S",
        "y" to "I"
    )
}
