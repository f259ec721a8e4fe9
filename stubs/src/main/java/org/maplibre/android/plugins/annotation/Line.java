// Stand-in for the MapLibre annotation plugin's Line: a polyline annotation made by LineManager.
package org.maplibre.android.plugins.annotation;

import com.google.gson.JsonElement;

import org.maplibre.android.geometry.LatLng;

import java.util.List;

public class Line {
    private final long id;
    private final List<LatLng> latLngs;
    private JsonElement data;
    private String lineColor;
    private final Float lineWidth;
    private final Float lineOpacity;

    Line(long id, LineOptions options) {
        this.id = id;
        latLngs = options.latLngs;
        data = options.data;
        lineColor = options.lineColor;
        lineWidth = options.lineWidth;
        lineOpacity = options.lineOpacity;
    }

    public long getId() {
        return id;
    }

    public List<LatLng> getLatLngs() {
        return latLngs;
    }

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public Float getLineWidth() {
        return lineWidth;
    }

    public Float getLineOpacity() {
        return lineOpacity;
    }
}
