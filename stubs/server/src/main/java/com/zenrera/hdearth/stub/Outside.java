package com.zenrera.hdearth.stub;

import static com.zenrera.hdearth.stub.StubServer.data;
import static com.zenrera.hdearth.stub.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrera.hdearth.stub.StubServer.Reply;
import com.zenrera.hdearth.stub.StubServer.Req;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the outside web servers the app calls by fixed URLs: travel content (rover.hellobike.com/api, from
 * data/rover.json), geocoding and place search (nearest place of data/places.json), elevation and weather values
 * (a plain formula of the coordinates: no real terrain or weather), the weather tile run index, history-imagery
 * auth, the public-IP lookup, the Baidu panorama lookup, the VR marker service and map tiles (plain PNGs; a
 * token reported disabled gets 401). Returns null for what it doesn't serve.
 */
final class Outside {
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
    private static final DateTimeFormatter YMDH = DateTimeFormatter.ofPattern("yyyyMMddHH");
    private static final Set<String> TILE_HOSTS = Set.of("tiles.geovisearth.com", "tiles3.geovisearth.com",
            "api.jl1mall.com", "t0.tianditu.gov.cn", "server.arcgisonline.com");
    /** Per weather variable: base value and swing of the formula. */
    private static final Map<String, double[]> WEATHER = Map.ofEntries(Map.entry("temperature_2m", new double[] {15, 12}),
            Map.entry("wind_speed_10m", new double[] {5, 4}), Map.entry("wind_gusts_10m", new double[] {8, 6}),
            Map.entry("pressure_msl", new double[] {1013, 12}), Map.entry("relative_humidity_2m", new double[] {60, 30}),
            Map.entry("cloud_cover", new double[] {50, 50}), Map.entry("visibility", new double[] {20000, 10000}),
            Map.entry("snowfall", new double[] {0, 0.4}), Map.entry("showers", new double[] {0, 2}),
            Map.entry("precipitation", new double[] {0.5, 2}), Map.entry("snow_depth", new double[] {0, 0.3}),
            Map.entry("wave_height", new double[] {1.2, 0.8}), Map.entry("wind_wave_height", new double[] {0.6, 0.4}),
            Map.entry("swell_wave_height", new double[] {0.8, 0.5}));

    private final Set<String> disabledTokens;
    private final JsonArray places = data("places.json").getAsJsonArray();
    private final JsonArray vr = data("vr.json").getAsJsonArray();
    private final JsonObject rover = data("rover.json").getAsJsonObject();

    Outside(Set<String> disabledTokens) {
        this.disabledTokens = disabledTokens;
    }

