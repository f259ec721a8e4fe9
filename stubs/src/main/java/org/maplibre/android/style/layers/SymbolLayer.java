// Stand-in for MapLibre Android's SymbolLayer: icons placed at a GeoJSON source's points. Holds the
// icon properties; MapLibreMap.queryRenderedFeatures hit-tests with them.
package org.maplibre.android.style.layers;

public class SymbolLayer extends Layer {
    private final String sourceId;

    public SymbolLayer(String id, String sourceId) {
        super(id);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public SymbolLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }

    public PropertyValue<?> getIconImage() {
        return getProperty("icon-image");
    }

    public PropertyValue<?> getIconSize() {
        return getProperty("icon-size");
    }

    public PropertyValue<?> getIconAnchor() {
        return getProperty("icon-anchor");
    }

    public PropertyValue<?> getIconOffset() {
        return getProperty("icon-offset");
    }
}
