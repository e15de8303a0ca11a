/*
 * Shows one assignment to the signed-in student: a header with the due date, a progress card, and
 * one card per item with its status, score and XP. loadAssignmentDetail fetches
 * MyAssignmentProgressData through ClassApiService and reports each state through a callback.
 * AssignmentDetailScreen stores the latest state in Compose state and picks what to draw from it,
 * checking error before loading and progress. AssignmentDetailContent works out the completed
 * count and fraction once and passes them to the header, progress and item composables. Item cards
 * compare type and status strings in upper case to choose labels, colors and icons, and due times
 * go from epoch milliseconds through the system time zone into text built by formatDueDate.
 */
package com.belnenia.braroria.classes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Book
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.adamglin.phosphoricons.regular.CaretRight
import com.adamglin.phosphoricons.regular.Check
import com.adamglin.phosphoricons.regular.ClipboardText
import com.adamglin.phosphoricons.regular.Clock
import com.adamglin.phosphoricons.regular.FileX
import com.adamglin.phosphoricons.regular.ListChecks
import com.adamglin.phosphoricons.regular.Notebook
import com.adamglin.phosphoricons.regular.PuzzlePiece
import com.adamglin.phosphoricons.regular.Target
import com.adamglin.phosphoricons.regular.Translate
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.AssignmentItemWithSubmissionData
import com.belnenia.braroria.model.AssignmentSubmissionData
import com.belnenia.braroria.model.AssignmentSummaryData
import com.belnenia.braroria.model.MyAssignmentProgressData
import com.belnenia.braroria.network.ClassApiService
import com.belnenia.braroria.utils.currentTimeMillis
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.localBraroriaColors

/** Loads the signed-in student's progress on [assignmentId] and hands each new state to [onState]. */
internal suspend fun loadAssignmentDetail(
    classApiService: ClassApiService,
    assignmentId: String,
    onState: (AssignmentDetailState) -> Unit
) {
    // A new state object replaces whatever the caller held, so a retry after an error shows the
    // spinner again instead of the old error.
    onState(AssignmentDetailState(isLoading = true))
    // The second callback carries either the fetched progress or the error built by
    // AppError.fromException. Any Exception thrown by the fetch ends up in state here instead of
    // escaping into the caller's coroutine.
    onState(
        try {
            AssignmentDetailState(progress = classApiService.getMyAssignmentProgress(assignmentId))
        } catch (e: Exception) {
            AssignmentDetailState(error = AppError.fromException(e))
        }
    )
}

/** Retry after an error: the same load from a clean state. */
internal suspend fun retryAssignmentDetail(
    classApiService: ClassApiService,
    assignmentId: String,
    onState: (AssignmentDetailState) -> Unit
) = loadAssignmentDetail(classApiService, assignmentId, onState)

/** Epoch milliseconds as local date and time, in the "Mon D, H:MM AM/PM" form of [formatDueDate]. */
private fun Long.toFormattedDate(): String =
    formatDueDate(Instant.fromEpochMilliseconds(this).toLocalDateTime(TimeZone.currentSystemDefault()).toString())

