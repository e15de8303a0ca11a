package com.belnenia.braroria.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Check
import com.adamglin.phosphoricons.regular.Fire
import com.adamglin.phosphoricons.regular.Play
import com.belnenia.braroria.browse.components.ProgressRing
import com.belnenia.braroria.model.CourseDetailData

import resources.BraroriaSpacing
import resources.localBraroriaColors

/**
 * Renders the course header: name, streak badges, stats, description, progress and the learning
 * button. A null firstIncompleteLessonId hides the button, and onStartLearning receives that same
 * id.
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
            // This row is emitted only when at least one badge will show, so the column's spacedBy
            // gap is never spent on an empty row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Either badge can appear alone; a streak of zero or less hides this one even if
                // the user practiced today.
                if (courseStreak > 0) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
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
            // With no creator, the stats row starts at the lesson count and the other texts shift
            // left.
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
                // The ring and percentage appear only when progress is above zero, so a new course
                // shows just the button.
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
                        // toInt truncates rather than rounds, so 0.456 shows "45%" and 0.999 shows
                        // "99%". The value is read as a fraction, so 1.0 gives "100%".
                        Text(
                            text = "${(overallProgress * 100).toInt()}% complete",
                            color = colors.secondaryText,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            } else {
                // With the ring absent, SpaceBetween would leave the lone button at the start;
                // this weighted spacer takes the free width and pushes the button to the end.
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
                        // The label uses the same progress > 0 test as the ring, so "Continue"
                        // appears exactly when the ring is visible.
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
