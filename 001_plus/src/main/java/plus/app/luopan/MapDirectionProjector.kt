/*
 * Draws fan-shaped direction sectors and text labels on a Mapbox map around a given point,
 * coloured from one of three star results. ensureReady must run first: it stores the Style and
 * adds two GeoJSON sources and three layers if they are absent. Each show method caches its input
 * as a CachedProjection and then renders. A render walks LuopanData.BAGUA_LIST and turns each
 * entry that has a result into a 45-degree sector polygon and a label point. It then replaces the
 * full contents of both sources, so the previous projection's shapes disappear.
 */
package plus.app.luopan

import com.mapbox.bindgen.Value
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import plus.luopan.engine.calculator.AuxStarResult
import plus.luopan.engine.calculator.NineStarResult
import plus.luopan.engine.calculator.YearStarEntry
import plus.luopan.engine.data.LuopanData
import plus.luopan.renderer.PaipanTheme

class MapDirectionProjector {

    /**
     * These IDs are shared by ensureReady, setSectorVisibility and the update methods, so renaming
     * one must stay consistent across all of them.
     */
    private val SECTOR_FILL_LAYER_ID = "lorneto-sector-fill"
    private val SECTOR_LINE_LAYER_ID = "lorneto-sector-line"
    private val SECTOR_LABEL_LAYER_ID = "lorneto-sector-label"
    private val SECTOR_SOURCE_ID = "lorneto-sector-source"
    private val SECTOR_LABEL_SOURCE_ID = "lorneto-sector-label-source"

    /**
     * Stays null until ensureReady runs; while null, the update methods return silently and the
     * show methods draw nothing.
     */
    private var style: Style? = null
    private var projection: CachedProjection? = null
    /**
     * The sector radius in metres; labels are placed at 85% of it, which is 1700 m with this
     * value.
     */
    private var radius = 2000.0 // meters for sector arcs

    /** Convert ARGB int to an RGB hex color string for Mapbox. */
    private fun toHexColor(argb: Int): String {
        // Shifts out each 8-bit channel and drops alpha, e.g. 0xFF3366CC gives r=0x33, g=0x66,
        // b=0xCC and the result "#3366CC".
        val r = (argb shr 16) and 0xFF
        val g = (argb shr 8) and 0xFF
        val b = argb and 0xFF
        return String.format("#%02X%02X%02X", r, g, b)
    }

    /** Get geographic coordinate at given bearing and distance from origin. */
    private fun destinationPoint(lat: Double, lng: Double, bearingDeg: Double, distanceMeters: Double): Pair<Double, Double> {
        val R = 6371000.0 // Earth radius in meters
        // Converts the distance to an angular distance in radians; 2000 m gives about 0.000314
        // rad.
        val d = distanceMeters / R
        val brng = Math.toRadians(bearingDeg)
        val lat1 = Math.toRadians(lat)
        val lng1 = Math.toRadians(lng)

        // Spherical destination-point formula: the new latitude depends on the start latitude, the
        // angular distance and the bearing, measured clockwise from north.
        val lat2 = Math.asin(sin(lat1) * Math.cos(d) + cos(lat1) * sin(d) * cos(brng))
        // The longitude offset uses the already computed lat2, so this line must stay after the
        // latitude step.
        val lng2 = lng1 + atan2(sin(brng) * sin(d) * cos(lat1), Math.cos(d) - sin(lat1) * sin(lat2))

        return Pair(Math.toDegrees(lat2), Math.toDegrees(lng2))
    }

    /** Build a fan-shaped (扇形) sector polygon as arc approximation. */
    private fun createSectorFeature(lat: Double, lng: Double, startDeg: Double, endDeg: Double, radius: Double, colorHex: String): Feature {
        val points = mutableListOf<Point>()
        // The polygon starts at the centre so the ring forms a pie wedge rather than a thin arc
        // band.
        points.add(Point.fromLngLat(lng, lat)) // center

        // Arc from start to end
        val step = 2.0 // degrees per segment
        var angle = startDeg
        // For a 22.5° to 67.5° sector, this loop adds the arc points 22.5, 24.5, …, 66.5, which is
        // 23 points, then stops at 68.5.
        while (angle <= endDeg) {
            val (arcLat, arcLng) = destinationPoint(lat, lng, angle, radius)
            points.add(Point.fromLngLat(arcLng, arcLat))
            angle += step
        }
        // Ensure end point is included
        val (endLat, endLng) = destinationPoint(lat, lng, endDeg, radius)
        // Adds the exact end bearing, because the 2-degree steps rarely land on endDeg; the 67.5°
        // example ends up with 26 ring points in total.
        points.add(Point.fromLngLat(endLng, endLat))

        // Close polygon back to center
        points.add(Point.fromLngLat(lng, lat))

        // The ring starts and ends at the same centre point, which a GeoJSON polygon ring
        // requires.
        val polygon = Polygon.fromLngLats(listOf(points))
        val feature = Feature.fromGeometry(polygon)
        // The fill and line layers read this "color" property to paint each feature.
        feature.addStringProperty("color", colorHex)

        return feature
    }

