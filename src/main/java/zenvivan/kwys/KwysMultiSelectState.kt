/*
 * Snapshot of a word-ordering question: offered words, picked words, result flags.
 */
package zenvivan.kwys

internal data class KwysMultiSelectState(
    val options: List<String>,
    val selected: List<String>,
    val complete: Boolean = false,
    val successful: Boolean = false
)
