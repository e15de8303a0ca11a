/*
 * Builds a translucent four-stop vertical gradient and a modifier that paints it with a repeating
 * speckled paper texture on top, behind the content. The texture is one 256-pixel square bitmap.
 * It is drawn once, lazily, and every use of the modifier shares it. Because the random generator
 * has a fixed seed, every tile and every run shows the same dot pattern.
 */
package com.belnenia.braroria.ui.theme

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap

// ============================================================================
// CENTRALIZED GRADIENT DEFINITIONS
// ============================================================================

/** Warm gradient - use for main app background */
val BraroriaWarmGradient: Brush = Brush.verticalGradient(
    colors = listOf(
        // Warm cream top
        Color(0xFFFDFBF4).copy(alpha = 0.4f),
        // Faint orange mid
        Color(0xFFF28B00).copy(alpha = 0.10f),
        // Off-white
        Color(0xFFF8F6EE).copy(alpha = 0.35f),
        // Light beige bottom
        Color(0xFFEBE9E0).copy(alpha = 0.3f)
    )
)

// ============================================================================
// CANVAS DOT TEXTURE MODIFIER
// ============================================================================

private const val NOISE_TILE_SIZE = 256
/**
 * A fixed seed keeps the dot layout identical across launches.
 */
private const val NOISE_SEED = 42

/**
 * The 5,500 circles are drawn only when the first draw reads this property.
 */
private val paperNoiseBitmap: ImageBitmap by lazy { createPaperNoiseBitmap() }

private fun createPaperNoiseBitmap(): ImageBitmap {
    val bitmap = ImageBitmap(NOISE_TILE_SIZE, NOISE_TILE_SIZE)
    val canvas = androidx.compose.ui.graphics.Canvas(bitmap)
    val rng = kotlin.random.Random(NOISE_SEED)

    val smallPaint = androidx.compose.ui.graphics.Paint().apply {
        color = Color.Black.copy(alpha = 0.22f)
    }
    // Each dot's centre lies in [0, 256) on both axes, and its radius is in [0.3, 0.8) because
    // nextFloat returns [0, 1).
    repeat(5000) {
        canvas.drawCircle(
            Offset(rng.nextFloat() * NOISE_TILE_SIZE, rng.nextFloat() * NOISE_TILE_SIZE),
            rng.nextFloat() * 0.5f + 0.3f,
            smallPaint
        )
    }

    val largePaint = androidx.compose.ui.graphics.Paint().apply {
        color = Color.Black.copy(alpha = 0.38f)
    }
    // These darker dots have radii in [0.8, 2.2) and are drawn after the small ones, so they
    // overlap them.
    repeat(500) {
        canvas.drawCircle(
            Offset(rng.nextFloat() * NOISE_TILE_SIZE, rng.nextFloat() * NOISE_TILE_SIZE),
            rng.nextFloat() * 1.4f + 0.8f,
            largePaint
        )
    }

    return bitmap
}

/**
 * Applies the warm gradient background and tiles a subtle paper/canvas
 * texture over it.
 */
fun Modifier.braroriaWarmGradientBackground(): Modifier {
    // The gradient is painted first, and drawBehind then layers the texture over it but under the
    // content.
    return this.background(BraroriaWarmGradient).drawBehind {
        val tile = NOISE_TILE_SIZE.toFloat()
        val bmp = paperNoiseBitmap
        var y = 0f
        // Tiles start at multiples of 256, so a 600-pixel width gets tiles at x = 0, 256 and 512,
        // and the last one runs past the edge. A zero size draws nothing.
        while (y < size.height) {
            var x = 0f
            while (x < size.width) {
                drawImage(bmp, topLeft = Offset(x, y))
                x += tile
            }
            y += tile
        }
    }
}
