/*
 * Renders a course's detail page from the state held by CourseDetailViewModel, choosing between an
 * error view, a loading spinner and the course content. The content is one LazyColumn whose items
 * are a banner, an info block with streak, stats, progress and a start/continue button, a
 * "Lessons" heading and one card per lesson. The course's hex accent colour is parsed once per
 * value and passed to the banner fallback and the start button. Lesson taps and start requests
 * leave the screen only through the onLessonClick and onStartLearning callbacks, each called with
 * a lesson id.
 */
package com.belnenia.braroria.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Book
import com.adamglin.phosphoricons.regular.Check
import com.adamglin.phosphoricons.regular.Fire
import com.adamglin.phosphoricons.regular.Play
import com.belnenia.braroria.browse.components.ProgressRing
import com.belnenia.braroria.detail.components.LessonCard
import com.belnenia.braroria.model.CourseDetailData
import com.belnenia.braroria.model.LessonProgressData

import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources
import resources.localBraroriaColors

/**
 * Entry composable for one course. The default view model is remembered with courseId as its key,
 * so a new courseId builds a fresh CourseDetailViewModel while recompositions with the same id
 * reuse the existing one. The caller's modifier is applied to whichever state view is shown, not
 * to the outer centring boxes.
 */
@Composable
fun CourseDetailScreen(
    courseId: String,
    onLessonClick: (String) -> Unit,
    onStartLearning: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CourseDetailViewModel = remember(courseId) { CourseDetailViewModel(courseId) },
) {
    // Each emission of uiState triggers recomposition. Because state is a delegated property,
    // every state.x read below goes through the delegate, so smart casts are not available and the
    // !! operators follow the null checks instead.
    val state by viewModel.uiState.collectAsState()
    val themeColors = LocalBraroriaColors.current

    // The outer box spans the width and centres its child, and the inner box caps the content at
    // 800dp. On wide windows the page becomes a centred column, and on narrow ones it fills the
    // width.
    Box(
        modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally),
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            modifier = Modifier.widthIn(max = 800.dp).fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Order matters: an error wins over isLoading, and the content is shown only when
            // neither applies and a course is present. If none of the three branches matches,
            // nothing is drawn inside the box.
            when {
                state.error != null -> ErrorState(
                    error = state.error!!,
                    onRetry = viewModel::retry,
                    modifier = modifier.fillMaxSize(),
                )

                state.isLoading -> LoadingState(modifier.fillMaxSize())

                state.course != null -> {
                    val course = state.course!!
                    CourseContent(
                        course = course,
                        lessons = state.lessons,
                        overallProgress = state.overallProgress,
                        firstIncompleteLessonId = state.firstIncompleteLessonId,
                        courseStreak = state.courseStreak,
                        sessionCompletedToday = state.sessionCompletedToday,
                        onLessonClick = onLessonClick,
                        onStartLearning = onStartLearning,
                        modifier = modifier,
                    )
                }
            }
        }
    }
}

/**
 * Hosts the scrolling list for a loaded course and converts the course's accent colour string to a
 * Color before handing everything to courseContentItems.
 */
@Composable
private fun CourseContent(
    course: CourseDetailData,
    lessons: List<LessonProgressData>,
    overallProgress: Double,
    firstIncompleteLessonId: String?,
    courseStreak: Int,
    sessionCompletedToday: Boolean,
    onLessonClick: (String) -> Unit,
    onStartLearning: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalBraroriaColors.current
    // Keyed on the raw string, so parsing reruns only when the accent colour text changes. The hex
    // is read as an RGB value: "#336699" becomes 0x336699, giving red 0x33 = 51, green 0x66 = 102
    // and blue 0x99 = 153. Only the low 24 bits are used and alpha is set to 255, so a leading
    // alpha byte in an eight-digit value is dropped. Text that toLong(16) cannot parse throws and
    // lands in the catch below.
    val accentColor = remember(course.accentColor) {
        try {
            val hex = course.accentColor.removePrefix("#")
            val colorValue = hex.toLong(16)
            Color(
                red = ((colorValue shr 16) and 0xFF).toInt(),
                green = ((colorValue shr 8) and 0xFF).toInt(),
                blue = (colorValue and 0xFF).toInt(),
                alpha = 255,
            )
        } catch (_: Exception) {
            Color(0xFF4A9B9B) // Fallback when the accent colour can't be parsed
        }
    }

    // Bottom padding keeps the last lesson card clear of the screen edge when the list is scrolled
    // to the end.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = BraroriaSpacing.xl),
    ) {
        // Items are added in a fixed order: banner, info block, heading, lessons. Lesson items are
        // keyed by lesson id, so ids must be unique within the list because LazyColumn rejects
        // duplicate keys; the key also lets a card keep its state when the lesson list changes
        // order.
        courseContentItems(
            course = course,
            lessons = lessons,
            overallProgress = overallProgress,
            firstIncompleteLessonId = firstIncompleteLessonId,
            courseStreak = courseStreak,
            sessionCompletedToday = sessionCompletedToday,
            accentColor = accentColor,
            themeColors = colors,
            onStartLearning = onStartLearning,
            onLessonClick = onLessonClick,
        )
    }
}

