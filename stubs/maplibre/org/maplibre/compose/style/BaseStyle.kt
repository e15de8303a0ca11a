// Stands in for the MapLibre Compose library: only the style members this app calls.
package org.maplibre.compose.style

/** The map's base style; the stand-in keeps the URL but draws no tiles. */
sealed class BaseStyle {
    data class Uri(val uri: String) : BaseStyle()
}
