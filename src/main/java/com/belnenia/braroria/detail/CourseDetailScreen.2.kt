/*
 * Renders the detail view of one course as a single scrolling list: CourseContent parses the
 * course accent colour once, then emits a header, a segmented progress strip, one card per lesson
 * and, for upcoming courses, a banner. CourseHeader receives the overall percent, streak and
 * completion flag from CourseContent and uses them for the titles, progress arc, streak badge and
 * the label of the main button. The start action is wrapped in CourseContent so it only fires when
 * a first incomplete lesson id exists. Each lesson's lock state is worked out row by row from its
 * own completion and that of the lesson before it.
 */
package com.belnenia.braroria.detail

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.CourseDetailData
import com.belnenia.braroria.model.LessonProgressData
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * Lays out the course hero: a title column that takes the remaining width, a fixed-size decorative
 * illustration, the completion arc and streak badge, then a full-width button whose label depends
 * on status and progress.
 */
@Composable
private fun CourseHeader(
    course: CourseDetailData,
    /** Overall course completion in percent (0–100). */
    overallPercent: Double,
    streak: Int,
    /** Whether a session was completed today. Drives the
     *  flame/check state of the streak badge. */
    sessionCompletedToday: Boolean,
    onStartLearning: () -> Unit,
) {
    val colors    = LocalBraroriaColors.current
    // Computed once and checked first in the button label, so an upcoming course shows the notify
    // label whatever its progress.
    val isComingSoon = course.status == LearningCourseStatus.COMING_SOON

    // Spanish title becomes the headline; the English titles form the subtitle.
    val spanishTitle = course.titleEs.ifBlank { course.title }
    // The separator is added only when the builder already holds the plain title, so title
    // "Greetings" with anglicized "Hi there" gives "Greetings · Hi there", while a blank title
    // gives just "Hi there" with no leading dot.
    val englishSubtitle = buildString {
        if (course.title.isNotBlank()) append(course.title)
        if (isNotEmpty() && course.titleEnAnglicized.isNotBlank()) append(" · ")
        if (course.titleEnAnglicized.isNotBlank()) append(course.titleEnAnglicized)
    }

    // Falls back to the plain description when the Spanish one is blank; if both are blank, the
    // text and its spacer are skipped below.
    val description = course.descriptionEs.ifBlank { course.description }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = BraroriaSpacing.md)
    ) {
        // ── Hero row: titles, illustration, progress arc and streak badge ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = LessonsString.lblCourseDetailTitle(),
                    style = BraroriaTypography.labelSmall,
                    color = colors.primary,
                )
                Spacer(modifier = Modifier.height(BraroriaSpacing.xs))
                Text(
                    text = spanishTitle,
                    style = BraroriaTypography.headlineMedium,
                    color = colors.textPrimary,
                )
                // A blank subtitle means neither English title was set, so the row and its 2dp
                // spacer are left out entirely.
                if (englishSubtitle.isNotBlank()) {
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = englishSubtitle,
                        style = BraroriaTypography.bodyMedium,
                        color = colors.textSecondary,
                    )
                }
                if (description.isNotBlank()) {
                    Spacer(modifier = Modifier.height(BraroriaSpacing.sm))
                    Text(
                        text = description,
                        style = BraroriaTypography.bodyMedium,
                        color = colors.textSecondary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // Illustration with decorative dots
            Box(
                modifier = Modifier.size(width = 110.dp, height = 100.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Purely decorative, so the null content description keeps screen readers from
                // announcing it.
                Icon(
                    imageVector = Icons.Default.Shield,
                    contentDescription = null,
                    tint = colors.primaryLight,
                    modifier = Modifier.size(96.dp),
                )
                // Small dots pinned to opposite corners of the 110×100dp box, drawn on top of the
                // shield because they come after it in the Box.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(end = 4.dp, top = 2.dp)
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFFBBF24)),
                )
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(start = 4.dp, bottom = 10.dp)
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFF472B6)),
                )
            }

            Spacer(modifier = Modifier.width(BraroriaSpacing.md))

            // Completion arc, vertically centered in the hero row.
            ArcProgress(
                percent = overallPercent,
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                size = 80.dp,
                strokeWidth = 7.dp,
            )

            // Streak badge beside the arc; a zero streak is shown as well.
            StreakBadge(
                streak = streak,
                isCompleted = sessionCompletedToday,
                modifier = Modifier.align(Alignment.CenterVertically),
            )
        }

        Spacer(modifier = Modifier.height(BraroriaSpacing.md))

        // ── Stretch CTA ─────────────────────────────────────────────────
        StretchButton(
            text = when {
                // Order matters: 100.0 or more gives the completion label, anything above zero
                // such as 42.5 gives continue, and zero or a negative value falls through to
                // start.
                isComingSoon -> LessonsString.lblNotifyMe()
                overallPercent >= 100.0 -> LessonsString.lblCourseComplete()
                overallPercent > 0.0    -> LessonsString.lblContinueLearningPrimary()
                else                    -> LessonsString.lblStartLearningPrimary()
            },
            icon = Icons.Default.PlayArrow,
            style = StretchButtonStyle.ADD,
            variant = StretchButtonVariant.PRIMARY,
            onClick = onStartLearning,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.md))
    }
}