// Items of the course detail list: banner, course info, lessons header and the lesson cards.
private fun LazyListScope.courseContentItems(
    course: CourseDetailData,
    lessons: List<LessonProgressData>,
    overallProgress: Double,
    firstIncompleteLessonId: String?,
    courseStreak: Int,
    sessionCompletedToday: Boolean,
    accentColor: Color,
    themeColors: BraroriaColorScheme,
    onStartLearning: (lessonId: String) -> Unit,
    onLessonClick: (String) -> Unit,
) {
    // Banner
    item {
        // The banner gets the parsed accent colour so that its placeholder matches the course
        // before, or without, a loaded image.
        BannerSection(
            bannerUrl = course.bannerUrl,
            accentColor = accentColor,
            courseName = course.name,
        )
    }

    // Progress + streak + Start/Continue
    item {
        // When firstIncompleteLessonId is null, this section leaves out the start/continue button
        // entirely.
        CourseInfoSection(
            course = course,
            overallProgress = overallProgress,
            accentColor = accentColor,
            firstIncompleteLessonId = firstIncompleteLessonId,
            courseStreak = courseStreak,
            sessionCompletedToday = sessionCompletedToday,
            onStartLearning = onStartLearning,
        )
    }

    // Lesson list header
    item {
        // The heading is a fixed English string, while the retry label in ErrorState comes from
        // LocalStringResources.
        Text(
            text = "Lessons",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = themeColors.primaryText,
            modifier = Modifier.padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.s)
        )
    }

    // Lesson list
    itemsIndexed(lessons, key = { index, it -> it.id }) { index, lesson ->
        AnimatedLessonCard(
            lesson = lesson,
            index = index,
            onClick = { onLessonClick(lesson.id) },
            onStartClick = { onStartLearning(lesson.id) }
        )
    }
}

/**
 * Shows the banner image 160dp high, cropped to fill the width. While the image loads, or if
 * loading fails, the accent gradient from BannerFallback fills the same area. The course name
 * serves as the image's content description.
 */
@Composable
private fun BannerSection(
    bannerUrl: String?,
    accentColor: Color,
    courseName: String,
) {
    SubcomposeAsyncImage(
        model = bannerUrl,
        contentDescription = courseName,
        modifier = Modifier.fillMaxWidth().height(160.dp),
        contentScale = ContentScale.Crop,
        loading = {
            BannerFallback(accentColor)
        },
        error = {
            BannerFallback(accentColor)
        }
    )
}

/**
 * A 200dp banner variant that loads the image only when bannerUrl is non-null and otherwise draws
 * the fallback directly. A bottom overlay is drawn after the image, so it sits on top. The overlay
 * fades from transparent to the theme's primary background, so the banner blends into the page
 * below.
 */
@Composable
private fun BannerSectionPlain(
    bannerUrl: String?,
    accentColor: Color,
    courseName: String,
) {
    val colors = LocalBraroriaColors.current
    val bannerHeight = 200.dp

    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(bannerHeight),
    ) {
        // A null URL skips the image loader entirely instead of relying on its error slot.
        if (bannerUrl != null) {
            SubcomposeAsyncImage(
                model = bannerUrl,
                contentDescription = "Banner for $courseName",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                loading = {
                    BannerFallback(accentColor)
                },
                error = {
                    BannerFallback(accentColor)
                },
            )
        } else {
            BannerFallback(accentColor)
        }

        // Gradient overlay at bottom
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(Color.Transparent, colors.primaryBackground),
                        ),
                    ),
        )
    }
}

/**
 * Placeholder that fills whatever bounds its parent gives it. It draws a vertical gradient from
 * 40% to 70% opacity of the accent colour, with a faded book icon centred on top.
 */
@Composable
private fun BannerFallback(accentColor: Color) {
    val colors = LocalBraroriaColors.current

    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors =
                            listOf(
                                accentColor.copy(alpha = 0.4f),
                                accentColor.copy(alpha = 0.7f),
                            ),
                    ),
                ),
        contentAlignment = Alignment.Center,
    ) {
        // The null content description keeps accessibility services from announcing this
        // decorative icon; the banner's own description already names the course.
        Icon(
            imageVector = PhosphorIcons.Regular.Book,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = colors.primaryText.copy(alpha = 0.4f),
        )
    }
}

/**
 * Builds the info block in a column spaced by BraroriaSpacing.m: name, an optional streak/practice
 * row, stats, an optional description and the progress/start row. spacedBy only adds space between
 * children that are present, so an omitted optional part leaves no extra gap.
 */
