/*
 * Tests whether a coordinate lies inside the China or Taiwan boundary parsed from GeoJSON assets.
 * Each public check first rejects non-finite or out-of-range input, then normalizes longitude,
 * then fetches that boundary's polygon list. The first request for each boundary reads and parses
 * its asset under a shared lock, and the result is cached in a volatile field for later calls.
 * Each polygon is an outer ring minus holes. Each ring first does a bounding-box check, then an
 * on-edge test, then even-odd ray casting.
 */
package com.zenrera.hdearth.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks whether a latitude/longitude lies inside the China or Taiwan
 * boundary polygons loaded from GeoJSON assets.
 */
public final class ChinaBoundaryUtils {
    /**
     * These names are resolved against the app's assets folder, not the file system.
     */
    private static final String CHINA_BOUNDARY_ASSET = "china_boundary_osm.geojson";
    private static final String TAIWAN_BOUNDARY_ASSET = "taiwan_adm0.geojson";

    /**
     * One lock serves both boundaries, so parsing one blocks a concurrent first load of the other.
     */
    private static final Object BOUNDARY_LOCK = new Object();
    /**
     * Volatile lets the unsynchronized fast-path read in getBoundary see a fully built list once
     * it has been assigned.
     */
    private static volatile List<Polygon> chinaPolygons;
    private static volatile List<Polygon> taiwanPolygons;

    private ChinaBoundaryUtils() {
    }

    /**
     * The first call for a boundary may read and parse the asset on the calling thread. A load
     * that throws caches nothing, so the next call retries.
     */
    public static boolean isInsideChina(Context context, double lat, double lon)
            throws IOException, JSONException {
        if (!isValidCoordinate(lat, lon)) {
            return false;
        }
        // Longitude is normalized before the test, so 190 is checked as -170 against the asset's
        // coordinates.
        return isInsideBoundary(lat, normalizeLongitude(lon),
                getBoundary(context, false));
    }

    public static boolean isInsideTaiwan(Context context, double lat, double lon)
            throws IOException, JSONException {
        if (!isValidCoordinate(lat, lon)) {
            return false;
        }
        return isInsideBoundary(lat, normalizeLongitude(lon),
                getBoundary(context, true));
    }

    /**
     * Normalizes a longitude to the range [-180, 180).
     */
    public static double normalizeLongitude(double lon) {
        if (Double.isNaN(lon) || Double.isInfinite(lon)) {
            return lon;
        }
        // Java's % keeps the sign of the dividend, so adding 360 and taking % again forces a
        // non-negative result. For lon = -190: (-10 % 360) = -10, plus 360 = 350, minus 180 = 170;
        // 180 maps to -180.
        return ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }

    private static boolean isValidCoordinate(double lat, double lon) {
        // Latitude must be within [-90, 90], but any finite longitude passes because it is
        // normalized afterwards.
        return !Double.isNaN(lat) && !Double.isInfinite(lat)
                && !Double.isNaN(lon) && !Double.isInfinite(lon)
                && lat >= -90.0 && lat <= 90.0;
    }

    private static boolean isInsideBoundary(double lat, double lon, List<Polygon> polygons) {
        for (Polygon polygon : polygons) {
            // The ring arrays hold GeoJSON x/y order, so the point is passed as (lon, lat); the
            // first polygon that matches returns true.
            if (polygon.contains(lon, lat)) {
                return true;
            }
        }
        return false;
    }

    private static List<Polygon> getBoundary(Context context, boolean taiwan)
            throws IOException, JSONException {
        // Double-checked locking: this unlocked read serves every call after loading. The second
        // read below, under the lock, stops two racing threads from both parsing the asset.
        List<Polygon> cached = taiwan ? taiwanPolygons : chinaPolygons;
        if (cached != null) {
            return cached;
        }

        synchronized (BOUNDARY_LOCK) {
            cached = taiwan ? taiwanPolygons : chinaPolygons;
            if (cached != null) {
                return cached;
            }

            String asset = taiwan ? TAIWAN_BOUNDARY_ASSET : CHINA_BOUNDARY_ASSET;
            List<Polygon> parsed = new ArrayList<>();
            addAssetPolygons(context, asset, parsed);
            // A boundary with no usable polygons, such as features whose rings arrays are all
            // empty, is an error and is not cached.
            if (parsed.isEmpty()) {
                throw new JSONException("Boundary has no polygons: " + asset);
            }

            // Callers receive the cached list itself, so it is wrapped to stop anyone changing
            // shared state.
            List<Polygon> immutable = Collections.unmodifiableList(parsed);
            if (taiwan) {
                taiwanPolygons = immutable;
            } else {
                chinaPolygons = immutable;
            }
            return immutable;
        }
    }