// Screen that loads an assignment and shows either its error, a loading indicator,
// its content, or a not-found message.
@Composable
fun AssignmentDetailScreen(
    assignmentId: String,
    onItemClick: (AssignmentItemWithSubmissionData) -> Unit = {},
    modifier: Modifier = Modifier,
    classApiService: ClassApiService = remember { ClassApiService() }
) {
    // The theme colors are read once per composition and used by the spinner and the not-found
    // branch below.
    val themeColors = localBraroriaColors.current

    // The state starts as loading, so the spinner shows on the first frame, before the effect
    // below has run.
    var state by remember { mutableStateOf(AssignmentDetailState(isLoading = true)) }

    // This scope belongs to the composition and is used only for retries started from the error
    // display; the first load runs inside LaunchedEffect instead.
    val coroutineScope = rememberCoroutineScope()

    // Keyed on assignmentId, so a new id cancels the running load and starts a fresh one.
    // Recompositions with the same id do not reload.
    LaunchedEffect(assignmentId) {
        loadAssignmentDetail(classApiService, assignmentId) { newState ->
            state = newState
        }
    }

    // The outer box fills the width and centers its child, while the inner box caps the content at
    // 800dp. On wide windows this gives a centered column, and on narrow ones it fills the screen.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
    ) {
        Box(
            modifier = Modifier
                .widthIn(max = 800.dp)
                .fillMaxWidth(),
        ) {
            // Order matters here: an error wins even if loading or progress is also set, and
            // loading wins over progress. The not-found message only shows when none of the three
            // is set.
            when {
                state.error != null -> {
                    // Retry reruns the same load through the composition scope. Dismiss only
                    // clears the error, so the branch shown next depends on whatever isLoading and
                    // progress the error state still holds.
                    ErrorDisplay(
                        error = state.error!!,
                        onRetry = {
                            coroutineScope.launch {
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

                // The caller's modifier is applied to each branch's own box, not to the outer
                // centering boxes, so the size and padding it sets work inside the 800dp limit.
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

                // The non-null assertion holds because this branch is reached only after the null
                // check in its own condition.
                state.progress != null -> {
                    AssignmentDetailContent(
                        progress = state.progress!!,
                        onItemClick = onItemClick,
                        modifier = modifier
                    )
                }

                else -> {
                    // Reached when there is no error, no loading and no progress, such as after an
                    // error is dismissed and the error state carries no progress.
                    Box(
                        modifier = modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                imageVector = PhosphorIcons.Regular.ClipboardText,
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

/**
 * Builds the scrolling body: a header card, a progress card, an "Items (n)" title, then either an
 * empty message or one card per item.
 */
@Composable
private fun AssignmentDetailContent(
    progress: MyAssignmentProgressData,
    onItemClick: (AssignmentItemWithSubmissionData) -> Unit,
    modifier: Modifier = Modifier
) {
    val themeColors = localBraroriaColors.current
    val assignment = progress.assignment
    
    // Calculate progress
    val completedCount = progress.items.count { it.submission?.status == "COMPLETED" }
    // The completed count only matches a status exactly equal to "COMPLETED", while the item cards
    // compare status in upper case.
    val totalCount = progress.items.size
    // An empty list gives 0f instead of 0/0. For example, 3 completed out of 4 gives 0.75, which
    // the progress bar draws as three quarters full.
    val completionFraction = if (totalCount > 0) completedCount.toFloat() / totalCount else 0f

    // Each item slot is separated by BraroriaSpacing.m, and the same spacing pads the list edges,
    // so cards never touch the screen edge.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            horizontal = BraroriaSpacing.m,
            vertical = BraroriaSpacing.m
        ),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
    ) {
        // Assignment Header Card
        item {
            AssignmentHeaderSection(assignment = assignment)
        }

        // Progress Section
        item {
            ProgressSection(
                completedCount = completedCount,
                totalCount = totalCount,
                completionFraction = completionFraction,
                completionCriteria = assignment.completionCriteria,
                completionThreshold = assignment.completionThreshold
            )
        }

        // Items List Header
        item {
            Text(
                text = "Items (${progress.items.size})",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = themeColors.primaryText,
                modifier = Modifier.padding(vertical = BraroriaSpacing.xs)
            )
        }

        // Items Section
        if (progress.items.isEmpty()) {
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = BraroriaSpacing.xxl),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "No items in this assignment",
                        style = MaterialTheme.typography.bodyLarge,
                        color = themeColors.tertiaryText,
                        textAlign = TextAlign.Center
                    )
                }
            }
        } else {
            // Each item's orderNumber is its lazy-list key. LazyColumn requires keys to be unique
            // within the list, so order numbers must differ across the items of one assignment.
            items(
                items = progress.items,
                key = { it.item.orderNumber }
            ) { itemWithSubmission ->
                AnimatedAssignmentItemCard(
                    itemWithSubmission = itemWithSubmission,
                    index = 0, // The card ignores the index
                    onItemClick = onItemClick
                )
            }
        }
    }
}

/**
 * Header card showing the title, the description when it is not blank, and the due time. The due
 * row switches to error color and semi-bold text once the due time has passed.
 */
@Composable
private fun AssignmentHeaderSection(assignment: AssignmentSummaryData) {
    val themeColors = localBraroriaColors.current
    
    // Determine if assignment is overdue
    val isOverdue = assignment.dueAt < currentTimeMillis()

    // The overdue flag compares dueAt with the clock at composition time. It is not re-checked as
    // time passes unless the header recomposes.
    Card(
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground
        ),
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BraroriaSpacing.m)
        ) {
            // Assignment Name
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.Assignment,
                    contentDescription = null,
                    tint = themeColors.accent,
                    modifier = Modifier.size(24.dp)
                )
                Spacer(modifier = Modifier.width(BraroriaSpacing.s))
                Text(
                    text = assignment.title,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = themeColors.primaryText
                )
            }

            // Description
            if (!assignment.description.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(BraroriaSpacing.s))
                Text(
                    text = assignment.description,
                    style = MaterialTheme.typography.bodyLarge,
                    color = themeColors.secondaryText
                )
            }

            Spacer(modifier = Modifier.height(BraroriaSpacing.m))

            // Due Date
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.Schedule,
                    contentDescription = null,
                    tint = if (isOverdue) themeColors.error else themeColors.tertiaryText,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(modifier = Modifier.width(BraroriaSpacing.xs))
                // toFormattedDate turns the epoch milliseconds into local date and time in the
                // device's default time zone and then formats that text, so the same dueAt can
                // show different hours on devices in different zones.
                Text(
                    text = "Due: ${assignment.dueAt.toFormattedDate()}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (isOverdue) themeColors.error else themeColors.secondaryText,
                    fontWeight = if (isOverdue) FontWeight.SemiBold else FontWeight.Normal
                )
            }
        }
    }
}

