/*
 * Supplies a GeoJSON source builder callback that gives the source an empty feature collection, so
 * layers can attach before any features exist.
 */
package plus.app.luopan

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

private object SandWaterMarkToolInit1 : Function1<GeoJsonSource.Builder, Unit> {
    override fun invoke(it: GeoJsonSource.Builder) {
        // Start with an empty feature collection
        it.featureCollection(FeatureCollection.fromFeatures(emptyList<Feature>()))
    }
}