    Reply handle(Req r) throws IOException {
        String p = r.path;
        if (p.equals("/api/getVrData")) { // HomeFragment's plain-http VR marker service (reached as proxy)
            return vrMarkers(r);
        }
        switch (r.host) {
            case "rover.hellobike.com":
                return rover(r);
            case "media.example":
                if (p.equals("/rover/frontCity.json")) {
                    return Reply.json(200, rover.get("cities"));
                } else if (p.startsWith("/rover/polyline/")) {
                    return polyline(p.substring(16));
                } else if (p.startsWith("/rover/desc/")) {
                    JsonObject track = find(rover.get("maps"), p.substring(12).replace(".html", ""));
                    return track == null ? null : Reply.html(track.get("name").getAsString(), track.get("operationDesc").getAsString());
                }
                return null;
            case "api.open-meteo.com":
            case "marine-api.open-meteo.com":
                return p.equals("/v1/elevation") ? elevation(r) : weather(r);
            case "api.open-elevation.com": {
                JsonArray results = new JsonArray();
                for (String loc : r.param("locations").split("\\|")) {
                    double[] ll = pair(loc);
                    results.add(obj("latitude", ll[0], "longitude", ll[1], "elevation", elevation(ll[0], ll[1])));
                }
                return Reply.json(200, obj("results", results));
            }
            case "api.mapbox.com": { // .../tilequery/<lng>,<lat>.json: the contour line just below the point
                double[] ll = pair(p.substring(p.lastIndexOf('/') + 1).replace(".json", ""));
                JsonObject f = obj("type", "Feature", "properties", obj("ele", (int) (elevation(ll[1], ll[0]) / 10) * 10));
                return Reply.json(200, obj("type", "FeatureCollection", "features", List.of(f)));
            }
            case "api.tianditu.gov.cn":
                return p.equals("/v2/search") ? search(JsonParser.parseString(r.param("postStr")).getAsJsonObject())
                        : geocode(JsonParser.parseString(r.param("postStr")).getAsJsonObject());
            case "apis.map.qq.com": {
                double[] ll = pair(r.param("location"));
                JsonObject place = nearest(ll[1], ll[0]);
                return Reply.json(200, obj("status", 0, "message", "query ok", "result", obj("address", address(place),
                        "address_component", obj("province", place.get("province"), "city", place.get("city"), "district", place.get("district")))));
            }
            case "api.ipify.org": // the caller's public address
                return Reply.text("text/plain", r.remote);
            case "api.weather-tiles.example":
                return p.equals("/v1/runs/current") ? weatherRuns(r.param("layer")) : null;
            case "hismap.quadato.com":
                return p.equals("/history/geauth") ? historyAuth(r.body) : null;
            case "mapsv0.bdimg.com":
                if (r.param("qt").equals("qsdata")) { // one panorama id per point
                    return Reply.json(200, obj("content", obj("id", String.format("09%08X%08X",
                            Math.round(r.num("x", 0) * 1e4), Math.round(r.num("y", 0) * 1e4)))));
                }
                return Reply.png(r.host + p + r.param("sid"));
            case "tiles.geovisearth.com":
                if (p.equals("/geo/v1/geocode/regeoMore")) {
                    double[] ll = pair(r.param("points"));
                    JsonObject place = nearest(ll[0], ll[1]);
                    return Reply.json(200, obj("code", 200, "data", obj("rows", List.of(obj("province", place.get("province"),
                            "city", place.get("city"), "district", place.get("district"), "address", address(place))))));
                } else if (p.equals("/ext/v1/basedatainfo/map/meta")) {
                    return captureTime(r.num("lon", 0), r.num("lat", 0), (int) r.num("zoomLevel", 14));
                } else if (p.startsWith("/plus/v1/time-series/history/years/city/")) {
                    return historyYears(p.substring(p.lastIndexOf('/') + 1));
                } else if (p.endsWith("/range")) {
                    return weatherRange(r.param("start"));
                }
                return tile(r);
            default:
                return TILE_HOSTS.contains(r.host) ? tile(r) : null;
        }
    }

    // ---- travel content (rover) ----

    private Reply rover(Req r) {
        JsonObject maps = rover.getAsJsonObject("maps");
        switch (r.param("action")) {
            case "home.rover.search": { // by city, by label, by page
                String city = r.param("frontCityGuid"), labels = r.param("labelIds");
                JsonArray found = new JsonArray();
                for (JsonElement e : rover.getAsJsonArray("topics")) {
                    JsonObject topic = e.getAsJsonObject().getAsJsonObject("topic");
                    boolean labelHit = labels.isEmpty() || labels.equals("[]");
                    for (JsonElement l : topic.getAsJsonArray("labelInfoList")) {
                        labelHit |= labels.contains("\"" + l.getAsJsonObject().get("labelId").getAsString() + "\"");
                    }
                    if (labelHit && (city.isEmpty() || city.equals(topic.get("frontCityGuid").getAsString()))) {
                        found.add(e);
                    }
                }
                return roverOk(obj("total", found.size(), "data", page(found, r)));
            }
            case "rover.frontCity.queryFile":
                return roverOk(obj("fileUrl", "https://media.example/rover/frontCity.json"));
            case "user.subject.map.detail": {
                JsonObject map = maps.getAsJsonObject(r.param("mapId"));
                if (map == null) {
                    return Reply.json(404, obj("code", 404, "msg", "地图不存在"));
                }
                JsonObject detail = map.deepCopy();
                detail.remove("content");
                Map<String, JsonElement> points = new LinkedHashMap<>(); // each point of the map's content once
                collectPoints(map.get("content"), points);
                detail.add("pointList", StubServer.GSON.toJsonTree(points.values()));
                return roverOk(detail);
            }
            case "user.subject.map.content.list": {
                JsonObject map = maps.getAsJsonObject(r.param("mapId"));
                return roverOk(obj("data", map == null ? new JsonArray() : page(resolve(map.get("content")).getAsJsonArray(), r)));
            }
            case "rover.track.queryOptionByGuid":
            case "rover.point.queryOptionByGuid": {
                JsonElement found = rover.getAsJsonObject("points").get(r.param("guid"));
                found = found != null ? found : find(maps, r.param("guid"));
                return found == null ? Reply.json(404, obj("code", 404, "msg", "内容不存在")) : roverOk(resolve(found));
            }
            default:
                return Reply.json(404, obj("code", 404, "msg", "unknown action " + r.param("action")));
        }
    }

