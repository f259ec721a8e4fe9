// Stand-in for the MapLibre annotation plugin's LineManager: keeps the lines it creates by id.
// It listens to map clicks like the plugin does: a click within reach of a line (half its width,
// at least TOUCH_SLOP dp) goes to the line click listeners, the topmost line first.
package org.maplibre.android.plugins.annotation;

import android.graphics.PointF;

import androidx.collection.LongSparseArray;

import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.Style;

import java.util.ArrayList;
import java.util.List;

public class LineManager {
    private static final float TOUCH_SLOP = 10f;

    private final MapLibreMap map;
    private final float density;
    private final LongSparseArray<Line> annotations = new LongSparseArray<>();
    private final List<OnLineClickListener> clickListeners = new ArrayList<>();
    private long nextId;

    public LineManager(MapView mapView, MapLibreMap map, Style style) {
        this.map = map;
        density = mapView.getResources().getDisplayMetrics().density;
        map.addOnMapClickListener(point -> {
            PointF at = map.getProjection().toScreenLocation(point);
            for (int i = annotations.size() - 1; i >= 0; i--) {
                Line line = annotations.valueAt(i);
                if (isNear(line, at)) {
                    for (OnLineClickListener listener : new ArrayList<>(clickListeners)) {
                        if (listener.onAnnotationClick(line)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            return false;
        });
    }

    public Line create(LineOptions options) {
        Line line = new Line(nextId++, options);
        annotations.put(line.getId(), line);
        return line;
    }

    /** The line object already holds its new values; a line not (or no longer) managed is ignored. */
    public void update(Line line) {
        if (annotations.get(line.getId()) != null) {
            annotations.put(line.getId(), line);
        }
    }

    public LongSparseArray<Line> getAnnotations() {
        return annotations;
    }

    public void addClickListener(OnLineClickListener listener) {
        clickListeners.add(listener);
    }

    /** Forgets the lines and their click listeners, as the plugin does when the map goes. */
    public void onDestroy() {
        annotations.clear();
        clickListeners.clear();
    }

    private boolean isNear(Line line, PointF at) {
        float width = line.getLineWidth() != null ? line.getLineWidth() : 1f;
        float reach = Math.max(width / 2, TOUCH_SLOP) * density;
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < line.getLatLngs().size(); i++) {
            points.add(map.getProjection().toScreenLocation(line.getLatLngs().get(i)));
        }
        for (int i = 1; i < points.size(); i++) {
            if (distance(at, points.get(i - 1), points.get(i)) <= reach) {
                return true;
            }
        }
        return false;
    }

    /** Distance from p to the segment a-b. */
    private static double distance(PointF p, PointF a, PointF b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared));
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }
}
