// Stand-in for MapLibre Android's RasterLayer: shows a raster source's tiles (here: keeps the ids).
package org.maplibre.android.style.layers;

public class RasterLayer extends Layer {
    private final String sourceId;

    public RasterLayer(String id, String sourceId) {
        super(id);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }
}