    private static Reply roverOk(JsonElement data) {
        return Reply.json(200, obj("code", 0, "msg", "ok", "data", data));
    }

    /** pageNum (from 1) of pageSize items. */
    private static JsonArray page(JsonArray items, Req r) {
        int size = (int) r.num("pageSize", 20), from = ((int) r.num("pageNum", 1) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, items.size()); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    /** A copy with each "operationPoint" guid replaced by that point of data/rover.json. */
    private JsonElement resolve(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(resolve(x)));
            return out;
        } else if (!e.isJsonObject()) {
            return e;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
            boolean ref = m.getKey().equals("operationPoint") && m.getValue().isJsonPrimitive();
            out.add(m.getKey(), ref ? rover.getAsJsonObject("points").get(m.getValue().getAsString()) : resolve(m.getValue()));
        }
        return out;
    }

    private void collectPoints(JsonElement e, Map<String, JsonElement> points) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> collectPoints(x, points));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (m.getKey().equals("operationPoint")) {
                    points.putIfAbsent(m.getValue().getAsString(), rover.getAsJsonObject("points").get(m.getValue().getAsString()));
                } else {
                    collectPoints(m.getValue(), points);
                }
            }
        }
    }

    /** The object (track, segment ...) with this guid inside e. */
    private static JsonObject find(JsonElement e, String guid) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("guid") && o.get("guid").getAsString().equals(guid)) {
                return o;
            }
            for (Map.Entry<String, JsonElement> m : o.entrySet()) {
                JsonObject f = find(m.getValue(), guid);
                if (f != null) {
                    return f;
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                JsonObject f = find(x, guid);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A segment's line: its stops' "lon,lat" joined by ';'. */
    private Reply polyline(String segmentGuid) {
        JsonObject seg = find(rover.get("maps"), segmentGuid);
        if (seg == null) {
            return null;
        }
        List<String> line = new ArrayList<>();
        for (JsonElement rel : seg.getAsJsonArray("trackPointRelationList")) {
            JsonObject pt = rover.getAsJsonObject("points").getAsJsonObject(rel.getAsJsonObject().get("operationPoint").getAsString());
            line.add(pt.get("lon").getAsString() + "," + pt.get("lat").getAsString());
        }
        return Reply.text("text/plain", String.join(";", line));
    }

    // ---- places ----

    /** The city of data/places.json nearest to the point. */
    private JsonObject nearest(double lon, double lat) {
        JsonObject best = null;
        for (JsonElement e : places) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("kind").getAsString().equals("城市") && (best == null || distance(o, lon, lat) < distance(best, lon, lat))) {
                best = o;
            }
        }
        return best;
    }

    private static String address(JsonObject place) {
        String province = place.get("province").getAsString(), city = place.get("city").getAsString();
        return (province.equals(city) ? city : province + city) + place.get("district").getAsString();
    }

    private Reply geocode(JsonObject post) {
        JsonObject place = nearest(post.get("lon").getAsDouble(), post.get("lat").getAsDouble());
        return Reply.json(200, obj("status", "0", "msg", "ok", "result", obj("formatted_address", address(place),
                "location", obj("lon", post.get("lon"), "lat", post.get("lat")),
                "addressComponent", obj("nation", "中国", "province", place.get("province"), "city", place.get("city"),
                        "county", place.get("district"), "address", address(place)))));
    }

    /** Places whose name or kind holds keyWord, within queryRadius metres of pointLonlat, nearest first. */
    private Reply search(JsonObject post) {
        String key = post.has("keyWord") ? post.get("keyWord").getAsString() : "";
        double[] at = post.has("pointLonlat") ? pair(post.get("pointLonlat").getAsString()) : null;
        double radius = post.has("queryRadius") ? post.get("queryRadius").getAsDouble() : Double.MAX_VALUE;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : places) {
            JsonObject o = e.getAsJsonObject();
            if ((o.get("name").getAsString().contains(key) || o.get("kind").getAsString().contains(key))
                    && (at == null || distance(o, at[0], at[1]) <= radius)) {
                hits.add(o);
            }
        }
        if (at != null) {
            hits.sort((a, b) -> Double.compare(distance(a, at[0], at[1]), distance(b, at[0], at[1])));
        }
        JsonArray pois = new JsonArray();
        for (JsonObject o : hits) {
            pois.add(obj("name", o.get("name"), "address", address(o), "lonlat", o.get("lon").getAsString() + "," + o.get("lat").getAsString(),
                    "distance", at == null ? "" : Math.round(distance(o, at[0], at[1])) + "m"));
        }
        return Reply.json(200, obj("resultType", 1, "count", pois.size(), "pois", pois,
                "status", obj("infocode", 1000, "cndesc", "服务正常")));
    }

    /** Metres between a place and a point (haversine). */
    private static double distance(JsonObject place, double lon, double lat) {
        double la1 = Math.toRadians(place.get("lat").getAsDouble()), la2 = Math.toRadians(lat);
        double dla = la2 - la1, dlo = Math.toRadians(lon - place.get("lon").getAsDouble());
        double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** "a,b" as two numbers. */
    private static double[] pair(String s) {
        String[] p = s.split(",");
        return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /** VR spots of data/vr.json inside the box: lt_id1/lt_id2 latitudes, gt_id1/gt_id2 longitudes. */
    private Reply vrMarkers(Req r) {
        double la1 = r.num("lt_id1", -90), la2 = r.num("lt_id2", 90), lo1 = r.num("gt_id1", -180), lo2 = r.num("gt_id2", 180);
        JsonArray out = new JsonArray();
        for (JsonElement e : vr) {
            JsonObject o = e.getAsJsonObject();
            double lat = o.get("latitude").getAsDouble(), lon = o.get("longitude").getAsDouble();
            if (lat >= Math.min(la1, la2) && lat <= Math.max(la1, la2) && lon >= Math.min(lo1, lo2) && lon <= Math.max(lo1, lo2)) {
                out.add(obj("id", o.get("id"), "name", o.get("title"), "gt_id", lon, "lt_id", lat, "type", o.get("markerType"),
                        "thumb_url", "https://maps.example/prod/" + o.get("icon").getAsString(), "h5_url", o.get("url")));
            }
        }
        return Reply.json(200, obj("code", 200, "data", out));
    }

    // ---- computed values ----

    /** A plain function of the coordinates in metres (no real terrain). */
    static double elevation(double lat, double lon) {
        return Math.round(2500 * Math.abs(Math.sin(Math.toRadians(lat * 3)) * Math.cos(Math.toRadians(lon * 2))));
    }

    private Reply elevation(Req r) {
        String[] lats = r.param("latitude").split(","), lons = r.param("longitude").split(",");
        JsonArray out = new JsonArray();
        for (int i = 0; i < lats.length; i++) {
            out.add(elevation(Double.parseDouble(lats[i]), Double.parseDouble(lons[i])));
        }
        return Reply.json(200, obj("elevation", out));
    }

    /** Open-Meteo hourly values from start_hour to end_hour (default: forecast_days from today, 1), each a formula of place and hour. */
    private Reply weather(Req r) {
        double lat = r.num("latitude", 0), lon = r.num("longitude", 0);
        LocalDateTime from = r.param("start_hour").isEmpty() ? LocalDateTime.now(ZoneOffset.UTC).toLocalDate().atStartOfDay()
                : LocalDateTime.parse(r.param("start_hour"), HOUR);
        LocalDateTime to = r.param("end_hour").isEmpty() ? from.plusDays((long) r.num("forecast_days", 1)).minusHours(1)
                : LocalDateTime.parse(r.param("end_hour"), HOUR);
        JsonObject hourly = new JsonObject();
        JsonArray times = new JsonArray();
        for (LocalDateTime t = from; !t.isAfter(to); t = t.plusHours(1)) {
            times.add(t.format(HOUR));
        }
        hourly.add("time", times);
        for (String v : r.param("hourly").split(",")) {
            double[] f = WEATHER.getOrDefault(v, new double[] {0, 1});
            JsonArray values = new JsonArray();
            for (int h = 0; h < times.size(); h++) {
                double x = f[0] + f[1] * Math.sin(Math.toRadians(lat * 3 + lon * 2 + (from.getHour() + h) * 15));
                values.add(Math.round(Math.max(0, x) * 100) / 100.0);
            }
            hourly.add(v, values);
        }
        return Reply.json(200, obj("latitude", lat, "longitude", lon, "timezone", "GMT", "utc_offset_seconds", 0, "hourly", hourly));
    }

    /** Today's run (UTC 00): eight 3-hour leads, all ready for the asked layer. */
    private Reply weatherRuns(String layer) {
        LocalDateTime run = LocalDateTime.now(ZoneOffset.UTC).toLocalDate().atStartOfDay();
        JsonObject leads = new JsonObject();
        for (int h = 0; h < 24; h += 3) {
            leads.add(String.format("%03d", h), obj("status", "ready", "layers", List.of(layer),
                    "valid_at", run.plusHours(h).format(HOUR) + ":00Z"));
        }
        return Reply.json(200, obj("run", run.format(YMDH), "leads", leads));
    }

    /** Eight 3-hour frames of the temperature layer from start (yyyyMMddHH). */
    private Reply weatherRange(String start) {
        LocalDateTime t0 = start.length() >= 10 ? LocalDateTime.parse(start.substring(0, 10), YMDH)
                : LocalDateTime.now(ZoneOffset.UTC).withMinute(0).withSecond(0).withNano(0);
        JsonObject urls = new JsonObject();
        for (int h = 0; h < 24; h += 3) {
            String t = t0.plusHours(h).format(YMDH);
            urls.add(t, StubServer.GSON.toJsonTree(List.of("https://tiles.geovisearth.com/meteorology/v1/tiles/tmp/" + t + "/{z}/{x}/{y}.png")));
        }
        return Reply.json(200, obj("result", obj("urls", urls)));
    }

    /** A capture date that depends on the tile at the point. */
    private static Reply captureTime(double lon, double lat, int zoom) {
        long x = (long) ((lon + 180) / 360 * (1L << zoom)), y = (long) ((90 - lat) / 180 * (1L << zoom));
        int h = (int) Math.abs((x * 31 + y * 17 + zoom) % 1000);
        String date = String.format("%d-%02d-%02d", 2018 + h % 6, 1 + h % 12, 1 + h % 28);
        return Reply.json(200, obj("code", 200, "data", List.of(obj("datatime", date))));
    }

    /** Three years of imagery over a box around the city named (pinyin) in the path. */
    private Reply historyYears(String city) {
        JsonArray years = new JsonArray();
        for (JsonElement e : places) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("pinyin") && o.get("pinyin").getAsString().equals(city)) {
                double lon = o.get("lon").getAsDouble(), lat = o.get("lat").getAsDouble();
                for (int year : new int[] {2015, 2018, 2021}) {
                    years.add(obj("year", String.valueOf(year), "bounds", List.of(lon - 0.3, lat - 0.2, lon + 0.3, lat + 0.2),
                            "tiles", List.of("https://tiles.geovisearth.com/plus/v1/time-series/tiles/" + city + "/" + year + "/{z}/{x}/{y}")));
                }
            }
        }
        return Reply.json(200, obj(city, years));
    }

    /** Datagram: 4 bytes, big-endian payload length, ASCII session payload derived from the posted token. */
    private static Reply historyAuth(String token) {
        byte[] payload = String.format("session-%08x", token.hashCode()).getBytes(StandardCharsets.US_ASCII);
        ByteBuffer b = ByteBuffer.allocate(8 + payload.length).putInt(1).putInt(payload.length).put(payload);
        return new Reply(200, "application/octet-stream", b.array());
    }

    private Reply tile(Req r) throws IOException {
        String token = r.params.containsKey("token") ? r.param("token") : r.param("tk");
        return disabledTokens.contains(token) ? Reply.json(401, obj("code", 401, "msg", "token disabled")) : Reply.png(r.host + r.path);
    }
}
