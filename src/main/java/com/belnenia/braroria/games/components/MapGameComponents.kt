package com.belnenia.braroria.games.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowSquareOut
import com.adamglin.phosphoricons.regular.Check
import com.adamglin.phosphoricons.regular.Lightbulb
import com.adamglin.phosphoricons.regular.MapPin
import com.adamglin.phosphoricons.regular.X
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import model.game.MiniGameDifficulty
import org.maplibre.compose.camera.CameraPosition
import org.maplibre.compose.camera.rememberCameraState
import org.maplibre.compose.expressions.dsl.const
import org.maplibre.compose.layers.CircleLayer
import org.maplibre.compose.map.MaplibreMap
import org.maplibre.compose.sources.GeoJsonData
import org.maplibre.compose.sources.GeoJsonOptions
import org.maplibre.compose.sources.GeoJsonSource
import org.maplibre.compose.style.BaseStyle
import org.maplibre.compose.util.ClickResult
import org.maplibre.spatialk.geojson.Position
import resources.BraroriaColorScheme
import resources.BraroriaColors
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

// = COMPOSE-MULTIPLATFORM MAPLIBRE CONFIGURATION =

const val DEFAULT_MAP_STYLE_URL = "https://tiles.openfreemap.org/styles/liberty"
/**
 * These are the default centre and zoom shared by MapContainer and AdaptiveMapContainer.
 */
const val CORNWALL_CENTER_LAT = 50.27
const val CORNWALL_CENTER_LNG = -5.05
const val CORNWALL_DEFAULT_ZOOM = 8.0

/**
 * These thresholds give the colour bands used by DistanceFeedback: under 2 km, under 10 km, and
 * the rest.
 */
private const val CLOSE_DISTANCE_KM = 2.0
private const val MEDIUM_DISTANCE_KM = 10.0
/**
 * This is Earth's mean radius in kilometres, used by haversineDistanceKm.
 */
private const val EARTH_RADIUS_KM = 6371.0

// = REUSABLE MAP CONTAINER =

/**
 * A composable container that wraps MaplibreMap with consistent styling
 * for use across multiple games.
 *
 * @param modifier Modifier for the container
 * @param styleUrl URL to the MapLibre style JSON (use DEFAULT_MAP_STYLE_URL for OpenFreeMap)
 * @param initialLat Initial center latitude
 * @param initialLng Initial center longitude
 * @param initialZoom Initial zoom level
 * @param onMapClick Callback when user taps the map: (latitude, longitude) -> Unit
 * @param content Map layers and markers
 */
@Composable
fun MapContainer(
    modifier: Modifier = Modifier,
    styleUrl: String = DEFAULT_MAP_STYLE_URL,
    initialLat: Double = CORNWALL_CENTER_LAT,
    initialLng: Double = CORNWALL_CENTER_LNG,
    initialZoom: Double = CORNWALL_DEFAULT_ZOOM,
    onMapClick: ((Double, Double) -> Unit)? = null,
    content: @Composable () -> Unit = {}
) {
    // firstPosition is used only when the state is first created. Later changes to the initial
    // values reach the camera through the effect below.
    val cameraState = rememberCameraState(
        firstPosition = CameraPosition(
            target = Position(longitude = initialLng, latitude = initialLat),
            zoom = initialZoom
        )
    )

    // Update camera position when initial values change
    LaunchedEffect(initialLat, initialLng, initialZoom) {
        // This re-runs whenever any of the three keys change, animating rather than jumping. It
        // also runs once on first composition, towards the position the camera already has.
        cameraState.animateTo(
            finalPosition = CameraPosition(
                target = Position(longitude = initialLng, latitude = initialLat),
                zoom = initialZoom
            )
        )
    }

    // Nothing to release on dispose
    DisposableEffect(Unit) {
        onDispose { }
    }

    // The callback receives (latitude, longitude), while Position is built as (longitude,
    // latitude).
    MaplibreMap(
        modifier = modifier,
        baseStyle = BaseStyle.Uri(styleUrl),
        cameraState = cameraState,
        onMapClick = { position, _ ->
            if (onMapClick != null) {
                onMapClick(position.latitude, position.longitude)
                // The tap is consumed only when a handler exists. Otherwise Pass leaves it for the
                // map's default handling.
                ClickResult.Consume
            } else {
                ClickResult.Pass
            }
        }
    ) {
        // Composing content inside the map scope attaches marker layers such as
        // CorrectAnswerMarker and TapMarker to this map.
        content()
    }
}

