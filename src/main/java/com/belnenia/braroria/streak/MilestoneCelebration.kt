/*
 * Shows a full-screen overlay that celebrates a streak milestone, with a share action and a
 * dismiss button. MilestoneCelebration reveals its layers on a timer: confetti first, then the
 * card, then the pulsing mascot. Each stage snaps into place or is skipped when
 * LocalReduceAnimations is true. getMilestoneContent is the one table of title, subtitle and
 * accent colour per day count, and the overlay, MilestoneBadge and createMilestoneShareData all
 * read from it. Sharing goes from the button through createMilestoneShareData and formatShareText
 * into ShareHelper.shareText on a coroutine, and isSharing blocks a second tap until that
 * coroutine ends.
 */
package com.belnenia.braroria.streak

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.EaseOutQuart
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Check
import com.adamglin.phosphoricons.regular.Fire
import com.adamglin.phosphoricons.regular.Medal
import com.adamglin.phosphoricons.regular.ShareNetwork
import com.adamglin.phosphoricons.regular.Star
import com.adamglin.phosphoricons.regular.Trophy
import com.belnenia.braroria.components.Mascot
import com.belnenia.braroria.components.MascotImage
import com.belnenia.braroria.model.ShareData
import com.belnenia.braroria.sharing.ShareHelper
import com.belnenia.braroria.util.LocalReduceAnimations

import kotlin.random.Random
import kotlin.time.Clock

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import resources.BraroriaColors
import resources.LocalBraroriaColors

/**
 * Full-screen milestone celebration overlay with Cornish theme.
 * Features confetti animation and share functionality for major streak milestones.
 *
 * @param milestoneDay The milestone day count (7, 30, 100, 365)
 * @param onDismiss Callback when user dismisses the celebration
 * @param shareHelper Optional helper for sharing the achievement
 * @param modifier Modifier for the celebration container
 */
