/*
 * Shows a multi-day trip on a MapLibre map, with a bottom sheet that lists the days and their
 * stops. When the style loads, it adds an imagery raster and a label raster, registers icon
 * images, moves the camera, then requests the trip's track segments. Each segment's polyline is
 * fetched on its own request, and a synchronized counter waits until every segment has reported
 * before it draws route lines, start and end markers, arrows and photo-bubble markers. The parsed
 * segments fill trackInfoDataList (with an overview entry in front), trackInfoDataList2 and
 * markerDataList, which the sheet adapters and the marker builders read later. Tapping a line
 * recolours the routes, and tapping a bubble highlights it and opens a detail screen.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.ButtonAdapter;
import com.zenrera.hdearth.adapter.MapTripRoute2Adapter;
import com.zenrera.hdearth.adapter.MapTripRouteAdapter;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.Coordinate;
import com.zenrera.hdearth.entity.RouteData;
import com.zenrera.hdearth.entity.TrackInfoData;
import com.zenrera.hdearth.entity.TrackPointData;
import com.zenrera.hdearth.utils.CoordinateConverter;
import com.zenrera.hdearth.utils.EnhancedMapRouteArrowManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.NetworkUtils;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.TdtTokens;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.utils.VariableWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonPrimitive;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.maplibre.android.MapLibre;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;
import org.maplibre.android.plugins.annotation.Line;
import org.maplibre.android.plugins.annotation.LineManager;
import org.maplibre.android.plugins.annotation.LineOptions;
import org.maplibre.android.plugins.annotation.SymbolManager;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.layers.RasterLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.RasterSource;
import org.maplibre.android.style.sources.TileSet;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Geometry;
import org.maplibre.geojson.Point;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate returns the map to onMapReady,
 * where all map-dependent setup begins.
 */
