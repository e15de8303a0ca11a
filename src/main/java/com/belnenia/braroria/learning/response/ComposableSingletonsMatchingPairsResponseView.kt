/*
 * Supplies a fixed error message composable, centred, padded with the large spacing value and
 * drawn in the theme's error colour, for use inside a column-scoped card.
 */
package com.belnenia.braroria.learning.response

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import resources.BraroriaSpacing

/**
 * The lambda is a property of a singleton object, so every caller reuses one instance.
 */
internal object ComposableSingletonsMatchingPairsResponseView {

    // Card content shown when the question data is incomplete.
    internal val incompleteDataCardContent: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "Error: Question data is incomplete",
            modifier = Modifier.padding(BraroriaSpacing.L),
            color = MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