    /** Map fortune level to Chinese label for map display. */
    private fun fortuneLabel(level: Int): String = when {
        // Level 0 matches no branch, so it yields an empty string and the label ends in a bare
        // "·".
        level >= 3 -> "大吉"
        level == 2 -> "吉"
        level == 1 -> "小吉"
        level == -1 -> "小凶"
        level == -2 -> "凶"
        level <= -3 -> "大凶"
        else -> ""
    }

    /** Create a text label feature placed near the outer edge of each sector. */
    private fun createLabelFeature(lat: Double, lng: Double, bearingDeg: Double, distance: Double, label: String, fortune: Boolean): Feature {
        val (latOut, lngOut) = destinationPoint(lat, lng, bearingDeg, distance)
        val feature = Feature.fromGeometry(Point.fromLngLat(lngOut, latOut))
        feature.addStringProperty("label", label)
        // The flag picks one of two text and halo colour pairs, which the symbol layer reads per
        // feature.
        feature.addStringProperty("textColor", if (fortune) "#FFD700" else "#FF6B6B")
        feature.addStringProperty("haloColor", if (fortune) "#3E2723" else "#4A0000")
        return feature
    }

    /** Set visibility of all sector layers. */
    fun setSectorVisibility(style: Style, visible: Boolean) {
        val vis = if (visible) Visibility.VISIBLE else Visibility.NONE
        // The layout property takes the enum's string value wrapped in a bindgen Value.
        val layerVis = Value.valueOf(vis.value)
        for (id in listOf(SECTOR_FILL_LAYER_ID, SECTOR_LINE_LAYER_ID, SECTOR_LABEL_LAYER_ID)) {
            // Layers not yet added by ensureReady are skipped instead of raising a style error.
            if (style.styleLayerExists(id)) {
                style.setStyleLayerProperty(id, "visibility", layerVis)
            }
        }
    }

    /** Render colored fan-shaped sectors for the 八宅 eight mansions. */
    private fun renderHouseStars(lat: Double, lng: Double, houseStars: Map<Int, YearStarEntry>, theme: PaipanTheme) {
        val sectorFeatures = mutableListOf<Feature>()
        val labelFeatures = mutableListOf<Feature>()

        for (gua in LuopanData.BAGUA_LIST) {
            // Sectors are looked up by Luoshu number, and a direction with no entry is simply not
            // drawn.
            val entry = houseStars[gua.luoshuNumber] ?: continue
            val yearStar = entry.yearStar
            val color = theme.getResultColor(yearStar.name)
            val hex = toHexColor(color)
            val startDeg = gua.centerDeg - 22.5
            val endDeg = gua.centerDeg + 22.5

            sectorFeatures.add(createSectorFeature(lat, lng, startDeg, endDeg, radius, hex))

            // The label colour follows the sign of auspiciousLevel, so level 0 counts as
            // inauspicious.
            val auspicious = yearStar.auspiciousLevel > 0
            val fortune = fortuneLabel(yearStar.auspiciousLevel)
            val labelText = "${gua.direction}\n${yearStar.name}·$fortune"
            labelFeatures.add(createLabelFeature(lat, lng, gua.centerDeg, radius * 0.85, labelText, auspicious))
        }

        updateSectorSource(sectorFeatures)
        updateLabelSource(labelFeatures)
    }

    /** Render colored fan-shaped sectors for the nine-palace stars. */
    private fun renderNineStars(lat: Double, lng: Double, result: NineStarResult, theme: PaipanTheme) {
        val sectorFeatures = mutableListOf<Feature>()
        val labelFeatures = mutableListOf<Feature>()

        for (gua in LuopanData.BAGUA_LIST) {
            val starResult = result.palaceStars[gua.luoshuNumber] ?: continue
            val color = theme.getResultColor(starResult.name)
            val hex = toHexColor(color)
            val startDeg = gua.centerDeg - 22.5
            val endDeg = gua.centerDeg + 22.5

            sectorFeatures.add(createSectorFeature(lat, lng, startDeg, endDeg, radius, hex))

            // Unlike the house-star path, the colour flag here comes from isAuspicious, while the
            // fortune text still comes from auspiciousLevel.
            val auspicious = starResult.isAuspicious
            val fortune = fortuneLabel(starResult.auspiciousLevel)
            val labelText = "${gua.direction}\n${starResult.name}·$fortune"
            labelFeatures.add(createLabelFeature(lat, lng, gua.centerDeg, radius * 0.85, labelText, auspicious))
        }

        updateSectorSource(sectorFeatures)
        updateLabelSource(labelFeatures)
    }