public class MapRouteActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Every lifecycle callback below forwards to this view, which the MapView needs in order to
     * run and to release its resources.
     */
    private MapView mapView;
    /**
     * Null until onMapReady runs, so any method that touches the map or its style must run after
     * that callback.
     */
    private MapLibreMap maplibreMap;

    private SymbolManager symbolManager;
    private ImageView iv_watch, iv_location;
    private TextView tv_title, tv_subtitle;
    private LinearLayout ll_search, ll_back, bottomSheetLayout, ll_daily, ll_total, ll_route;
    private ExpandableTextView expandTextView;
    private ButtonAdapter buttonAdapter;
    private RecyclerView recyclerViewButtons, recyclerViewDaily, recyclerViewRoute;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /**
     * bottomInset is written by the insets listener, and searchBarHeight is worked out from it in
     * the post inside onCreate.
     */
    private int bottomInset, searchBarHeight;

    private SharedPreferencesManager spm;

    /**
     * Fallback camera centre, used until a saved coordinate replaces it in gotoInitPosition or
     * gotoMyPosition.
     */
    private double init_lat = 39.90746692235956;
    private double init_lon = 116.39115672895484;

    private double longitude_wgs = 116.39115672895484;
    private double latitude_wgs = 39.90746692235956;

    /**
     * Starting zoom; it is replaced by the saved coordinate's altitude field whenever a coordinate
     * has been stored.
     */
    private double mapZoom = 7.5;

    /**
     * Index 0 holds the type 0 overview entry and the segments follow as type 1 entries;
     * trackInfoDataList2 holds only the segments and feeds the numbered track-point markers.
     */
    private List<TrackInfoData> trackInfoDataList = new ArrayList<>();
    private List<TrackInfoData> trackInfoDataList2 = new ArrayList<>();

    // 存储所有轨迹点标记的图层ID
    private List<String> trackLayerIds = new ArrayList<>();

    /**
     * Filled in prepareMarkerData; createMarkerLayers draws a random element from it, so the list
     * must be non-empty before the first marker layer is built.
     */
    private List<MarkerStyleParam> markerStyleParamList;

    /**
     * Holds one RouteData per segment whose polyline held at least one valid pair, in the order
     * the polyline callbacks run.
     */
    private List<RouteData> routes = new ArrayList<>();

    private LineManager lineManager;
    private EnhancedMapRouteArrowManager enhancedArrowManager;

    /**
     * totalRequests is the segment count and completedCount counts the segments that have
     * reported; drawing starts only when the two become equal.
     */
    private int completedCount = 0;
    private int totalRequests = 0;


    /**
     * One entry per stop across all segments, in segment order; a stop that appears in two
     * segments gets two entries that share the same layer ids.
     */
    private List<MarkerData> markerDataList = new ArrayList<>();
    /**
     * These threads only start Glide requests; results come back through mainHandler, and
     * onDestroy shuts the pool down.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Increments on each bubble, giving ids such as marker_icon_1 and marker_icon_2 so that no two
     * bubbles share a style image.
     */
    private int markerIconId = 1;
    /**
     * Maps each bubble's icon id to the round photo alone, not the composed bubble, so the bubble
     * can be redrawn in its normal or focused form.
     */
    private Map<String, Bitmap> bitmapMap = new HashMap<>();
    /**
     * Records the bubble that was last highlighted; it stays null until the first bubble tap.
     */
    private MarkerPreData markerPreData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MapLibre must be initialised before setContentView inflates the MapView from the layout.
        MapLibre.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maproute);

        // Registers the listener that records bottomInset, which the peek-height post below reads.
        handleSystemInsets();

        spm = new SharedPreferencesManager(MapRouteActivity.this);

        mapView = findViewById(R.id.mapView);
        // The MapView gets the saved state before getMapAsync starts loading the map.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        ll_search = findViewById(R.id.ll_search);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(spm.getContentListData().getTitle());
        tv_subtitle = findViewById(R.id.tv_subtitle);
        ll_daily = findViewById(R.id.ll_daily);
        recyclerViewButtons = findViewById(R.id.recyclerViewButtons);
        expandTextView = findViewById(R.id.expand_text_view);
        recyclerViewDaily = findViewById(R.id.recyclerViewDaily);
        recyclerViewRoute = findViewById(R.id.recyclerViewRoute);
        ll_total = findViewById(R.id.ll_total);
        ll_route = findViewById(R.id.ll_route);

        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        iv_watch = findViewById(R.id.iv_watch);
        iv_location = findViewById(R.id.iv_location);

        ShowAdManager.showInterstitialAD(spm, this, MapRouteActivity.this, "MapRoute", new VariableWrapper<Boolean>(GlobalConstants.isMapRouteAD), "isMapRouteAD");


        bottomSheetLayout = findViewById(R.id.design_bottom_sheet);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        // With hiding turned off, the sheet can never be swiped fully away and stays at least at
        // its peek height.
        bottomSheetBehavior.setHideable(false);


        // Posting waits for the layout pass, because ll_search.getHeight() is 0 before it. If the
        // insets listener has not fired yet, bottomInset is still 0 here.
        bottomSheetLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ll_search = findViewById(R.id.ll_search);

                    float peekExtraPx = ToolUtils.dpToPx(60f);
                    float topExtraPx = ToolUtils.dpToPx(70f);

                    // Peek height = search bar height + system bottom inset + 60dp. For example,
                    // 150px + 63px + 180px (60dp at density 3) gives 393px.
                    searchBarHeight = ll_search.getHeight() + bottomInset + (int) peekExtraPx;

                    bottomSheetBehavior.setPeekHeight(searchBarHeight);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    // Stops the expanded sheet below the status bar plus 70dp; with a 72px status
                    // bar at density 3 that is 72 + 210 = 282px from the top.
                    bottomSheetBehavior.setExpandedOffset(ToolUtils.getStatusBarHeight(MapRouteActivity.this) + (int) topExtraPx);

                    bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        }

                        @Override
                        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onMapReady(@NonNull MapLibreMap maplibreMap) {
        this.maplibreMap = maplibreMap;

        // 隐藏Logo/版权
        this.maplibreMap.getUiSettings().setLogoEnabled(false);
        this.maplibreMap.getUiSettings().setAttributionEnabled(false);

        // Caps zoom at 18 to match the maximum zoom set on both raster layers.
        maplibreMap.setMaxZoomPreference(18.0);

        // The builder is given an empty URI, so every layer comes from code in the callback.
        // Inside it, images and rasters are set up before getMapRouteData, whose callbacks add
        // layers that use them.
        maplibreMap.setStyle(new Style.Builder().fromUri(""), new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                addArcGisLayer(style);

                // Runs after the style has loaded, because registerStaticImages reaches the style
                // through maplibreMap.getStyle().
                registerStaticImages();

                // 准备标记数据
                prepareMarkerData(style);

                gotoInitPosition();

                // The loaded style is passed along so that the asynchronous callbacks draw into
                // this same style instance.
                getMapRouteData(style);

            }
        });
    }

    /**
     * Adds two 256px raster tile sources: satellite imagery, then a label overlay. Each later
     * layer draws above the earlier ones, so the labels sit on top of the imagery.
     */
    private void addArcGisLayer(Style style) {
        // ArcGIS REST API 瓦片服务
        String wmtsUrlTemplate =
                "https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer" +
                        "/tile/{z}/{y}/{x}";  // 注意坐标顺序：Z, Y, X

        // 添加瓦片源
        RasterSource rasterSource = new RasterSource(
                "arcgis-imagery",
                new TileSet("tileset", wmtsUrlTemplate),
                256  // 瓦片尺寸
        );

        style.addSource(rasterSource);

        // 创建并添加图层
        RasterLayer rasterLayer = new RasterLayer("arcgis-layer", "arcgis-imagery");
        rasterLayer.setMaxZoom(18.0f); // 设置最大缩放级别
        style.addLayer(rasterLayer);

        // The label service's token is appended as the tk query parameter.
        String titleUrlTemplate =
                "https://t0.tianditu.gov.cn/cia_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0" +
                        "&LAYER=cia&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILEMATRIX={z}&TILEROW={y}&TILECOL={x}&tk="+ TdtTokens.getTdtMToken();  // 注意坐标顺序：Z, Y, X

        // 添加瓦片源
        RasterSource titleRasterSource = new RasterSource(
                "arcgis-title",
                new TileSet("tileset", titleUrlTemplate),
                256  // 瓦片尺寸
        );

        style.addSource(titleRasterSource);

        // 创建并添加图层
        RasterLayer titleRasterLayer = new RasterLayer("title-layer", "arcgis-title");
        titleRasterLayer.setMaxZoom(18.0f); // 设置最大缩放级别
        style.addLayer(titleRasterLayer);
    }

    /**
     * Registers five images under the ids that later layers ask for: red-dot for marker dots,
     * arrow-middle-up, arrow-middle-down for the marker arrow, and marker-start and marker-end for
     * route endpoints. An exception ends the whole block, so any image after the failing one is
     * not registered.
     */
    private void registerStaticImages() {
        try {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_red_point2);
            System.out.println("redDotDrawable : " + drawable);
            if (drawable != null) {
                Bitmap bitmap = getBitmapFromDrawable(drawable);
                maplibreMap.getStyle().addImage("red-dot", bitmap);
            }

            // 添加箭头图标
            Drawable arrowMiddleUpDrawable = ContextCompat.getDrawable(this, R.drawable.marker_arrow_middle_up);
            if (arrowMiddleUpDrawable != null) {
                Bitmap arrowBitmap = getBitmapFromDrawable(arrowMiddleUpDrawable);
                maplibreMap.getStyle().addImage("arrow-middle-up", arrowBitmap);
            }

            // 添加箭头图标
            Drawable arrowMiddleDownDrawable = ContextCompat.getDrawable(this, R.drawable.marker_arrow_middle_down);
            if (arrowMiddleDownDrawable != null) {
                Bitmap arrowBitmap = getBitmapFromDrawable(arrowMiddleDownDrawable);
                maplibreMap.getStyle().addImage("arrow-middle-down", arrowBitmap);
            }


            Drawable startDrawable = ContextCompat.getDrawable(this, R.drawable.icon_start);
            if (startDrawable != null) {
                Bitmap bitmap = getBitmapFromDrawable(startDrawable);
                maplibreMap.getStyle().addImage("marker-start", bitmap);
            }

            Drawable endDrawable = ContextCompat.getDrawable(this, R.drawable.icon_end);
            if (endDrawable != null) {
                Bitmap bitmap = getBitmapFromDrawable(endDrawable);
                maplibreMap.getStyle().addImage("marker-end", bitmap);
            }


        } catch (Exception ignored) {
        }
    }

    /**
     * Holds a single entry, so the random pick in createMarkerLayers always returns it. The arrow
     * sits 14 units above the point, and the bubble is anchored at its left edge and shifted by
     * (-43, -43).
     */
    private void prepareMarkerData(Style style) {
        // 准备气泡样式
        markerStyleParamList = new ArrayList<>();
        markerStyleParamList.add(new MarkerStyleParam("arrow-middle-down", 0f, -14f, "left", -43f, -43f));
    }


    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable, such as a vector, is drawn
     * at its intrinsic size. If it reports no size (-1), a 1×1 bitmap is used so that createBitmap
     * gets a positive dimension.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1,
                drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Centres on the saved coordinate, using its altitude field as the zoom. With nothing saved,
     * the current field values apply, so the defaults stay until a coordinate exists.
     */
    private void gotoInitPosition() {

        Coordinate coordinateData = spm.getCoordinateData();

        if (coordinateData != null) {
            init_lat = coordinateData.getLat();
            init_lon = coordinateData.getLng();

            mapZoom = coordinateData.getAltitude();
        }

        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(init_lat, init_lon))
                .zoom(mapZoom)
                .build();
        maplibreMap.setCameraPosition(position);
    }

    /**
     * The target comes from the global WGS latitude and longitude. The saved coordinate only
     * supplies the zoom, although its lat and lng are also copied into init_lat and init_lon.
     */
    private void gotoMyPosition() {

        Coordinate coordinateData = spm.getCoordinateData();

        if (coordinateData != null) {
            init_lat = coordinateData.getLat();
            init_lon = coordinateData.getLng();

            mapZoom = coordinateData.getAltitude();
        }

        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(GlobalConstants.LATITUDE_WGS, GlobalConstants.LONGITUDE_WGS))
                .zoom(mapZoom)
                .build();
        maplibreMap.setCameraPosition(position);
    }

    /**
     * Builds the JSON request body with the action name, the current content's guid, a fixed list
     * of option codes and a device-information block, then posts it through getUrlContent2.
     * onSuccess parses the segments, their stops and the description URL.
     */
    private void getMapRouteData(Style style) {
        try {

            JSONObject params = new JSONObject();
            params.put("action", "rover.track.queryOptionByGuid");
            params.put("clientId", "");
            params.put("systemCode", "Vp2");
            params.put("version", "1.4.2");
            params.put("guid", spm.getContentListData().getGuid());

            // The option codes are sent exactly as listed, and their order is kept in the JSON
            // array.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(1);
            jsonArray.put(2);
            jsonArray.put(10);
            jsonArray.put(11);
            jsonArray.put(12);
            jsonArray.put(13);
            jsonArray.put(14);
            jsonArray.put(1001);
            jsonArray.put(1004);

            params.put("options", jsonArray);


            // Device fields come from the stored content entry's lat and lon and from values held
            // in GlobalConstants.
            JSONObject riskControlData = new JSONObject();
            riskControlData.put("deviceLat", spm.getContentListData().getLat());
            riskControlData.put("deviceLon", spm.getContentListData().getLon());
            riskControlData.put("systemCode", "Vp2");
            riskControlData.put("network", GlobalConstants.ROVER_NETWORK);
            riskControlData.put("mobileNoInfo", GlobalConstants.ROVER_MOBILEINFO);
            riskControlData.put("ssidName", "");
            riskControlData.put("capability", "");
            riskControlData.put("roam", 86);
            riskControlData.put("batteryLevel", GlobalConstants.ROVER_BATTERY);

            params.put("riskControlData", riskControlData);


            NetworkUtils.getUrlContent2(new NetworkUtils.UrlCallback() {
                @Override
                public void onSuccess(String response) {
                    // Any exception thrown while parsing jumps to the catch at the bottom, so none
                    // of the later steps run, including setupButtonRecyclerView.
                    try {

                        System.out.println(response);

                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        String operationDescUrl = dataObject.optString("operationDescUrl");
                        System.out.println("operationDescUrl : " + operationDescUrl);
                        JSONArray dataTrackSegmentList = dataObject.optJSONArray("trackSegmentList");
                        if (dataTrackSegmentList != null && dataTrackSegmentList.length() > 0) {

                            // Set before any segment request goes out, so a callback that
                            // completes early cannot match a smaller total. If no segments arrive,
                            // the total stays 0, handleCompletion is never called and nothing is
                            // drawn.
                            totalRequests = dataTrackSegmentList.length();

                            // The type 0 overview entry goes first, so it becomes the first
                            // button; setupButtonRecyclerView removes index 0 when it counts days.
                            TrackInfoData trackInfoData = new TrackInfoData();
                            trackInfoData.setSegmentDesc("总览");
                            trackInfoData.setType(0);
                            trackInfoDataList.add(trackInfoData);

                            for (int i = 0; i < dataTrackSegmentList.length(); i++) {

                                TrackInfoData trackInfoData2 = new TrackInfoData();
                                // Type 1 marks a day segment; both click handlers branch on this
                                // value.
                                trackInfoData2.setType(1);

                                final String guid = dataTrackSegmentList.optJSONObject(i).optString("guid");
                                trackInfoData2.setGuid(guid);

                                final String trackId = dataTrackSegmentList.optJSONObject(i).optString("trackId");
                                trackInfoData2.setTrackId(trackId);

                                trackInfoData2.setSegmentDesc(dataTrackSegmentList.optJSONObject(i).optString("segmentDesc"));
                                trackInfoData2.setSortNum(dataTrackSegmentList.optJSONObject(i).optInt("sortNum"));
                                String polylineUrl = dataTrackSegmentList.optJSONObject(i).optString("polylineUrl");
                                // getDouble throws when the key is missing or not a number, unlike
                                // optDouble, so a segment without overallLength, tourTime or
                                // totalTime stops the whole parse.
                                trackInfoData2.setOverallLength(dataTrackSegmentList.optJSONObject(i).getDouble("overallLength"));
                                trackInfoData2.setTourTime(dataTrackSegmentList.optJSONObject(i).getDouble("tourTime"));
                                trackInfoData2.setTotalTime(dataTrackSegmentList.optJSONObject(i).getDouble("totalTime"));
                                trackInfoData2.setPolylineUrl(polylineUrl);

                                JSONArray dataTrackPointRelationList = dataTrackSegmentList.optJSONObject(i).optJSONArray("trackPointRelationList");
                                if (dataTrackPointRelationList != null && dataTrackPointRelationList.length() > 0) {
                                    List<TrackPointData> trackPointDataList2 = new ArrayList<>();

                                    for (int j = 0; j < dataTrackPointRelationList.length(); j++) {
                                        TrackPointData trackPointData = new TrackPointData();
                                        trackPointData.setGuid(dataTrackPointRelationList.optJSONObject(j).optString("guid"));
                                        trackPointData.setTrackId(dataTrackPointRelationList.optJSONObject(j).optString("trackId"));
                                        trackPointData.setTrackSegmentId(dataTrackPointRelationList.optJSONObject(j).optString("trackSegmentId"));
                                        trackPointData.setSegmentDesc(dataTrackPointRelationList.optJSONObject(j).optString("segmentDesc"));
                                        trackPointData.setSegmentSortNum(dataTrackPointRelationList.optJSONObject(j).optInt("segmentSortNum"));
                                        trackPointData.setSortNum(dataTrackPointRelationList.optJSONObject(j).optInt("sortNum"));
                                        trackPointData.setTrafficDistance(dataTrackPointRelationList.optJSONObject(j).optDouble("trafficDistance"));
                                        trackPointData.setTrafficTime(dataTrackPointRelationList.optJSONObject(j).optDouble("trafficTime"));
                                        trackPointData.setTrafficTypeName(dataTrackPointRelationList.optJSONObject(j).optString("trafficTypeName"));

                                        // operationPoint holds the stop's id, its coordinates, its
                                        // text and its images.
                                        JSONObject dataOperationPoint = dataTrackPointRelationList.optJSONObject(j).optJSONObject("operationPoint");
                                        String id = dataOperationPoint.optString("guid");
                                        trackPointData.setId(id);

                                        double lon = dataOperationPoint.optDouble("lon");
                                        double lat = dataOperationPoint.optDouble("lat");

                                        // Takes (lon, lat) and returns {lon, lat}, so index 0 is
                                        // longitude and index 1 is latitude.
                                        double[] coordinate2 = CoordinateConverter.gcj02ToWgs84(lon, lat);

                                        trackPointData.setLon(coordinate2[0]);
                                        trackPointData.setLat(coordinate2[1]);

                                        String title = dataOperationPoint.optString("title");
                                        trackPointData.setTitle(title);
                                        String subTitle = dataOperationPoint.optString("subTitle");
                                        trackPointData.setSubTitle(subTitle);

                                        String mainPic = dataOperationPoint.optString("mainPic");

                                        // If mainPic is empty, the icon picture becomes the marker
                                        // photo instead.
                                        if (mainPic.isEmpty()) {
                                            mainPic = dataOperationPoint.optString("iconPic");
                                        }

                                        trackPointData.setMainPic(mainPic);

                                        trackPointDataList2.add(trackPointData);

                                        // 创建标记数据
                                        MarkerData markerData = new MarkerData(id, coordinate2[1], coordinate2[0], title, subTitle, mainPic);
                                        markerDataList.add(markerData);

                                    }

                                    trackInfoData2.setTrackPointDataList(trackPointDataList2);

                                }

                                // The same object goes into both lists, so a change made through
                                // one list shows up in the other.
                                trackInfoDataList.add(trackInfoData2);
                                trackInfoDataList2.add(trackInfoData2);

                                // Only a value that contains "http" is fetched. Otherwise the
                                // segment reports completion at once, so the counter can still
                                // reach totalRequests.
                                if (polylineUrl != null && polylineUrl.contains("http")) {
                                    NetworkUtils.getUrlContent(new NetworkUtils.UrlCallback() {
                                        @Override
                                        public void onSuccess(String response) {

                                            List<LatLng> coordinates = new ArrayList<>();
                                            // The body is "lon,lat;lon,lat;…". For example,
                                            // "116.1,39.9;116.2,40.0" yields two converted points,
                                            // and any piece that does not split into exactly two
                                            // parts is skipped.
                                            String[] list = response.split(";");

                                            if (list != null && list.length > 0) {

                                                for (String coord : list) {
                                                    String[] parts = coord.split(",");

                                                    if (parts != null && parts.length == 2) {
                                                        double[] coordinate = CoordinateConverter.gcj02ToWgs84(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                                                        // LatLng takes latitude first, so the converted pair
                                                        // goes in reversed.
                                                        LatLng point = new LatLng(coordinate[1], coordinate[0]);
                                                        coordinates.add(point);
                                                    }
                                                }

                                                // 创建轨路数据
                                                if (!coordinates.isEmpty()) {
                                                    // The segment guid becomes the route id. That id is
                                                    // what a clicked line carries back, and the first
                                                    // and last points become the start and end markers.
                                                    RouteData routeData = new RouteData(
                                                            guid,
                                                            coordinates,
                                                            coordinates.get(0),
                                                            coordinates.get(coordinates.size() - 1), trackId
                                                    );
                                                    routes.add(routeData);
                                                }


                                                // Each segment reports once: here, in onFailure, or
                                                // in the else branch below.
                                                handleCompletion(style);

                                            }

                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            handleCompletion(style);
                                        }
                                    }, polylineUrl);
                                } else {

                                    handleCompletion(style);
                                }

                            }
                        }


                        // The description body is shown as HTML in the expandable text. An empty
                        // body hides ll_daily, while a failed request leaves the section as it is.
                        if (!operationDescUrl.isEmpty()) {
                            NetworkUtils.getUrlContent(new NetworkUtils.UrlCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    // Views may only be changed on the main thread, so the update
                                    // is posted through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!response.isEmpty()) {
                                                expandTextView.setText(Html.fromHtml(response));
                                            } else {
                                                ll_daily.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(String error) {

                                }
                            }, operationDescUrl);
                        } else {
                            ll_daily.setVisibility(View.GONE);
                        }


                        // Runs as soon as parsing ends, without waiting for the polylines; it only
                        // needs the lists filled above.
                        setupButtonRecyclerView();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(String error) {
                    System.out.println("error : " + error);
                }
            }, "https://rover.hellobike.com/api", params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent callbacks each increment safely. Only the call that makes
     * the count equal the total posts the drawing; with 3 segments, the third report triggers it,
     * and the earlier two do nothing.
     */
    private synchronized void handleCompletion(Style style) {

        completedCount++;

        if (completedCount == totalRequests) {
            // 所有请求都已完成
            new Handler(Looper.getMainLooper()).post(() -> {
                initializeRoutes(style);
                showContentData();
            });
        }
    }

    /**
     * If no route had coordinates, this returns early and no lines, endpoint markers, arrows or
     * line-click listener are added; showContentData still runs, since it is posted separately.
     */
    private void initializeRoutes(Style style) {

        if (routes == null || routes.isEmpty()) {
            return;
        }

        System.out.println("routes : " + routes.size());

        // 初始化轨路管理器
        setupLineManager(style);

        // 绘制轨路
        drawRoutes();

        // 添加起点终点标记
        addStartEndMarkers(style);

        // 设置点击监听
        setupClickListeners();
    }

    private void setupLineManager(Style style) {
        lineManager = new LineManager(mapView, maplibreMap, style);
    }

    /**
     * Draws each route as a 12px line at 0.8 opacity. The route id is stored as the line's data so
     * that a tap can be traced back to its RouteData.
     */
    private void drawRoutes() {
        for (RouteData route : routes) {
            LineOptions lineOptions = new LineOptions()
                    .withLatLngs(route.getCoordinates())
                    .withData(new JsonPrimitive(route.getId()))
                    .withLineColor(getRouteColor(route.isSelected()));

            lineOptions.withLineWidth(12f);
            lineOptions.withLineOpacity(0.8f);

            lineManager.create(lineOptions);
        }
    }

    /**
     * Arrows are drawn first. The two empty sources must be added before the symbol layers that
     * name them, and updateStartEndMarkers then fills them by looking up the same ids.
     */
    private void addStartEndMarkers(Style style) {

        // 添加箭头图标
        addArrowIcon(style);

        // 先创建空的 GeoJSON 源
        GeoJsonSource startSource = new GeoJsonSource("start-source");
        GeoJsonSource endSource = new GeoJsonSource("end-source");
        style.addSource(startSource);
        style.addSource(endSource);

        // 创建标记图层
        SymbolLayer startLayer = new SymbolLayer("start-layer", "start-source")
                .withProperties(
                        PropertyFactory.iconImage("marker-start"),
                        PropertyFactory.iconSize(0.5f),
                        PropertyFactory.iconAllowOverlap(true)
                );
        style.addLayer(startLayer);

        SymbolLayer endLayer = new SymbolLayer("end-layer", "end-source")
                .withProperties(
                        PropertyFactory.iconImage("marker-end"),
                        PropertyFactory.iconSize(0.5f),
                        PropertyFactory.iconAllowOverlap(true)
                );
        style.addLayer(endLayer);

        // 动态获取 source 并更新数据
        updateStartEndMarkers(style);
    }

    /**
     * Collects one start point and one end point per route into two feature collections, so every
     * route gets both markers.
     */
    private void updateStartEndMarkers(Style style) {
        List<Feature> startFeatures = new ArrayList<>();
        List<Feature> endFeatures = new ArrayList<>();

        for (RouteData route : routes) {
            startFeatures.add(Feature.fromGeometry(
                    Point.fromLngLat(
                            route.getStartPoint().getLongitude(),
                            route.getStartPoint().getLatitude()
                    )
            ));

            endFeatures.add(Feature.fromGeometry(
                    Point.fromLngLat(
                            route.getEndPoint().getLongitude(),
                            route.getEndPoint().getLatitude()
                    )
            ));
        }

        // 获取 source 并设置数据
        GeoJsonSource startSource = (GeoJsonSource) style.getSourceAs("start-source");
        GeoJsonSource endSource = (GeoJsonSource) style.getSourceAs("end-source");

        startSource.setGeoJson(FeatureCollection.fromFeatures(startFeatures));

        endSource.setGeoJson(FeatureCollection.fromFeatures(endFeatures));
    }

    /**
     * A string JsonPrimitive prints with its quotes, so the data "abc" reads back as "\"abc\"" and
     * is stripped to abc before it is matched. Returning true uses up the click.
     */
    private void setupClickListeners() {
        lineManager.addClickListener(line -> {

            String clickedRouteId = null;

            // 从 Data 属性获取路线ID
            if (line.getData() != null) {
                clickedRouteId = line.getData().toString();
            }

            // 清理可能的 JSON 字符串包装
            if (clickedRouteId.startsWith("\"") && clickedRouteId.endsWith("\"")) {
                clickedRouteId = clickedRouteId.substring(1, clickedRouteId.length() - 1);
            }

            if (clickedRouteId != null) {
                handleRouteClick(clickedRouteId);
                return true;
            }

            return false;
        });
    }

    /**
     * Marks only the route whose id matches as selected and clears every other route, so at most
     * one route is highlighted.
     */
    private void handleRouteClick(String clickedRouteId) {
        if (routes == null) {
            return;
        }

        // 更新选中状态和UI
        for (RouteData route : routes) {
            boolean isSelected = route.getId().equals(clickedRouteId);
            route.setSelected(isSelected);
        }

        // 更新所有轨路的显示
        refreshRoutesDisplay();


    }


    /**
     * Resolves each line's route id the same way as the click handler, gives it the matching
     * colour and pushes the change with update. Each line is checked against every route.
     */
    private void refreshRoutesDisplay() {
        if (lineManager == null || lineManager.getAnnotations() == null) return;

        // 获取所有线条
        LongSparseArray<Line> lines = lineManager.getAnnotations();

        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.valueAt(i);
            if (line != null) {

                // 从线条的 Data 属性获取路线ID
                String routeId = null;
                if (line.getData() != null) {
                    routeId = line.getData().toString();
                }

                // 清理可能的 JSON 字符串包装
                if (routeId.startsWith("\"") && routeId.endsWith("\"")) {
                    routeId = routeId.substring(1, routeId.length() - 1);
                }

                if (routeId != null) {
                    for (RouteData route : routes) {

                        if (route.getId().equals(routeId)) {
                            // 重新设置 Data 属性
                            line.setData(new JsonPrimitive(route.getId()));

                            line.setLineColor(getRouteColor(route.isSelected()));

                            lineManager.update(line);
                        }

                    }
                }


            }
        }
    }

    /**
     * Creates the SymbolManager and the arrow manager on this style. The arrow_icon image is
     * registered before drawArrowsSafely places arrows along the routes.
     */
    private void addArrowIcon(Style style) {
        // 创建符号管理器
        symbolManager = new SymbolManager(mapView, maplibreMap, style);

        enhancedArrowManager = new EnhancedMapRouteArrowManager(symbolManager);
        enhancedArrowManager.setDensity(1);

        addArrowIconToStyle(style);

        enhancedArrowManager.drawArrowsSafely(routes);
    }


    private void addArrowIconToStyle(Style style) {
        Bitmap arrowBitmap = createArrowBitmap();
        style.addImage("arrow_icon", arrowBitmap);
    }

    /**
     * Draws a white upward triangle on a transparent 72px square. With arrowSize 43.2, the apex is
     * at (36, 14.4) and the base corners are at (14.4, 57.6) and (57.6, 57.6).
     */
    private Bitmap createArrowBitmap() {
        int size = 72;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        canvas.drawColor(Color.TRANSPARENT);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        float center = size / 2f;
        float arrowSize = size * 0.6f;

        Path path = new Path();
        path.moveTo(center, center - arrowSize / 2);
        path.lineTo(center - arrowSize / 2, center + arrowSize / 2);
        path.lineTo(center + arrowSize / 2, center + arrowSize / 2);
        path.close();

        canvas.drawPath(path, paint);

        return bitmap;
    }

    private String getRouteColor(boolean isSelected) {
        if (isSelected) {
            return "#FF6B35"; // 选中时的橙色
        } else {
            return "#4A90E2"; // 未选中时的蓝色
        }
    }

    /**
     * This local trackInfoDataList2 shadows the field and holds the segments without the overview
     * entry. Stops are counted for the subtitle, so 3 segments with 4, 5 and 6 stops show "3天 |
     * 15个地点".
     */
    private void setupButtonRecyclerView() {
        if (trackInfoDataList == null) {
            return;
        }

        List<TrackInfoData> trackInfoDataList2 = new ArrayList<>();
        trackInfoDataList2.addAll(trackInfoDataList);
        if (!trackInfoDataList2.isEmpty()) {
            trackInfoDataList2.remove(0);
        }

        int totalCount = 0;
        for (int i = 0; i < trackInfoDataList2.size(); i++) {

            List<TrackPointData> trackPointDataList = trackInfoDataList2.get(i).getTrackPointDataList();
            if (trackPointDataList != null) {
                totalCount += trackPointDataList.size();
            }
        }

        tv_subtitle.setText(trackInfoDataList2.size() + "天" + " | " + totalCount + "个地点");


        // 创建水平布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewButtons.setLayoutManager(layoutManager);

        // 创建适配器
        buttonAdapter = new ButtonAdapter(trackInfoDataList);
        recyclerViewButtons.setAdapter(buttonAdapter);

        // 设置点击监听器
        buttonAdapter.setOnItemClickListener(new ButtonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TrackInfoData trackInfoData) {
                // 处理按钮点击事件

                if (trackInfoData.getType() == 0) {
                    ll_total.setVisibility(View.VISIBLE);
                    ll_route.setVisibility(View.GONE);
                } else {
                    ll_total.setVisibility(View.GONE);
                    ll_route.setVisibility(View.VISIBLE);

                    setupRouteListView(trackInfoData.getTrackPointDataList());
                }
            }
        });


        // 创建布局管理器
        recyclerViewDaily.setLayoutManager(new GridLayoutManager(MapRouteActivity.this, 1));

        // 创建适配器
        MapTripRouteAdapter recommendAdapter = new MapTripRouteAdapter(MapRouteActivity.this, trackInfoDataList2);
        recyclerViewDaily.setAdapter(recommendAdapter);

        recommendAdapter.setOnItemClickListener(new MapTripRouteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TrackInfoData trackInfoData) {

                // 处理按钮点击事件

                if (trackInfoData.getType() == 0) {
                    ll_total.setVisibility(View.VISIBLE);
                    ll_route.setVisibility(View.GONE);
                } else {
                    ll_total.setVisibility(View.GONE);
                    ll_route.setVisibility(View.VISIBLE);

                    setupRouteListView(trackInfoData.getTrackPointDataList());

                    // Tapping a day in the daily list also passes that segment's sortNum to the
                    // button adapter, so the button row follows the list.
                    buttonAdapter.updateItemPosition(trackInfoData.getSortNum());
                }
            }
        });

        iv_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoInitPosition();
            }
        });

        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoMyPosition();
            }
        });

    }

    /**
     * Builds a new adapter on each call. Tapping a stop saves it to preferences and opens the
     * detail screen with from set to MapRouteActivity.
     */
    private void setupRouteListView(List<TrackPointData> trackPointDataList) {
        recyclerViewRoute.setLayoutManager(new GridLayoutManager(MapRouteActivity.this, 1));

        // 创建适配器
        MapTripRoute2Adapter recommendAdapter = new MapTripRoute2Adapter(MapRouteActivity.this, trackPointDataList);
        recyclerViewRoute.setAdapter(recommendAdapter);

        recommendAdapter.setOnItemClickListener(new MapTripRoute2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(TrackPointData trackPointData) {
                spm.saveTrackPointData(trackPointData);

                Intent trackIntent = new Intent(MapRouteActivity.this, MapContentIntroActivity.class);
                trackIntent.putExtra("from", "MapRouteActivity");
                startActivity(trackIntent);
            }
        });
    }

    /**
     * Records the system bars' bottom inset and returns the insets unchanged, so other views still
     * receive them.
     */
    private void handleSystemInsets() {
        View contentView = findViewById(android.R.id.content);

        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
            Insets insets1 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            bottomInset = insets1.bottom;
            return insets;
        });
    }


    /**
     * Adds the photo bubbles, then handles map taps. For each marker in turn it hit-tests only the
     * bubble layer, so taps on a dot or an arrow are ignored, and the first marker hit is handled.
     */
    private void showContentData() {
        // 添加多个标记
        addMultipleMarkers();

        maplibreMap.addOnMapClickListener(new MapLibreMap.OnMapClickListener() {
            @Override
            public boolean onMapClick(@NonNull LatLng point) {
                PointF screenPoint = maplibreMap.getProjection().toScreenLocation(point);

                for (int i = 0; i < markerDataList.size(); i++) {
                    String layerId = "marker-" + markerDataList.get(i).id;
                    String layerId2 = layerId + "-bubble";
                    String layerId3 = layerId + "-reddot";
                    String layerId4 = layerId + "-arrow";

                    List<Feature> features = maplibreMap.queryRenderedFeatures(screenPoint, layerId2);
                    if (!features.isEmpty()) {
                        for (Feature feature : features) {
                            handleSymbolClick(feature, layerId2, layerId3, layerId4);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Each marker gets its own source, makersource-0, makersource-1 and so on. red-dot is the dot
     * image, and icon_id is the feature property that the bubble layer reads. The arrow layer
     * takes its image from the style parameter.
     */
    private void addMultipleMarkers() {
        for (int i = 0; i < markerDataList.size(); i++) {
            MarkerData markerData = markerDataList.get(i);

            // 为每个标记创建唯一的source ID
            String sourceId = "makersource-" + i;
            String imageId = "red-dot";
            String imageId2 = "icon_id"; // 原始的id还是用这个
            String arrow = "arrow-left";

            // 异步加载并添加标记
            loadAllAddMarkerImage(sourceId, markerData, imageId, imageId2, arrow);
        }

        // The numbered track-point markers are added one second later, on the thread that runs
        // this method.
        new Handler().postDelayed(() -> addTrackPointsMarkers(), 1000);
    }

    /**
     * Glide loads the stop photo and crops it to a circle. Success posts the photo to
     * addGeoJsonSource. Failure goes through onLoadCleared, which posts the icon_round drawable
     * instead.
     */
    private void loadAllAddMarkerImage(String sourceId, MarkerData markerData, String imageId, String imageId2, String arrowImageId) {
        executor.execute(() -> {
            Glide.with(this)
                    .asBitmap()
                    .load(markerData.imageUrl)
                    .circleCrop()
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mainHandler.post(() -> {
                                addGeoJsonSource(sourceId, markerData, resource, imageId, imageId2, arrowImageId);
                            });
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            onLoadCleared(errorDrawable);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            mainHandler.post(() -> {
                                Bitmap drawable = ((BitmapDrawable) ContextCompat.getDrawable(MapRouteActivity.this, R.drawable.icon_round)).getBitmap();
                                addGeoJsonSource(sourceId, markerData, drawable, imageId, imageId2, arrowImageId);
                            });
                        }
                    });
        });
    }

    /**
     * Composes the bubble bitmap and registers it under a new id, which is stored in the icon_id
     * property for the bubble layer to read. The raw photo is kept in bitmapMap for later redraws,
     * and the layers are created after 100ms.
     */
    private void addGeoJsonSource(String sourceId, MarkerData markerData, Bitmap resource, String imageId, String imageId2, String arrowImageId) {
        try {
            Feature feature = Feature.fromGeometry(
                    Point.fromLngLat(markerData.longitude, markerData.latitude));

            // 为每个标记创建唯一的图标ID
            String dynamicIconId = "marker_icon_" + (markerIconId++);

            // 注册动态图标
            Bitmap bitmap = createMarkerBitmap(markerData.title, markerData.snippet, resource, false);
            maplibreMap.getStyle().addImage(dynamicIconId, bitmap);

            // 为每个源添加唯一的属性
            feature.addStringProperty("icon_id", dynamicIconId);  // 关键：每个标记有唯一的图标ID
            feature.addStringProperty("title", markerData.title);
            feature.addStringProperty("snippet", markerData.snippet);
            feature.addStringProperty("guid", markerData.id);

            bitmapMap.put(dynamicIconId, resource);

            // 获取或创建 source
            GeoJsonSource source = (GeoJsonSource) maplibreMap.getStyle().getSource(sourceId);
            // The source holds only this marker's single feature.
            if (source == null) {
                source = new GeoJsonSource(sourceId, FeatureCollection.fromFeatures(new Feature[]{feature}));
            }
            maplibreMap.getStyle().addSource(source);

            new Handler().postDelayed(() -> createMarkerLayers(markerData.id, sourceId, imageId, imageId2, arrowImageId), 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the marker layout. The focused form adds a highlighted background with 6dp padding
     * on the sides and 3dp on the top and bottom. The snippet is hidden when it is empty or longer
     * than 20 characters, so a 21-character subtitle is not shown.
     */
    private Bitmap createMarkerBitmap(String title, String snippet, Bitmap imageBitmap, boolean isFocus) {
        // 加载布局
        View view = LayoutInflater.from(this).inflate(R.layout.custom_marker_info, null);

        // 设置视图
        LinearLayout rootView = view.findViewById(R.id.rootView);

        if (isFocus) {
            rootView.setBackgroundResource(R.drawable.marker_background_sel);
            int dpValue1 = (int) ToolUtils.dpToPx(6f);
            int dpValue2 = (int) ToolUtils.dpToPx(3f);

            rootView.setPadding(dpValue1, dpValue2, dpValue1, dpValue2);
        }

        ImageView markerImage = view.findViewById(R.id.marker_image);
        TextView markerTitle = view.findViewById(R.id.marker_title);
        TextView markerSnippet = view.findViewById(R.id.marker_snippet);


        // 设置图片
        markerImage.setImageBitmap(imageBitmap);

        // 设置文本
        markerTitle.setText(title);

        if (snippet == null || snippet.isEmpty()) {
            markerSnippet.setVisibility(View.GONE);
        } else {
            if (snippet.length() > 20) {
                markerSnippet.setVisibility(View.GONE);
            } else {
                markerSnippet.setText(snippet);
                markerSnippet.setVisibility(View.VISIBLE);
            }
        }

        // 测量和布局视图
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // 创建位图
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Layer ids follow marker-<id>-reddot, marker-<id>-bubble and marker-<id>-arrow, the same
     * names the map click handler builds. After 50ms, any layers with these ids are removed before
     * the new ones are added, so a stop that repeats ends up with a single set.
     */
    private void createMarkerLayers(String markerId, String sourceId, String reddotImageId, String bubbleImageId, String arrowImageId) {

        // 为每个标记创建唯一的图层ID
        String baseLayerId = "marker-" + markerId;
        String layerId = baseLayerId + "-reddot";  // 红色点图层
        String layerId2 = baseLayerId + "-bubble"; // 气泡图层
        String layerId3 = baseLayerId + "-arrow";

        // nextInt throws if the list is empty, so prepareMarkerData must have filled it first.
        int randomIndex = new Random().nextInt(markerStyleParamList.size());
        MarkerStyleParam markerStyleParam = markerStyleParamList.get(randomIndex);

        Style style = maplibreMap.getStyle();
        if (style == null) {
            return;
        }

        new Handler().postDelayed(() -> {
            // 清理已存在的图层
            removeLayerSafe(style, layerId);
            removeLayerSafe(style, layerId2);
            removeLayerSafe(style, layerId3);

            addMarkerLayers(style, sourceId, reddotImageId, bubbleImageId, arrowImageId, layerId, layerId2, layerId3, markerStyleParam);
        }, 50);
    }

    /**
     * Removes the layer only if it exists and logs any exception instead of throwing it.
     */
    private void removeLayerSafe(Style style, String layerId) {
        try {
            if (style.getLayer(layerId) != null) {
                style.removeLayer(layerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds three layers on the same single-feature source: a centred dot at 0.1 scale, a bubble
     * whose image comes from the feature's icon_id property, and an arrow. Each later layer draws
     * above the earlier ones, so the arrow draws over the bubble and the bubble over the dot.
     */
    private void addMarkerLayers(Style style, String sourceId, String imageId, String imageId2, String arrowImage, String layerId, String layerId2, String layerId3, MarkerStyleParam markerStyleParam) {
        try {
            // 创建标记图层（红色点）
            SymbolLayer markerLayer = new SymbolLayer(layerId, sourceId)
                    .withProperties(
                            PropertyFactory.iconImage(imageId),
                            PropertyFactory.iconSize(0.1f),
                            PropertyFactory.iconAnchor("center"),
                            PropertyFactory.iconAllowOverlap(true),
                            PropertyFactory.iconIgnorePlacement(true)
                    );
            style.addLayer(markerLayer);

            // 创建自定义气泡图层
            SymbolLayer markerLayer2 = new SymbolLayer(layerId2, sourceId)
                    .withProperties(
                            PropertyFactory.iconImage(Expression.get(imageId2)),
                            // 气泡锚点由样式参数决定
                            PropertyFactory.iconAnchor(markerStyleParam.bubbleAnchor),
                            PropertyFactory.iconAllowOverlap(true),
                            PropertyFactory.iconIgnorePlacement(true),
                            // 调整偏移量，使气泡和红色点协调
                            PropertyFactory.iconOffset(new Float[]{
                                    markerStyleParam.bubbleOffsetX,
                                    markerStyleParam.bubbleOffsetY
                            })
                    );
            style.addLayer(markerLayer2);

            // 创建箭头图层
            SymbolLayer markerLayer3 = new SymbolLayer(layerId3, sourceId)
                    .withProperties(
                            PropertyFactory.iconImage(markerStyleParam.arrowImage),
                            PropertyFactory.iconAnchor("center"),
                            PropertyFactory.iconAllowOverlap(true),
                            PropertyFactory.iconIgnorePlacement(true),
                            PropertyFactory.iconOffset(new Float[]{
                                    markerStyleParam.arrowOffsetX,
                                    markerStyleParam.arrowOffsetY
                            })
                    );
            style.addLayer(markerLayer3);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the previously highlighted bubble in its normal form and builds the tapped one in
     * its focused form, then updates the style. It then opens the detail screen with the stop's
     * guid and position; GeoJSON coordinates are ordered longitude, then latitude.
     */
    private void handleSymbolClick(Feature feature, String layerId2, String layerId3, String layerId4) {
        String title = feature.getStringProperty("title");
        String snippet = feature.getStringProperty("snippet");
        String clickedMarkerId = feature.getStringProperty("icon_id");

        Bitmap bitmap = bitmapMap.get(clickedMarkerId);

        System.out.println("title : " + title + " , clickedMarkerId : " + clickedMarkerId + " , bitmap ：" + bitmap);

        Bitmap bitmap2 = null;

        if (markerPreData != null) {
            System.out.println("markerPreData : " + markerPreData.layerId);

            // markerPreData.markerId is that bubble's icon id, which is also its key in bitmapMap,
            // so the lookup returns its photo.
            Bitmap bitmap3 = bitmapMap.get(markerPreData.markerId);

            bitmap2 = createMarkerBitmap(markerPreData.title, markerPreData.snippet, bitmap3, false);
        }

        updateBubbleLayerColor(title, snippet, clickedMarkerId, createMarkerBitmap(title, snippet, bitmap, true), bitmap2, layerId2, layerId3, layerId4);


        final String guid = feature.getStringProperty("guid");
        Geometry geometry = feature.geometry();
        if (geometry instanceof Point) {
            Point point = (Point) geometry;
            List<Double> coordinates = point.coordinates();
            double longitude = coordinates.get(0);
            double latitude = coordinates.get(1);


            Intent intent = new Intent(MapRouteActivity.this, MapContentIntroActivity.class);
            intent.putExtra("from", "MapRouteActivity2");
            intent.putExtra("guid", guid);
            intent.putExtra("lon", longitude);
            intent.putExtra("lat", latitude);

            startActivity(intent);
        }
    }

    /**
     * addImage with an id that already exists replaces the image, so both bubbles are redrawn in
     * place. The tapped marker's three layers are removed and added again in the order bubble,
     * dot, arrow, which puts them above all others, with the arrow on top.
     */
    private void updateBubbleLayerColor(String title, String snippet, String markerId, Bitmap bitmap, Bitmap bitmap2, String layerId2, String layerId3, String layerId4) {
        maplibreMap.getStyle(new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {

                if (bitmap2 != null) {
                    style.addImage(markerPreData.markerId, bitmap2);
                    SymbolLayer layer = (SymbolLayer) style.getLayer(markerPreData.layerId);
                    if (layer != null) {
                        layer.setProperties(PropertyFactory.iconImage(markerPreData.markerId));
                    }
                }

                style.addImage(markerId, bitmap);
                SymbolLayer layer = (SymbolLayer) style.getLayer(layerId2);
                SymbolLayer layer3 = (SymbolLayer) style.getLayer(layerId3);
                SymbolLayer layer4 = (SymbolLayer) style.getLayer(layerId4);
                if (layer != null && layer3 != null && layer4 != null) {

                    // 先移除再添加，使图层位于最上层
                    style.removeLayer(layer);
                    style.removeLayer(layer3);
                    style.removeLayer(layer4);
                    style.addLayer(layer);
                    style.addLayer(layer3);
                    style.addLayer(layer4);

                    // The bubble layer's image changes from the property expression to a fixed id,
                    // which after the replacement above is the same image.
                    layer.setProperties(PropertyFactory.iconImage(markerId));
                }

                // Records this bubble so that the next tap can return it to its normal form.
                markerPreData = new MarkerPreData(title, snippet, markerId, layerId2);
            }
        });
    }

    /**
     * Clears the recorded track layer ids, then adds one numbered marker for each stop in every
     * segment.
     */
    private void addTrackPointsMarkers() {
        // 清空之前的轨迹点
        trackLayerIds.clear();

        // 遍历所有轨迹段添加标记
        for (int i = 0; i < trackInfoDataList2.size(); i++) {
            TrackInfoData trackInfoData2 = trackInfoDataList2.get(i);
            List<TrackPointData> trackPointDataList = trackInfoData2.getTrackPointDataList();

            if (trackPointDataList != null && !trackPointDataList.isEmpty()) {
                for (int index = 0; index < trackPointDataList.size(); index++) {
                    TrackPointData trackPointData = trackPointDataList.get(index);

                    addTrackGeoJsonSource(trackPointData);
                }
            }
        }
    }


    /**
     * The source id and icon id come from the stop id. If that stop already has a source, it is
     * kept, while the icon image is registered again and the layer rebuilt.
     */
    private void addTrackGeoJsonSource(TrackPointData trackPointData) {
        try {

            // 为每个标记创建唯一的source ID
            String trackSourceId = "trackmarker-" + trackPointData.getId();

            Feature feature = Feature.fromGeometry(
                    Point.fromLngLat(trackPointData.getLon(), trackPointData.getLat()));

            // 为每个轨迹点创建唯一的图标ID
            String iconId = "track_icon_" + trackPointData.getId();

            Bitmap bitmap = createTrackMarkerBitmap(trackPointData);
            maplibreMap.getStyle().addImage(iconId, bitmap);

            // 为每个源添加唯一的属性
            feature.addStringProperty("track_icon_id", iconId);
            feature.addStringProperty("guid", trackPointData.getId());

            // 获取或创建 source
            GeoJsonSource source = (GeoJsonSource) maplibreMap.getStyle().getSource(trackSourceId);
            if (source == null) {
                source = new GeoJsonSource(trackSourceId, FeatureCollection.fromFeatures(new Feature[]{feature}));
                maplibreMap.getStyle().addSource(source);
            }

            new Handler().postDelayed(() -> createTrackLayers(trackPointData.getId(), trackSourceId), 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The number shows the stop's sortNum. Only the stop with sortNum 1 also shows the day banner
     * with the segment description, so each day's first stop carries the label.
     */
    private Bitmap createTrackMarkerBitmap(TrackPointData trackInfoData) {
        // 加载布局
        View view = LayoutInflater.from(this).inflate(R.layout.custom_track_marker2, null);

        TextView tv_num = view.findViewById(R.id.tv_num);
        tv_num.setText("" + trackInfoData.getSortNum());

        RelativeLayout rl_day = view.findViewById(R.id.rl_day);
        TextView tv_day = view.findViewById(R.id.tv_day);

        if (trackInfoData.getSortNum() == 1) {
            rl_day.setVisibility(View.VISIBLE);

            tv_day.setText(trackInfoData.getSegmentDesc());
        } else {
            rl_day.setVisibility(View.GONE);
        }

        // 测量和布局视图
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // 创建位图
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }


    /**
     * Waits 50ms, then removes any layer named track-<id>-point before adding it again, so a
     * repeated stop keeps a single layer.
     */
    private void createTrackLayers(String markerId, String sourceId) {
        // 为每个标记创建唯一的图层ID
        String layerId4 = "track-" + markerId + "-point";  // 轨迹点图层

        Style style = maplibreMap.getStyle();
        if (style == null) {
            return;
        }

        new Handler().postDelayed(() -> {
            // 清理已存在的图层
            removeLayerSafe(style, layerId4);

            addTrackLayers(style, sourceId, layerId4);
        }, 50);
    }

    /**
     * Anchors the icon's top edge at the point, shifted up by 5, and reads the image from the
     * feature's track_icon_id property.
     */
    private void addTrackLayers(Style style, String sourceId, String layerId4) {
        // 记录新添加的图层ID
        trackLayerIds.add(layerId4);

        SymbolLayer markerLayer4 = new SymbolLayer(layerId4, sourceId)
                .withProperties(
                        PropertyFactory.iconImage(Expression.get("track_icon_id")),
                        PropertyFactory.iconSize(1.0f),
                        PropertyFactory.iconAnchor("top"),
                        PropertyFactory.iconAllowOverlap(true),
                        PropertyFactory.iconIgnorePlacement(true),
                        PropertyFactory.iconOffset(new Float[]{0f, -5f})
                );
        style.addLayer(markerLayer4);

    }


    // 生命周期方法
    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * The annotation managers and the arrow manager are destroyed before the MapView, and the
     * executor stops accepting new photo loads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (enhancedArrowManager != null) {
            enhancedArrowManager.destroy();
        }
        if (symbolManager != null) {
            symbolManager.onDestroy();
        }
        if (lineManager != null) {
            lineManager.onDestroy();
        }
        executor.shutdown();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


    /**
     * Describes one photo bubble. The coordinates are already converted to WGS-84, snippet holds
     * the stop's subtitle, and imageUrl holds mainPic or the iconPic fallback.
     */
    private static class MarkerData {
        String id;
        double latitude;
        double longitude;
        String title;
        String snippet;
        String imageUrl;

        MarkerData(String id, double latitude, double longitude, String title, String snippet, String imageUrl) {
            this.id = id;
            this.latitude = latitude;
            this.longitude = longitude;
            this.title = title;
            this.snippet = snippet;
            this.imageUrl = imageUrl;
        }
    }

    /**
     * markerId is the bubble's icon id, which is also its bitmapMap key, and layerId is its bubble
     * layer.
     */
    private static class MarkerPreData {
        String title, snippet, markerId, layerId;

        MarkerPreData(String title, String snippet, String markerId, String layerId) {
            this.title = title;
            this.snippet = snippet;
            this.markerId = markerId;
            this.layerId = layerId;
        }
    }

    /**
     * Sets the arrow's image and offset and the bubble's anchor and offset relative to the marker
     * point.
     */
    private static class MarkerStyleParam {
        String arrowImage, bubbleAnchor;
        float arrowOffsetX, arrowOffsetY, bubbleOffsetX, bubbleOffsetY;

        MarkerStyleParam(String arrowImage, float arrowOffsetX, float arrowOffsetY,
                         String bubbleAnchor, float bubbleOffsetX, float bubbleOffsetY) {
            this.arrowImage = arrowImage;
            this.arrowOffsetX = arrowOffsetX;
            this.arrowOffsetY = arrowOffsetY;
            this.bubbleAnchor = bubbleAnchor;
            this.bubbleOffsetX = bubbleOffsetX;
            this.bubbleOffsetY = bubbleOffsetY;
        }
    }

}
