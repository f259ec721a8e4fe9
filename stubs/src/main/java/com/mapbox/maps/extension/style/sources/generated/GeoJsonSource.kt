// Stand-in for Mapbox Maps SDK's GeoJsonSource and its builder: keeps the FeatureCollection last set
// on it, draws nothing.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.extension.style.sources.Source

class GeoJsonSource(builder: Builder) : Source(builder.sourceId) {
    var featureCollection: FeatureCollection? = builder.featureCollection
        private set

    fun featureCollection(value: FeatureCollection) { featureCollection = value }

    class Builder(val sourceId: String) {
        internal var featureCollection: FeatureCollection? = null

        fun featureCollection(value: FeatureCollection) { featureCollection = value }
    }
}

fun geoJsonSource(id: String, block: GeoJsonSource.Builder.() -> Unit) =
    GeoJsonSource(GeoJsonSource.Builder(id).apply(block))
