// Stands in for the MapLibre Compose library: only the layer members this app calls.
package org.maplibre.compose.layers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import org.maplibre.compose.expressions.dsl.Expression
import org.maplibre.compose.map.LocalMapLayers
import org.maplibre.compose.sources.GeoJsonSource

/** A circle drawn at each point of a layer's source. */
data class CircleLayerSpec(
    val id: String,
    val source: GeoJsonSource,
    val color: Color,
    val radius: Dp,
    val strokeColor: Color,
    val strokeWidth: Dp,
)

/** Adds circles at the source's points to the enclosing map while composed. */
@Composable
fun CircleLayer(
    id: String,
    source: GeoJsonSource,
    color: Expression<Color>,
    radius: Expression<Dp>,
    strokeColor: Expression<Color>,
    strokeWidth: Expression<Dp>,
) {
    val layers = LocalMapLayers.current
    /**
     * Only constant values are kept, so all circles share one colour and size; MapLibre evaluates
     * expressions per feature.
     */
    val spec = CircleLayerSpec(id, source, color.value, radius.value, strokeColor.value, strokeWidth.value)
    DisposableEffect(spec) {
        layers.removeAll { it.id == id }
        layers.add(spec)
        onDispose { layers.remove(spec) }
    }
}
