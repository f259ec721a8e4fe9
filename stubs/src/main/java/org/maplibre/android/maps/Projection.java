// Stand-in for MapLibre Android's Projection: converts between LatLng and screen pixels with a
// plain Web-Mercator mapping (512 dp world tile, no bearing or tilt) centred on the camera target
// in the middle of the MapView.
package org.maplibre.android.maps;

import android.graphics.PointF;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;

public class Projection {
    private static final double MAX_LATITUDE = 85.051128779806604;

    private final MapLibreMap map;
    private final MapView mapView;

    Projection(MapLibreMap map, MapView mapView) {
        this.map = map;
        this.mapView = mapView;
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = worldSize(camera);
        double x = mapView.getWidth() / 2.0 + (mercatorX(latLng.getLongitude()) - mercatorX(camera.target.getLongitude())) * scale;
        double y = mapView.getHeight() / 2.0 + (mercatorY(latLng.getLatitude()) - mercatorY(camera.target.getLatitude())) * scale;
        return new PointF((float) x, (float) y);
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = worldSize(camera);
        double x = mercatorX(camera.target.getLongitude()) + (point.x - mapView.getWidth() / 2.0) / scale;
        double y = mercatorY(camera.target.getLatitude()) + (point.y - mapView.getHeight() / 2.0) / scale;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    private double worldSize(CameraPosition camera) {
        return 512 * Math.pow(2, camera.zoom) * mapView.getResources().getDisplayMetrics().density;
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