@Composable
fun MilestoneCelebration(
    milestoneDay: Int,
    onDismiss: () -> Unit,
    shareHelper: ShareHelper? = null,
    modifier: Modifier = Modifier,
) {
    // Both values come from composition locals, so they follow whatever theme and motion setting
    // the enclosing tree provides at this point.
    val colors = LocalBraroriaColors.current
    val reduceAnimations = LocalReduceAnimations.current

    // The three visibility flags start false, so the first frame shows only the translucent
    // backdrop; the LaunchedEffect below flips them, and remember keeps them true across
    // recompositions.
    var showConfetti by remember { mutableStateOf(false) }
    var showContent by remember { mutableStateOf(false) }
    var showIcon by remember { mutableStateOf(false) }
    // isSharing disables the share button, swaps its label for a spinner, and makes onShare ignore
    // taps while a share coroutine is running.
    var isSharing by remember { mutableStateOf(false) }
    // This scope belongs to the composable, so a share coroutine still running when the overlay
    // leaves composition is cancelled, and its finally block then resets isSharing.
    val coroutineScope = rememberCoroutineScope()

    // Staggered entrance animations (respect reduce animations)
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect runs once when the overlay enters composition, and
        // reduceAnimations is read at that moment; toggling the setting later neither replays nor
        // shortens the sequence.
        if (reduceAnimations) {
            // Show everything immediately
            showConfetti = true
            showContent = true
            showIcon = true
            return@LaunchedEffect
        }
        
        // With full motion the stages land at 0 ms, 300 ms and 800 ms, and the card fades in over
        // 1000 ms, so the icon begins to appear while the card is still fading in.
        showConfetti = true
        delay(300)
        showContent = true
        delay(500)
        showIcon = true
    }

    // For example, 7 gives "First Week!" with the success colour, and 42 falls to the else branch
    // and gives "42 Day Streak!" with the warning colour.
    val (title, subtitle, iconColor) = getMilestoneContent(milestoneDay)

    // Share callback
    val onShare = remember(coroutineScope, milestoneDay, shareHelper) {
        {
            // The lambda is remembered on its three keys, so the button gets the same instance
            // across recompositions. It still sees the current isSharing because the delegated
            // variable reads the remembered state object. Checking and setting the flag in the tap
            // handler drops a second tap that arrives before recomposition.
            if (!isSharing) {
                isSharing = true
                // The share data is built inside the coroutine, and shareHelper is called with ?.,
                // so with no helper nothing is sent; the button that triggers this only exists
                // when a helper is given.
                coroutineScope.launch {
                    try {
                        val shareData = createMilestoneShareData(milestoneDay)
                        shareHelper?.shareText(formatShareText(shareData), shareData.title)
                    } finally {
                        // The finally block resets the flag whether shareText returns, throws or
                        // is cancelled, so the button does not stay on the spinner.
                        isSharing = false
                    }
                }
            }
        }
    }

    // The root Box paints the backdrop at 95% alpha. Box children draw in declaration order, so
    // the confetti layer sits under the card.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.primaryBackground.copy(alpha = 0.95f)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Confetti animation in background
        if (showConfetti) {
            // MilestoneConfettiAnimation returns without drawing when reduce animations is on, so
            // under reduced motion showConfetti becomes true but no confetti appears.
            MilestoneConfettiAnimation()
        }

        // Main content with fade-in and expand animation (respect reduce animations)
        AnimatedVisibility(
            visible = showContent,
            enter = if (reduceAnimations) {
                // The snap() specs finish at once, so the card appears at full size and opacity on
                // its first frame while keeping the same AnimatedVisibility structure as the
                // animated path.
                androidx.compose.animation.fadeIn(
                    animationSpec = androidx.compose.animation.core.snap(),
                ) + androidx.compose.animation.expandVertically(
                    animationSpec = androidx.compose.animation.core.snap(),
                )
            } else {
                // The fade and the vertical expansion run together over 1000 ms; the expansion
                // eases out cubically, while the fade uses tween's default easing.
                androidx.compose.animation.fadeIn(
                    animationSpec = androidx.compose.animation.core.tween(1000),
                ) + androidx.compose.animation.expandVertically(
                    animationSpec = androidx.compose.animation.core.tween(
                        durationMillis = 1000,
                        easing = EaseOutCubic,
                    ),
                )
            },
        ) {
            // The outer Box aligns children to the top start, so this full-size inner Box centres
            // the card inside 24 dp of padding.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                // fillMaxWidth(0.9f) takes 90% of the width left after the outer padding, and the
                // 16 dp padding that follows is applied inside that width, insetting the card on
                // every side.
                Card(
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .padding(16.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = colors.cardBackground,
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
                ) {
                    // Centring every child horizontally lines up the icon, texts, day-count row
                    // and buttons whatever their own widths.
                    Column(
                        modifier = Modifier.padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Animated mascot icon (respect reduce animations)
                        AnimatedVisibility(
                            visible = showIcon,
                            enter = if (reduceAnimations) {
                                // Scaling from 0 with snap specs shows the icon at full size at
                                // once, while the animated branch grows it from nothing over 500
                                // ms alongside a 500 ms fade.
                                scaleIn(
                                    initialScale = 0f,
                                    animationSpec = androidx.compose.animation.core.snap(),
                                ) + fadeIn(
                                    animationSpec = androidx.compose.animation.core.snap(),
                                )
                            } else {
                                scaleIn(
                                    initialScale = 0f,
                                    animationSpec = androidx.compose.animation.core.tween(
                                        durationMillis = 500,
                                        easing = EaseOutCubic,
                                    ),
                                ) + fadeIn(
                                    animationSpec = androidx.compose.animation.core.tween(500),
                                )
                            },
                        ) {
                            // reduceAnimations is passed in explicitly so MilestoneIcon can drop
                            // its endless pulse without reading the local itself.
                            MilestoneIcon(
                                milestoneDay = milestoneDay,
                                iconColor = iconColor,
                                reduceAnimations = reduceAnimations,
                            )
                        }

                        Spacer(Modifier.height(24.dp))

                        // Title
                        Text(
                            text = title,
                            style = MaterialTheme.typography.headlineLarge,
                            color = colors.primaryText,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                        )

                        Spacer(Modifier.height(8.dp))

                        // Subtitle
                        Text(
                            text = subtitle,
                            style = MaterialTheme.typography.headlineSmall,
                            color = colors.secondaryText,
                            textAlign = TextAlign.Center,
                        )

                        Spacer(Modifier.height(16.dp))

                        // Streak day count
                        StreakDayCountDisplay(milestoneDay = milestoneDay)

                        Spacer(Modifier.height(32.dp))

                        // Share button
                        if (shareHelper != null) {
                            // The content and border of the share button both take the milestone
                            // accent colour, and enabled = !isSharing greys the button out while a
                            // share coroutine runs.
                            OutlinedButton(
                                onClick = onShare,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(56.dp),
                                enabled = !isSharing,
                                shape = RoundedCornerShape(16.dp),
                                colors = ButtonDefaults.outlinedButtonColors(
                                    contentColor = iconColor,
                                ),
                                border = androidx.compose.foundation.BorderStroke(
                                    width = 2.dp,
                                    color = iconColor,
                                ),
                            ) {
                                // While sharing, a 24 dp spinner replaces the label row inside the
                                // same 56 dp tall button, so the button keeps its height.
                                if (!isSharing) {
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    ) {
                                        Icon(
                                            imageVector = PhosphorIcons.Regular.ShareNetwork,
                                            contentDescription = "Share achievement",
                                            tint = iconColor,
                                        )
                                        Text(
                                            text = "Share Achievement",
                                            style = MaterialTheme.typography.titleMedium,
                                            color = iconColor,
                                            fontWeight = FontWeight.Bold,
                                        )
                                    }
                                } else {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(24.dp),
                                        strokeWidth = 2.dp,
                                        color = iconColor,
                                    )
                                }
                            }
                            Spacer(Modifier.height(16.dp))
                        }

                        // Continue button
                        Button(
                            onClick = onDismiss,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(56.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = iconColor,
                            ),
                        ) {
                            // The label and check icon are drawn in the backdrop colour over the
                            // accent-coloured fill. onDismiss is passed straight to onClick, so
                            // removing the overlay is left to the caller.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Text(
                                    text = "Continue",
                                    style = MaterialTheme.typography.titleMedium,
                                    color = colors.primaryBackground,
                                    fontWeight = FontWeight.Bold,
                                )
                                Icon(
                                    imageVector = PhosphorIcons.Regular.Check,
                                    contentDescription = "Continue",
                                    tint = colors.primaryBackground,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Gets milestone-specific content (title, subtitle, icon color).
 */
private fun getMilestoneContent(milestoneDay: Int): Triple<String, String, Color> =
    when (milestoneDay) {
        // Only the exact counts 7, 30, 100 and 365 get their own text; every other value,
        // including 0 or a negative number, takes the else branch and puts the number into the
        // title.
        7 -> Triple(
            "First Week!",
            "You've built a habit!",
            BraroriaColors.success,
        )
        30 -> Triple(
            "One Month!",
            "Incredible dedication!",
            BraroriaColors.info,
        )
        // The 100 and 365 entries use colour literals written here instead of BraroriaColors
        // entries.
        100 -> Triple(
            "100 Days!",
            "You're a language warrior!",
            Color(0xFFFFD700), // Gold
        )
        365 -> Triple(
            "One Year!",
            "Legendary achievement!",
            Color(0xFFE040FB), // Purple
        )
        else -> Triple(
            "$milestoneDay Day Streak!",
            "Keep up the great work!",
            BraroriaColors.warning,
        )
    }

/**
 * Pulsing mascot icon for the milestone.
 */
@Composable
private fun MilestoneIcon(
    milestoneDay: Int,
    iconColor: Color,
    reduceAnimations: Boolean,
    modifier: Modifier = Modifier,
) {
    // With reduced motion the scale is a constant 1 and no transition is created; otherwise it
    // swings from 1 to 1.1 and back, taking 1000 ms each way.
    val scale = if (reduceAnimations) {
        1f // No scaling animation when reduced motion is enabled
    } else {
        // The infinite transition keeps running while this composable is in composition, and each
        // new frame value recomposes the Box through the by delegate.
        val infiniteTransition = rememberInfiniteTransition()
        val scaleAnimation by infiniteTransition.animateFloat(
            initialValue = 1f,
            targetValue = 1.1f,
            animationSpec = infiniteRepeatable(
                animation = tween(1000, easing = EaseInOutCubic),
                repeatMode = RepeatMode.Reverse,
            ),
        )
        scaleAnimation
    }

    // The scale multiplies both sizes, so at the 1.1 peak the circle is 132 dp and the mascot 88
    // dp. Because the layout size changes rather than a draw transform, the title and everything
    // below the icon move with each pulse.
    Box(
        modifier = modifier
            .size((120 * scale).dp)
            .clip(CircleShape)
            .background(iconColor.copy(alpha = 0.2f)),
        contentAlignment = Alignment.Center,
    ) {
        // Count 7 and every unlisted count share Mascot.STREAK, while 30, 100 and 365 each get
        // their own mascot.
        MascotImage(
            mascot = when (milestoneDay) {
                7 -> Mascot.STREAK
                30 -> Mascot.ACHIEVEMENT
                100 -> Mascot.CHAMPION
                365 -> Mascot.PERFECT
                else -> Mascot.STREAK
            },
            modifier = Modifier.size((80 * scale).dp),
            contentDescription = "Milestone achievement",
        )
    }
}

/**
 * Animated day count display for streak milestones.
 */
@Composable
private fun StreakDayCountDisplay(
    milestoneDay: Int,
    modifier: Modifier = Modifier,
) {
    val colors = LocalBraroriaColors.current
    val reduceAnimations = LocalReduceAnimations.current
    // The Animatable starts at 0 and is remembered, so it survives recomposition. If milestoneDay
    // changes, the restarted effect animates from the value on screen rather than from 0.
    val animatedCount = remember { Animatable(0f) }

    LaunchedEffect(milestoneDay) {
        // Under reduced motion snapTo sets the final count at once. Otherwise animateTo runs for
        // 1500 ms with EaseOutQuart, so the number climbs fast and slows near the target; the
        // effect is cancelled if the display leaves composition.
        if (reduceAnimations) {
            // Show final value immediately
            animatedCount.snapTo(milestoneDay.toFloat())
        } else {
            // Animate from 0 to final value
            animatedCount.animateTo(
                targetValue = milestoneDay.toFloat(),
                animationSpec = tween(
                    durationMillis = 1500,
                    easing = EaseOutQuart,
                ),
            )
        }
    }

    // The pill always uses the warning colour, unlike the buttons and MilestoneBadge, which use
    // the milestone accent colour.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(BraroriaColors.warning.copy(alpha = 0.2f))
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = PhosphorIcons.Regular.Fire,
            contentDescription = "Streak",
            modifier = Modifier.size(32.dp),
            tint = BraroriaColors.warning,
        )
        // toInt truncates, so 99.7 shows as 99; frames land on whatever values the clock gives, so
        // on the way to 365 some integers are never displayed.
        Text(
            text = "${animatedCount.value.toInt()}",
            style = MaterialTheme.typography.headlineLarge,
            color = BraroriaColors.warning,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "day streak",
            style = MaterialTheme.typography.titleMedium,
            color = colors.secondaryText,
        )
    }
}

/**
 * Confetti animation for milestone celebration.
 * Falling pieces in random colors with rotation effects.
 */
@Composable
private fun MilestoneConfettiAnimation() {
    // Reading the local here means the confetti follows the setting on its own, even though the
    // caller still sets showConfetti under reduced motion.
    val reduceAnimations = LocalReduceAnimations.current

    // Skip confetti animation when reduce animations is enabled
    if (reduceAnimations) return

    // Each of the 25 pieces gets its own infinite transition and its own full-size Canvas.
    val confettiCount = 25
    // Each piece picks one of these seven colours at random, once.
    val confettiColors = listOf(
        Color(0xFFE57373), // Red
        Color(0xFF81C784), // Green
        Color(0xFF64B5F6), // Blue
        Color(0xFFFFD54F), // Amber
        Color(0xFFBA68C8), // Purple
        Color(0xFFFFB74D), // Orange
        Color(0xFF4DD0E1), // Cyan
    )

    Box(modifier = Modifier.fillMaxSize()) {
        // The remember calls inside repeat are matched by iteration order, which holds because
        // confettiCount is a constant.
        repeat(confettiCount) {
            // The random values are remembered, so each piece keeps its column, size, colour and
            // speeds while the fall recomposes it every frame. xPosition is 0 to 99, the percentage
            // of the width at which the piece falls.
            val xPosition = remember { Random.nextInt(0, 100) }
            // The size, 10 to 29 because nextInt excludes its upper bound, is used as pixels on
            // the Canvas.
            val confettiSize = remember { Random.nextInt(10, 30) }
            val color = remember { confettiColors.random() }

            // Fall and spin run from one transition per piece, so both stop when the confetti
            // leaves composition.
            val infiniteTransition = rememberInfiniteTransition()
            // The piece moves linearly from -100 to 2000 and restarts at the top after its own
            // 2000 to 4999 ms. That duration is remembered, so the spec stays the same across the
            // per-frame recompositions.
            val yOffset by infiniteTransition.animateFloat(
                initialValue = -100f,
                targetValue = 2000f,
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = remember { Random.nextInt(2000, 5000) },
                        easing = LinearEasing,
                    ),
                    repeatMode = RepeatMode.Restart,
                ),
            )

            // Spin uses a second random duration independent of the fall, and infiniteRepeatable's
            // default Restart mode jumps from 360 back to 0, which looks the same.
            val rotation by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = remember { Random.nextInt(2000, 5000) },
                        easing = LinearEasing,
                    ),
                ),
            )

            // Each piece draws into a full-size Canvas that is shifted down by yOffset as dp, so
            // the vertical fall comes from moving the whole canvas.
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .offset(y = yOffset.dp),
            ) {
                // topLeft turns the percentage into pixels; for example, xPosition 50 on a 1080 px
                // canvas puts the left edge at 540 px, at the canvas top.
                val topLeft = Offset(size.width * xPosition * 0.01f, 0f)
                // Each piece spins about its own centre.
                withTransform({
                    // For a 20 px piece with its left edge at 540, the pivot is (550, 10).
                    rotate(rotation, pivot = topLeft + Offset(confettiSize / 2f, confettiSize / 2f))
                }) {
                    // Drawing inside withTransform limits the rotation to this one rectangle.
                    drawRect(
                        color = color,
                        topLeft = topLeft,
                        size = Size(confettiSize.toFloat(), confettiSize.toFloat()),
                    )
                }
            }
        }
    }
}

