// Stands in for the MapLibre Compose library (spatial-k GeoJSON types): only the members this app calls.
package org.maplibre.spatialk.geojson

/** A point on the globe in degrees. */
data class Position(val longitude: Double, val latitude: Double)
