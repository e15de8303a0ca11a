// Stands in for the MapLibre Compose library, whose desktop natives do not load on every machine
// here: a plain map area (a solid rectangle, the layers' points as dots) over an equirectangular
// projection around the camera position; a click is turned back into a position.
package org.maplibre.compose.map

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.DpOffset
import kotlin.math.pow
import org.maplibre.compose.camera.CameraPosition
import org.maplibre.compose.camera.CameraState
import org.maplibre.compose.layers.CircleLayerSpec
import org.maplibre.compose.style.BaseStyle
import org.maplibre.compose.util.ClickResult
import org.maplibre.spatialk.geojson.Position

/** The layers composed inside the current map. */
val LocalMapLayers = staticCompositionLocalOf<SnapshotStateList<CircleLayerSpec>> { mutableStateListOf() }

private val MapAreaColor = Color(0xFF5B7A99)

/** Pixels per degree at a zoom level: 256 * 2^zoom pixels span 360 degrees. */
fun pixelsPerDegree(zoom: Double): Double = 256.0 * 2.0.pow(zoom) / 360.0

/** The position under [offset] in a map of the given size looking at [camera]. */
fun positionAt(offset: Offset, width: Float, height: Float, camera: CameraPosition): Position {
    // Latitude scales linearly here, while MapLibre's Web Mercator stretches it toward the poles,
    // so clicks away from the equator give other positions.
    val ppd = pixelsPerDegree(camera.zoom)
    return Position(
        longitude = camera.target.longitude + (offset.x - width / 2) / ppd,
        latitude = camera.target.latitude - (offset.y - height / 2) / ppd,
    )
}

/** Where [position] falls in a map of the given size looking at [camera]. */
fun offsetOf(position: Position, width: Float, height: Float, camera: CameraPosition): Offset {
    val ppd = pixelsPerDegree(camera.zoom)
    return Offset(
        x = (width / 2 + (position.longitude - camera.target.longitude) * ppd).toFloat(),
        y = (height / 2 - (position.latitude - camera.target.latitude) * ppd).toFloat(),
    )
}

@Composable
fun MaplibreMap(
    modifier: Modifier = Modifier,
    baseStyle: BaseStyle,
    cameraState: CameraState,
    onMapClick: (Position, DpOffset) -> ClickResult = { _, _ -> ClickResult.Pass },
    content: @Composable () -> Unit = {},
) {
    val layers = remember { mutableStateListOf<CircleLayerSpec>() }
    Box(
        modifier = modifier
            .background(MapAreaColor)
            .pointerInput(cameraState) {
                // Only taps are handled: drags, scrolls and pinches leave the camera still, while
                // a MapLibre map pans and zooms on them.
                detectTapGestures { offset ->
                    val position = positionAt(offset, size.width.toFloat(), size.height.toFloat(), cameraState.position)
                    // The returned ClickResult is dropped here; in MapLibre Compose it decides
                    // whether the click goes on to other handlers.
                    onMapClick(position, DpOffset(offset.x.toDp(), offset.y.toDp()))
                }
            }
    ) {
        Canvas(Modifier.fillMaxSize()) {
            val camera = cameraState.position
            layers.forEach { layer ->
                layer.source.points.forEach { point ->
                    val center = offsetOf(point, size.width, size.height, camera)
                    drawCircle(layer.color, radius = layer.radius.toPx(), center = center)
                    drawCircle(layer.strokeColor, radius = layer.radius.toPx(), center = center, style = Stroke(layer.strokeWidth.toPx()))
                }
            }
        }
        CompositionLocalProvider(LocalMapLayers provides layers) {
            content()
        }
    }
}
