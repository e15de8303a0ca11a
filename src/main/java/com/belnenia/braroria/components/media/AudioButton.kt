package com.belnenia.braroria.components.media

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.SpeakerHigh
import com.belnenia.braroria.util.LocalReduceAnimations

import resources.BraroriaColors
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * Anzeigezustand für [AudioButton].
 *
 * Steuert sowohl den Inhalt (Icon / Spinner / Balken) als auch die
 * Hintergrundfarbe des Buttons.
 */
enum class AudioButtonState {
    /** Bereit zum Abspielen — zeigt einen Lautsprecher-Button. */
    IDLE,

    /** Audio wird geladen / aufgebaut — zeigt einen kleinen Spinner. */
    LOADING,

    /** Audio wird gerade abgespielt — zeigt Equalizer-Balken. */
    PLAYING,
}

/** Pill-Form für den Button-Hintergrund. */
private val PillShape = RoundedCornerShape(50)

/**
 * Drei phasenversetzt animierte Equalizer-Balken.
 *
 * Bei reduzierten Animationen werden statische Balken gezeigt.
 *
 * @param barWidth Breite eines Balkens.
 * @param minBarHeight Mindesthöhe.
 * @param maxBarHeight Maximalhöhe.
 * @param color Balkenfarbe.
 */
@Composable
fun EqualizerBars(
    barWidth: Dp = 3.dp,
    minBarHeight: Dp = 4.dp,
    maxBarHeight: Dp = 14.dp,
    color: Color,
) {
    val reduceAnimations = LocalReduceAnimations.current
    val barHeights =
        if (reduceAnimations) {
            // Static heights with the defaults are 14, 9 and 14 dp, so the bars still read as an
            // equalizer without motion.
            listOf(maxBarHeight, (minBarHeight + maxBarHeight) / 2, maxBarHeight)
        } else {
            val infiniteTransition = rememberInfiniteTransition()
            // Calling animateFloat inside map is fine here because the list always has three
            // entries, so the composable calls keep a stable order. The 0/150/300 ms delays offset
            // the bars' phases.
            listOf(0, 150, 300).map { delayMs ->
                val animatedHeight by infiniteTransition.animateFloat(
                    initialValue = minBarHeight.value,
                    targetValue = maxBarHeight.value,
                    animationSpec =
                        infiniteRepeatable(
                            animation =
                                tween(
                                    durationMillis = 500,
                                    delayMillis = delayMs,
                                    easing = FastOutSlowInEasing,
                                ),
                            repeatMode = RepeatMode.Reverse,
                        ),
                )
                // The animated value is a plain Float in dp units and is turned back into Dp here.
                animatedHeight.dp
            }
        }

    Row(
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        barHeights.forEach { height ->
            Box(
                modifier =
                    Modifier
                        .width(barWidth)
                        .height(height)
                        .background(
                            color = color,
                            shape = RoundedCornerShape(1.dp),
                        ),
            )
        }
    }
}

/**
 * Audio-Wiedergabe-Button in Pill-Form mit drei verschiedenen
 * Zuständen (Idle / Loading / Playing).
 *
 * @param state Aktueller Anzeigezustand.
 * @param onClick Callback für den Button-Tap.
 * @param modifier Modifier.
 * @param enabled Ob der Button klickbar ist.
 * @param size Höhe des Buttons (Standard: 40dp).
 * @param iconSize Icon-Größe (Standard: 20dp).
 * @param contentDescription Barriere-Beschreibung für Screen-Reader.
 * @param showLabel Ob ein Text-Label neben dem Icon angezeigt wird.
 * @param label Optionaler Text neben dem Icon.
 */
@Composable
fun AudioButton(
    state: AudioButtonState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    size: Dp = 40.dp,
    iconSize: Dp = 20.dp,
    contentDescription: String? = "Play audio",
    showLabel: Boolean = false,
    label: String? = null,
) {
    val colors = LocalBraroriaColors.current

    val containerColor =
        when (state) {
            AudioButtonState.IDLE -> colors.accent
            AudioButtonState.LOADING -> colors.accent.copy(alpha = 0.7f)
            // PLAYING takes its color from BraroriaColors rather than the local palette used by the
            // other states.
            AudioButtonState.PLAYING -> BraroriaColors.info.copy(alpha = 0.9f)
        }

    val contentColor =
        when (state) {
            AudioButtonState.IDLE -> colors.primaryText
            AudioButtonState.LOADING -> colors.secondaryText
            AudioButtonState.PLAYING -> colors.primaryText
        }

    // An explicit label always wins. The state text is only a fallback and is shown only when
    // showLabel is true.
    val labelText =
        label ?: when (state) {
            AudioButtonState.IDLE -> "Play"
            AudioButtonState.LOADING -> "Loading..."
            AudioButtonState.PLAYING -> "Playing"
        }

    // Clip comes before background and clickable, so both the fill and the touch feedback keep the
    // pill shape. Padding comes after clickable, so the padded area is also tappable.
    Row(
        modifier =
            modifier
                .height(size)
                .clip(PillShape)
                .background(containerColor)
                .clickable(
                    enabled = enabled && state != AudioButtonState.LOADING,
                    onClick = { onClick() },
                ).padding(horizontal = if (showLabel) BraroriaSpacing.L else BraroriaSpacing.M),
        horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.S),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon / Spinner / Balken
        when (state) {
            AudioButtonState.IDLE -> {
                // Only the idle icon carries contentDescription. The spinner and the bars get
                // none.
                Icon(
                    imageVector = PhosphorIcons.Regular.SpeakerHigh,
                    contentDescription = contentDescription,
                    modifier = Modifier.size(iconSize),
                    tint = contentColor,
                )
            }
            AudioButtonState.LOADING -> {
                // The spinner size is fixed at 16dp and does not follow iconSize.
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = colors.progressFill,
                    strokeWidth = 2.dp,
                    trackColor = colors.progressTrack,
                )
            }
            AudioButtonState.PLAYING -> {
                EqualizerBars(
                    barWidth = 3.dp,
                    minBarHeight = 4.dp,
                    maxBarHeight = (size.value * 0.35f).dp,
                    color = contentColor,
                )
            }
        }

        // Text-Label (optional)
        if (showLabel) {
            Text(
                text = labelText,
                color = contentColor,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Audio-Button nur mit Icon — kompakte Version ohne Label.
 *
 * @param state Aktueller Anzeigezustand.
 * @param onClick Callback für den Button-Tap.
 * @param modifier Modifier.
 * @param enabled Ob der Button klickbar ist.
 */
@Composable
fun AudioButtonCompact(
    state: AudioButtonState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // contentDescription keeps AudioButton's default, so the compact icon is still announced.
    AudioButton(
        state = state,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        size = 32.dp,
        iconSize = 18.dp,
        showLabel = false,
    )
}

/**
 * Audio-Button mit Text-Label.
 *
 * Ohne [label] wird ein zum Zustand passender Standardtext angezeigt.
 */
@Composable
fun AudioButtonProminent(
    state: AudioButtonState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: String? = null,
) {
    // Resolving the text here means AudioButton always gets a non-null label, so these texts
    // replace its shorter "Play"/"Playing" defaults.
    val labelText =
        label ?: when (state) {
            AudioButtonState.IDLE -> "Tap to play"
            AudioButtonState.LOADING -> "Loading..."
            AudioButtonState.PLAYING -> "Playing..."
        }

    AudioButton(
        state = state,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        size = 40.dp,
        iconSize = 20.dp,
        showLabel = true,
        label = labelText,
    )
}