// = VISUAL DISTANCE FEEDBACK COMPONENT =

/**
 * Compact visual feedback component showing the distance between the
 * player's guess and the correct answer, with color coding and
 * animated visual indicators.
 *
 * @param distanceKm Distance in kilometers between guess and answer
 * @param isCorrect Whether the guess was within the acceptance radius
 * @param acceptanceRadiusKm The acceptance radius in kilometers
 * @param modifier Modifier for the container
 */
@Composable
fun DistanceFeedback(
    distanceKm: Double,
    isCorrect: Boolean,
    acceptanceRadiusKm: Double,
    modifier: Modifier = Modifier,
    cornishName: String? = null,
    etymology: String? = null,
    wikipediaUrl: String? = null
) {
    val colors = LocalBraroriaColors.current
    // Determine color based on distance
    val feedbackColor = when {
        // A correct guess always gets the success colour, even beyond 2 km. A wrong guess under 2
        // km also gets it, 2–10 km gets warning and 10 km or more gets error. Warning comes from
        // BraroriaColors, not from the current LocalBraroriaColors scheme.
        isCorrect || distanceKm < CLOSE_DISTANCE_KM -> colors.success
        distanceKm < MEDIUM_DISTANCE_KM -> BraroriaColors.warning
        else -> colors.error
    }

    // This fades the border, icon and distance text over 300 ms whenever the colour band changes.
    val animatedColor by animateColorAsState(
        targetValue = feedbackColor,
        animationSpec = tween(durationMillis = 300),
        label = "distance_feedback_color"
    )

    // Format distance for display
    val formattedDistance = formatDistance(distanceKm)

    // Accuracy toward the acceptance radius (100 at the target, 0 at or beyond the radius); not displayed.
    val scorePercentage = if (acceptanceRadiusKm > 0) {
        ((1 - (distanceKm / acceptanceRadiusKm).coerceIn(0.0, 2.0)) * 100.0).coerceIn(0.0, 100.0)
    } else 0.0

    // Animate on appear
    val scaleAnimation by animateFloatAsState(
        targetValue = 1f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessLow
        ),
        label = "feedback_scale"
    )

    Card(
        modifier = modifier
            .fillMaxWidth()
            .border(2.dp, animatedColor, RoundedCornerShape(12.dp)),
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Result icon and text
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = if (isCorrect) PhosphorIcons.Regular.Check else PhosphorIcons.Regular.X,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = animatedColor
                )

                Spacer(modifier = Modifier.width(8.dp))

                Text(
                    text = if (isCorrect) "Correct!" else "Not quite!",
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.Bold
                    ),
                    color = colors.primaryText
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Distance text
            Text(
                text = formattedDistance,
                style = MaterialTheme.typography.headlineSmall.copy(
                    fontWeight = FontWeight.Bold
                ),
                color = animatedColor
            )

            Spacer(modifier = Modifier.height(4.dp))

            // From correct location
            Text(
                text = "from the correct location",
                style = MaterialTheme.typography.bodySmall,
                color = colors.secondaryText
            )

            // Etymology reveal (shown only if an etymology or a Wikipedia link is available)
            EtymologyReveal(cornishName, etymology, wikipediaUrl, colors)
        }
    }
}

// = ETYMOLOGY REVEAL =

