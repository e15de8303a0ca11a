/*
 * Lays out one catalogue card: a banner filled with the course's accent colour with the thumbnail
 * cropped over it and optional corner badges. Below it, a text column sits beside an optional
 * progress ring. The accent colour is parsed from a hex string on each composition and also fills
 * the featured badge. Taps reach onClick through the Card itself.
 */
package com.belnenia.braroria.browse.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.belnenia.braroria.browse.ImageErrorPlaceholder
import com.belnenia.braroria.browse.ImageLoadingPlaceholder
import com.belnenia.braroria.browse.PracticedTodayIcon
import com.belnenia.braroria.model.CourseBrowseItem
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * A course in the catalogue: banner over the accent colour, name, creator, lesson count, progress
 * ring once started, friends learning it, and a "Featured" badge when isFeatured.
 */
@Composable
fun CourseCard(
    course: CourseBrowseItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isFeatured: Boolean = false,
) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // Same hex parse as the detail screens; a bad value falls back to the default teal.
    val accentColor = try {
        // The hex text becomes a Long and each channel is shifted out: "#4A9B9B" gives red 74,
        // green 155, blue 155. Only the low 24 bits are used, so an eight-digit value loses its
        // first byte and alpha is always 255. A short "#ABC" reads as red 0, green 10, blue 188.
        // Text that is not hex throws and lands in the catch.
        val colorInt = (course.accentColor ?: "#4A9B9B").removePrefix("#").toLong(16)
        Color(red = ((colorInt shr 16) and 0xFF).toInt(), green = ((colorInt shr 8) and 0xFF).toInt(), blue = (colorInt and 0xFF).toInt(), alpha = 255)
    } catch (e: Exception) { Color(0xFF4A9B9B) }

    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground, contentColor = themeColors.cardContentColor)
    ) {
        // Featured cards get a taller banner, 160dp against 110dp, and the accent fill sits under
        // the image.
        Box(modifier = Modifier.fillMaxWidth().height(if (isFeatured) 160.dp else 110.dp).background(accentColor)) {
            SubcomposeAsyncImage(
                model = course.thumbnailUrl,
                contentDescription = course.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                loading = { ImageLoadingPlaceholder(this, it) },
                error = { ImageErrorPlaceholder(this, it) }
            )
            if (isFeatured) {
                // The featured badge sits top-left and the practiced-today marker top-right, so
                // both can appear at once.
                Box(modifier = Modifier.align(Alignment.TopStart).padding(BraroriaSpacing.s).clip(RoundedCornerShape(8.dp)).background(accentColor)) {
                    ComposableSingletonsCourseCard.featuredBadge()
                }
            }
            if (course.sessionCompletedToday) {
                Box(modifier = Modifier.align(Alignment.TopEnd).padding(BraroriaSpacing.s).clip(RoundedCornerShape(12.dp)).background(themeColors.success)) {
                    PracticedTodayIcon()
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.m),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column whatever width the ring leaves, and long names stop
            // at two lines with an ellipsis.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs)) {
                Text(course.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // No creator line is drawn when creator is null.
                course.creator?.let { Text("${strings.createdBy} ${it.name}", style = MaterialTheme.typography.bodySmall, color = themeColors.secondaryText) }
                Text("${course.lessonCount} ${strings.lessonsCount}", style = MaterialTheme.typography.bodySmall, color = themeColors.secondaryText)
                FriendsBadge(friends = course.friendsLearning)
            }
            // Courses with no progress show no ring, and ProgressRing clamps anything above 1.0.
            if (course.progress > 0) {
                ProgressRing(progress = course.progress, size = 44.dp, strokeWidth = 4.dp)
            }
        }
    }
}
