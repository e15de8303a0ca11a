/*
 * Moves words between the offered pool and the picked list, then grades the picked order against
 * the question's answer string; each call replaces the state through one atomic update that the
 * screen observes via uiState.
 */
package zenvivan.kwys

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import model.game.GovynKwys

internal class KwysMultiSelectViewModel(
    val question: GovynKwys.MultipleChoice
) : ViewModel() {
    private val _uiState = MutableStateFlow(KwysMultiSelectState(question.options, emptyList()))
    val uiState = _uiState.asStateFlow()

    fun addToAnswer(selected: String) = _uiState.update {
        // remove drops only the first match, so duplicate words keep their twins in the pool;
        // appending the pick makes tap order the answer order.
        val newOptions = it.options.toMutableList()
        newOptions.remove(selected)
        val newSelected = it.selected + selected
        it.copy(options = newOptions, selected = newSelected)
    }

    fun removeFromAnswer(selected: String) = _uiState.update {
        val newSelected = it.selected.toMutableList()
        newSelected.remove(selected)
        // The returned word goes to the end of the pool, not back to its old position.
        it.copy(options = it.options + selected, selected = newSelected)
    }

    fun checkAnswer() = _uiState.update {
        it.copy(complete = true, successful = it.selected.joinToString(" ") == question.answer)
    }
}
