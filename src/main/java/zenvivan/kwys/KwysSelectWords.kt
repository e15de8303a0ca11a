/*
 * Shows a multiple-choice question whose answer is built by tapping words, with all state read
 * from one KwysMultiSelectViewModel. Options appear in the lower grid and chosen words in the
 * strip above it, and each tap goes to the view model. The bottom button first asks the view model
 * to check the answer. Once the state is complete it hands the chosen words to onComplete.
 */
package zenvivan.kwys

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.foundation.layout.Spacer
import model.game.GovynKwys
import resources.LocalStringResources
import resources.StringResources
import unnamed.capitalizeWords

/**
 * By default the view model is built from the question, and that same instance is passed to every
 * item so all of them read and change one state.
 */
@Composable
internal fun QuizMultiSelectWords(
    question: GovynKwys.MultipleChoice,
    viewModel: KwysMultiSelectViewModel = viewModel { KwysMultiSelectViewModel(question) },
    onComplete: (String) -> Unit,
) {
    // collectAsState recomposes this screen on each new uiState value, so the message, both grids
    // and the button label follow it.
    val state by viewModel.uiState.collectAsState()
    val strings: StringResources = LocalStringResources.current

    Box(
        modifier = Modifier.fillMaxSize().wrapContentWidth(CenterHorizontally),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth().fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = CenterHorizontally
        ) {
            // Before checking the message is empty. After checking, the successful flag picks the
            // congratulation or the unlucky text.
            val text =
                if (!state.complete) ""
                else if (state.successful) strings.congratulationsCorrect
                else strings.unluckyIncorrect
            Text(text, modifier = Modifier.align(CenterHorizontally))
            Spacer(Modifier.height(24.dp))

            Text(question.question)
            Spacer(Modifier.height(24.dp))

            // The chosen words sit in a fixed 60dp strip. With Adaptive(110.dp) and a full 480dp
            // column less 32dp of padding, 448dp gives four columns, and further rows scroll
            // inside the strip.
            Surface(modifier = Modifier.height(60.dp).fillMaxWidth().padding(horizontal = 16.dp)) {
                LazyVerticalGrid(
                    GridCells.Adaptive(110.dp),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    items(state.selected) { item ->
                        KwysSelectedItem(item, viewModel)
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
            LazyVerticalGrid(
                GridCells.Adaptive(110.dp),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            ) {
                items(state.options) { item ->
                    KwysOptionItem(item, viewModel)
                }
            }
            // One button serves two phases. Before completion it calls checkAnswer; after it, it
            // sends the selection joined by single spaces, so ["the", "cat"] becomes "the cat".
            Button(
                onClick = {
                    if (state.complete) onComplete(state.selected.joinToString(" "))
                    else viewModel.checkAnswer()
                },
                modifier = Modifier.padding(top = 24.dp)
            ) {
                // The label is keyed to the same complete flag as the click, so its text always
                // matches what a tap will do.
                val next = if (state.complete) strings.next else strings.check
                Text(next.capitalizeWords())
            }
        }
    }
}

/** A chosen word; tapping it puts it back among the options until the answer is checked. */
@Composable
private fun KwysSelectedItem(item: String, viewModel: KwysMultiSelectViewModel) {
    val state by viewModel.uiState.collectAsState()
    // Disabling once complete keeps the checked answer from being changed before Next is pressed.
    Button(onClick = { viewModel.removeFromAnswer(item) }, enabled = !state.complete, modifier = Modifier.padding(4.dp)) {
        Text(item)
    }
}

/** A word still to choose; tapping it appends it to the answer. */
@Composable
private fun KwysOptionItem(item: String, viewModel: KwysMultiSelectViewModel) {
    val state by viewModel.uiState.collectAsState()
    // Like the chosen words, options stop responding once the answer is complete.
    OutlinedButton(onClick = { viewModel.addToAnswer(item) }, enabled = !state.complete, modifier = Modifier.padding(4.dp)) {
        Text(item)
    }
}