/**
 * Progress card showing a bar filled to completionFraction, the "completed / total" counts, and
 * the raw completion criteria string, followed by the threshold in parentheses when one is set.
 */
@Composable
private fun ProgressSection(
    completedCount: Int,
    totalCount: Int,
    completionFraction: Float,
    completionCriteria: String,
    completionThreshold: Int?
) {
    val themeColors = localBraroriaColors.current
    
    Card(
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground
        ),
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BraroriaSpacing.m)
        ) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    tint = themeColors.success,
                    modifier = Modifier.size(20.dp)
                )
                Spacer(modifier = Modifier.width(BraroriaSpacing.xs))
                Text(
                    text = "Your Progress",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = themeColors.primaryText
                )
            }

            Spacer(modifier = Modifier.height(BraroriaSpacing.m))

            // Progress Bar
            LinearProgressIndicator(
                progress = { completionFraction },
                modifier = Modifier.fillMaxWidth(),
                color = themeColors.success
            )

            Spacer(modifier = Modifier.height(BraroriaSpacing.s))

            // The counts are printed as given, so an empty assignment reads "0 / 0 completed" next
            // to an empty bar.
            Text(
                text = "$completedCount / $totalCount completed",
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.secondaryText
            )

            // Completion criteria
            Spacer(modifier = Modifier.height(BraroriaSpacing.xs))
            // The criteria string is shown untranslated here. For example, a criteria value with
            // threshold 80 reads "Criteria: <criteria> (80)", and a null threshold drops the
            // parentheses.
            Text(
                text = if (completionThreshold != null) {
                    "Criteria: $completionCriteria ($completionThreshold)"
                } else {
                    "Criteria: $completionCriteria"
                },
                style = MaterialTheme.typography.bodySmall,
                color = themeColors.tertiaryText
            )
        }
    }
}

/**
 * Thin wrapper that passes the item and click handler on to AssignmentItemCard. Both list builders
 * in this file render items through it.
 */
@Composable
private fun AnimatedAssignmentItemCard(
    itemWithSubmission: AssignmentItemWithSubmissionData,
    index: Int,
    onItemClick: (AssignmentItemWithSubmissionData) -> Unit
) {
    // The index is accepted but not used by the card
    AssignmentItemCard(
        itemWithSubmission = itemWithSubmission,
        onItemClick = onItemClick
    )
}

// Content of the assignment detail list: header, progress, "Items" title and either
// the empty-items card or one row per item, keyed by the item id.
private fun LazyListScope.assignmentDetailListContent(
    progress: MyAssignmentProgressData,
    assignment: AssignmentSummaryData,
    completedCount: Int,
    totalCount: Int,
    completionFraction: Float,
    themeColors: BraroriaColorScheme,
    onItemClick: (AssignmentItemWithSubmissionData) -> Unit
) {
    // Builds the same header, progress, title and items sequence as AssignmentDetailContent, but
    // as a LazyListScope extension that receives the counts and colors from its caller.
    item {
        AssignmentHeaderSection(assignment)
    }
    item {
        ProgressSection(
            completedCount,
            totalCount,
            completionFraction,
            assignment.completionCriteria,
            assignment.completionThreshold
        )
    }
    // Unlike AssignmentDetailContent, this title reads just "Items" without the count and uses
    // titleMedium styling.
    item {
        Text(
            text = "Items",
            modifier = Modifier.padding(top = BraroriaSpacing.S),
            color = themeColors.primaryText,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }
    // An empty item list gets a single card with an icon and message instead of item rows.
    if (progress.items.isEmpty()) {
        item {
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = themeColors.cardBackground
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                emptyItemsCardContent(themeColors, this)
            }
        }
    } else {
        // Rows are keyed by item.id, and each row gets its position as the index, which the
        // animated card wrapper accepts.
        itemsIndexed(
            progress.items,
            key = { _, itemWithSub -> itemWithSub.item.id }
        ) { index, itemWithSub ->
            assignmentDetailItem(onItemClick, index, itemWithSub)
        }
    }
}

