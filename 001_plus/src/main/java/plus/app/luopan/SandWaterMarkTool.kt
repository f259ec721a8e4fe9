/*
 * Mirrors an in-memory list of marks onto a Mapbox style as coloured text labels. init must run
 * with the style first. updateSource writes through the GeoJSON source that init creates or finds,
 * and it does nothing while that source is null. After changing marks, callers call updateSource,
 * which rebuilds every feature for the symbol layer to draw.
 */
package plus.app.luopan

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs

class SandWaterMarkTool {
    private var geoSource: GeoJsonSource? = null
    private var initialized = false

    val marks = ArrayList<MarkEntry>()
    private var nextMarkId = 1L

    var layerReady = false

    var centerLat: Double = 0.0
    var centerLng: Double = 0.0
    var selectedLabel: String? = null
    var markerSize: Float = 0f

    fun init(style: Style) {
        if (initialized) return

        // Reuses a source with this id if the style already has one, rather than adding a
        // duplicate.
        if (!style.styleSourceExists("lorneto-sandwater-source")) {
            geoSource = geoJsonSource("lorneto-sandwater-source") {
                featureCollection(FeatureCollection.fromFeatures(emptyList()))
            }.also { style.addSource(it) }
        } else {
            geoSource = style.getSourceAs("lorneto-sandwater-source")
        }

        if (!style.styleLayerExists("lorneto-sandwater-layer")) {
            val symbolLayer = symbolLayer("lorneto-sandwater-layer", "lorneto-sandwater-source") {
                // Text and colour are read per feature from the properties written in
                // updateSource.
                textField(Expression.get("label"))
                textColor(Expression.get("textColor"))
                textSize(14.0)
                textHaloColor("#FFFFFF")
                textHaloWidth(1.5)
                // With the next line, this keeps every label drawn even where marks crowd
                // together.
                textAllowOverlap(true)
                textIgnorePlacement(true)
            }
            style.addLayer(symbolLayer)
        }

        initialized = true
    }

    fun updateSource() {
        val features = marks.map { mark ->
            val textColor = if (mark.isAuspicious) "#2E7D32" else "#C62828"
            // Point takes longitude first, so lat and lng are swapped here.
            Feature.fromGeometry(
                Point.fromLngLat(mark.lng, mark.lat),
                JsonObject().apply {
                    addProperty("id", mark.id)
                    addProperty("label", mark.label)
                    addProperty("textColor", textColor)
                }
            )
        }
        // Replaces the whole collection, so marks removed from the list vanish on the next call.
        geoSource?.featureCollection(FeatureCollection.fromFeatures(features))
    }
}
