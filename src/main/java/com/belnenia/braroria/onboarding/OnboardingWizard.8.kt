package com.belnenia.braroria.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.CourseBrowseItem
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * Course picker step of onboarding. The caller owns the list, the selection, the loading and error
 * state, and every callback. This screen only renders them and reports taps.
 */
@Composable
private fun CourseSelectionScreen(
    courses: List<CourseBrowseItem>,
    selectedCourseId: String?,
    onCourseSelected: (String) -> Unit,
    isLoading: Boolean,
    error: String?,
    onRetry: () -> Unit,
    onSubmit: () -> Unit,
    onBack: () -> Unit
) {
    val colors = LocalBraroriaColors.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(BraroriaSpacing.xl)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Choose your starting course",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = colors.primaryText
        )

        Spacer(Modifier.height(BraroriaSpacing.l))

        // Branch order matters. The spinner and the error only replace an empty list. Once any
        // courses are present, the grid shows even while loading or with an error set. If the list
        // is empty, nothing is loading and there is no error, nothing renders under the title, not
        // even the Back button.
        when {
            isLoading && courses.isEmpty() -> {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(48.dp),
                        color = colors.progressFill
                    )
                    Spacer(Modifier.height(BraroriaSpacing.l))
                    Text(
                        text = "Loading courses...",
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.secondaryText
                    )
                }
            }
            error != null && courses.isEmpty() -> {
                // The plain message string is wrapped as an unexpected error so the shared error
                // display can show it with a retry action.
                ErrorDisplay(
                    error = AppError.UnexpectedError(error),
                    onRetry = onRetry,
                    null
                )
            }
            courses.isNotEmpty() -> {
                Column(
                    verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Lays the courses out as a two-column grid, with rows filled in list order.
                    courses.chunked(2).forEach { rowCourses ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
                            verticalAlignment = Alignment.Top
                        ) {
                            rowCourses.forEach { course ->
                                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                                    SelectableCourseCard(
                                        course = course,
                                        isSelected = course.id == selectedCourseId,
                                        onClick = { onCourseSelected(course.id) }
                                    )
                                }
                            }

                            // A lone card in the last row gets an equal-weight spacer, so it keeps
                            // half the width instead of stretching across the row. For example,
                            // five courses give rows of 2, 2 and 1.
                            if (rowCourses.size == 1) {
                                Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                }

                Spacer(Modifier.height(BraroriaSpacing.l))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
                    verticalAlignment = Alignment.Top
                ) {
                    // Back and Continue share the row width equally.
                    OutlinedButton(
                        onClick = onBack,
                        modifier = Modifier
                            .weight(1f)
                            .height(56.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = colors.primaryText
                        )
                    ) {
                        Text("Back")
                    }

                    Button(
                        onClick = onSubmit,
                        modifier = Modifier
                            .weight(1f)
                            .height(56.dp),
                        enabled = selectedCourseId != null,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.actionButtonBackground,
                            contentColor = colors.actionButtonContent
                        )
                    ) {
                        Text("Continue")
                    }
                }
            }
        }
    }
}
