// Stand-in for the MapLibre annotation plugin's LineOptions: what a new Line is made of.
package org.maplibre.android.plugins.annotation;

import com.google.gson.JsonElement;

import org.maplibre.android.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LineOptions {
    List<LatLng> latLngs = new ArrayList<>();
    JsonElement data;
    String lineColor;
    Float lineWidth;
    Float lineOpacity;

    public LineOptions withLatLngs(List<LatLng> latLngs) {
        this.latLngs = new ArrayList<>(latLngs);
        return this;
    }

    public LineOptions withData(JsonElement data) {
        this.data = data;
        return this;
    }

    public LineOptions withLineColor(String lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public LineOptions withLineWidth(Float lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public LineOptions withLineOpacity(Float lineOpacity) {
        this.lineOpacity = lineOpacity;
        return this;
    }
}