/**
 * Lets the itemsIndexed lambda call a single composable that forwards index, item and click
 * handler to AnimatedAssignmentItemCard.
 */
@Composable
private fun assignmentDetailItem(
    onItemClick: (AssignmentItemWithSubmissionData) -> Unit,
    index: Int,
    itemWithSub: AssignmentItemWithSubmissionData
) {
    AnimatedAssignmentItemCard(
        itemWithSubmission = itemWithSub,
        index = index,
        onItemClick = onItemClick
    )
}

/**
 * Takes the ColumnScope of the enclosing Card explicitly and runs the body with it as receiver.
 * The caller passes the Card content's own this.
 */
@Composable
private fun emptyItemsCardContent(
    themeColors: BraroriaColorScheme,
    scope: ColumnScope,
) = scope.run {
    // The icon and text stack vertically, centered and spaced by BraroriaSpacing.S, inside
    // BraroriaSpacing.L padding, so the empty card has a fixed, padded look regardless of width.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(BraroriaSpacing.L),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.S),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = PhosphorIcons.Regular.FileX,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = themeColors.tertiaryText
        )
        Text(
            text = "No items in this assignment",
            color = themeColors.secondaryText,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Due status chip content: a clock icon and the word "Overdue" in the error color, or "Due" in the
 * accent color otherwise.
 */
@Composable
private fun OverdueStatusContent(
    isOverdue: Boolean,
    themeColors: BraroriaColorScheme
) = Row(
    modifier = Modifier.padding(horizontal = BraroriaSpacing.M, vertical = BraroriaSpacing.xs),
    horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs),
    verticalAlignment = Alignment.CenterVertically
) {
    // The icon tint and the text color use the same condition, so both always switch together.
    Icon(
        imageVector = PhosphorIcons.Regular.Clock,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        tint = if (isOverdue) themeColors.error else themeColors.accent
    )
    Text(
        text = if (isOverdue) "Overdue" else "Due",
        color = if (isOverdue) themeColors.error else themeColors.accent,
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.labelMedium
    )
}

