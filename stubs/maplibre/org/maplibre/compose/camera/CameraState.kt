// Stands in for the MapLibre Compose library: only the camera members this app calls.
package org.maplibre.compose.camera

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import org.maplibre.spatialk.geojson.Position

/** Where the map looks: the centre [target] and the zoom level (256 * 2^zoom pixels span the globe). */
data class CameraPosition(
    val target: Position,
    val zoom: Double,
)

/** Holds the current camera position; the map redraws when it changes. */
class CameraState(firstPosition: CameraPosition) {
    var position: CameraPosition by mutableStateOf(firstPosition)

    /** Moves the camera to [finalPosition] (the stand-in jumps there). */
    suspend fun animateTo(finalPosition: CameraPosition) {
        position = finalPosition
    }
}

@Composable
fun rememberCameraState(firstPosition: CameraPosition): CameraState =
    remember { CameraState(firstPosition) }
