/*
 * Draws a Mascot pose as a Compose image.
 */
@file:JvmName("MascotKt")

package com.belnenia.braroria.components

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import org.jetbrains.compose.resources.painterResource

/**
 * Loads the drawable through painterResource and scales it with Fit, so it stays uncropped within
 * the modifier's bounds. The description defaults from the name (AROUND_TABLE becomes "around
 * table"), and passing null marks the image decorative.
 */
@Composable
fun MascotImage(
    mascot: Mascot,
    modifier: Modifier = Modifier,
    contentDescription: String? = mascot.name.lowercase().replace('_', ' ')
) {
    Image(
        painter = painterResource(mascot.resource),
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = ContentScale.Fit
    )
}
