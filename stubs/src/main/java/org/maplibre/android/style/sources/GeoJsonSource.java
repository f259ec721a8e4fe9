// Stand-in for MapLibre Android's GeoJsonSource: holds the GeoJSON features it was given.
package org.maplibre.android.style.sources;

import org.maplibre.android.style.expressions.Expression;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource extends Source {
    private List<Feature> features = new ArrayList<>();

    public GeoJsonSource(String id) {
        super(id);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        setGeoJson(features);
    }

    public void setGeoJson(FeatureCollection collection) {
        List<Feature> list = collection == null ? null : collection.features();
        features = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The source's features; the filter is not applied by this stand-in. */
    public List<Feature> querySourceFeatures(Expression filter) {
        return new ArrayList<>(features);
    }
}
