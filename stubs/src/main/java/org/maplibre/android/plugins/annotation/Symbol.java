// Stand-in for the MapLibre annotation plugin's Symbol: an icon annotation made by SymbolManager.
package org.maplibre.android.plugins.annotation;

import org.maplibre.android.geometry.LatLng;

public class Symbol {
    private final long id;
    private final LatLng latLng;
    private final String iconImage;
    private final Float iconRotate;
    private final Float iconSize;
    private final Float iconOpacity;

    Symbol(long id, SymbolOptions options) {
        this.id = id;
        latLng = options.latLng;
        iconImage = options.iconImage;
        iconRotate = options.iconRotate;
        iconSize = options.iconSize;
        iconOpacity = options.iconOpacity;
    }

    public long getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getIconImage() {
        return iconImage;
    }

    public Float getIconRotate() {
        return iconRotate;
    }

    public Float getIconSize() {
        return iconSize;
    }

    public Float getIconOpacity() {
        return iconOpacity;
    }
}