// Content of the assignment header card: title, optional description, then a row with
// the due status chip and the item count chip.
@Composable
private fun HeaderCardContent(
    assignment: AssignmentSummaryData,
    themeColors: BraroriaColorScheme,
    isOverdue: Boolean,
    cardScope: ColumnScope
) {
    // Running the body with cardScope as receiver lets it be called from a Card content lambda
    // while taking the scope as a plain parameter.
    with(cardScope) {
        Column(modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.l)) {
            Text(
                text = assignment.title,
                color = themeColors.primaryText,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )
            // Description text is added, with its spacer, only when the description is non-null
            // and not blank. Null and whitespace-only descriptions both leave no gap.
            assignment.description?.takeIf { it.isNotBlank() }?.let {
                Spacer(modifier = Modifier.height(BraroriaSpacing.s))
                Text(
                    text = it,
                    color = themeColors.secondaryText,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Spacer(modifier = Modifier.height(BraroriaSpacing.m))
            Row(
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The chip background is the same error or accent color at 10% alpha, matching the
                // text and icon colors chosen inside OverdueStatusContent.
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = if (isOverdue) themeColors.error.copy(alpha = 0.1f) else themeColors.accent.copy(alpha = 0.1f)
                ) {
                    OverdueStatusContent(
                        isOverdue = isOverdue,
                        themeColors = themeColors
                    )
                }

                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = themeColors.secondaryBackground
                ) {
                    // The item count comes from the summary's itemCount field, not from the size
                    // of any loaded item list.
                    Text(
                        text = "${assignment.itemCount} items",
                        modifier = Modifier.padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.xs),
                        color = themeColors.secondaryText,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }
    }
}

/**
 * Card for one assignment item. Status, type label, icon and launchability are all derived from
 * the item type and the optional submission before drawing, and score progress is appended below
 * the main row when a max score exists.
 */
@Composable
private fun AssignmentItemCard(
    itemWithSubmission: AssignmentItemWithSubmissionData,
    onItemClick: (AssignmentItemWithSubmissionData) -> Unit
) {
    val themeColors = LocalBraroriaColors.current
    val item = itemWithSubmission.item
    val submission = itemWithSubmission.submission

    // An item without a submission is treated as "NOT_STARTED", which falls into the default color
    // and label branches below.
    val status = submission?.status ?: "NOT_STARTED"
    // Items of type XP_TARGET, CUSTOM_QUIZ or VOCAB_REVIEW, in any letter case, are not
    // launchable. Their card is disabled, a click does nothing, and no caret is drawn.
    val isLaunchable = item.itemType.uppercase() !in setOf("XP_TARGET", "CUSTOM_QUIZ", "VOCAB_REVIEW")

    // Status strings are matched in upper case, so "completed" and "COMPLETED" map the same. Any
    // status outside the three listed ones, including "NOT_STARTED", gets the secondary text color
    // and the "Not Started" label.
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
    // Unknown item types fall back to the raw type string as the label and to the clipboard icon
    // below, so new server types still show something.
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

    // Click is guarded twice: the card is disabled for non-launchable items, and the lambda also
    // checks isLaunchable. The disabled container color equals the normal one, so disabled cards
    // do not look greyed out.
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
        AssignmentItemCardContent(
            statusColor = statusColor,
            isLaunchable = isLaunchable,
            themeColors = themeColors,
            status = status,
            typeIcon = typeIcon,
            typeLabel = typeLabel,
            submission = submission,
            statusLabel = statusLabel
        )

        // A score bar is added only when a submission exists and its maxScore is positive, which
        // also keeps the division below away from zero.
        if (submission != null) {
            val maxScore = submission.maxScore
            if (maxScore != null && maxScore > 0) {
                Spacer(modifier = Modifier.height(6.dp))
                // A missing score counts as 0. For example, a score of 7.5 with maxScore 10 gives
                // 0.75.
                val fraction = ((submission.score ?: 0.0) / maxScore).toFloat()
                LinearProgressIndicator(
                    progress = { fraction },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = BraroriaSpacing.L).padding(bottom = BraroriaSpacing.S),
                    color = themeColors.progressFill,
                    trackColor = themeColors.secondaryBackground
                )
            }
        }
    }
}

/**
 * Turns a local date-time string such as that from LocalDateTime.toString into "Mon D, H:MM
 * AM/PM", or "Mon D" when there is no T part. For example, a date ending -03-05 with time 14:07
 * gives "Mar 5, 2:07 PM".
 */
private fun formatDueDate(isoDate: String): String {
    return try {
        // The date part is split on "-" as year, month and day. Any missing part throws an index
        // error that the catch turns into the unchanged input.
        val parts = isoDate.split("T")
        val dateParts = parts[0].split("-")
        val months = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
        // A non-numeric month becomes 1, and a number outside 1 to 12 falls back to "Jan" through
        // getOrElse, so the month text is always one of the twelve names.
        val month = months.getOrElse((dateParts[1].toIntOrNull() ?: 1) - 1) { "Jan" }
        val day = dateParts[2].toIntOrNull() ?: 1
        // Only hours and minutes are read from the time part. Seconds and fractions such as
        // ":30.123" in a third segment are ignored.
        if (parts.size > 1) {
            val timeParts = parts[1].split(":")
            val hours = timeParts[0].toIntOrNull() ?: 0
            val minutes = timeParts[1].toIntOrNull() ?: 0
            val ampm = if (hours >= 12) "PM" else "AM"
            // This is a 12-hour clock conversion: hour 0 shows as 12 AM, hour 12 stays 12 PM, and
            // hour 13 shows as 1 PM.
            val displayHours = when {
                hours == 0 -> 12
                hours > 12 -> hours - 12
                else -> hours
            }
            // Minutes are padded to two digits, so 7 becomes "07".
            val displayMinutes = minutes.toString().padStart(2, '0')
            "$month $day, $displayHours:$displayMinutes $ampm"
        } else {
            "$month $day"
        }
    } catch (e: Exception) {
        // Any failure in parsing returns the input string as it was, so the UI always gets some
        // text.
        isoDate
    }
}

