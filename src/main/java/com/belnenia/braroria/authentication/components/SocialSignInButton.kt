package com.belnenia.braroria.authentication.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Reusable social sign-in button component.
 * 
 * Displays a branded button for each social sign-in provider with:
 * - Custom background colors
 * - Vector logos
 * - Content descriptions for the icons
 * 
 * @param config The configuration for this social sign-in provider
 * @param onClick Called when the button is clicked
 * @param modifier Modifier for the button
 * @param enabled Whether the button is enabled
 * @param isLoading Whether to show a loading indicator
 * @param fullWidth Whether the button should take the full width
 */
@Composable
fun SocialSignInButton(
    config: SocialSignInConfig,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    fullWidth: Boolean = true
) {
    // remember keeps one Animatable across recompositions. Reading scale.value below recomposes on
    // every animation frame.
    val scale = remember { Animatable(1f) }
    val coroutineScope = rememberCoroutineScope()
    
    // onClick runs right away and does not wait for the press animation. The launched coroutine
    // shrinks for 100 ms and springs back for 100 ms (200 ms total) on its own. If the button
    // leaves composition, rememberCoroutineScope cancels that coroutine.
    val handleClick = {
        coroutineScope.launch {
            scale.animateTo(0.95f, tween(100, easing = EaseOutCubic))
            scale.animateTo(1f, tween(100, easing = EaseOutCubic))
        }
        onClick()
    }
    
    // Scale is a draw-time transform, so the press animation never changes the measured 56 dp
    // height and neighbouring views do not shift.
    val buttonModifier = modifier
        .then(if (fullWidth) Modifier.fillMaxWidth() else Modifier)
        .height(56.dp)
        .scale(scale.value)
    
    // Clicks never reach onClick while loading or disabled. Disabled colours keep the provider's
    // brand colours at 50% alpha instead of the theme's grey. A null borderColor draws no border.
    OutlinedButton(
        onClick = { if (!isLoading && enabled) handleClick() },
        modifier = buttonModifier,
        enabled = enabled && !isLoading,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = config.backgroundColor,
            contentColor = config.contentColor,
            disabledContainerColor = config.backgroundColor.copy(alpha = 0.5f),
            disabledContentColor = config.contentColor.copy(alpha = 0.5f)
        ),
        border = config.borderColor?.let { BorderStroke(1.dp, it) },
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // The two equal weights split the leftover row width, which centres the spinner at any
        // button width.
        if (isLoading) {
            Spacer(modifier = Modifier.weight(1f))
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = config.contentColor,
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.weight(1f))
        } else {
            // Logo
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The 20 dp icon sits inside a 24 dp circular clip, leaving 2 dp per side so the
                // circle does not cut the glyph.
                Icon(
                    imageVector = config.icon,
                    contentDescription = "${config.provider.name} icon",
                    modifier = Modifier.size(20.dp),
                    tint = config.contentColor
                )
            }
            
            Spacer(modifier = Modifier.width(12.dp))
            
            // Text
            Text(
                text = config.displayText,
                color = config.contentColor,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

/**
 * Compact version of the social sign-in button (icon only).
 * 
 * @param config The configuration for this social sign-in provider
 * @param onClick Called when the button is clicked
 * @param modifier Modifier for the button
 * @param enabled Whether the button is enabled
 * @param isLoading Whether to show a loading indicator
 */
@Composable
fun SocialSignInButtonCompact(
    config: SocialSignInConfig,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false
) {
    val scale = remember { Animatable(1f) }
    val coroutineScope = rememberCoroutineScope()
    
    val handleClick = {
        coroutineScope.launch {
            // The compact button presses deeper (0.9 vs 0.95) so the effect stays visible at its
            // smaller size.
            scale.animateTo(0.9f, tween(100, easing = EaseOutCubic))
            scale.animateTo(1f, tween(100, easing = EaseOutCubic))
        }
        onClick()
    }
    
    // The 56 dp square matches the full-size button's height, so both kinds line up in one row.
    val buttonModifier = modifier
        .size(56.dp)
        .scale(scale.value)
    
    // Zero content padding lets the 24 dp icon sit centred in the 56 dp square without the default
    // padding shrinking it.
    OutlinedButton(
        onClick = { if (!isLoading && enabled) handleClick() },
        modifier = buttonModifier,
        enabled = enabled && !isLoading,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = config.backgroundColor,
            contentColor = config.contentColor,
            disabledContainerColor = config.backgroundColor.copy(alpha = 0.5f),
            disabledContentColor = config.contentColor.copy(alpha = 0.5f)
        ),
        border = config.borderColor?.let { BorderStroke(1.dp, it) },
        contentPadding = PaddingValues(0.dp)
    ) {
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = config.contentColor,
                strokeWidth = 2.dp
            )
        } else {
            Icon(
                imageVector = config.icon,
                contentDescription = "${config.provider.name} icon",
                modifier = Modifier.size(24.dp),
                tint = config.contentColor
            )
        }
    }
}