/**
 * Shows the traditional Cornish name, a one-line etymology and a link to
 * the Wikipedia article. Renders nothing when there is neither an
 * etymology nor a Wikipedia link.
 */
@Composable
private fun EtymologyReveal(
    cornishName: String?,
    etymology: String?,
    wikipediaUrl: String?,
    colors: BraroriaColorScheme
) {
    // Blank strings count as absent, the same as null.
    val hasEtymology = !etymology.isNullOrBlank()
    val hasWikipedia = !wikipediaUrl.isNullOrBlank()
    // A Cornish name on its own does not render the block. It shows only alongside an etymology or
    // a link.
    if (!hasEtymology && !hasWikipedia) return

    // The spacer is emitted only when the block renders, so nothing adds height when it is empty.
    Spacer(Modifier.height(BraroriaSpacing.m))
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (!cornishName.isNullOrBlank()) {
            Text(
                text = cornishName,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                color = colors.primaryText,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(2.dp))
        }
        if (hasEtymology) {
            Text(
                text = etymology,
                style = MaterialTheme.typography.bodySmall.copy(fontStyle = FontStyle.Italic),
                color = colors.secondaryText,
                textAlign = TextAlign.Center
            )
        }
        if (hasWikipedia) {
            Spacer(Modifier.height(2.dp))
            // Composition locals can only be read during composition, so the handler is read here
            // rather than inside onClick.
            val uriHandler = LocalUriHandler.current
            val strings = LocalStringResources.current
            TextButton(onClick = { uriHandler.openUri(wikipediaUrl) }) {
                Icon(
                    imageVector = PhosphorIcons.Regular.ArrowSquareOut,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colors.accent
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = strings.placeNameLearnMore,
                    style = MaterialTheme.typography.labelMedium,
                    color = colors.accent
                )
            }
        }
    }
}

// = HINT REVEAL =

/**
 * Progressive-hint UI for place-name-style games: starts with the first
 * hints already revealed (one on EASY by default, none otherwise), then
 * reveals one more at a time on request. Nothing is shown on HARD or
 * when there are no hints.
 *
 * @param initiallyRevealed Number of hints revealed at the start; the
 *   count resets to this value whenever `hints` change.
 */
@Composable
fun HintsRevealCard(
    hints: List<String>,
    difficulty: MiniGameDifficulty,
    modifier: Modifier = Modifier,
    initiallyRevealed: Int? = null
) {
    // This returns before remember, so the revealed count is discarded whenever the card is hidden
    // by HARD or an empty list.
    if (hints.isEmpty() || difficulty == MiniGameDifficulty.HARD) return
    val colors = LocalBraroriaColors.current

    // An explicit initiallyRevealed overrides the difficulty default. hints[i] is read for every i
    // below the count, so it must not exceed hints.size.
    val initial = initiallyRevealed ?: if (difficulty == MiniGameDifficulty.EASY) 1 else 0
    // The count resets only when hints changes. Changing difficulty or initiallyRevealed with an
    // equal list keeps the current count.
    var revealedCount by remember(hints) { mutableStateOf(initial) }
    // Once every hint is shown the button disappears, so a tap can never push the count past
    // hints.size.
    val canRevealMore = revealedCount < hints.size

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Hints are revealed in list order, so the least revealing hint should come first.
        for (i in 0 until revealedCount) {
            Text(
                text = hints[i],
                style = MaterialTheme.typography.bodySmall,
                color = colors.secondaryText,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(vertical = 2.dp)
            )
        }
        if (canRevealMore) {
            val strings = LocalStringResources.current
            // The very first reveal gets its own label, and later ones use the "another" wording.
            val label = if (revealedCount == 0) {
                strings.placeNameHintNeedAHint
            } else {
                strings.placeNameHintShowAnother
            }
            TextButton(onClick = { revealedCount += 1 }) {
                Icon(
                    imageVector = PhosphorIcons.Regular.Lightbulb,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colors.accent
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelMedium,
                    color = colors.accent
                )
            }
        }
    }
}