/**
 * Hosts the screen's lazy list and turns the raw course and lesson data into per-row state (accent
 * colour, unlock flag, current marker) before handing it to the card and header composables.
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
    // Keyed on the colour string so parsing reruns only when it changes. For "#1E90FF" the hex
    // parses to 0x1E90FF, giving red 0x1E=30, green 0x90=144 and blue 0xFF=255. Only the low 24
    // bits are read and alpha is forced to 255, so any leading alpha digits are ignored.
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
            // Reached when the string, after the optional "#" is removed, is not valid
            // hexadecimal, because toLong then throws NumberFormatException.
            Color(0xFF4A9B9B) // Fallback when the accent colour can't be parsed
        }
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = BraroriaSpacing.xl),
    ) {
        // Header with hero visual, stats, and CTA
        item {
            // The button callback is wrapped so a null firstIncompleteLessonId turns the tap into
            // a no-op instead of passing a missing id.
            CourseHeader(
                course = course,
                overallPercent = overallProgress,
                streak = courseStreak,
                sessionCompletedToday = sessionCompletedToday,
                onStartLearning = { firstIncompleteLessonId?.let { onStartLearning(it) } },
            )
        }

        // Segmented progress strip
        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = BraroriaSpacing.md,
                        vertical = BraroriaSpacing.md,
                    ),
            ) {
                // Receives the same overall value as the header arc, so the strip and the arc stay
                // consistent.
                SegmentedCourseProgress(courseProgress = overallProgress)
            }
        }

        // Lessons as a flat ordered list
        item { Box(modifier = Modifier.height(BraroriaSpacing.md)) }

        // The percent maps to a 0–1 fraction: 100 gives 1.0 and 45 gives 0.45, while values
        // outside 1..100 give 0.0. For completion values [100, 40, 0], lesson 0 is unlocked as the
        // first, lesson 1 because lesson 0 is at 100, and lesson 2 stays locked because lesson 1
        // is only at 40.
        itemsIndexed(lessons) { idx, lesson ->
            val pct = when (lesson.completionPercent) {
                100 -> 1.0
                in 1..99 -> lesson.completionPercent / 100.0
                else -> 0.0
            }
            // The first lesson is always unlocked. Every other lesson is unlocked when it is
            // itself complete or when the lesson before it is complete.
            val unlocked = idx == 0 || pct >= 1.0 || lessons[idx - 1].completionPercent == 100
            // With a null id the first row is current. An id that matches no lesson makes
            // indexOfFirst return -1, so no row is current. Taps on locked cards are dropped
            // inside the click lambda.
            LessonPathCard(
                lesson = lesson,
                index = idx,
                isUnlocked = unlocked,
                isCurrent = idx == (firstIncompleteLessonId?.let { id -> lessons.indexOfFirst { it.id == id } } ?: 0),
                isPinned = false,
                isSpotlight = false,
                spotlightCtaLabel = LessonsString.lblSpotlightCtaText(),
                accentColor = accentColor,
                onSpotlightTapped = { },
                onLessonClick = { if (unlocked) onLessonClick(lesson.id) },
            )
            // Gaps go only between cards, so no spacer trails the last lesson.
            if (idx < lessons.size - 1) {
                Spacer(modifier = Modifier.height(BraroriaSpacing.md))
            }
        }

        // Coming-soon banner
        if (course.status == LearningCourseStatus.COMING_SOON) {
            // Appended after the lessons only for upcoming courses, with its own top gap because
            // the last card has none.
            item {
                Spacer(modifier = Modifier.height(BraroriaSpacing.lg))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = BraroriaSpacing.md),
                ) {
                    ComingSoonBanner()
                }
            }
        }

        // Adds an xl gap on top of the list's xl bottom content padding.
        item { Spacer(modifier = Modifier.height(BraroriaSpacing.xl)) }
    }
}