@Composable
private fun CourseInfoSection(
    course: CourseDetailData,
    overallProgress: Double,
    accentColor: Color,
    firstIncompleteLessonId: String?,
    courseStreak: Int,
    sessionCompletedToday: Boolean,
    onStartLearning: (String) -> Unit
) {
    val colors = localBraroriaColors.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(BraroriaSpacing.m),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
        horizontalAlignment = Alignment.Start
    ) {
        // Course name
        Text(
            text = course.name,
            color = colors.primaryText,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium
        )

        // Streak + practice status
        if (courseStreak > 0 || sessionCompletedToday) {
            // The row appears only if at least one badge would show. For example, a courseStreak
            // of 0 with sessionCompletedToday true shows only the "Practiced today" badge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (courseStreak > 0) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // The streak badge uses a fixed colour instead of a theme colour, so it
                        // looks the same in every theme.
                        Icon(
                            imageVector = PhosphorIcons.Regular.Fire,
                            contentDescription = "Course streak",
                            modifier = Modifier.size(20.dp),
                            tint = Color(0xFFFF6B35)
                        )
                        Text(
                            text = "$courseStreak day streak",
                            color = Color(0xFFFF6B35),
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }

                // The practice badge, like the streak badge, uses a fixed colour that does not
                // follow the theme.
                if (sessionCompletedToday) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.Check,
                            contentDescription = "Practiced today",
                            modifier = Modifier.size(18.dp),
                            tint = Color(0xFF4CAF50)
                        )
                        Text(
                            text = "Practiced today",
                            color = Color(0xFF4CAF50),
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        }

        // Stats row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The creator is optional; without one, the stats row starts with the lesson count.
            course.creator?.let { creator ->
                Text(
                    text = "by ${creator.name}",
                    color = colors.secondaryText,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            Text(
                text = "${course.lessonCount} lessons",
                color = colors.secondaryText,
                style = MaterialTheme.typography.bodyMedium
            )

            Text(
                text = "${course.itemCount} items",
                color = colors.secondaryText,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // Description
        course.description?.let { description ->
            Text(
                text = description,
                color = colors.secondaryText,
                fontStyle = FontStyle.Italic,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // Progress + Start Learning row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Progress
            if (overallProgress > 0) {
                // Progress appears only for values above zero, and overallProgress is treated as a
                // fraction. The label truncates: 0.456 becomes 45.6, and toInt() gives "45%
                // complete".
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)
                ) {
                    ProgressRing(
                        progress = overallProgress,
                        size = 48.dp,
                        strokeWidth = 5.dp
                    )

                    Column {
                        Text(
                            text = "Progress",
                            color = colors.secondaryText,
                            style = MaterialTheme.typography.labelMedium
                        )
                        Text(
                            text = "${(overallProgress * 100).toInt()}% complete",
                            color = colors.secondaryText,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            } else {
                // With no progress, the weighted spacer takes the free space. This keeps the
                // button at the end of the row under SpaceBetween.
                Spacer(modifier = Modifier.weight(1f))
            }

            // Start/Continue Learning button
            firstIncompleteLessonId?.let { lessonId ->
                Button(
                    onClick = { onStartLearning(lessonId) },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = accentColor
                    )
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Icon(
                            imageVector = if (overallProgress > 0) {
                                PhosphorIcons.Regular.Play
                            } else {
                                PhosphorIcons.Regular.Play
                            },
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = Color(0xFF1A1B1E)
                        )
                        // The label uses the same progress test as the ring: "Continue Learning"
                        // above zero and "Start Learning" at zero. In either case, a click passes
                        // firstIncompleteLessonId to onStartLearning.
                        Text(
                            text = if (overallProgress > 0) "Continue Learning" else "Start Learning",
                            color = Color(0xFF1A1B1E),
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
    }
}

/**
 * Places a LessonCard with the standard list padding. The list position is passed as colorIndex,
 * so the card's colour choice follows its index, and the nullable onStartClick is forwarded
 * unchanged.
 */
@Composable
internal fun AnimatedLessonCard(
    lesson: LessonProgressData,
    index: Int,
    onClick: () -> Unit,
    onStartClick: (() -> Unit)?
) {
    LessonCard(
        lesson = lesson,
        onClick = onClick,
        onStartClick = onStartClick,
        colorIndex = index,
        modifier = Modifier.padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.xs)
    )
}

/**
 * Centred spinner that fills the area the caller's modifier gives it.
 */
@Composable
private fun LoadingState(modifier: Modifier = Modifier) {
    // Read from the composition local, so the spinner follows whichever Braroria theme encloses it.
    val themeColors = LocalBraroriaColors.current
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp),
            color = themeColors.progressFill,
            strokeWidth = 4.dp
        )
    }
}

/**
 * Shows a heading, the error message from the state and a retry button, centred in the given area.
 * onRetry is viewModel::retry from the screen, which then shows whatever state uiState holds next.
 */
@Composable
private fun ErrorState(
    error: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Error loading course",
                style = MaterialTheme.typography.titleMedium,
                color = themeColors.secondaryText,
                textAlign = TextAlign.Center,
            )
            Text(
                text = error,
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.secondaryText,
                textAlign = TextAlign.Center,
            )
            Button(
                onClick = onRetry,
                colors = ButtonDefaults.buttonColors(
                    containerColor = themeColors.secondaryButtonBackground,
                    contentColor = themeColors.secondaryButtonContent,
                ),
            ) {
                // The retry label comes from LocalStringResources, so it follows the provided
                // string set, while the other texts here are fixed strings.
                Text(strings.retry)
            }
        }
    }
}