// = CORRECT ANSWER MARKER =

/**
 * A colored circle marker on the map showing the correct answer location.
 * Use this in the content block of MapContainer.
 *
 * @param lat Latitude of the marker
 * @param lng Longitude of the marker
 * @param color Color of the circle marker
 * @param radiusDp Radius of the circle in dp
 * @param id Unique ID for this marker layer
 */
@Composable
fun CorrectAnswerMarker(
    lat: Double,
    lng: Double,
    color: Color = BraroriaColors.success,
    radiusDp: Float = 10f,
    id: String = "correct-answer"
) {
    // Source and layer IDs are derived from id, so two markers on one map need distinct ids. The
    // defaults differ between this and TapMarker, so both can be shown together.
    val sourceId = "source-$id"
    val layerId = "layer-$id"

    // Build GeoJSON for the marker point
    val geoJson = buildPointGeoJson(lat, lng)

    val source = GeoJsonSource(
        id = sourceId,
        data = GeoJsonData.JsonString(geoJson),
        options = GeoJsonOptions()
    )

    CircleLayer(
        id = layerId,
        source = source,
        color = const(color),
        radius = const(radiusDp.dp),
        strokeColor = const(Color.White),
        strokeWidth = const(2.dp)
    )
}

// = USER TAP MARKER =

/**
 * A semi-transparent marker showing where the user tapped on the map.
 *
 * @param lat Latitude of the tap
 * @param lng Longitude of the tap
 * @param color Color of the marker
 * @param radiusDp Radius in dp
 * @param id Unique ID for this marker layer
 */
@Composable
fun TapMarker(
    lat: Double,
    lng: Double,
    color: Color = Color.White.copy(alpha = 0.8f),
    radiusDp: Float = 8f,
    id: String = "tap-marker"
) {
    val sourceId = "source-$id"
    val layerId = "layer-$id"

    val geoJson = buildPointGeoJson(lat, lng)

    val source = GeoJsonSource(
        id = sourceId,
        data = GeoJsonData.JsonString(geoJson),
        options = GeoJsonOptions()
    )

    // The 1 dp stroke, against 2 dp on CorrectAnswerMarker, keeps the tap marker visually lighter.
    CircleLayer(
        id = layerId,
        source = source,
        color = const(color),
        radius = const(radiusDp.dp),
        strokeColor = const(Color.White),
        strokeWidth = const(1.dp)
    )
}

// = HELPER FUNCTIONS =

/**
 * Builds a GeoJSON FeatureCollection containing a single Point feature.
 */
private fun buildPointGeoJson(lat: Double, lng: Double): String {
    // GeoJSON coordinates are [longitude, latitude] (note the order!)
    return """
        {
            "type": "FeatureCollection",
            "features": [{
                "type": "Feature",
                "geometry": {
                    "type": "Point",
                    "coordinates": [$lng, $lat]
                },
                "properties": {}
            }]
        }
    """.trimIndent()
}

/**
 * Calculates the great-circle distance between two points on Earth
 * using the Haversine formula.
 *
 * @return Distance in kilometers, clamped to [0, inf]
 */
fun haversineDistanceKm(
    lat1: Double, lng1: Double,
    lat2: Double, lng2: Double
): Double {
    // Handle same point case
    if (lat1 == lat2 && lng1 == lng2) {
        // Only exactly equal coordinates take this shortcut. Nearby points still go through the
        // formula.
        return 0.0
    }

    // The deltas are converted from degrees to radians because sin and cos take radians.
    val dLat = (lat2 - lat1) * PI / 180.0
    val dLng = (lng2 - lng1) * PI / 180.0

    val radLat1 = lat1 * PI / 180.0
    val radLat2 = lat2 * PI / 180.0

    // Haversine formula with protection against numerical issues
    val a = sin(dLat / 2).pow(2) +
            cos(radLat1) * cos(radLat2) *
            sin(dLng / 2).pow(2)

    // Clamp 'a' to valid range [0, 1] to prevent NaN from sqrt
    val clampedA = a.coerceIn(0.0, 1.0)

    // c is the central angle in radians between the two points. The clamp above keeps asin's
    // argument within [0, 1].
    val c = 2 * asin(sqrt(clampedA))

    // This converts the angle to kilometres on a sphere of mean radius. A 1° difference in
    // latitude gives 6371·π/180 ≈ 111.2 km.
    val result = EARTH_RADIUS_KM * c

    // Return 0.0 if result is NaN or negative
    return if (result.isNaN() || result < 0) 0.0 else result
}