/**
 * Main row of an item card: a tinted circle with the type icon or a check mark, a column with the
 * type label, status chip, score and XP, and a caret when the item can be opened.
 */
@Composable
private fun ColumnScope.AssignmentItemCardContent(
    statusColor: Color,
    isLaunchable: Boolean,
    themeColors: BraroriaColorScheme,
    status: String,
    typeIcon: ImageVector,
    typeLabel: String,
    submission: AssignmentSubmissionData?,
    statusLabel: String
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.L),
        horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.M),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The circle background is the status color at 15% alpha, with the icon drawn in the full
        // status color.
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(statusColor.copy(alpha = 0.15f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // A completed item, in any letter case, shows a check mark instead of its type icon.
            val icon = if (status.uppercase() == "COMPLETED") PhosphorIcons.Regular.Check else typeIcon
            Icon(icon, null, modifier = Modifier.size(20.dp), tint = statusColor)
        }

        // The weight gives this column all the width left after the 40dp circle and the optional
        // caret.
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            Text(typeLabel, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, color = themeColors.primaryText)
            Spacer(Modifier.height(2.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)) {
                Surface(color = statusColor.copy(alpha = 0.1f), shape = RoundedCornerShape(6.dp)) {
                    AssignmentItemCardStatus(statusLabel, statusColor)
                }
                submission?.score?.let { score ->
                    val maxScore = submission?.maxScore
                    // With a positive maxScore the score becomes a rounded percent, for example 7
                    // of 8 gives 87.5, which rounds to 88. Without a positive maxScore the raw
                    // score is printed before the % sign.
                    val percent = if (maxScore != null && maxScore > 0) (score / maxScore * 100).roundToInt() else score
                    Text("$percent%", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, color = themeColors.accent)
                }
                // XP shows as "+n XP" only when the earned amount is above zero. Zero or null XP
                // shows nothing.
                submission?.xpEarned?.let { xp ->
                    if (xp > 0) Text("+$xp XP", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Medium, color = themeColors.accent)
                }
            }
        }

        // The caret appears only for launchable items, matching the card's enabled state in
        // AssignmentItemCard.
        if (isLaunchable) {
            Icon(PhosphorIcons.Regular.CaretRight, "Open", Modifier.size(20.dp), tint = themeColors.tertiaryText)
        }
    }
}

// Card content of the progress section: counts, progress bar and a description of the completion criteria.
@Composable
private fun ColumnScope.ProgressSectionContent(
    completionFraction: Float,
    themeColors: BraroriaColorScheme,
    completionCriteria: String,
    completionThreshold: Int?,
    completedCount: Int,
    totalCount: Int
) {
    // Lays out a header row with "Progress" on the left and the counts on the right, then an 8dp
    // bar, then the criteria sentence.
    Column(modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.L)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Progress",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = themeColors.primaryText
            )
            Text(
                text = "$completedCount / $totalCount",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = themeColors.accent
            )
        }
        Spacer(modifier = Modifier.height(BraroriaSpacing.S))
        LinearProgressIndicator(
            progress = { completionFraction },
            modifier = Modifier.fillMaxWidth().height(8.dp),
            color = themeColors.progressFill,
            trackColor = themeColors.secondaryBackground
        )
        Spacer(modifier = Modifier.height(BraroriaSpacing.S))
        // Criteria are matched in upper case. A null threshold is shown as 0, for example
        // "SCORE_THRESHOLD" with threshold 80 reads "Score at least 80% to pass", and an unknown
        // criteria string gets a generic sentence.
        Text(
            text = when (completionCriteria.uppercase()) {
                "COMPLETE_ALL" -> "Complete all items to finish"
                "SCORE_THRESHOLD" -> "Score at least ${completionThreshold ?: 0}% to pass"
                "XP_TARGET" -> "Earn ${completionThreshold ?: 0} XP to complete"
                else -> "Complete assigned items"
            },
            style = MaterialTheme.typography.bodySmall,
            color = themeColors.secondaryText
        )
    }
}

// Status label shown on an assignment item card.
@Composable
private fun AssignmentItemCardStatus(statusLabel: String, statusColor: Color) {
    // The label takes the same status color that tints the chip background around it, so text and
    // chip always match.
    Text(
        text = statusLabel,
        modifier = Modifier.padding(horizontal = BraroriaSpacing.S, vertical = 2.dp),
        style = MaterialTheme.typography.labelSmall,
        color = statusColor,
        fontWeight = FontWeight.Medium
    )
}
