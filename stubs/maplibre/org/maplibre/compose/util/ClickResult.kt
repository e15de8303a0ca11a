// Stands in for the MapLibre Compose library: only the members this app calls.
package org.maplibre.compose.util

/** Whether a click handler used the click or left it to the map. */
enum class ClickResult { Consume, Pass }
