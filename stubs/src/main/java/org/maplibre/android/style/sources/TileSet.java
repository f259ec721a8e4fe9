// Stand-in for MapLibre Android's TileSet: a TileJSON version and the tile URL templates.
package org.maplibre.android.style.sources;

public class TileSet {
    private final String[] tiles;

    public TileSet(String tilejson, String... tiles) {
        this.tiles = tiles;
    }

    public String[] getTiles() {
        return tiles;
    }
}