/**
 * Formats a distance in km to a human-readable string.
 * Shows meters (m) below 1km, otherwise kilometers.
 * Handles edge cases (NaN, negative, infinite) safely.
 */
fun formatDistance(distanceKm: Double): String {
    // Protect against NaN and negative values
    val safeDistance = if (distanceKm.isNaN() || distanceKm < 0) 0.0 else distanceKm

    // Anything under 1 km is shown in whole metres, for example 0.25 becomes "250 m". From 1 km up
    // it is shown in tenths of a kilometre, for example 12.34 becomes "12.3 km".
    return when {
        safeDistance < 1.0 -> {
            // Convert to meters
            val meters = (safeDistance * 1000).safeRoundToInt()
            "$meters m"
        }
        else -> {
            // Show km with 1 decimal place
            val rounded = (safeDistance * 10).safeRoundToInt() / 10.0
            "$rounded km"
        }
    }
}

/**
 * Truncates to Int, mapping NaN and infinite values to 0.
 */
private fun Double.safeRoundToInt(): Int {
    // This truncates toward zero rather than rounding, so 999.6 m shows as "999 m" and 1.96 km as
    // "1.9 km". Kotlin's toInt clamps values beyond the Int range to Int.MIN_VALUE or
    // Int.MAX_VALUE.
    return if (isNaN() || isInfinite()) 0 else this.toInt()
}

/**
 * Calculates a score (0-100) based on the distance relative to the
 * acceptance radius. Closer guesses = higher scores.
 */
fun calculateDistanceScore(
    distanceKm: Double,
    acceptanceRadiusKm: Double
): Int {
    // Handle edge cases
    val safeDistance = if (distanceKm.isNaN() || distanceKm < 0) 0.0 else distanceKm
    // A NaN or non-positive radius is replaced by 1 km, so the divisions below never divide by
    // zero. A NaN or negative distance counts as 0 and scores 100.
    val safeRadius = if (acceptanceRadiusKm.isNaN() || acceptanceRadiusKm <= 0) 1.0 else acceptanceRadiusKm

    if (safeDistance <= safeRadius) {
        // Within radius: score 70-100 based on how close to center
        val ratio = safeDistance / safeRadius
        val score = 100.0 - (ratio * 30.0)
        // Inside the radius the score falls linearly from 100 at the exact spot to 70 at the edge.
        // For example, 1 km with a 4 km radius gives a ratio of 0.25, so 100 - 7.5 = 92.5, which
        // toInt truncates to 92.
        return score.coerceIn(70.0, 100.0).toInt()
    } else {
        // Outside radius: score 0-70 based on distance
        // The further away, the lower the score
        val excessRatio = (safeDistance - safeRadius) / safeRadius
        // Outside the radius the score starts at 70 right at the edge, matching the inner branch,
        // and decays exponentially per extra radius. For example, 8 km with a 4 km radius gives an
        // excess of 1, so 70·e⁻¹ ≈ 25.75, which becomes 25.
        val score = 70.0 * exp(-excessRatio) // Exponential decay
        return score.coerceIn(0.0, 70.0).toInt()
    }
}

/**
 * Calculates a safe percentage from a value out of a total.
 * Returns 0f if total is 0 or result would be NaN/Infinite.
 */
