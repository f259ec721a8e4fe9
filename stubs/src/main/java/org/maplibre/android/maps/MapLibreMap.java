// Stand-in for MapLibre Android's MapLibreMap: holds the camera, the style and the click listeners.
// Draws nothing; queryRenderedFeatures answers from the style's symbol layers and GeoJSON sources,
// placing each icon by the Projection.
package org.maplibre.android.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.PropertyValue;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MapLibreMap {
    /** Side in dp of the spot hit-tested for a symbol whose icon image is unknown. */
    private static final float DEFAULT_HIT_SIZE = 16f;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private final List<Style.OnStyleLoaded> styleWaiters = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private double maxZoom = 25.5;
    private Style style;
    private boolean styleLoaded;

    MapLibreMap(MapView mapView) {
        this.mapView = mapView;
        projection = new Projection(this, mapView);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
        setCameraPosition(cameraPosition);
    }

    /** Moves the camera at once; the zoom is kept within the max zoom preference. */
    public void setCameraPosition(CameraPosition position) {
        LatLng target = position.target != null ? position.target : cameraPosition.target;
        cameraPosition = new CameraPosition(target, Math.min(position.zoom, maxZoom), position.tilt, position.bearing);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The new style counts as loaded on the next turn of the main looper. */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        Style newStyle = new Style(builder);
        style = newStyle;
        styleLoaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (style != newStyle) {
                return;
            }
            styleLoaded = true;
            if (callback != null) {
                callback.onStyleLoaded(newStyle);
            }
            List<Style.OnStyleLoaded> waiters = new ArrayList<>(styleWaiters);
            styleWaiters.clear();
            for (Style.OnStyleLoaded waiter : waiters) {
                waiter.onStyleLoaded(newStyle);
            }
        });
    }

    /** The loaded style, or null while none is loaded. */
    public Style getStyle() {
        return styleLoaded ? style : null;
    }

    /** Calls back at once when a style is loaded, else once it is. */
    public void getStyle(Style.OnStyleLoaded callback) {
        if (styleLoaded) {
            callback.onStyleLoaded(style);
        } else {
            styleWaiters.add(callback);
        }
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    /** A tap on the MapView: listeners in the order added until one consumes it. */
    void onTap(PointF point) {
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapClickListener listener : new ArrayList<>(clickListeners)) {
            if (listener.onMapClick(latLng)) {
                return;
            }
        }
    }

    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        return queryRenderedFeatures(new RectF(point.x, point.y, point.x, point.y), layerIds);
    }

    /** Features of the named symbol layers (all when none is named) whose icon meets the box, top layer first. */
    public List<Feature> queryRenderedFeatures(RectF box, String... layerIds) {
        List<Feature> found = new ArrayList<>();
        Style current = getStyle();
        if (current == null) {
            return found;
        }
        List<String> wanted = Arrays.asList(layerIds);
        List<Layer> layers = current.getLayers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (!(layer instanceof SymbolLayer) || (!wanted.isEmpty() && !wanted.contains(layer.getId()))) {
                continue;
            }
            Source source = current.getSource(((SymbolLayer) layer).getSourceId());
            if (!(source instanceof GeoJsonSource)) {
                continue;
            }
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(null)) {
                if (feature.geometry() instanceof Point) {
                    RectF icon = iconBox(current, (SymbolLayer) layer, feature);
                    if (icon.left <= box.right && box.left <= icon.right && icon.top <= box.bottom && box.top <= icon.bottom) {
                        found.add(feature);
                    }
                }
            }
        }
        return found;
    }

    /** Screen box of the feature's icon: image size times icon-size, placed by icon-anchor and icon-offset. */
    private RectF iconBox(Style current, SymbolLayer layer, Feature feature) {
        Point point = (Point) feature.geometry();
        PointF at = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
        Object image = value(layer.getIconImage(), null);
        if (image instanceof Expression) {
            Object[] expression = ((Expression) image).toArray();
            image = "get".equals(expression[0]) ? feature.getStringProperty(String.valueOf(expression[1])) : null;
        }
        Bitmap bitmap = image == null ? null : current.getImage(image.toString());
        float size = ((Number) value(layer.getIconSize(), 1f)).floatValue();
        float density = mapView.getResources().getDisplayMetrics().density;
        float width = (bitmap != null ? bitmap.getWidth() : DEFAULT_HIT_SIZE * density) * size;
        float height = (bitmap != null ? bitmap.getHeight() : DEFAULT_HIT_SIZE * density) * size;
        String anchor = (String) value(layer.getIconAnchor(), "center");
        float left = anchor.contains("left") ? 0 : anchor.contains("right") ? -width : -width / 2;
        float top = anchor.startsWith("top") ? 0 : anchor.startsWith("bottom") ? -height : -height / 2;
        Float[] offset = (Float[]) value(layer.getIconOffset(), new Float[]{0f, 0f});
        left += at.x + offset[0] * size;
        top += at.y + offset[1] * size;
        return new RectF(left, top, left + width, top + height);
    }

    private static Object value(PropertyValue<?> property, Object fallback) {
        return property != null && property.value != null ? property.value : fallback;
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }
}
