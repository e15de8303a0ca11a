/*
 * Shows one assignment by loading its progress and then its details from the injected
 * ClassApiService, keyed by assignmentId. Both results go into a single AssignmentDetailState that
 * the screen swaps whole on each step. The column then shows exactly one branch: a spinner, an
 * error text, or a header with an optional progress overview and one card per item. The item list
 * comes from the progress data when it has entries, and otherwise from the assignment itself. Each
 * item card turns type and status strings into labels, colours and icons, and passes clicks on
 * only for launchable types.
 */
package com.belnenia.braroria.classes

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Book
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.adamglin.phosphoricons.regular.CaretRight
import com.adamglin.phosphoricons.regular.ClipboardText
import com.adamglin.phosphoricons.regular.ListChecks
import com.adamglin.phosphoricons.regular.Notebook
import com.adamglin.phosphoricons.regular.PuzzlePiece
import com.adamglin.phosphoricons.regular.Target
import com.adamglin.phosphoricons.regular.Translate
import com.belnenia.braroria.model.AssignmentItemWithSubmissionData
import com.belnenia.braroria.model.AssignmentProgressData
import com.belnenia.braroria.model.StudyClassAssignmentData
import com.belnenia.braroria.network.ClassApiService
import org.koin.compose.koinInject

import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * Holds everything the screen renders. isLoading starts as true, so the first frame shows the
 * spinner before the effect has run. When loading has finished with error null and assignment
 * null, no branch of the screen's when matches and the column stays empty.
 */
data class AssignmentDetailState(
    val isLoading: Boolean = true,
    val assignment: StudyClassAssignmentData? = null,
    val progress: AssignmentProgressData? = null,
    val error: String? = null
)

/**
 * Item clicks go to onItemClick with the whole item-plus-submission value, and only for launchable
 * item types.
 */
