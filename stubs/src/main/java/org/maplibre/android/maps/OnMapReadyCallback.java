// Stand-in for MapLibre Android's OnMapReadyCallback: told when MapView's map can be used.
package org.maplibre.android.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapLibreMap map);
}
