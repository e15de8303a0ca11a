/*
 * Draws a circular user avatar. If a profile picture URL is present, it loads the image
 * asynchronously. While the image is loading, or if loading fails, and also when there is no URL,
 * a private fallback shows the emoji or the capitalised initial. The fallback's font sizes scale
 * with the avatar's diameter.
 */
package com.belnenia.braroria.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.SubcomposeAsyncImage
import resources.LocalBraroriaColors

/**
 * Round avatar of a user: the profile picture when there is one, else the avatar emoji, else the
 * first letter of the display name.
 */
@Composable
fun UserAvatar(
    profilePictureUrl: String?,
    avatarEmoji: String?,
    displayName: String,
    size: Dp = 40.dp,
    backgroundColor: Color = LocalBraroriaColors.current.secondaryBackground,
    modifier: Modifier = Modifier
) {
    // Modifier order matters: size, then clip to a circle, then background, so the fill and the
    // image are both cut to a circle.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // A blank URL is treated the same as null, so no image request starts.
        if (!profilePictureUrl.isNullOrBlank()) {
            // Crop fills the square box and the circular clip trims it, so pictures of any aspect
            // ratio fill the circle.
            SubcomposeAsyncImage(
                model = profilePictureUrl,
                contentDescription = displayName,
                modifier = Modifier.fillMaxSize(),
                loading = { AvatarFallback(avatarEmoji, displayName, size) },
                error = { AvatarFallback(avatarEmoji, displayName, size) },
                contentScale = ContentScale.Crop
            )
        } else {
            AvatarFallback(avatarEmoji, displayName, size)
        }
    }
}

/**
 * An emoji uses 50% of the diameter and a letter 45%. For example, a 48 dp avatar gets a 24 sp
 * emoji or a 21.6 sp letter.
 */
@Composable
private fun AvatarFallback(avatarEmoji: String?, displayName: String, size: Dp) {
    val colors = LocalBraroriaColors.current
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (!avatarEmoji.isNullOrBlank()) {
            Text(text = avatarEmoji, fontSize = (size.value * 0.5f).sp)
        } else {
            // Leading spaces are trimmed before the first character is taken, so "  ana" shows
            // "A". An empty or all-blank name shows "?".
            Text(
                text = displayName.trim().firstOrNull()?.uppercase() ?: "?",
                fontSize = (size.value * 0.45f).sp,
                fontWeight = FontWeight.Bold,
                color = colors.primaryText
            )
        }
    }
}
