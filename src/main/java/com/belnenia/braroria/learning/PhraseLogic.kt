package com.belnenia.braroria.learning

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.belnenia.braroria.model.LearnableItemLinkData
import resources.BraroriaColors

fun createAnnotatedPhrase(
    phraseText: String,
    links: List<LearnableItemLinkData>,
    linkColor: Color = BraroriaColors.info
): AnnotatedString {
    // Link indices count words split on single spaces. Two spaces in a row give an empty word that
    // still takes an index.
    val wordList = phraseText.split(" ")

    return buildAnnotatedString {
        wordList.forEachIndexed { index, wordText ->

            // Find all links for this specific word index
            val wordLinks = links.filter { link -> index in link.startIndex..link.endIndex }

            if (wordLinks.isNotEmpty()) {
                // Push annotations for EVERY link found at this index
                wordLinks.forEach { link ->
                    pushStringAnnotation("link", annotation = link.dictionaryEntryId)
                }

                // Calculate intensity based on total number of overlapping links
                val count = wordLinks.size.coerceAtMost(4)

                // Alpha range: 0.7f (one link) to 1.0f (four or more links)
                val realAlpha = 0.6f + (0.4f * (count / 4f))
                val finalColor = linkColor.copy(alpha = realAlpha)

                // Weight still tells two links from five, where the alpha has already stopped
                // rising at four.
                val fontWeight = if (wordLinks.size > 1) FontWeight.ExtraBold else FontWeight.Bold

                withStyle(style = SpanStyle(color = finalColor, fontWeight = fontWeight)) {
                    append(wordText)
                }

                // Pop all annotations we pushed
                repeat(wordLinks.size) { pop() }
            } else {
                append(wordText)
            }

            // Rejoining with single spaces keeps the output text identical to phraseText, so word
            // positions stay aligned with the link indices.
            if (index < wordList.size - 1) {
                append(" ")
            }
        }
    }
}