fun safePercentage(value: Int, total: Int): Float {
    // A zero or negative total returns 0 instead of dividing. The result is a fraction in [0, 1],
    // not 0–100: 3 of 4 gives 0.75, and 5 of 4 is clamped to 1.
    if (total <= 0) return 0f
    val result = value.toFloat() / total.toFloat()
    return if (result.isNaN() || result.isInfinite()) 0f else result.coerceIn(0f, 1f)
}

/**
 * Calculates a safe percentage from a value out of a total (Double precision).
 * Returns 0f if total is 0 or result would be NaN/Infinite.
 */
fun safePercentage(value: Double, total: Double): Float {
    // A NaN total slips past this check, but the NaN quotient then returns 0. An infinite quotient
    // also returns 0.
    if (total <= 0) return 0f
    val result = (value / total).toFloat()
    // A negative value clamps to 0, and a value above the total clamps to 1.
    return if (result.isNaN() || result.isInfinite()) 0f else result.coerceIn(0f, 1f)
}

// = PLACEHOLDER FOR UNSUPPORTED PLATFORMS =

/**
 * A placeholder composable shown on platforms where MapLibre Compose
 * is not supported.
 * Games should use this as a fallback with non-map functionality.
 */
@Composable
fun MapPlaceholder(
    modifier: Modifier = Modifier,
    message: String = "Map games coming soon on this platform"
) {
    val colors = LocalBraroriaColors.current
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(16.dp))
            .background(colors.secondaryBackground),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Icon(
                imageVector = PhosphorIcons.Regular.MapPin,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = colors.secondaryText.copy(alpha = 0.5f)
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = message,
                style = MaterialTheme.typography.titleMedium,
                color = colors.secondaryText,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "This feature requires a platform with full map support.",
                style = MaterialTheme.typography.bodySmall,
                color = colors.tertiaryText,
                textAlign = TextAlign.Center
            )
        }
    }
}

// = PLATFORM DETECTION =

/**
 * Checks if the current platform supports MapLibre maps.
 */
fun isMapPlatformSupported(forceDisable: Boolean = false): Boolean {
    // If explicitly disabled, always return false
    if (forceDisable) return false

    // Otherwise every platform is treated as supported
    return true
}

/**
 * A utility composable that automatically shows either the map container
 * or a placeholder based on platform support.
 *
 * @param modifier Modifier for the container
 * @param styleUrl URL to the MapLibre style JSON
 * @param initialLat Initial center latitude
 * @param initialLng Initial center longitude
 * @param initialZoom Initial zoom level
 * @param onMapClick Callback when user taps the map
 * @param mapSupported Whether the platform supports maps (default: isMapPlatformSupported())
 * @param placeholderMessage Message shown on unsupported platforms
 * @param content Map layers and markers
 */
@Composable
fun AdaptiveMapContainer(
    modifier: Modifier = Modifier,
    styleUrl: String = DEFAULT_MAP_STYLE_URL,
    initialLat: Double = CORNWALL_CENTER_LAT,
    initialLng: Double = CORNWALL_CENTER_LNG,
    initialZoom: Double = CORNWALL_DEFAULT_ZOOM,
    onMapClick: ((Double, Double) -> Unit)? = null,
    mapSupported: Boolean = isMapPlatformSupported(),
    placeholderMessage: String = "Map games coming soon on this platform",
    content: @Composable () -> Unit = {}
) {
    // isMapPlatformSupported() returns true unless forceDisable is set, so by default this always
    // chooses the map.
    if (mapSupported) {
        MapContainer(
            modifier = modifier,
            styleUrl = styleUrl,
            initialLat = initialLat,
            initialLng = initialLng,
            initialZoom = initialZoom,
            onMapClick = onMapClick,
            content = content
        )
    } else {
        MapPlaceholder(
            modifier = modifier,
            message = placeholderMessage
        )
    }
}
