// Stands in for the MapLibre Compose library: only the source members this app calls.
package org.maplibre.compose.sources

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.maplibre.spatialk.geojson.Position

sealed class GeoJsonData {
    data class JsonString(val json: String) : GeoJsonData()
}

class GeoJsonOptions

/** A GeoJSON source; the stand-in reads the Point geometries out of it. */
class GeoJsonSource(
    val id: String,
    val data: GeoJsonData,
    val options: GeoJsonOptions = GeoJsonOptions(),
) {
    /** The points of a Point geometry, a Feature or a FeatureCollection. */
    val points: List<Position> = when (data) {
        is GeoJsonData.JsonString -> pointsOf(Json.parseToJsonElement(data.json).jsonObject)
    }

    /**
     * MultiPoint, LineString, Polygon and GeometryCollection yield no points here, though a
     * MapLibre GeoJSON source draws every geometry type.
     */
    private fun pointsOf(obj: JsonObject): List<Position> = when (obj["type"]?.jsonPrimitive?.content) {
        "FeatureCollection" -> obj["features"]?.jsonArray.orEmpty().flatMap { pointsOf(it.jsonObject) }
        "Feature" -> obj["geometry"]?.jsonObject?.let { pointsOf(it) }.orEmpty()
        "Point" -> {
            val c = obj["coordinates"] as JsonArray
            listOf(Position(longitude = c[0].jsonPrimitive.double, latitude = c[1].jsonPrimitive.double))
        }
        else -> emptyList()
    }
}