/**
 * Simple milestone badge (smaller than full celebration).
 */
@Composable
fun MilestoneBadge(
    milestoneDay: Int,
    modifier: Modifier = Modifier,
) {
    // Only the colour from the shared table is used; the title and subtitle are discarded.
    val (_, _, iconColor) = getMilestoneContent(milestoneDay)
    // Counts 100 and 365 share the trophy, so they differ only by colour and the number in the
    // label; unlisted counts get the fire icon and the warning colour.
    val icon = when (milestoneDay) {
        7 -> PhosphorIcons.Regular.Star
        30 -> PhosphorIcons.Regular.Medal
        100 -> PhosphorIcons.Regular.Trophy
        365 -> PhosphorIcons.Regular.Trophy
        else -> PhosphorIcons.Regular.Fire
    }

    Row(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(iconColor.copy(alpha = 0.2f))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The description carries the count, for example "30 day milestone", so assistive
        // technology announces which milestone this is.
        Icon(
            imageVector = icon,
            contentDescription = "$milestoneDay day milestone",
            modifier = Modifier.size(16.dp),
            tint = iconColor,
        )
        Text(
            text = "$milestoneDay days",
            style = MaterialTheme.typography.labelMedium,
            color = iconColor,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Creates ShareData for milestone achievement.
 */
internal fun createMilestoneShareData(milestoneDay: Int): ShareData {
    // Reusing the table means the shared title and subtitle match what the overlay showed.
    val (title, subtitle, _) = getMilestoneContent(milestoneDay)
    // The emoji is picked by the same four exact counts as the other tables, with a fallback for
    // all other values.
    val emoji = when (milestoneDay) {
        7 -> "\u2b50"
        30 -> "\ud83c\udfc6"
        100 -> "\ud83d\udcaa"
        365 -> "\ud83d\udc51"
        else -> "\ud83d\udd25"
    }

    // The arguments are positional, so their order must match the ShareData constructor. The stats
    // map holds the milestone text and the language, and the last argument stamps the current time
    // in epoch milliseconds.
    return ShareData(
        "",
        "",
        "milestone",
        title,
        subtitle,
        mapOf(
            "Milestone" to "$milestoneDay day streak",
            "Language" to "Cornish",
        ),
        emoji,
        Clock.System.now().toEpochMilliseconds(),
    )
}

/**
 * Formats ShareData as text for sharing.
 */
internal fun formatShareText(shareData: ShareData): String {
    // The text is built line by line: an optional emoji prefix on the title line, a blank line,
    // the message, a blank line, one "key: value" line per stats entry, a blank line and a fixed
    // closing line.
    return buildString {
        // isNullOrBlank skips the prefix for a null, empty or whitespace-only emoji, so the text
        // then starts with the title and no leading space.
        if (!shareData.iconEmoji.isNullOrBlank()) {
            append("${shareData.iconEmoji} ")
        }
        appendLine(shareData.title)
        appendLine()
        appendLine(shareData.message)
        appendLine()
        // mapOf keeps insertion order, so the stats from createMilestoneShareData print
        // "Milestone: 30 day streak" before the Language line.
        shareData.stats.forEach { (key, value) ->
            appendLine("$key: $value")
        }
        appendLine()
        // The closing line uses append rather than appendLine, so the text ends without a trailing
        // newline.
        append("Learning Cornish with Kwysva \ud83c\udff4\udb00\udc67\udb00\udc62\udb00\udc77\udb00\udc6c\udb00\udc73\udb00\udc7f")
    }
}