@Composable
fun AssignmentDetailScreen(
    assignmentId: String,
    onItemClick: (AssignmentItemWithSubmissionData) -> Unit = {},
    modifier: Modifier = Modifier,
    classApiService: ClassApiService = koinInject()
) {
    val themeColors = LocalBraroriaColors.current
    var state by remember { mutableStateOf(AssignmentDetailState()) }

    // Keyed on assignmentId, so a new id cancels the running load and starts another one. State is
    // copied rather than reset, so assignment and progress from the previous id stay in state
    // until they are overwritten.
    LaunchedEffect(assignmentId) {
        // On the first run isLoading is already true. This line matters on reloads, where it
        // brings the spinner back and clears an old error.
        state = state.copy(isLoading = true, error = null)
        // Progress is fetched first, and its failure is reported as an error. Details are
        // requested only when progress succeeds.
        val progressResponse = classApiService.getAssignmentProgress(assignmentId)
        if (progressResponse.isSuccess) {
            val progress = progressResponse.getOrNull()
            val detailsResponse = classApiService.getAssignmentDetails(assignmentId)
            // A failed details call is reported through error.
            val assignment = detailsResponse.getOrNull()
            state = state.copy(
                isLoading = false,
                assignment = assignment,
                progress = progress,
                error = if (detailsResponse.isFailure) {
                    // The exception may carry no message, so a generic text stands in for it.
                    detailsResponse.exceptionOrNull()?.message ?: "An error occurred"
                } else null
            )
        } else {
            // A failed progress call leaves assignment and progress as they were and records only
            // the exception message. Details are not requested in this case.
            state = state.copy(
                isLoading = false,
                error = progressResponse.exceptionOrNull()?.message
            )
        }
    }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.md)
    ) {
        // Branch order gives the priority: loading wins over error, and error wins over content. A
        // details failure therefore hides the screen even when progress has loaded.
        when {
            state.isLoading -> {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.xxl),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = themeColors.accent)
                }
            }
            state.error != null -> {
                Text(
                    text = state.error ?: "An error occurred",
                    color = themeColors.errorText,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            state.assignment != null -> {
                AssignmentHeader(
                    assignment = state.assignment!!,
                    progress = state.progress
                )

                // The progress overview is shown only when progress loaded. Header and items still
                // render without it.
                if (state.progress != null) {
                    AssignmentProgressOverview(
                        progress = state.progress!!,
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // Progress items are used only when the list is non-empty. For example, a progress
                // list of size 0 falls through to assignment.items, and if both are null the
                // result is an empty list.
                val items = state.progress?.items?.takeIf {
                    state.progress?.items?.isNotEmpty() == true
                } ?: state.assignment?.items ?: emptyList()

                if (items.isEmpty()) {
                    BraroriaCard(modifier = Modifier.fillMaxWidth()) {
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.xl),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "No items in this assignment",
                                color = themeColors.secondaryText,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                } else {
                    BraroriaSectionLabel(text = "Items")
                    // Cards go directly into the Column rather than a lazy list, so every item is
                    // composed at once.
                    for (item in items) {
                        AssignmentItemCard(
                            itemWithSubmission = item,
                            onItemClick = onItemClick
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders the title, the description when it is non-blank, an optional due date, and a language
 * chip.
 */
@Composable
private fun AssignmentHeader(
    assignment: StudyClassAssignmentData,
    progress: AssignmentProgressData?
) {
    val themeColors = LocalBraroriaColors.current

    Column(verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs)) {
        Text(
            text = assignment.title,
            style = MaterialTheme.typography.headlineSmall.copy(
                fontFamily = JostFontFamily(),
                fontWeight = FontWeight.SemiBold,
                fontSize = 24.sp
            ),
            color = themeColors.primaryText
        )

        if (!assignment.description.isNullOrBlank()) {
            Text(
                text = assignment.description,
                style = MaterialTheme.typography.bodyMedium.copy(fontFamily = JostFontFamily()),
                color = themeColors.secondaryText
            )
        }

        // The due date from the progress data is preferred, and the assignment's own date is the
        // fallback. The row is skipped when neither is present.
        val dueDate = progress?.assignment?.dueDate ?: assignment.dueDate
        dueDate?.let {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = PhosphorIcons.Regular.CalendarBlank,
                    contentDescription = "Due",
                    tint = themeColors.warning,
                    modifier = Modifier.size(14.dp)
                )
                Text(
                    text = "Due: ${formatDueDate(it)}",
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = JostFontFamily()),
                    color = themeColors.warning
                )
            }
        }

        // Language chip
        val langColor = when (progress?.assignment?.language) {
            "FRENCH" -> themeColors.languageFrench
            "SISAAD" -> themeColors.languageSisaad
            else -> themeColors.languageFrench
        }
        // Language is read only from progress. When progress is null, or the language is anything
        // other than the two known values, the label is empty and no chip is drawn, so the French
        // colour fallback above is never shown on its own.
        val langLabel = when (progress?.assignment?.language) {
            "FRENCH" -> "French"
            "SISAAD" -> "Sisaad"
            else -> ""
        }
        if (langLabel.isNotEmpty()) {
            BraroriaChip(label = langLabel, color = langColor)
        }
    }
}

/**
 * Draws one item as a card: type icon and label, status text, an open caret for launchable items,
 * and a score bar when a submission has a positive maxScore.
 */
@Composable
private fun AssignmentItemCard(
    itemWithSubmission: AssignmentItemWithSubmissionData,
    onItemClick: (AssignmentItemWithSubmissionData) -> Unit
) {
    val themeColors = LocalBraroriaColors.current
    val item = itemWithSubmission.item
    val submission = itemWithSubmission.submission

    // An item with no submission is treated as not started.
    val status = submission?.status ?: "NOT_STARTED"
    // Matching ignores case, so a type of "xp_target" is also non-launchable. Every other type,
    // including unknown ones, can be launched.
    val isLaunchable = item.itemType.uppercase() !in setOf("XP_TARGET", "CUSTOM_QUIZ", "VOCAB_REVIEW")

    // Status matching also ignores case. Any value other than the three listed, NOT_STARTED
    // included, falls through to the secondary colour and the "Not Started" label below.
    val statusColor = when (status.uppercase()) {
        "IN_PROGRESS" -> themeColors.accent
        "COMPLETED" -> themeColors.progressFill
        "LATE" -> themeColors.error
        else -> themeColors.secondaryText
    }
    val statusLabel = when (status.uppercase()) {
        "IN_PROGRESS" -> "In Progress"
        "COMPLETED" -> "Completed"
        "LATE" -> "Late"
        else -> "Not Started"
    }
    // Unknown types show their raw itemType string, and the icon below falls back to a clipboard.
    val typeLabel = when (item.itemType.uppercase()) {
        "DAILY_CHALLENGE" -> "Daily Challenge"
        "VOCAB_REVIEW" -> "Vocab Review"
        "LESSON" -> "Lesson"
        "XP_TARGET" -> "XP Target"
        "MINI_GAME" -> "Mini Game"
        "CUSTOM_QUIZ" -> "Quiz"
        "VERB_CONJUGATION" -> "Verb Conjugation"
        "COURSE" -> "Course"
        "GRAMMAR_EXERCISE" -> "Grammar"
        else -> item.itemType
    }
    val typeIcon = when (item.itemType.uppercase()) {
        "DAILY_CHALLENGE" -> PhosphorIcons.Regular.CalendarBlank
        "VOCAB_REVIEW" -> PhosphorIcons.Regular.Book
        "LESSON" -> PhosphorIcons.Regular.Book
        "XP_TARGET" -> PhosphorIcons.Regular.Target
        "MINI_GAME" -> PhosphorIcons.Regular.PuzzlePiece
        "CUSTOM_QUIZ" -> PhosphorIcons.Regular.ListChecks
        "VERB_CONJUGATION" -> PhosphorIcons.Regular.Translate
        "COURSE" -> PhosphorIcons.Regular.Book
        "GRAMMAR_EXERCISE" -> PhosphorIcons.Regular.Notebook
        else -> PhosphorIcons.Regular.ClipboardText
    }

    // Non-launchable cards are disabled, and the onClick check guards the same condition a second
    // time. disabledContainerColor matches the normal background, so disabled cards keep the same
    // fill.
    Card(
        onClick = { if (isLaunchable) onItemClick(itemWithSubmission) },
        enabled = isLaunchable,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground,
            disabledContainerColor = themeColors.cardBackground
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier.weight(1f)
            ) {
                Icon(
                    imageVector = typeIcon,
                    contentDescription = null,
                    tint = themeColors.secondaryText,
                    modifier = Modifier.size(14.dp)
                )
                Text(
                    text = typeLabel,
                    style = MaterialTheme.typography.labelMedium.copy(fontFamily = JostFontFamily()),
                    color = themeColors.primaryText,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            Spacer(modifier = Modifier.width(8.dp))

            Text(
                text = statusLabel,
                style = MaterialTheme.typography.labelSmall.copy(fontFamily = JostFontFamily()),
                color = statusColor
            )

            if (isLaunchable) {
                Spacer(modifier = Modifier.width(8.dp))
                Icon(
                    imageVector = PhosphorIcons.Regular.CaretRight,
                    contentDescription = "Open",
                    tint = themeColors.secondaryText,
                    modifier = Modifier.size(14.dp)
                )
            }
        }

        if (submission != null) {
            val maxScore = submission.maxScore
            // Requiring maxScore above zero keeps the division below from dividing by zero.
            if (maxScore != null && maxScore > 0) {
                Spacer(modifier = Modifier.height(6.dp))
                // A missing score counts as 0. For example, score 7.5 with maxScore 10 gives 0.75.
                // The fraction is not clamped here, so a score above maxScore yields a value over
                // 1.
                val fraction = ((submission.score ?: 0.0) / maxScore).toFloat()
                BraroriaProgressBar(fraction = fraction)
            }
        }
    }
}

/**
 * Splits the input on "T", reads month and day from the date part, and reads hours and minutes
 * from the time part. Anything after the minutes, such as seconds or a zone, is ignored. For
 * example, month "03", day "05" and time "14:07" give "Mar 5, 2:07 PM". Input with no "T" gives
 * only month and day.
 */
private fun formatDueDate(isoDate: String): String {
    return try {
        val parts = isoDate.split("T")
        val dateParts = parts[0].split("-")
        val months = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
        // A non-numeric month becomes 1, and an out-of-range month such as 13 falls back to "Jan".
        val month = months.getOrElse((dateParts[1].toIntOrNull() ?: 1) - 1) { "Jan" }
        val day = dateParts[2].toIntOrNull() ?: 1
        if (parts.size > 1) {
            val timeParts = parts[1].split(":")
            val hours = timeParts[0].toIntOrNull() ?: 0
            // A time part without a colon makes this index throw, so the raw input is returned by
            // the catch below.
            val minutes = timeParts[1].toIntOrNull() ?: 0
            val ampm = if (hours >= 12) "PM" else "AM"
            // Converts from 24-hour to 12-hour time: hour 0 shows as 12 AM, hour 12 stays 12 PM,
            // and hour 23 shows as 11 PM.
            val displayHours = when {
                hours == 0 -> 12
                hours > 12 -> hours - 12
                else -> hours
            }
            // Single-digit minutes are padded, so 7 becomes "07".
            val displayMinutes = minutes.toString().padStart(2, '0')
            "$month $day, $displayHours:$displayMinutes $ampm"
        } else {
            "$month $day"
        }
    } catch (e: Exception) {
        // Any parsing failure, such as a date part without dashes, returns the input string
        // unchanged.
        isoDate
    }
}