    /**
     * Renders the auxiliary-star result as sectors, with fixed fortune text chosen by the
     * isAuspicious flag.
     */
    private fun renderAuxStars(lat: Double, lng: Double, auxStarResult: AuxStarResult, theme: PaipanTheme) {
        val features = mutableListOf<Feature>()
        val labelFeatures = mutableListOf<Feature>()
        for (gua in LuopanData.BAGUA_LIST) {
            val star = auxStarResult.starEntries[gua.luoshuNumber] ?: continue
            val color = theme.getResultColor(star.starName)
            val hex = toHexColor(color)
            val fortune = if (star.isAuspicious) "吉水" else "凶水"
            val labelText = "${gua.direction}\n${star.starName}·$fortune"
            features.add(createSectorFeature(lat, lng, gua.centerDeg - 22.5, gua.centerDeg + 22.5, radius, hex))
            labelFeatures.add(createLabelFeature(lat, lng, gua.centerDeg, radius * 0.85, labelText, star.isAuspicious))
        }
        updateSectorSource(features)
        updateLabelSource(labelFeatures)
    }

    fun showHouseStars(lat: Double, lng: Double, houseStars: Map<Int, YearStarEntry>, theme: PaipanTheme) {
        // Only the cached projection's type and payload change; the centre point is not cached.
        projection = CachedProjection(type = "eight_mansions", houseStars = houseStars, theme = theme)
        renderHouseStars(lat, lng, houseStars, theme)
    }

    fun showNineStars(lat: Double, lng: Double, result: NineStarResult, theme: PaipanTheme) {
        projection = CachedProjection(type = "nine_star", nineStarResult = result, theme = theme)
        renderNineStars(lat, lng, result, theme)
    }

    fun showAuxStars(lat: Double, lng: Double, result: AuxStarResult, theme: PaipanTheme) {
        projection = CachedProjection(type = "aux_star", auxStarResult = result, theme = theme)
        renderAuxStars(lat, lng, result, theme)
    }

    /**
     * Can be called again for the same or a reloaded style; each source and layer is added only if
     * it does not already exist.
     */
    fun ensureReady(style: Style) {
        this.style = style

        if (!style.styleSourceExists(SECTOR_SOURCE_ID)) {
            style.addSource(geoJsonSource(SECTOR_SOURCE_ID) {
                featureCollection(FeatureCollection.fromFeatures(emptyList<Feature>()))
            })
        }

        if (!style.styleLayerExists(SECTOR_FILL_LAYER_ID)) {
            // The fill and line layers both read SECTOR_SOURCE_ID, so one feature list drives both
            // the translucent fill and the outline.
            style.addLayer(fillLayer(SECTOR_FILL_LAYER_ID, SECTOR_SOURCE_ID) {
                fillColor(Expression.get("color"))
                fillOpacity(0.35)
            })
        }

        if (!style.styleLayerExists(SECTOR_LINE_LAYER_ID)) {
            style.addLayer(lineLayer(SECTOR_LINE_LAYER_ID, SECTOR_SOURCE_ID) {
                lineColor(Expression.get("color"))
                lineWidth(2.0)
                lineOpacity(0.6)
            })
        }

        if (!style.styleSourceExists(SECTOR_LABEL_SOURCE_ID)) {
            style.addSource(geoJsonSource(SECTOR_LABEL_SOURCE_ID) {
                featureCollection(FeatureCollection.fromFeatures(emptyList<Feature>()))
            })
        }

        if (!style.styleLayerExists(SECTOR_LABEL_LAYER_ID)) {
            // The symbol layer reads label, textColor and haloColor from each feature made by
            // createLabelFeature.
            style.addLayer(symbolLayer(SECTOR_LABEL_LAYER_ID, SECTOR_LABEL_SOURCE_ID) {
                textField(Expression.get("label"))
                textSize(13.0)
                textColor(Expression.get("textColor"))
                textHaloColor(Expression.get("haloColor"))
                textHaloWidth(2.0)
                textAnchor(TextAnchor.CENTER)
                // Overlap is allowed so that all eight direction labels stay shown near the
                // centre.
                textAllowOverlap(true)
                textFont(listOf("DIN Pro Bold", "Arial Unicode MS Bold"))
            })
        }
    }

    private fun updateLabelSource(features: List<Feature>) {
        val s = style ?: return
        // If the source was removed, getSourceAs yields null and the update is skipped.
        s.getSourceAs<GeoJsonSource>(SECTOR_LABEL_SOURCE_ID)
            ?.featureCollection(FeatureCollection.fromFeatures(features))
    }

    private fun updateSectorSource(features: List<Feature>) {
        val s = style ?: return
        s.getSourceAs<GeoJsonSource>(SECTOR_SOURCE_ID)
            ?.featureCollection(FeatureCollection.fromFeatures(features))
    }

}