    private static void addAssetPolygons(Context context, String asset, List<Polygon> polygons)
            throws IOException, JSONException {
        StringBuilder json = new StringBuilder();
        // The whole asset is read into memory as UTF-8 text in 8192-char chunks before parsing.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(asset), StandardCharsets.UTF_8))) {
            char[] buffer = new char[8192];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                json.append(buffer, 0, count);
            }
        }

        JSONObject geoJson = new JSONObject(json.toString());
        JSONArray features = geoJson.getJSONArray("features");
        if (features.length() == 0) {
            throw new JSONException("Boundary has no features: " + asset);
        }

        for (int featureIndex = 0; featureIndex < features.length(); featureIndex++) {
            JSONObject geometry = features.getJSONObject(featureIndex).getJSONObject("geometry");
            String type = geometry.getString("type");
            JSONArray coordinates = geometry.getJSONArray("coordinates");
            // A Polygon's coordinates are an array of rings; a MultiPolygon adds one more level,
            // an array of such polygons. Any other geometry type aborts the whole load.
            if ("Polygon".equals(type)) {
                addPolygon(polygons, coordinates);
            } else if ("MultiPolygon".equals(type)) {
                for (int polygonIndex = 0; polygonIndex < coordinates.length(); polygonIndex++) {
                    addPolygon(polygons, coordinates.getJSONArray(polygonIndex));
                }
            } else {
                throw new JSONException("Unsupported boundary geometry: " + type);
            }
        }
    }

    private static void addPolygon(List<Polygon> polygons, JSONArray rings)
            throws JSONException {
        // An empty rings array is skipped without error.
        if (rings.length() == 0) {
            return;
        }
        // Following GeoJSON, ring 0 is the outer boundary and every later ring is a hole.
        Ring outer = parseRing(rings.getJSONArray(0));
        List<Ring> holes = new ArrayList<>();
        for (int ringIndex = 1; ringIndex < rings.length(); ringIndex++) {
            holes.add(parseRing(rings.getJSONArray(ringIndex)));
        }
        polygons.add(new Polygon(outer, holes));
    }

    private static Ring parseRing(JSONArray coordinates) throws JSONException {
        int count = coordinates.length();
        // A closed ring needs at least three corners plus the repeated first point, so fewer than
        // 4 positions are rejected.
        if (count < 4) {
            throw new JSONException("Invalid boundary ring");
        }

        double[] longitudes = new double[count];
        double[] latitudes = new double[count];
        double minLongitude = Double.POSITIVE_INFINITY;
        double maxLongitude = Double.NEGATIVE_INFINITY;
        double minLatitude = Double.POSITIVE_INFINITY;
        double maxLatitude = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < count; i++) {
            JSONArray point = coordinates.getJSONArray(i);
            // Positions are [longitude, latitude]; any further elements, such as altitude, are
            // ignored.
            double longitude = point.getDouble(0);
            double latitude = point.getDouble(1);
            longitudes[i] = longitude;
            latitudes[i] = latitude;
            minLongitude = Math.min(minLongitude, longitude);
            maxLongitude = Math.max(maxLongitude, longitude);
            minLatitude = Math.min(minLatitude, latitude);
            maxLatitude = Math.max(maxLatitude, latitude);
        }
        return new Ring(longitudes, latitudes, minLongitude, maxLongitude,
                minLatitude, maxLatitude);
    }

    private static final class Polygon {
        private final Ring outer;
        private final List<Ring> holes;

        private Polygon(Ring outer, List<Ring> holes) {
            this.outer = outer;
            this.holes = holes;
        }

        /**
         * A point on a hole's edge counts as inside that hole, so it is reported as outside the
         * polygon.
         */
        private boolean contains(double longitude, double latitude) {
            if (!outer.contains(longitude, latitude)) {
                return false;
            }
            for (Ring hole : holes) {
                if (hole.contains(longitude, latitude)) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final class Ring {
        /**
         * Tolerance in coordinate degrees, used both to widen the bounding box and to test for
         * edges.
         */
        private static final double EDGE_EPSILON = 1.0e-8;

        private final double[] longitudes;
        private final double[] latitudes;
        private final double minLongitude;
        private final double maxLongitude;
        private final double minLatitude;
        private final double maxLatitude;

        private Ring(double[] longitudes, double[] latitudes,
                     double minLongitude, double maxLongitude,
                     double minLatitude, double maxLatitude) {
            this.longitudes = longitudes;
            this.latitudes = latitudes;
            this.minLongitude = minLongitude;
            this.maxLongitude = maxLongitude;
            this.minLatitude = minLatitude;
            this.maxLatitude = maxLatitude;
        }

        private boolean contains(double longitude, double latitude) {
            // A cheap rejection before scanning every edge; the epsilon margin keeps points on the
            // box edge in play for the edge test.
            if (longitude < minLongitude - EDGE_EPSILON
                    || longitude > maxLongitude + EDGE_EPSILON
                    || latitude < minLatitude - EDGE_EPSILON
                    || latitude > maxLatitude + EDGE_EPSILON) {
                return false;
            }

            boolean inside = false;
            // Starting previous at the last index makes the first edge join the last vertex to the
            // first. For a closed GeoJSON ring that edge has zero length and matches only the
            // vertex itself.
            int previous = longitudes.length - 1;
            for (int current = 0; current < longitudes.length; previous = current++) {
                double currentLongitude = longitudes[current];
                double currentLatitude = latitudes[current];
                double previousLongitude = longitudes[previous];
                double previousLatitude = latitudes[previous];
                if (isOnSegment(longitude, latitude, previousLongitude,
                        previousLatitude, currentLongitude, currentLatitude)) {
                    // Points on an edge return true at once instead of relying on ray casting,
                    // whose result on the boundary is not consistent.
                    return true;
                }
                // Counts edges crossed by a ray from the point toward larger longitude. The strict
                // > on both ends counts a vertex at the point's latitude once, and it skips
                // horizontal edges, so the division never sees equal latitudes. For the square
                // (0,0),(10,0),(10,10),(0,10) and point (5,5), only the x=10 edge lies east,
                // giving one crossing, so the point is inside.
                boolean intersect = ((currentLatitude > latitude)
                        != (previousLatitude > latitude))
                        && (longitude < (previousLongitude - currentLongitude)
                        * (latitude - currentLatitude)
                        / (previousLatitude - currentLatitude)
                        + currentLongitude);
                if (intersect) {
                    inside = !inside;
                }
            }
            return inside;
        }

        private boolean isOnSegment(double longitude, double latitude,
                                    double startLongitude, double startLatitude,
                                    double endLongitude, double endLatitude) {
            // The cross product equals perpendicular distance times segment length. Compared
            // against epsilon times max(1, length), the distance limit is epsilon for segments of
            // length 1 or more, and epsilon/length for shorter ones.
            double dx = endLongitude - startLongitude;
            double dy = endLatitude - startLatitude;
            double segmentLength = Math.sqrt(dx * dx + dy * dy);
            double distance = Math.abs((longitude - startLongitude) * dy
                    - (latitude - startLatitude) * dx);
            if (distance > EDGE_EPSILON * Math.max(1.0, segmentLength)) {
                return false;
            }
            // The collinearity test alone would accept points anywhere on the infinite line, so
            // this box clamps the match to the segment's own extent.
            return longitude >= Math.min(startLongitude, endLongitude) - EDGE_EPSILON
                    && longitude <= Math.max(startLongitude, endLongitude) + EDGE_EPSILON
                    && latitude >= Math.min(startLatitude, endLatitude) - EDGE_EPSILON
                    && latitude <= Math.max(startLatitude, endLatitude) + EDGE_EPSILON;
        }
    }
}
