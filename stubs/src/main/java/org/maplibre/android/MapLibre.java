// Stand-in for MapLibre Android's org.maplibre.android.MapLibre (the SDK's one-time setup): there
// is no native library to load, so it only hands out the one instance.
package org.maplibre.android;

import android.content.Context;

public class MapLibre {
    private static MapLibre instance;

    public static synchronized MapLibre getInstance(Context context) {
        if (instance == null) {
            instance = new MapLibre();
        }
        return instance;
    }
}
