/*
 * Renders one lesson as a tappable row card: a thumbnail, a number badge with the title and
 * counts, and a trailing start button or progress ring. LessonCard first derives an accent color
 * from the lesson's hex string and a mastered fraction from its counts, then uses the accent for
 * the badge, the fallback thumbnail and the start button. The card's own interaction source also
 * drives a small press-to-shrink animation. The lock flag dims the container, covers the
 * thumbnail, fades the title and hides the mastered count and ring. ThumbnailFallback fills in
 * whenever no image is shown.
 */
package com.belnenia.braroria.detail.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil3.compose.SubcomposeAsyncImage

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Book
import com.adamglin.phosphoricons.regular.Lock
import com.belnenia.braroria.browse.components.ProgressRing
import com.belnenia.braroria.model.LessonProgressData

import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * A card displaying lesson information with a thumbnail, progress ring, and start button.
 * Supports locked state with visual feedback.
 *
 * @param lesson The lesson data to display
 * @param onClick Called when the card is clicked
 * @param onStartClick Called when the start button is clicked (shown for completed lessons only)
 * @param colorIndex Index for cycling through the color palette
 * @param modifier Modifier for the card
 */
@Composable
fun LessonCard(
    lesson: LessonProgressData,
    onClick: () -> Unit,
    onStartClick: (() -> Unit)?,
    colorIndex: Int = 0,
    modifier: Modifier = Modifier,
) {
    val themeColors = LocalBraroriaColors.current

    // Track press state for scale animation
    val interactionSource = remember { MutableInteractionSource() }
    // The same source is passed to Card below, so pressing the card itself flips this state.
    val isPressed by interactionSource.collectIsPressedAsState()
    // Moves between 1 and 0.98 over 100 ms; through Modifier.scale the card shrinks by 2% while
    // held and springs back on release.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.98f else 1f,
        animationSpec = tween(durationMillis = 100),
    )

    // Parse hex accent color from lesson or use default
    val accentColor =
        remember(lesson.accentColor) {
            // Keyed on the raw string, so parsing reruns only when the lesson's accent value
            // changes; a null accent uses the same default as a failed parse.
            val colorString = lesson.accentColor ?: "#4A9B9B"
            // removePrefix strips only one leading '#', so "#FF8800" and "FF8800" both parse.
            val hex = colorString.removePrefix("#")
            try {
                // toLong(16) throws NumberFormatException on any non-hex character, which the
                // catch below turns into the default color.
                val longColor = hex.toLong(16)
                // For "FF8800" the value is 0xFF8800, giving red 255, green 136 and blue 0; only
                // the low 24 bits are read, so a leading alpha byte in an eight-digit string is
                // dropped and alpha is always 255.
                Color(
                    red = ((longColor shr 16) and 0xFF).toInt(),
                    green = ((longColor shr 8) and 0xFF).toInt(),
                    blue = (longColor and 0xFF).toInt(),
                    alpha = 255,
                )
            } catch (_: Exception) {
                Color(0xFF4A9B9B)
            }
        }

    // Calculate progress for ring (0.0 to 1.0)
    val progress =
        if (lesson.itemCount > 0) {
            // For example, 3 mastered of 12 items gives 0.25 for the ring.
            lesson.masteredCount.toDouble() / lesson.itemCount.toDouble()
        } else {
            // Zero items give 0.0 instead of NaN from 0.0/0.0; the ring is not drawn for such
            // lessons anyway.
            0.0
        }

    // Passing interactionSource here makes the card's click handling and the scale animation above
    // share one press state.
    Card(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .scale(scale),
        shape = RoundedCornerShape(12.dp),
        colors =
            CardDefaults.cardColors(
                containerColor = if (lesson.isUnlocked) {
                    // The index cycles through the palette by modulo: index 7 with five colors
                    // picks entry 2. Kotlin's % keeps the dividend's sign, so colorIndex must be
                    // non-negative.
                    themeColors.cardPalette[colorIndex % themeColors.cardPalette.size]
                } else {
                    // Locked cards keep the same palette entry at 60% alpha, so a card's color
                    // stays tied to its position whether locked or not.
                    themeColors.cardPalette[colorIndex % themeColors.cardPalette.size].copy(alpha = 0.6f)
                },
                contentColor = themeColors.cardContentColor,
            ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        interactionSource = interactionSource,
    ) {
        // The row holds the thumbnail, a weighted info column that takes the leftover width, and a
        // trailing element. That element is a start button for a completed lesson with a non-null
        // onStartClick, otherwise a ring for an unlocked lesson with items, otherwise nothing.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(BraroriaSpacing.m),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
        ) {
            // Thumbnail with optional locked overlay
            Box(
                modifier =
                    Modifier
                        .size(60.dp),
            ) {
                // Thumbnail background - use image if available, fallback to gradient
                val thumbnailUrl = lesson.thumbnailUrl
                // Copying the URL into a local lets the null check smart-cast it to non-null for
                // the image model.
                if (thumbnailUrl != null) {
                    // Coil composes the loading and error slots in place of the image, and both
                    // reuse the fallback, so the 60 dp box is never empty while loading or after a
                    // failed request.
                    SubcomposeAsyncImage(
                        model = thumbnailUrl,
                        contentDescription = "Thumbnail for ${lesson.name}",
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .clip(RoundedCornerShape(8.dp)),
                        loading = {
                            ThumbnailFallback(accentColor = accentColor)
                        },
                        error = {
                            ThumbnailFallback(accentColor = accentColor)
                        },
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // Without a URL the same fallback is drawn, so every state of the thumbnail
                    // looks the same.
                    ThumbnailFallback(accentColor = accentColor)
                }

                // Locked overlay
                if (!lesson.isUnlocked) {
                    // Declared after the thumbnail in the Box, so it draws on top. The same 8 dp
                    // clip keeps its corners on the image's corners.
                    Box(
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .clip(RoundedCornerShape(8.dp))
                                .background(Color.Black.copy(alpha = 0.6f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.Lock,
                            contentDescription = "Locked",
                            modifier = Modifier.size(24.dp),
                            tint = Color.White,
                        )
                    }
                }
            }

            // Lesson info
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs),
                ) {
                    // Sequence badge
                    Surface(
                        shape = androidx.compose.foundation.shape.CircleShape,
                        color = accentColor.copy(alpha = 0.2f)
                    ) {
                        // The sequence is shown one-based: sequence 0 displays as "1".
                        Text(
                            text = "${lesson.sequence + 1}",
                            modifier = Modifier.padding(horizontal = BraroriaSpacing.s, vertical = 2.dp),
                            color = accentColor,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // One line with an ellipsis keeps long names from making the card taller;
                    // locked lessons draw the name at 70% alpha.
                    Text(
                        text = lesson.name,
                        color = if (lesson.isUnlocked) themeColors.cardContentColor else themeColors.cardContentColor.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
                ) {
                    // The item count is shown in both the locked and unlocked states.
                    Text(
                        text = "${lesson.itemCount} items",
                        color = themeColors.cardContentColor.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodySmall,
                    )

                    // Locked lessons omit the mastered count and show only the item total.
                    if (lesson.isUnlocked) {
                        // The count is at full opacity only once the lesson is completed;
                        // in-progress lessons show it faded.
                        Text(
                            text = "${lesson.masteredCount}/${lesson.itemCount} mastered",
                            color = if (lesson.isCompleted) themeColors.cardContentColor else themeColors.cardContentColor.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }

            // Action button/progress ring on the right
            if (lesson.isCompleted && onStartClick != null) {
                // Completed lessons show a start button
                IconButton(
                    onClick = onStartClick,
                    colors =
                        IconButtonDefaults.iconButtonColors(
                            containerColor = accentColor,
                        ),
                ) {
                }
            } else if (lesson.isUnlocked && lesson.itemCount > 0) {
                // Show progress ring for in-progress or not started lessons
                ProgressRing(
                    progress = progress,
                    size = 44.dp,
                    strokeWidth = 4.dp,
                )
            }
        }
    }
}

/**
 * Fallback thumbnail showing a gradient and book icon when no image is available.
 */
@Composable
private fun ThumbnailFallback(
    accentColor: Color,
) {
    // Reads the theme through the composition local so the book icon tint follows the card content
    // color.
    val themeColors = LocalBraroriaColors.current

    // The gradient runs from 30% to 50% of the accent's alpha, top to bottom. The 8 dp clip
    // matches the image and lock overlay so all thumbnail states share one outline.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(8.dp))
                .background(
                    brush =
                    Brush.verticalGradient(
                        colors =
                        listOf(
                            accentColor.copy(alpha = 0.3f),
                            accentColor.copy(alpha = 0.5f),
                        ),
                    ),
                ),
        contentAlignment = Alignment.Center,
    ) {
        // A null contentDescription marks the book icon as decorative.
        Icon(
            imageVector = PhosphorIcons.Regular.Book,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = themeColors.cardContentColor.copy(alpha = 0.6f),
        )
    }
}
