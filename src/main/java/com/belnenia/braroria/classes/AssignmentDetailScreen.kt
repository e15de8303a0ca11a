package com.belnenia.braroria.classes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.clipboardText
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.model.AssignmentItemWithSubmissionData
import com.belnenia.braroria.network.ClassApiService

import kotlinx.coroutines.launch

import resources.BraroriaSpacing
import resources.localBraroriaColors

// Screen that loads an assignment and shows either its error, a loading indicator,
// its content, or a not-found message.
@Composable
fun AssignmentDetailScreen(
    assignmentId: String,
    onItemClick: (AssignmentItemWithSubmissionData) -> Unit = {},
    modifier: Modifier = Modifier,
    classApiService: ClassApiService = remember { ClassApiService() }
) {
    val themeColors = localBraroriaColors.current

    // Starts as loading so the first frame shows the spinner instead of the not-found message.
    var state by remember { mutableStateOf(AssignmentDetailState(isLoading = true)) }

    val coroutineScope = rememberCoroutineScope()

    // Keyed on assignmentId, so a new id cancels the running load and starts another. State is not
    // reset here, so the previous result stays on screen until the new callback arrives.
    LaunchedEffect(assignmentId) {
        loadAssignmentDetail(classApiService, assignmentId) { newState ->
            state = newState
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
    ) {
        // Caps the content at 800dp, and the outer box centres it on wider screens.
        Box(
            modifier = Modifier
                .widthIn(max = 800.dp)
                .fillMaxWidth(),
        ) {
            // Branch order matters: an error wins even while isLoading is still true, content
            // shows only once loading is done, and the not-found message appears only with no
            // error, no loading and null progress. Values read through the delegated state cannot
            // be smart-cast, hence the !! after each null check.
            when {
                state.error != null -> {
                    ErrorDisplay(
                        message = state.error!!,
                        onRetry = {
                            coroutineScope.launch {
                                // Runs in the composition's scope, so a retry still in progress is
                                // cancelled when this screen leaves composition.
                                retryAssignmentDetail(classApiService, assignmentId) { newState ->
                                    state = newState
                                }
                            }
                        },
                        onDismiss = {
                            state = state.copy(error = null)
                        },
                        modifier = modifier.fillMaxSize()
                    )
                }

                state.isLoading -> {
                    Box(
                        modifier = modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(48.dp),
                            color = themeColors.progressFill,
                            strokeWidth = 4.dp
                        )
                    }
                }

                // The caller's modifier goes only on the branch content; the two wrapping boxes
                // use their own.
                state.progress != null -> {
                    AssignmentDetailContent(
                        progress = state.progress!!,
                        onItemClick = onItemClick,
                        modifier = modifier
                    )
                }

                else -> {
                    Box(
                        modifier = modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                imageVector = PhosphorIcons.Regular.clipboardText,
                                contentDescription = "No assignment found",
                                modifier = Modifier.size(48.dp),
                                tint = themeColors.tertiaryText
                            )
                            Spacer(Modifier.height(BraroriaSpacing.L))
                            Text(
                                text = "Assignment not found",
                                style = MaterialTheme.typography.bodyLarge,
                                color = themeColors.secondaryText,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}
