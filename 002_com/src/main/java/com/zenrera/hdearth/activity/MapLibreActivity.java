package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.HorizontalPagerAdapter;
import com.zenrera.hdearth.adapter.MapAddrAdapter;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.ContentListData;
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
import org.maplibre.android.maps.Projection;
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
import org.maplibre.geojson.Point;

/**
 * The activity is its own map-ready callback, so nothing map-related runs until onMapReady and the
 * style callback it sets; maplibreMap, symbolManager and lineManager are null before that.
 */
public class MapLibreActivity extends BaseActivity implements OnMapReadyCallback
{
    /**
     * Counter appended to marker_icon_ to give each marker bubble its own style image name; it
     * starts at 1 and grows by one per marker added, so the first marker to finish loading gets
     * marker_icon_1.
     */
    private int markerIconId = 1;
    private LinearLayout bottomSheetLayout;
    private LinearLayout ll_search;
    /**
     * Controls the list sheet; its peek height, expanded offset and collapse callback are only set
     * in the runnable posted from onCreate, after the layout has been measured.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /**
     * Peek height in pixels: search bar height plus bottomInset plus 60 dp, computed once after
     * layout; tapping the map and opening the list both reset the sheet to it.
     */
    private int searchBarHeight;
    private int bottomInset;
    private MapView mapView;
    private SymbolManager symbolManager;
    private MapLibreMap maplibreMap;
    /**
     * Four worker threads only start the Glide requests for marker photos; every result is posted
     * back through mainHandler before it touches the map.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<Feature> features = new ArrayList<>();
    private int markerCount = 0;
    private GeoJsonSource source;
    private final Map<String, SymbolLayer> layerCache = new HashMap<>();
    private ImageView iv_watch,iv_screen,iv_location;
    /**
     * Points of the current map from the detail response, with coordinates already converted; null
     * until that response succeeds, and its order gives the makersource-<index> source ids and the
     * order in which map taps are tested.
     */
    private List<MarkerData> markerDataList;
    /**
     * The six preset arrow and bubble placements; createMarkerLayers picks one of them at random
     * for each marker it builds.
     */
    private List<MarkerStyleParam> markerStyleParamList;
    /**
     * The bubble selected last, kept so the next selection can redraw it in the unselected style;
     * null before the first selection.
     */
    private MarkerPreData markerPreData;
    /**
     * Circle-cropped marker photos keyed by their marker_icon_<n> image name, so a bubble can be
     * re-rendered selected or unselected without loading the photo again.
     */
    private Map<String, Bitmap> bitmapMap = new HashMap<>();
    private EnhancedMapRouteArrowManager enhancedArrowManager;
    /**
     * True while the screen button has hidden the card pager; selecting a marker or a route sets
     * it back to false and shows the pager.
     */
    private boolean isScreen;
    private boolean isUpdating;
    /**
     * Every track segment's polyline as a RouteData; segments of one track share the track guid as
     * their id, so selecting by id highlights the whole track at once.
     */
    private List<RouteData> routes = new ArrayList<>();
    private LineManager lineManager;
    private RecyclerView pagerRecyclerView;
    /**
     * Cards for the pager in order: the map summary (type 2) appended by the detail response, then
     * content items (type 0 points, type 1 tracks); pager positions index this list directly.
     */
    private List<ContentListData> contentListDatas = new ArrayList<>();
    /**
     * Content items whose segment fetches have completed, gathered by handleCompletion and later
     * flattened into routes.
     */
    private List<ContentListData> routesListDatas = new ArrayList<>();
    /**
     * Every track segment from the content response with its numbered points; searched by trackId
     * to centre the camera and to draw point layers.
     */
    private List<TrackInfoData> trackInfoDataList = new ArrayList<>();
    /**
     * Map centre used for the first camera moves; these defaults are overwritten by the stored
     * rover data in gotoInitPosition and by the centre in the detail response.
     */
    private double longitude_wgs=  116.39115672895484;
    private double latitude_wgs =   39.90746692235956;
    /**
     * Zoom used by each camera move in this class; replaced by the detail response's scaleNum
     * minus one, clamped at 1.
     */
    private double mapZoom = 7.5;
    /**
     * Number of track segments, compared against completedCount in handleCompletion.
     */
    private int totalRequests;
    /**
     * Number of segment fetches that have finished, successful or not; only handleCompletion
     * increments it.
     */
    private int completedCount = 0;
    /**
     * Ids of the numbered point layers added so far, so clearTrackLayers can remove all of them
     * before another track or marker is shown.
     */
    private List<String> trackLayerIds = new ArrayList<>();
    private SharedPreferencesManager spm;
    /**
     * Launch type extra and the map id sent as mapId in both API requests.
     */
    private String type = "";
    private String guid = "";
    /**
     * Device position sent as deviceLat and deviceLon in both API requests; these defaults stay
     * unless the stored rover data replaces them.
     */
    private double lat_loc = 39.918255;
    private double lon_loc = 116.39696;
    private LinearLayoutManager layoutManager;
    private HorizontalPagerAdapter horizontalPagerAdapter;
    private LinearLayout ll_back;

    private RecyclerView recycler_view_addr,recycler_view_route;
    private LinearLayout ll_listview,ll_addr,ll_route;
    private TextView tv_addr,tv_route;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MapLibre is initialised before super.onCreate and setContentView because the layout
        // inflates a MapView, which needs the library set up first.
        MapLibre.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maplibre);


        spm = new SharedPreferencesManager(this);

        type = getIntent().getStringExtra("type");

        // A missing or empty type takes the map id and the device position from the stored rover
        // data; type MapLibreActivity takes the id from the guid extra; any other type leaves guid
        // empty.
        if(type==null||type.isEmpty())
        {
            guid = spm.getRoverData().getObjectId();
            lat_loc = spm.getRoverData().getLat();
            lon_loc = spm.getRoverData().getLon();

        }
        else {
            if(type.equals("MapLibreActivity"))
            {
                guid = getIntent().getStringExtra("guid");
            }
        }

        mapView = findViewById(R.id.mapView);
        // The MapView must receive onCreate with the saved state before getMapAsync; its other
        // lifecycle calls are forwarded by the overrides at the end of the class.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        ll_search = findViewById(R.id.ll_search);
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_listview = findViewById(R.id.ll_listview);

        iv_watch = findViewById(R.id.iv_watch);
        iv_screen = findViewById(R.id.iv_screen);
        iv_location = findViewById(R.id.iv_location);

        ll_addr = findViewById(R.id.ll_addr);
        ll_route = findViewById(R.id.ll_route);

        tv_addr = findViewById(R.id.tv_addr);
        tv_route = findViewById(R.id.tv_route);

        recycler_view_addr = findViewById(R.id.recycler_view_addr);
        recycler_view_route = findViewById(R.id.recycler_view_route);

        // Shows the interstitial ad for this screen through ShowAdManager, passing the current
        // flag value wrapped in a VariableWrapper together with its key.
        ShowAdManager.showInterstitialAD(spm,this,this, "MapTrip",new VariableWrapper<>(GlobalConstants.isMapTripAD), "isMapTripAD");


        bottomSheetLayout = findViewById(R.id.design_bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setHideable(false);
        // Posted so it runs after the first layout pass; before that ll_search.getHeight() is 0
        // and the peek height would leave out the search bar.
        bottomSheetLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ll_search = findViewById(R.id.ll_search);
                    float bottomInsetPadding = ToolUtils.dpToPx(60);
                    float ExpandedOffsetPadding = ToolUtils.dpToPx(70);
                    // Example: a 48 px search bar, a bottomInset of 0 and 60 dp at density 3 (180
                    // px) give a peek height of 228 px.
                    searchBarHeight = ll_search.getHeight() + bottomInset+(int)bottomInsetPadding;

                    // 设置默认高度
                    bottomSheetBehavior.setPeekHeight(searchBarHeight);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    //设置展开时距离顶部的偏移量（状态栏高度 + 自定义偏移）
                    bottomSheetBehavior.setExpandedOffset(ToolUtils.getStatusBarHeight(MapLibreActivity.this)+(int)ExpandedOffsetPadding);
                    bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(@NonNull View bottomSheet, int newState) {
                            // Collapsing hides the sheet entirely, so it only comes back when the
                            // list button makes it visible and half-expands it again.
                            if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                                bottomSheetLayout.setVisibility(View.GONE);
                            }
                        }
                        @Override
                        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                        }
                    });

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    public void onMapReady(@NonNull MapLibreMap maplibreMap) {
        // Kept for every later step; the style callback set below starts the whole loading chain.
        this.maplibreMap = maplibreMap;
        // 隐藏Logo和信息按钮
        maplibreMap.getUiSettings().setLogoEnabled(false);
        maplibreMap.getUiSettings().setAttributionEnabled(false);

        // 设置最大缩放级别
        maplibreMap.setMaxZoomPreference(18.0);

        // 空样式，图层在样式加载后手动添加
        String customStyle = "";
        // Everything in this callback needs a loaded style: the tile layers, the named images that
        // marker and route layers refer to, and finally the detail request that starts data
        // loading.
        maplibreMap.setStyle(new Style.Builder().fromUri(customStyle), new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                // 样式加载完成后添加 ArcGIS 图层
                addArcGisLayer(style);

                // registerStaticImages runs before prepareMarkerData, so images such as red-dot,
                // the small and middle arrows and marker-start exist before any layer names them.
                gotoInitPosition();
                registerStaticImages();

                // 准备批量添加标记点
                prepareMarkerData(style);
            }
        });
    }

    /**
     * Adds two raster sources of 256-pixel tiles with z, y and x placeholders, imagery first and
     * the label overlay on top; layers added later by addLayer stack markers and tracks above
     * both.
     */
    private void addArcGisLayer(Style style) {
        // 创建 ArcGIS TileSet
        TileSet tileSet = new TileSet("tileset",
                "https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/{z}/{y}/{x}");

        // 创建 RasterSource
        RasterSource rasterSource = new RasterSource("arcgis-imagery", tileSet, 256);

        // 添加到样式
        style.addSource(rasterSource);

        // 创建 RasterLayer
        RasterLayer rasterLayer = new RasterLayer("arcgis-layer", "arcgis-imagery");
        rasterLayer.setMaxZoom(18f);

        // 添加到样式
        style.addLayer(rasterLayer);

        // 添加注记（标签/边界）图层
        String tk = TdtTokens.getTdtMToken();
         String labelTileUrl = "https://t0.tianditu.gov.cn/cia_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cia&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILEMATRIX={z}&TILEROW={y}&TILECOL={x}&tk="+tk;

        // The TileSet id string is the same for both tile sets; the two sources are told apart by
        // their own ids, arcgis-imagery and arcgis-title.
        TileSet labelTileSet = new TileSet("tileset", labelTileUrl);
        RasterSource labelSource = new RasterSource("arcgis-title", labelTileSet, 256);
        style.addSource(labelSource);

        RasterLayer labelLayer = new RasterLayer("title-layer", "arcgis-title");
        labelLayer.setMaxZoom(18f);
        style.addLayer(labelLayer);
    }




    /**
     * Recentres on the stored rover data position at the current mapZoom and overwrites
     * latitude_wgs and longitude_wgs with it; the iv_watch button calls it again once the pager is
     * set up.
     */
    private void gotoInitPosition() {
        latitude_wgs = spm.getRoverData().getLat();
        longitude_wgs =  spm.getRoverData().getLon();


        // 已保存位置的经纬度
        LatLng mCurrentCenterPt = new LatLng(latitude_wgs,longitude_wgs);

// 创建相机移动的目标位置
        CameraPosition newCameraPosition = new CameraPosition.Builder()
                .target(mCurrentCenterPt) // 目标点
                .zoom(mapZoom) // 缩放级别
                .build(); // 构建相机位置

// 移动相机到目标位置
        maplibreMap.setCameraPosition(newCameraPosition);

    }


    /**
     * Centres on the position held in GlobalConstants without touching latitude_wgs and
     * longitude_wgs; bound to the iv_location button.
     */
    private void gotoMyPosition(){
        LatLng latLng = new LatLng(GlobalConstants.LATITUDE_WGS, GlobalConstants.LONGITUDE_WGS);
        CameraPosition newCameraPosition = new CameraPosition.Builder()
                .target(latLng) // 目标点
                .zoom(mapZoom) // 缩放级别
                .build(); // 构建相机位置

// 移动相机到目标位置
        maplibreMap.setCameraPosition(newCameraPosition);
    }


    /**
     * Creates the SymbolManager and the arrow manager on the loaded style and draws direction
     * arrows along routes with density 1; it is reached from addStartEndMarkers, so routes must
     * already be filled.
     */
    private void addArrowIcon(Style style){
        // 创建 SymbolManager（在样式加载后）
        symbolManager = new SymbolManager(mapView, maplibreMap, style);


        // 创建增强的路线箭头管理器
        enhancedArrowManager = new EnhancedMapRouteArrowManager(symbolManager);

// 配置箭头密度
        enhancedArrowManager.setDensity(1);


        addArrowIconToStyle(style);
        // arrow_icon is registered on the line above, so the image is in the style before the
        // arrows are drawn.
        enhancedArrowManager.drawArrowsSafely(routes);

    }




    /**
     * Selects a marker: clears track point layers and route highlight, shows the pager, then
     * redraws the previous bubble unselected and the clicked one selected. The clicked bubble is
     * re-rendered from the photo stored in bitmapMap under the feature's icon_id, the previous one
     * from markerPreData.
     */
    private void handleSymbolClick(Feature feature,
                                   String clickedLayerId,
                                   String reddotLayerId,
                                   String arrowLayerId){

        clearTrackLayers(maplibreMap.getStyle());
        isScreen =false;
        pagerRecyclerView.setVisibility(View.VISIBLE);
        handleRouteClear();
        String title = feature.getStringProperty("title");
        String snippet = feature.getStringProperty("snippet");
        String clickedMarkerId = feature.getStringProperty("icon_id");
        Bitmap bitmap = bitmapMap.get(clickedMarkerId);

        System.out.println("title : "+title+" , clickedMarkerId : "+clickedMarkerId+" , bitmap ："+bitmap);

        // Stays null on the first selection, which tells updateBubbleLayerColor there is no
        // previous bubble to restore.
        Bitmap preBitmap = null;
        if(markerPreData!=null)
        {
            System.out.println("markerPreData : "+markerPreData.layerId);

            Bitmap preM_bitmap = bitmapMap.get(markerPreData.markerId);

            preBitmap  = createMarkerBitmap(markerPreData.title, markerPreData.snippet,preM_bitmap,false);

        }

        Bitmap finalBitmap = createMarkerBitmap(title, snippet,bitmap,true);

        updateBubbleLayerColor(title,snippet,clickedMarkerId, finalBitmap ,preBitmap ,clickedLayerId, reddotLayerId, arrowLayerId);

    }



    /**
     * Swaps bubble images under their existing names: addImage with a name already in the style
     * replaces that image, and since each marker has its own name only that bubble changes. The
     * bubble layers are then pointed at the image name directly instead of reading icon_id from
     * the feature.
     */
    private void updateBubbleLayerColor(String title, String snippet,String markerId,Bitmap newBitmap,
                                        Bitmap preBitmap,
                                        String bubbleLayerId,
                                        String reddotLayerId,
                                        String arrowLayerId
    ) {
        // The work runs in the style callback, which fires once the style is loaded; the marker
        // layers it touches only exist after that point anyway.
        maplibreMap.getStyle( new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                System.out.println("markerId 111: "+markerId);
                System.out.println("markerId 222: "+style.getImage(markerId));
                if(preBitmap!=null)
                {
                    style.addImage(markerPreData.markerId,preBitmap);
                    // 更新气泡层
                    SymbolLayer bubbleLayer =  (SymbolLayer) style.getLayer(markerPreData.layerId);
                    if (bubbleLayer != null) {
                        bubbleLayer.setProperties(
                                PropertyFactory.iconImage(markerPreData.markerId)
                        );
                    }
                }

                style.addImage(markerId,newBitmap);


                // 获取图层
                SymbolLayer bubbleLayer =  (SymbolLayer) style.getLayer(bubbleLayerId);
                SymbolLayer reddotLayer =  (SymbolLayer) style.getLayer(reddotLayerId);
                SymbolLayer arrowLayer  =  (SymbolLayer) style.getLayer(arrowLayerId);


                // Removing and re-adding the three layers moves them above every other layer, so
                // the selected marker draws over its neighbours with bubble lowest, dot above it
                // and arrow on top. If any of the three layers is missing, the reorder and the
                // image switch are skipped.
                if (bubbleLayer != null && reddotLayer != null && arrowLayer != null) {
                    // 移除所有图层，按顺序重新添加

                    // 移除所有图层
                    style.removeLayer(bubbleLayer);
                    style.removeLayer(reddotLayer);
                    style.removeLayer(arrowLayer);

                    // 按需要的顺序重新添加
                    // 最底部：气泡
                    style.addLayer(bubbleLayer);

                    // 中间：小红点
                    style.addLayer(reddotLayer);

                    // 顶部：箭头
                    style.addLayer(arrowLayer);


                    bubbleLayer.setProperties(
                            PropertyFactory.iconImage(markerId)
                    );
                }

                // 记录当前选中的标记
                markerPreData = new MarkerPreData(title,snippet,markerId,bubbleLayerId);
            }
        });
    }



    /**
     * Fills the six placement presets and then starts the detail request; the presets must exist
     * before any marker layer is built, since createMarkerLayers picks from them.
     */
    private void prepareMarkerData(Style style) {

        markerStyleParamList = new ArrayList<>();

        // 预置6种箭头与气泡的相对位置组合
        markerStyleParamList.add(new MarkerStyleParam(
                "arrow-small-left", 10f, -8f, "left", 16f, -20f
        ));

        markerStyleParamList.add(new MarkerStyleParam(
                "arrow-small-right", -10f, -8f, "right", -16f, -20f
        ));

        markerStyleParamList.add(new MarkerStyleParam(
                "arrow-small-up-left", 10f, 12f, "left", 16f, 18f
        ));

        markerStyleParamList.add(new MarkerStyleParam(
                "arrow-small-up-right", -10f, 12f, "right", -16f, 18f
        ));

        // arrow-middle-up puts the arrow 14 below the point and the bubble 43 left and 43 below;
        // arrow-middle-down below mirrors both vertically.
        markerStyleParamList.add(new MarkerStyleParam(
                "arrow-middle-up", 0f, 14f, "left", -43f, 43f
        ));

        markerStyleParamList.add(new MarkerStyleParam(
                "arrow-middle-down", 0f, -14f, "left", -43f, -43f
        ));

         getMapDetailData(style);

    }

    /**
     * Registers the named images that marker, start and end layers refer to: red-dot, eight arrow
     * variants, marker-start and marker-end. An exception anywhere ends the sequence without a
     * message, so the images after the failing one are not registered.
     */
    private void registerStaticImages() {
        try {
            // 注册小红点
            Drawable redDotDrawable = ContextCompat.getDrawable(MapLibreActivity.this, R.drawable.icon_red_point2);
            System.out.println("redDotDrawable : "+redDotDrawable);
            if (redDotDrawable != null) {
                Bitmap redDotBitmap = getBitmapFromDrawable(redDotDrawable);
                maplibreMap.getStyle().addImage("red-dot", redDotBitmap);
            }

            // 注册箭头1
            Drawable arrow1Drawable = ContextCompat.getDrawable(MapLibreActivity.this, R.drawable.marker_arrow_left);
            if (arrow1Drawable != null) {
                Bitmap arrow1Bitmap = getBitmapFromDrawable(arrow1Drawable);
                maplibreMap.getStyle().addImage("arrow-left", arrow1Bitmap);
            }

            // 注册箭头2
            Drawable arrow2Drawable = ContextCompat.getDrawable(MapLibreActivity.this, R.drawable.marker_arrow_right);
            if (arrow2Drawable != null) {
                Bitmap arrow2Bitmap = getBitmapFromDrawable(arrow2Drawable);
                maplibreMap.getStyle().addImage("arrow-right", arrow2Bitmap);
            }

            Drawable arrow3Drawable = ContextCompat.getDrawable(MapLibreActivity.this, R.drawable.marker_arrow_small_left);
            if (arrow3Drawable != null) {
                Bitmap arrow3Bitmap = getBitmapFromDrawable(arrow3Drawable);
                maplibreMap.getStyle().addImage("arrow-small-left", arrow3Bitmap);
            }

            Drawable arrow4Drawable = ContextCompat.getDrawable(MapLibreActivity.this, R.drawable.marker_arrow_small_right);
            if (arrow4Drawable != null) {
                Bitmap arrow4Bitmap = getBitmapFromDrawable(arrow4Drawable);
                maplibreMap.getStyle().addImage("arrow-small-right", arrow4Bitmap);
            }

            Drawable arrow5Drawable = ContextCompat.getDrawable(MapLibreActivity.this, R.drawable.marker_arrow_small_up_left);
            if (arrow5Drawable != null) {
                Bitmap arrow5Bitmap = getBitmapFromDrawable(arrow5Drawable);
                maplibreMap.getStyle().addImage("arrow-small-up-left", arrow5Bitmap);
            }

            Drawable arrow6Drawable = ContextCompat.getDrawable(MapLibreActivity.this, R.drawable.marker_arrow_small_up_right);
            if (arrow6Drawable != null) {
                Bitmap arrow6Bitmap = getBitmapFromDrawable(arrow6Drawable);
                maplibreMap.getStyle().addImage("arrow-small-up-right", arrow6Bitmap);
            }

            Drawable arrow7Drawable = ContextCompat.getDrawable(MapLibreActivity.this, R.drawable.marker_arrow_middle_up);
            if (arrow7Drawable != null) {
                Bitmap arrow7Bitmap = getBitmapFromDrawable(arrow7Drawable);
                maplibreMap.getStyle().addImage("arrow-middle-up", arrow7Bitmap);
            }

            Drawable arrow8Drawable = ContextCompat.getDrawable(MapLibreActivity.this, R.drawable.marker_arrow_middle_down);
            if (arrow8Drawable != null) {
                Bitmap arrow8Bitmap = getBitmapFromDrawable(arrow8Drawable);
                maplibreMap.getStyle().addImage("arrow-middle-down", arrow8Bitmap);
            }

            Drawable arrow9Drawable = ContextCompat.getDrawable(MapLibreActivity.this, R.drawable.icon_start);
            if (arrow9Drawable != null) {
                Bitmap arrow9Bitmap = getBitmapFromDrawable(arrow9Drawable);
                maplibreMap.getStyle().addImage("marker-start", arrow9Bitmap);
            }

            Drawable arrow10Drawable = ContextCompat.getDrawable(MapLibreActivity.this, R.drawable.icon_end);
            if (arrow10Drawable != null) {
                Bitmap arrow10Bitmap = getBitmapFromDrawable(arrow10Drawable);
                maplibreMap.getStyle().addImage("marker-end", arrow10Bitmap);
            }



        } catch (Exception e) {

        }
    }

    /**
     * Starts one photo load per point; each marker gets source makersource-<index> and is added
     * only when its photo or the fallback icon arrives, so markers appear in completion order
     * rather than list order.
     */
    private void addMultipleMarkers() {

        for(int i=0;i<markerDataList.size();i++) {
            MarkerData markerData = markerDataList.get(i);
            // icon_id names the feature property the bubble layer reads its image from, and
            // red-dot is the registered dot image; the arrow layer takes its image from the random
            // preset rather than from arrow-left.
            loadAllAddMarkerImage("makersource-"+i,markerData,"red-dot","icon_id","arrow-left");
        }

    }

    /**
     * Replaces the point layers with those of one segment: it stops at the first segment whose
     * trackId equals trackGuid and draws its points only if that segment's sortNum equals sortNum.
     */
    private void addTrackPointsMarkers(String trackGuid,int sortNum) {


        clearTrackLayers(maplibreMap.getStyle());

            for(int i=0;i<trackInfoDataList.size();i++)
            {
                TrackInfoData trackInfoData = trackInfoDataList.get(i);
                if(trackInfoData.getTrackId().equals(trackGuid))
                {
                    if(trackInfoData.getSortNum()==sortNum)
                    {
                        List<TrackPointData> trackPointDataList = trackInfoData.getTrackPointDataList();

                        if(trackPointDataList!=null&&!trackPointDataList.isEmpty())
                        {
                            for(int j=0;j<trackPointDataList.size();j++)
                            {
                                TrackPointData trackPointData = trackPointDataList.get(j);
                                addTrackGeoJsonSource(trackPointData);
                            }

                        }
                    }
                    // The break sits outside the sortNum test, so later segments of the same track
                    // are not checked.
                    break;
                }
            }
    }

    /**
     * 清除所有轨迹图层（防止残留）
     */
    private void clearTrackLayers(Style style) {
        // Nothing to remove when no point layer has been added yet; style is only used after this
        // check.
        if (trackLayerIds == null || trackLayerIds.isEmpty()) return;

        for (int i = 0; i < trackLayerIds.size(); i++) {
            String layerId = trackLayerIds.get(i);
            removeLayerSafe(style, layerId);
        }
        // The ids are dropped after removal, so a second call does nothing until new layers are
        // added.
        trackLayerIds.clear();
    }

    /**
     * Builds the layer track-<pointId>-point for a point source, removing any layer with that id
     * first, since MapLibre accepts a layer id only once. The 50 ms delay comes on top of the 100
     * ms one in addTrackGeoJsonSource.
     */
    private void createTrackLayers(String guid,String sourceId) {
        String pointLayerId = "track-" + guid + "-point";

        final Style style = maplibreMap.getStyle();
        // Returns quietly when the style is not loaded; no point layer is drawn then.
        if (style == null) return;

        // 延迟50ms操作
        new Handler().postDelayed(() -> {
            // 拆除原点图层
            removeLayerSafe(style, pointLayerId);
            // 添加新轨迹图层
            addTrackLayers(style,sourceId,pointLayerId);
        }, 50);
    }

    /**
     * Derives the three layer ids from the point's guid; the map tap handler and onPageChanged
     * rebuild the same ids from a guid, so this naming has to stay in step with them. The preset
     * is drawn at random on each call, so rebuilding a marker can give it a different placement.
     */
    private void createMarkerLayers(String guid,String sourceId,String reddotImage,String bubbleImage,String arrowImage) {
        String mainLayerId = "marker-" + guid;
        String reddotLayerId = mainLayerId + "-reddot";
        String bubbleLayerId = mainLayerId + "-bubble";
        String arrowLayerId  = mainLayerId + "-arrow";

        Random random = new Random();
        // Example: with six presets nextInt(6) returns 0 to 5, and 4 picks arrow-middle-up.
        int index = random.nextInt(markerStyleParamList.size());
        MarkerStyleParam styleParam = markerStyleParamList.get(index);


        final Style style = maplibreMap.getStyle();
        if (style == null) return;

        // 延迟50ms操作
        new Handler().postDelayed(() -> {
            // 拆除原点图层
            removeLayerSafe(style, reddotLayerId);
            removeLayerSafe(style, bubbleLayerId);
            removeLayerSafe(style, arrowLayerId);
            // 添加新气泡图层
            addMarkerLayers( style,sourceId, reddotImage, bubbleImage, arrowImage, reddotLayerId, bubbleLayerId, arrowLayerId,styleParam);
        }, 50);
    }



    /**
     * 安全删除图层（即使不存在也不会报错）
     */
    private void removeLayerSafe(Style style, String layerId) {
        try {
            // Checking first skips the removal for ids never added; any other exception is printed
            // and swallowed so the caller continues.
            if (style.getLayer(layerId) != null) {
                style.removeLayer(layerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the id before adding the layer so clearTrackLayers can remove it later; each icon is
     * read from the feature's track_icon_id property, and overlap and placement checks are off so
     * every numbered point stays visible.
     */
    private void addTrackLayers(Style style,
                                String sourceId,
                                String pointLayerId
    ) {
        trackLayerIds.add(pointLayerId);

        // 对于原点，使用单独图层确保最顶层
        SymbolLayer pointLayer = new SymbolLayer(pointLayerId , sourceId)
                .withProperties(
                        PropertyFactory.iconImage(Expression.get("track_icon_id")),
                        PropertyFactory.iconSize(1.0f),
                        PropertyFactory.iconAnchor("center"),
                        PropertyFactory.iconAllowOverlap(true),
                        PropertyFactory.iconIgnorePlacement(true)
                );

        // 添加层
        style.addLayer(pointLayer);
    }

    /**
     * Adds one marker's layers in the order dot, bubble, arrow, so the arrow draws on top. The dot
     * is a fixed image scaled to 0.1, the bubble image is read per feature from the property named
     * by bubbleImage, and the bubble anchor and offset and the arrow image and offset come from
     * styleParam. Overlap and placement checks are off so neighbouring markers do not hide each
     * other.
     */
    private void addMarkerLayers(Style style,
                               String sourceId,
                                 String reddotImage,
                               String bubbleImage,
                              String arrowImage,
                               String reddotLayerId,
                               String bubbleLayerId,
                                 String arrowLayerId,
                                 MarkerStyleParam styleParam
    ) {
        try {
            SymbolLayer reddotLayer = new SymbolLayer(reddotLayerId, sourceId)
                    .withProperties(
                            PropertyFactory.iconImage(reddotImage),
                            PropertyFactory.iconSize(0.1f),
                            PropertyFactory.iconAnchor("center"),
                            PropertyFactory.iconAllowOverlap(true),
                            PropertyFactory.iconIgnorePlacement(true)
                    );


            // 气泡层
            SymbolLayer bubbleLayer = new SymbolLayer(bubbleLayerId, sourceId)
                    .withProperties(
                            PropertyFactory.iconImage(Expression.get(bubbleImage)), // 使用GeoJSON属性
                            PropertyFactory.iconAnchor(styleParam.bubbleAnchor),
                            PropertyFactory.iconAllowOverlap(true),
                            PropertyFactory.iconIgnorePlacement(true),
                            PropertyFactory.iconOffset(new Float[]{styleParam.bubbleOffsetX, styleParam.bubbleOffsetY})
                    );

            // 箭头层
            SymbolLayer arrowLayer = new SymbolLayer(arrowLayerId, sourceId)
                    .withProperties(
                            PropertyFactory.iconImage(styleParam.arrowImage),
                            PropertyFactory.iconAnchor("center"),
                            PropertyFactory.iconAllowOverlap(true),
                            PropertyFactory.iconIgnorePlacement(true),
                            PropertyFactory.iconOffset(new Float[]{styleParam.arrowOffsetX, styleParam.arrowOffsetY})
                    );


            // 添加层
            style.addLayer(reddotLayer);
            style.addLayer(bubbleLayer);
            style.addLayer(arrowLayer);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Draws one numbered point of a track: an image named track_icon_<pointId> rendered with its
     * sortNum, a single-feature source trackmarker-<pointId>, and a layer created 100 ms later.
     * The image is replaced on each call, but the source is only created when missing, so a point
     * shown again keeps its first source.
     */
    private void addTrackGeoJsonSource(TrackPointData trackPointData) {
        try {
            String tempSourceId = "trackmarker-"+trackPointData.getId();

            // 创建临时GeoJSON Source
            Feature feature = Feature.fromGeometry(Point.fromLngLat(trackPointData.getLon(), trackPointData.getLat()));
            // 为每个标记创建唯一图标名称
            String markerIconName = "track_icon_" + trackPointData.getId();
            Bitmap markerBitmap = createTrackMarkerBitmap(trackPointData);
            maplibreMap.getStyle().addImage(markerIconName, markerBitmap);
            feature.addStringProperty("track_icon_id", markerIconName);
            feature.addStringProperty("guid", trackPointData.getId());

            // 检查 Source 是否存在，如果不存在则添加
            GeoJsonSource existingSource = (GeoJsonSource) maplibreMap.getStyle().getSource(tempSourceId);
            if (existingSource == null) {
                GeoJsonSource currentMarkerSource = new GeoJsonSource(tempSourceId,
                        FeatureCollection.fromFeatures(new Feature[]{feature}));
                maplibreMap.getStyle().addSource(currentMarkerSource);
            }
            // 延迟100ms创建轨迹图层
            new Handler().postDelayed(() -> {
                createTrackLayers(trackPointData.getId(),tempSourceId);
            }, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one marker on the main thread: renders its unselected bubble under a new
     * marker_icon_<n> name, stores the photo in bitmapMap under the same name, and tags the
     * feature with icon_id, title, snippet and guid, which the tap handler reads back. The layers
     * follow 100 ms later through createMarkerLayers, named after the point's guid rather than
     * sourceId.
     */
    private void addGeoJsonSource(String sourceId, MarkerData markerData,Bitmap bitmap,String reddotImage,String bubbleImage,String arrowImage) {
        try {
            // 创建临时GeoJSON Source
            Feature feature = Feature.fromGeometry(Point.fromLngLat(markerData.longitude, markerData.latitude));
            // 为每个标记创建唯一图标名称
            String markerIconName = "marker_icon_" + markerIconId++;
            Bitmap markerBitmap = createMarkerBitmap(markerData.title, markerData.snippet,bitmap,false);
            maplibreMap.getStyle().addImage(markerIconName, markerBitmap);
            feature.addStringProperty("icon_id", markerIconName);
            feature.addStringProperty("title", markerData.title);
            feature.addStringProperty("snippet", markerData.snippet);
            feature.addStringProperty("guid", markerData.id);
            // Keeps the photo itself, not the rendered bubble, so handleSymbolClick can render
            // this bubble again in either style.
            bitmapMap.put(markerIconName,bitmap);

            // 检查 Source 是否存在，如果不存在则新建
            GeoJsonSource existingSource = (GeoJsonSource) maplibreMap.getStyle().getSource(sourceId);
            if ( existingSource == null) {
                existingSource = new GeoJsonSource(sourceId,
                        FeatureCollection.fromFeatures(new Feature[]{feature}));
            }
            maplibreMap.getStyle().addSource(existingSource);

            // 延迟100ms创建标记图层
            new Handler().postDelayed(() -> {
            createMarkerLayers(markerData.id,sourceId,reddotImage,bubbleImage,arrowImage);
            }, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载所有标记
     */
    private void loadAllAddMarkerImage(
            String sourceId, MarkerData markerData,String reddotImage,String bubbleImage,String arrowImage
    ) {
        // The Glide request is only started from a worker thread; Glide delivers the bitmap
        // through the target, and both outcomes hop back through mainHandler because MapLibre's
        // style must be changed on the main thread.
        executor.execute(() -> {

            Glide.with(MapLibreActivity.this)
                    .asBitmap()
                    .load(markerData.imageUrl)
                    .circleCrop()
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mainHandler.post(() -> {
                                addGeoJsonSource(sourceId,markerData,resource,reddotImage,bubbleImage,arrowImage);
                            });

                        }
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed load is handled like a cleared one, so the marker still
                            // appears with the bundled icon_round image.
                            onLoadCleared(errorDrawable);
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            mainHandler.post(() -> {
                                Drawable drawable = ContextCompat.getDrawable(MapLibreActivity.this, R.drawable.icon_round);
                                // The cast assumes icon_round is a bitmap drawable.
                                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                addGeoJsonSource(sourceId,markerData,bitmap,reddotImage,bubbleImage,arrowImage);
                            });
                        }
                    });
        });
    }



    /**
     * 创建Marker气泡视图
     */
    private Bitmap createMarkerBitmap(String title, String address,Bitmap bitmap,boolean isSel) {
        // 使用自定义布局创建Marker视图
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, so the view's size comes only from the measure call further
        // down.
        View customView = inflater.inflate(R.layout.custom_marker_info, null);

        LinearLayout rootView = customView.findViewById(R.id.rootView);

        // The selected style swaps the background and sets padding of 6 dp left and right and 3 dp
        // top and bottom; the unselected bubble keeps the layout's own background and padding.
        if(isSel)
        {
            rootView.setBackgroundResource(R.drawable.marker_background_sel);

            int hpx = (int)ToolUtils.dpToPx(6);
            int vpx=(int)ToolUtils.dpToPx(3);
            rootView.setPadding(
                    hpx,    // 左内边距
                    vpx,    // 上内边距
                    hpx,   // 右内边距
                    vpx     // 下内边距
            );
        }

        // 设置自定义标题和地址
        ImageView markerImage = customView.findViewById(R.id.marker_image);
        TextView titleView = customView.findViewById(R.id.marker_title);
        TextView addressView = customView.findViewById(R.id.marker_snippet);

        // 显示圆形图片
        markerImage.setImageBitmap(bitmap);
        titleView.setText(title);



        // The snippet line is shown only for 1 to 20 characters; a null, empty or longer snippet
        // hides it, so a 25-character address leaves a bubble with just the photo and title.
        if (address != null && !address.isEmpty()) {
            if(address.length()>20)
            {
                addressView.setVisibility(View.GONE);
            }
            else {
                addressView.setText(address);
                addressView.setVisibility(View.VISIBLE);
            }
        } else {
            addressView.setVisibility(View.GONE);
        }

        // 测量布局尺寸
        customView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        customView.layout(0, 0, customView.getMeasuredWidth(), customView.getMeasuredHeight());

        // 将布局转换为Bitmap
        customView.setDrawingCacheEnabled(true);
        customView.buildDrawingCache();

        Bitmap markerBubble = Bitmap.createBitmap(customView.getMeasuredWidth(), customView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBubble);
        customView.draw(canvas);

        return markerBubble;
    }

    /**
     * Renders the numbered image for a track point the same way as the bubbles: sortNum is set as
     * text, the view is measured at natural size and drawn into an ARGB_8888 bitmap of that size.
     */
    private Bitmap createTrackMarkerBitmap(TrackPointData trackPointData) {
        // 使用自定义布局创建Marker视图
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.custom_track_marker, null);

        TextView tv_num = customView.findViewById(R.id.tv_num);
        tv_num.setText(""+trackPointData.getSortNum());



        // 测量布局尺寸
        customView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        customView.layout(0, 0, customView.getMeasuredWidth(), customView.getMeasuredHeight());

        // 将布局转换为Bitmap
        customView.setDrawingCacheEnabled(true);
        customView.buildDrawingCache();

        Bitmap markerBubble = Bitmap.createBitmap(customView.getMeasuredWidth(), customView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBubble);
        customView.draw(canvas);

        return markerBubble;
    }


    /**
     * Flattens the segment polylines of every completed item into routes, then builds the line
     * manager, the lines, the arrows with start and end icons, and the line click listener in that
     * order. With no completed item it returns early and lineManager stays null, which
     * refreshRoutesDisplay checks for.
     */
    private void initializeRoutes(Style style) {

        if(routesListDatas==null||routesListDatas.isEmpty())return;

        for(int i=0;i<routesListDatas.size();i++)
        {
            ContentListData contentListData = routesListDatas.get(i);
            List<RouteData> dataList = contentListData.getRouteDatas();
            if(dataList != null&&!dataList.isEmpty())
            routes.addAll(dataList);

        }

        System.out.println("routes : "+routes.size());

        setupLineManager(style);
        drawRoutes();
        addStartEndMarkers(style);
        setupClickListeners();
    }

    private void setupLineManager(Style style) {

        // 初始化 LineManager
        lineManager = new LineManager(mapView, maplibreMap, style);
    }

    /**
     * Each line carries its route id as a JSON string in its data, so a click or a refresh can map
     * it back to its RouteData. Width 12 and opacity 0.8 apply to every line; only the colour
     * depends on selection.
     */
    private void drawRoutes() {
        for (RouteData route : routes) {

            System.out.println("route.getCoordinates() : "+route.getCoordinates());

            LineOptions options = new LineOptions()
                    .withLatLngs(route.getCoordinates())
                    .withData(new JsonPrimitive(route.getId()))
                    .withLineColor(getRouteColor(route.isSelected()));
            if (route.isSelected()) {
                // 如果需要特殊的标记，可以通过 data 或额外处理
            }
            options.withLineWidth(12f)
                    .withLineOpacity(0.8f);

            lineManager.create(options);
        }
    }

    /**
     * Creates empty start-source and end-source, adds one icon layer for each at half size using
     * marker-start and marker-end from registerStaticImages, then fills both sources. Arrows are
     * created first through addArrowIcon.
     */
    private void addStartEndMarkers(Style style) {

        addArrowIcon(style);

        // 创建GeoJsonSource
        GeoJsonSource startSource = new GeoJsonSource("start-source");
        GeoJsonSource endSource = new GeoJsonSource("end-source");

        // 将Source添加到Style
        style.addSource(startSource);
        style.addSource(endSource);
        // 添加起点图层
        SymbolLayer startLayer = new SymbolLayer("start-layer", "start-source")
                .withProperties(
                        PropertyFactory.iconImage("marker-start"),
                        PropertyFactory.iconSize(0.5f),
                        PropertyFactory.iconAllowOverlap(true)
                );
        style.addLayer(startLayer);

        // 添加终点图层
        SymbolLayer endLayer = new SymbolLayer("end-layer", "end-source")
                .withProperties(
                        PropertyFactory.iconImage("marker-end"),
                        PropertyFactory.iconSize(0.5f),
                        PropertyFactory.iconAllowOverlap(true)
                );
        style.addLayer(endLayer);

        // 初始化时更新起终点
        updateStartEndMarkers(style);
    }

    /**
     * Adds one start and one end point per RouteData, so a track of three segments shows three
     * start and three end icons. Both sources must already exist in the style, which
     * addStartEndMarkers ensures before calling this.
     */
    private void updateStartEndMarkers(Style style) {

        List<Feature> startFeatures = new ArrayList<>();
        List<Feature> endFeatures = new ArrayList<>();

        for (RouteData route : routes){
            startFeatures.add(Feature.fromGeometry(Point.fromLngLat(route.getStartPoint().getLongitude(), route.getStartPoint().getLatitude())));
            endFeatures.add(Feature.fromGeometry(Point.fromLngLat(route.getEndPoint().getLongitude(), route.getEndPoint().getLatitude())));

        }

        GeoJsonSource startSource = style.getSourceAs("start-source");
        startSource.setGeoJson(FeatureCollection.fromFeatures(startFeatures));

        GeoJsonSource endSource = style.getSourceAs("end-source");
        endSource.setGeoJson(FeatureCollection.fromFeatures(endFeatures));
    }

    /**
     * Registers the line tap handler; returning true consumes the tap so it does not also reach
     * the map tap handler.
     */
    private void setupClickListeners() {
        // 设置线点击监听
        lineManager.addClickListener(line -> {
            String routeId =  null;
            if(line.getData()!=null) {
                routeId = line.getData().toString();
            }
            // Gson's JsonPrimitive.toString gives the JSON text, so an id abc comes back as "abc"
            // including the quote marks; substring(1, length - 1) restores abc before matching.
            if(routeId.startsWith("\"")&& routeId.endsWith("\"")) {
                // 去掉首尾的引号
                routeId = routeId.substring(1, routeId.length() - 1);
             }
            if (routeId != null) {
                    handleRouteClick(routeId);
                    return true;
                }

            return false;
        });
    }



    /**
     * Scrolls the pager to the card whose guid equals the route id, shows the pager again, marks
     * every segment with that id selected and the rest unselected, then recolours the lines; since
     * segments share their track guid, the whole track is highlighted.
     */
    private void handleRouteClick(String routeId) {

        gotoPosition(routeId);

        isScreen = false;
        pagerRecyclerView.setVisibility(View.VISIBLE);

        // 更新选中状态
        for (RouteData route : routes) {
            route.setSelected(route.getId().equals(routeId));
        }
        refreshRoutesDisplay();
    }


    /**
     * Deselects every route and recolours; called before a marker is selected and for the summary
     * card, so no track stays highlighted.
     */
    private void handleRouteClear() {

        if(routes==null)
        return;

        // 更新选中状态
        for (RouteData route : routes) {
            if(route.isSelected())
            route.setSelected(false);
        }
        refreshRoutesDisplay();
    }


    /**
     * Walks every line the manager holds, recovers its route id the same way as the click
     * listener, resets its colour from the matching RouteData and calls update, which pushes the
     * change to the map. Returns at once when no lines have been drawn.
     */
    private void refreshRoutesDisplay() {
        if(lineManager==null||lineManager.getAnnotations()==null)return;

        LongSparseArray<Line> lines = lineManager.getAnnotations();
        int size = lines.size();
        for (int i = 0; i < size; i++) {
            Line line = lines.valueAt(i);
            if (line != null) {
                String lineId =  null;
                if(line.getData()!=null) {
                    lineId = line.getData().toString();
                }
                if(lineId.startsWith("\"")&& lineId.endsWith("\"")) {
                    // 去掉首尾的引号
                    lineId = lineId.substring(1, lineId.length() - 1);
                }
                if (lineId != null) {
                    for (RouteData route : routes) {
                        if (route.getId().equals(lineId)) {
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
     * Registers the generated arrow bitmap in the style under arrow_icon.
     */
    private void addArrowIconToStyle(Style style) {
            // 将箭头图标添加到样式资源中
        Bitmap arrowBitmap = createArrowBitmap();
        style.addImage("arrow_icon", arrowBitmap);

        }



        /**
         * Draws a filled white up-pointing triangle on a transparent 72 by 72 bitmap. With
         * arrowWidth 43.2 and arrowHeight 21.6 the tip is at (36, 14.4) and the base runs from
         * (14.4, 57.6) to (57.6, 57.6), so the base is exactly arrowWidth wide and the shape is
         * centred.
         */
        private Bitmap createArrowBitmap() {
            int width = 72;
            int height = 72;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();

            // 绘制白色箭头
            canvas.drawColor(Color.TRANSPARENT);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            // 绘制三角形箭头
            float centerX = width / 2f;
            float centerY = height / 2f;
            float arrowWidth = 72 * 0.6f;
            float arrowHeight = arrowWidth / 2;

            Path path = new Path();
            // 箭头指向上方
            path.moveTo(centerX, centerY - arrowHeight);
            path.lineTo(centerX - arrowHeight, centerY + arrowHeight);
            path.lineTo(centerX + arrowHeight, centerY + arrowHeight);
            path.close();

            canvas.drawPath(path, paint);
            return bitmap;
        }




    /**
     * Selected lines get the first colour and all others the second; drawRoutes and
     * refreshRoutesDisplay both use this so a line's colour depends only on its selected flag.
     */
    private String getRouteColor(boolean isSelected) {
        return isSelected ? "#FF6B35" : "#4A90E2";
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable, such as a vector, is drawn
     * into a new bitmap at its intrinsic size. Drawables without an intrinsic size report -1, so
     * each side falls back to 1 pixel.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1,
                    drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1,
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }


    /**
     * Requests the first page of the map's content list and hands the raw response, with the
     * style, to getRoutesData. Page size is 20 unless the map has more points, so 35 points ask
     * for 35 items. A failure is only printed, and nothing further loads.
     */
    private void getMapContentData(Style style) {

        try {
            int pageSize = 20;
            if(markerDataList!=null&&markerDataList.size()>20)
            {
                pageSize = markerDataList.size();
            }

            System.out.println("getMapContentData pagesize : "+pageSize);

            JSONObject obj = new JSONObject();
            obj.put("action", "user.subject.map.content.list");
            obj.put("clientId", "");
            obj.put("systemCode", "Vp2");
            obj.put("version", "1.4.2");
            obj.put("mapId", guid);
            obj.put("pageNum", 1);
            obj.put("pageSize", pageSize);

            JSONObject riskControlData = new JSONObject();
            riskControlData.put("deviceLat", lat_loc);
            riskControlData.put("deviceLon", lon_loc);
            riskControlData.put("systemCode", "Vp2");
            riskControlData.put("network", GlobalConstants.ROVER_NETWORK);
            riskControlData.put("mobileNoInfo", GlobalConstants.ROVER_MOBILEINFO);
            riskControlData.put("ssidName", "");
            riskControlData.put("capability", "");
            riskControlData.put("roam", 86);
            riskControlData.put("batteryLevel", GlobalConstants.ROVER_BATTERY);

            // The same device block as in the detail request, built from lat_loc, lon_loc and
            // values held in GlobalConstants.
            obj.put("riskControlData", riskControlData);

            NetworkUtils.getUrlContent2(new NetworkUtils.UrlCallback() {
                @Override
                public void onSuccess(String result) {
                    getRoutesData(result,style);
                }

                @Override
                public void onFailure(String error) {
                    System.out.println("error : "+error);
                }
            }, "https://rover.hellobike.com/api",obj);


        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Last step of the loading chain: adds all point markers, centres on the map's own centre,
     * installs the map tap handler, then parses the same content response into cards and builds
     * the pager and lists. It runs after every polyline fetch has completed, or directly from
     * getRoutesData when there is no track segment.
     */
    private void getContentData(String result) {


        try {
            addMultipleMarkers();

            LatLng latLng = new LatLng(latitude_wgs, longitude_wgs);
            CameraPosition position = new CameraPosition.Builder()
                    .target(latLng) // 目标点
                    .zoom(mapZoom) // 缩放级别
                    .build(); // 构建相机位置

            // 移动相机到目标位置
            maplibreMap.setCameraPosition(position);

            // A tap collapses the sheet, converts the tap to a screen point and tests it against
            // each point's bubble layer in markerDataList order; the first hit selects that
            // marker, scrolls the pager to its card and consumes the tap.
            maplibreMap.addOnMapClickListener(new MapLibreMap.OnMapClickListener() {
                @Override
                public boolean onMapClick(@NonNull LatLng latLng) {

                    bottomSheetBehavior.setPeekHeight(searchBarHeight);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    Projection projection = maplibreMap.getProjection();
                    PointF screenPoint = projection.toScreenLocation(latLng);
                    for(int i=0;i<markerDataList.size();i++) {
                        MarkerData markerData = markerDataList.get(i);
                        // The ids are rebuilt from the point's guid exactly as createMarkerLayers
                        // named them; a marker whose layers have not been added yet simply yields
                        // no features.
                        String sourceId = "marker-" + markerData.id;
                        String bubbleLayerId = sourceId + "-bubble";
                        String reddotLayerId = sourceId + "-reddot";
                        String arrowLayerId = sourceId + "-arrow";

                        List<Feature> features = maplibreMap.queryRenderedFeatures(screenPoint, bubbleLayerId);
                        if (!features.isEmpty()) {
                            for (Feature feature : features) {
                                String guid = feature.getStringProperty("guid");
                                System.out.println("click feature guid: " + guid);

                                    handleSymbolClick(feature, bubbleLayerId, reddotLayerId, arrowLayerId);
                                    gotoPosition(guid);
                                    return true;
                            }
                        }
                    }
                    return false;
                }
            });

            JSONObject jsonObject = new JSONObject(result);
            // 获取 data 字段的值
            JSONObject jobj = jsonObject.optJSONObject("data");


            JSONArray jsonArray = jobj.optJSONArray("data");
            if(jsonArray!=null&&jsonArray.length()>0)
            {
                for(int i=0;i<jsonArray.length();i++) {

                    ContentListData contentListData = new ContentListData();

                    int usetype = jsonArray.optJSONObject(i).optInt("useStatus",0);

                    // Items with useStatus 0 are skipped, and so are items without the field,
                    // since optInt then returns the default 0.
                    if(usetype==0)continue;

                    contentListData.setRelId(jsonArray.optJSONObject(i).optString("relId"));


                    String title = jsonArray.optJSONObject(i).optString("title");
                    // optString returns an empty string for a missing key, so empty means absent
                    // here; for tracks the empty fields are filled from the track object below.
                    if(!title.isEmpty())
                    contentListData.setTitle(title);

                    String recommendReason = jsonArray.optJSONObject(i).optString("recommendReason");
                    if(!recommendReason.isEmpty())
                    contentListData.setRecommendReason(recommendReason);

                    String mainPic = jsonArray.optJSONObject(i).optString("mainPic");
                    if(!mainPic.isEmpty())
                    contentListData.setMainPic(mainPic );

                    // 获取 track 字段
                    JSONObject trackObject = jsonArray.optJSONObject(i).optJSONObject("track");
                    // A track object makes this a type 1 card whose guid is the track guid, the
                    // same id its routes carry; without one the item is a type 0 point with
                    // converted coordinates and the operation point's guid.
                    if(trackObject!=null)
                    {
                        contentListData.setRoutes(true);
                        contentListData.setType(1);
                        contentListData.setGuid(trackObject.optString("guid"));
                        contentListData.setOverallLength(trackObject.optDouble("overallLength"));
                        contentListData.setTotalTime(trackObject.optDouble("totalTime"));
                        if(title.isEmpty())
                        contentListData.setTitle(trackObject.optString("name"));
                        if(recommendReason.isEmpty())
                        contentListData.setRecommendReason(trackObject.optString("operationDesc"));
                        if(mainPic.isEmpty())
                        contentListData.setMainPic(trackObject.optString("mainPic"));
                        contentListData.setSubTitle(trackObject.optString("subTitle"));
                    }
                    else {
                        contentListData.setRoutes(false);
                        contentListData.setType(0);

                        // gcj02ToWgs84 is given longitude then latitude and its result is read the
                        // same way, index 0 as longitude and index 1 as latitude.
                        double[] coordData =  CoordinateConverter.gcj02ToWgs84(jsonArray.optJSONObject(i).optDouble("lon"),jsonArray.optJSONObject(i).optDouble("lat"));
                        contentListData.setLat(coordData[1]);
                        contentListData.setLon(coordData[0]);

                        JSONObject operationPoint = jsonArray.optJSONObject(i).optJSONObject("operationPoint");
                        if(operationPoint!=null)
                        {
                            contentListData.setGuid(operationPoint.optString("guid"));
                            contentListData.setSubTitle(operationPoint.optString("subTitle"));
                            contentListData.setBusinessHours(operationPoint.optString("businessHours"));

                        }

                    }

                    contentListDatas.add(contentListData);
                }

                // Only when the response had at least one item are the pager, the sheet lists and
                // the view buttons wired up.
                setupPagerRecyclerView();

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Parses the content response for track segments and starts one polyline fetch per segment; a
     * successful fetch, a failed one and a segment without an http URL all end in
     * handleCompletion. Every segment of one item shares contentListData and routeDatas, so the
     * item ends up holding the RouteData of each of its segments that returned points.
     */
    private void getRoutesData(String result,Style style) {

        try {

            JSONObject jsonObject = new JSONObject(result);
            // 获取 data 字段的值
            JSONObject jobj = jsonObject.optJSONObject("data");
            JSONArray jsonArray = jobj.optJSONArray("data");
            if(jsonArray!=null&&jsonArray.length()>0)
            {
                for(int i=0;i<jsonArray.length();i++) {

                    ContentListData contentListData = new ContentListData();

                    contentListData.setRelId(jsonArray.optJSONObject(i).optString("relId"));
                    contentListData.setTitle(jsonArray.optJSONObject(i).optString("title"));
                    contentListData.setRecommendReason(jsonArray.optJSONObject(i).optString("recommendReason"));
                    contentListData.setMainPic(jsonArray.optJSONObject(i).optString("mainPic"));

                    // Counts every segment of every track. It is the same on each iteration and sets
                    // how many handleCompletion calls start the UI.
                    totalRequests = getTrackNum(jsonArray);

                    // With no track segments there are no polylines to wait for, so content is parsed
                    // straight away and the loop ends on its first pass.
                    if(totalRequests==0)
                    {
                        getContentData(result);
                        return;
                    }

                    // 获取 track 字段
                    JSONObject trackObject = jsonArray.optJSONObject(i).optJSONObject("track");
                    if (trackObject != null) {
                        String trackGuid = trackObject.optString("guid");
                        contentListData.setGuid(trackGuid);
                        // Read as title from the track object, unlike getContentData which reads
                        // name; it becomes the title of each RouteData of this track.
                        String trackTitle = trackObject.optString("title");
                        contentListData.setSubTitle(trackObject.optString("subTitle"));
                        contentListData.setOverallLength(trackObject.optDouble("overallLength"));
                        contentListData.setTotalTime(trackObject.optDouble("totalTime"));

                        // 获取轨迹段列表
                        JSONArray trackSegmentList = trackObject.optJSONArray("trackSegmentList");
                        // Segments are only recorded and fetched when the list is non-empty,
                        // matching getTrackNum, which adds nothing for an empty list.
                        if (trackSegmentList != null&&trackSegmentList.length()>0) {
                            List<RouteData> routeDatas = new ArrayList<>();
                            for (int j = 0; j < trackSegmentList.length(); j++) {
                                TrackInfoData trackInfoData = new TrackInfoData();
                                trackInfoData.setGuid(trackSegmentList.optJSONObject(j).optString("guid"));
                                trackInfoData.setTrackId(trackSegmentList.optJSONObject(j).optString("trackId"));
                                trackInfoData.setSegmentDesc(trackSegmentList.optJSONObject(j).optString("segmentDesc"));
                                trackInfoData.setSortNum(trackSegmentList.optJSONObject(j).optInt("sortNum"));
                                // 获取 polylineUrl 字段
                                String polylineUrl = trackSegmentList.optJSONObject(j).optString("polylineUrl");
                                trackInfoData.setPolylineUrl(polylineUrl);

                                JSONArray trackPointRelationList = trackSegmentList.optJSONObject(j).optJSONArray("trackPointRelationList");
                                if(trackPointRelationList!=null&&trackPointRelationList.length()>0)
                                {
                                    List<TrackPointData> trackPointDataList = new ArrayList<>();
                                    for (int k = 0; k < trackPointRelationList.length(); k++) {

                                        TrackPointData trackPointData = new TrackPointData();

                                        trackPointData.setGuid(trackPointRelationList.optJSONObject(k).optString("guid"));
                                        trackPointData.setTrackId(trackPointRelationList.optJSONObject(k).optString("trackId"));
                                        trackPointData.setTrackSegmentId(trackPointRelationList.optJSONObject(k).optString("trackSegmentId"));
                                        trackPointData.setSegmentDesc(trackPointRelationList.optJSONObject(k).optString("segmentDesc"));
                                        trackPointData.setSegmentSortNum(trackPointRelationList.optJSONObject(k).optInt("segmentSortNum"));
                                        trackPointData.setSortNum(trackPointRelationList.optJSONObject(k).optInt("sortNum"));

                                        JSONObject operationPoint = trackPointRelationList.optJSONObject(k).optJSONObject("operationPoint");

                                        // The point id is the operation point's guid; the point's
                                        // image and source names are built from it.
                                        trackPointData.setId(operationPoint.optString("guid"));
                                        double[] coordData =  CoordinateConverter.gcj02ToWgs84(operationPoint.optDouble("lon"),operationPoint.optDouble("lat"));
                                        trackPointData.setLon(coordData[0]);
                                        trackPointData.setLat(coordData[1]);

                                        trackPointDataList.add(trackPointData);

                                    }

                                    trackInfoData.setTrackPointDataList(trackPointDataList);
                                }

                                trackInfoDataList.add(trackInfoData);

                                    // Any URL containing http is fetched; other values complete
                                    // immediately so the count can still reach totalRequests.
                                    if (polylineUrl!=null&&polylineUrl.contains("http")) {
                                        // 发送异步网络请求获取 polyline 数据
                                        NetworkUtils.getUrlContent(new NetworkUtils.UrlCallback()  {
                                            @Override
                                            public void onSuccess(String polylineContent) {
                                                // 解析 polyline 数据
                                                List<LatLng> coordinate = new ArrayList<>();
                                                // 分割每个经纬度对
                                                String[] coordinates = polylineContent.split(";");
                                                if(coordinates!=null&&coordinates.length>0) {
                                                    for (String coord : coordinates) {
                                                        String[] latLng = coord.split(",");
                                                        if(latLng!=null&&latLng.length==2) {
                                                            double[] latLng_coor = CoordinateConverter.gcj02ToWgs84(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
                                                            LatLng latLng1 = new LatLng(latLng_coor[1], latLng_coor[0]);
                                                            coordinate.add(latLng1);
                                                        }
                                                    }

                                                    if(!coordinate.isEmpty()) {
                                                        // The route id is the track guid, not the segment
                                                        // guid, and its start and end are the first and last
                                                        // parsed points.
                                                        RouteData routeData = new RouteData(trackGuid,coordinate,coordinate.get(0),coordinate.get(coordinate.size()-1),trackTitle);
                                                        routeDatas.add(routeData);
                                                        contentListData.setRouteDatas(routeDatas);
                                                    }
                                                    // Called whether or not any point was parsed, so an
                                                    // empty polyline still counts toward totalRequests.
                                                    handleCompletion(contentListData,style,result);

                                                }

                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                handleCompletion(contentListData,style,result);
                                            }
                                        }, polylineUrl);

                                    } else {
                                        handleCompletion(contentListData,style,result);
                                    }

                            }
                        }
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Synchronized so the list update and the count run one call at a time even if fetch callbacks
     * arrive on different threads. An item is added once however many segments it has; when
     * completedCount equals totalRequests the routes and cards are built on the main thread.
     * Example: items with 2 and 3 segments make totalRequests 5, and the fifth completion,
     * successful or not, starts the build.
     */
    private synchronized void handleCompletion(ContentListData contentListData, Style style, String result) {


        if(contentListData!=null&&!routesListDatas.contains(contentListData)) {
            // 处理获取到的数据，例如更新 UI
            routesListDatas.add(contentListData);
        }

        completedCount++;
        if (completedCount == totalRequests) {

            // 使用 Handler 切换到主线程
            new Handler(Looper.getMainLooper()).post(() -> {
                initializeRoutes(style);
                getContentData(result);
            });
        }
    }

    /**
     * Counts the segments of every item's track. Items without a track or segments add nothing.
     */
    private int getTrackNum(JSONArray jsonArray) {
        int o=0;
        if(jsonArray!=null&&jsonArray.length()>0)
        {
            // Example: three items, two with tracks of 2 and 3 segments and one without a track,
            // give 5.
            for(int i=0;i<jsonArray.length();i++)
            {
                // 获取 track 字段
                JSONObject trackObject = jsonArray.optJSONObject(i).optJSONObject("track");
                if (trackObject != null) {
                    JSONArray trackSegmentList = trackObject.optJSONArray("trackSegmentList");
                    if (trackSegmentList != null) o += trackSegmentList.length();
                }
            }
        }

        return o;
    }

    /**
     * Builds the card pager from contentListDatas and wires the controls that depend on content:
     * pager scrolling and clicks, the point and track lists in the sheet, and the view buttons.
     * Before this runs pagerRecyclerView is null and those buttons have no listeners.
     */
    private void setupPagerRecyclerView() {

        // 初始化 RecyclerView
        pagerRecyclerView = findViewById(R.id.horizontalPagerRecyclerView);

        // 设置 LayoutManager 为水平滑动
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pagerRecyclerView.setLayoutManager(layoutManager);

        // 使用 PagerSnapHelper 实现类似 ViewPager 的滑动效果（按页滑动）
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(pagerRecyclerView);

        // 初始化适配器并设置
        horizontalPagerAdapter =  new HorizontalPagerAdapter(this,this,contentListDatas);
        pagerRecyclerView.setAdapter(horizontalPagerAdapter);

        // 添加滚动监听，用于检测页面变化
        pagerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 滑动停止时，获取当前页面位置
                        int currentPosition = getCurrentPosition();
                        onPageChanged(recyclerView,currentPosition);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // 阻止父布局拦截触摸事件
                        recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
            }
        });




        horizontalPagerAdapter.setOnItemClickListener(new HorizontalPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContentListData contentListData) {
                // 处理item点击
                spm.saveContentListData(contentListData);
                switch (contentListData.getType()) {
                    case 0:
                        startActivity(new Intent(MapLibreActivity.this, MapContentIntroActivity.class));
                        break;
                    case 1:
                        getCoordinateData(contentListData.getGuid());

                        Intent intent1 = new Intent(MapLibreActivity.this, MapRouteActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        startActivity(new Intent(MapLibreActivity.this, MapDetailActivity.class));
                        break;
                }
            }
        });

        horizontalPagerAdapter.setOnCheckClickListener(new HorizontalPagerAdapter.OnCheckClickListener() {
            @Override
            public void onCheckClick(ContentListData routeData) {
                // Position 1 is the first content card, since index 0 holds the map summary added
                // by the detail response.
                pagerRecyclerView.smoothScrollToPosition(1);
            }
        });

        List<ContentListData> addrDatas = new ArrayList<>();
        List<ContentListData> routeDatas = new ArrayList<>();
        // Points (type 0) and tracks (type 1) are split into the two sheet lists; the summary card
        // goes in neither.
        for(int i=0;i<contentListDatas.size();i++)
        {
            ContentListData contentListData = contentListDatas.get(i);

            if(contentListData.getType() ==0 )
                addrDatas.add(contentListData);
            else  if(contentListData.getType() ==1 )
                routeDatas.add(contentListData);

        }

        // A grid of one column, so each sheet list lays its cards out as a single vertical list.
        recycler_view_addr.setLayoutManager(new GridLayoutManager(this, 1));

        MapAddrAdapter adapter_addr = new MapAddrAdapter(this,addrDatas);
        recycler_view_addr.setAdapter(adapter_addr);
        adapter_addr.setOnItemClickListener(new MapAddrAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContentListData contentListData) {
                spm.saveContentListData(contentListData);
                startActivity(new Intent(MapLibreActivity.this, MapContentIntroActivity.class));
            }
        });

        recycler_view_route.setLayoutManager(new GridLayoutManager(this, 1));

        MapAddrAdapter adapter_route = new MapAddrAdapter(this,routeDatas);
        recycler_view_route.setAdapter(adapter_route);
        adapter_route.setOnItemClickListener(new MapAddrAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContentListData contentListData) {
                spm.saveContentListData(contentListData);
                getCoordinateData(contentListData.getGuid());

                Intent intent = new Intent(MapLibreActivity.this, MapRouteActivity.class);
                startActivity(intent);
            }
        });


        // The watch button returns to the stored rover position, the location button to the
        // position in GlobalConstants, and the screen button toggles the pager and isScreen.
        iv_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoInitPosition();
            }
        });

        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMyPosition();
            }
        });

        iv_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isScreen = !isScreen;
                if(isScreen) {
                    pagerRecyclerView.setVisibility(View.GONE);
                }else {
                    pagerRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        ll_listview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is hidden whenever it collapses, so it is made visible again before
                // being half-expanded.
                bottomSheetLayout.setVisibility(View.VISIBLE);
                bottomSheetBehavior.setPeekHeight(searchBarHeight);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            }
        });

        ll_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the points tab and shows its list; the route tab below does the
                // reverse.
                ll_addr.setBackgroundResource(R.drawable.bg_mapdetail8);
                ll_route.setBackgroundResource(R.drawable.bg_mapdetail9);
                tv_addr.setTextColor(Color.parseColor("#ffffff"));
                tv_route.setTextColor(Color.parseColor("#363636"));
                recycler_view_addr.setVisibility(View.VISIBLE);
                recycler_view_route.setVisibility(View.GONE);
            }
        });

        ll_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_addr.setBackgroundResource(R.drawable.bg_mapdetail9);
                ll_route.setBackgroundResource(R.drawable.bg_mapdetail8);
                tv_addr.setTextColor(Color.parseColor("#363636"));
                tv_route.setTextColor(Color.parseColor("#ffffff"));
                recycler_view_addr.setVisibility(View.GONE);
                recycler_view_route.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Saves the centre of a track for the route screen: the middle point of the first segment of
     * that track that has points, e.g. index 2 of 5 points or index 2 of 4. The altitude field
     * carries the current mapZoom, and nothing is saved when no segment matches.
     */
    private void getCoordinateData(String objectId) {

        int size = trackInfoDataList.size();
        for (int i = 0; i < size; i++) {
            TrackInfoData trackInfoData = trackInfoDataList.get(i);
            if(trackInfoData.getTrackId().equals(objectId))
            {
                List<TrackPointData> trackPointDataList = trackInfoData.getTrackPointDataList();
                // continue rather than break, so a segment without points lets a later segment of
                // the same track supply the centre.
                if(trackPointDataList==null||trackPointDataList.isEmpty()) continue;

                int centerPosition = trackPointDataList.size() / 2;

                double lat = trackPointDataList.get(centerPosition).getLat();
                double lon = trackPointDataList.get(centerPosition).getLon();

                Coordinate coordinate = new Coordinate();
                coordinate.setLat(lat);
                coordinate.setLng(lon);
                coordinate.setAltitude(mapZoom);
                spm.saveCoordinateData(coordinate);

                break;
            }
        }
    }

    // 获取当前页面位置
    private int getCurrentPosition() {
        // Any other layout manager falls back to position 0.
        if (pagerRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) pagerRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return 0;
    }

    // 页面变化回调
    private void onPageChanged(RecyclerView recyclerView,int position) {

        ContentListData contentListData = contentListDatas.get(position);


        double lat = contentListData.getLat();
        double lon = contentListData.getLon();
        // 处理页面切换逻辑

        if(contentListData.getType()==0||contentListData.getType()==2)
        {
            // Both coordinates must be non-zero to be used; otherwise, for example lat 0 with lon
            // 116.4, the stored rover position is used instead.
            if(lat!=0&&lon!=0) {

            }else {
                lat = spm.getRoverData().getLat();
                lon = spm.getRoverData().getLon();
            }
        }
        else if(contentListData.getType()==1) {
            // A track card is centred on the middle point of the first segment of that track that
            // has points, as in getCoordinateData; with none, lat and lon keep the card's own
            // values.
            int size = trackInfoDataList.size();
            for (int i = 0; i < size; i++) {
                TrackInfoData trackInfoData = trackInfoDataList.get(i);
                if(trackInfoData.getTrackId().equals(contentListData.getGuid()))
                {
                    List<TrackPointData> trackPointDataList = trackInfoData.getTrackPointDataList();
                    if(trackPointDataList==null||trackPointDataList.isEmpty()) continue;

                    int centerPosition = trackPointDataList.size() / 2;

                    lat = trackPointDataList.get(centerPosition).getLat();
                    lon = trackPointDataList.get(centerPosition).getLon();

                    break;
                }
            }
        }

        System.out.println("lat : "+lat+" , lon : "+lon);

        // 当前页面对应的经纬度
        LatLng mCurrentCenterPt = new LatLng(lat,lon);

// 创建相机移动的目标位置
        CameraPosition newCameraPosition = new CameraPosition.Builder()
                .target(mCurrentCenterPt) // 目标点
                .zoom(mapZoom) // 缩放级别
                .build(); // 构建相机位置

// 移动相机到目标位置
        maplibreMap.setCameraPosition(newCameraPosition);


                if(contentListData.getType()==0) {

                    clearTrackLayers(maplibreMap.getStyle());
                    // 延迟100ms后选中对应标记
                    recyclerView.postDelayed(() -> {
                        String sourceId = "marker-"+contentListData.getGuid();
                        String bubbleLayerId = sourceId + "-bubble";
                        String reddotLayerId = sourceId + "-reddot";
                        String arrowLayerId = sourceId + "-arrow";

                        RectF screenRect = new RectF(0, 0, ToolUtils.getScreenWidthInPx(this), ToolUtils.getScreenHeightInPx(this));
                        List<Feature> features = maplibreMap.queryRenderedFeatures(screenRect, bubbleLayerId);
                        for (Feature feature : features) {
                            String guid = feature.getStringProperty("guid");
                            if (guid != null) {
                                handleSymbolClick(feature, bubbleLayerId, reddotLayerId, arrowLayerId);
                                break;
                            }
                        }
                    }, 100);


                }else  if(contentListData.getType()==1) {

                    String guid = contentListData.getGuid();

                    // The points of the segment with sortNum 1 are drawn, then handleRouteClick
                    // highlights the track and scrolls the pager to the card that already holds
                    // it.
                    addTrackPointsMarkers(guid,1);

                    handleRouteClick(guid);



                }else  if(contentListData.getType()==2) {
                    clearTrackLayers(maplibreMap.getStyle());
                    handleRouteClear();

                }


    }


    /**
     * Returns marker-<n>-bubble where n is the 1-based position of the point whose id equals guid,
     * so the third point gives marker-3-bubble; an empty string when the list is null, empty or
     * has no match.
     */
    private String getLayerIdForGuid(String guid){

        if (markerDataList == null || markerDataList.isEmpty()) return"";

        for (int i = 0; i < markerDataList.size(); i++) {

            String snum = String.valueOf(i+1);

            String sourceId = "marker-"+snum;
            String bubbleLayerId = sourceId + "-bubble";

            MarkerData markerData = markerDataList.get(i);

            if (markerData.id.equals(guid)) {
                return bubbleLayerId;
            }
        }
        return "";

    }

    /**
     * Returns the first feature whose non-empty guid property equals guid, or null when the list
     * is empty or none matches.
     */
    private Feature getGuidForFeature(List<Feature> features, String guid){

        if (features.isEmpty()) {
            return null;
        }
        for (Feature feature : features) {
            String id = feature.getStringProperty("guid");
            if (id != null&&!id.isEmpty()) {
                if(id.equals(guid))
                {
                    return feature;
                }
            }
        }

        return null;
    }


    /**
     * First request of the chain: fetches the map's detail, sets the centre and zoom fields,
     * appends the summary card, builds markerDataList from pointList and then starts the content
     * request. A failure or a parse error is only printed, and nothing further loads.
     */
    private void getMapDetailData(Style style) {


        try {
            JSONObject obj = new JSONObject();
            obj.put("action", "user.subject.map.detail");
            obj.put("clientId", "");
            obj.put("systemCode", "Vp2");
            obj.put("version", "1.4.2");
            obj.put("mapId", guid);

            JSONObject riskControlData = new JSONObject();
            riskControlData.put("deviceLat", lat_loc);
            riskControlData.put("deviceLon", lon_loc);
            riskControlData.put("systemCode", "Vp2");
            riskControlData.put("network", GlobalConstants.ROVER_NETWORK);
            riskControlData.put("mobileNoInfo", GlobalConstants.ROVER_MOBILEINFO);
            riskControlData.put("ssidName", "");
            riskControlData.put("capability", "");
            riskControlData.put("roam", 86);
            riskControlData.put("batteryLevel", GlobalConstants.ROVER_BATTERY);

            obj.put("riskControlData", riskControlData);

            NetworkUtils.getUrlContent2(new NetworkUtils.UrlCallback() {
                @Override
                public void onSuccess(String result) {
                    try{
                        System.out.println(result);
                        // Replaced on each success, so markers come from the latest response only.
                        markerDataList = new ArrayList<>();

                        JSONObject jobj = new JSONObject(result).optJSONObject("data");

                        double[] latLon_wgs=  CoordinateConverter.gcj02ToWgs84(jobj.optDouble("lon"),jobj.optDouble("lat"));
                        latitude_wgs = latLon_wgs[1];
                        longitude_wgs = latLon_wgs[0];

                        // Example: scaleNum 12 gives zoom 11, and scaleNum 1.5 gives 0.5, which is
                        // raised to 1.
                        mapZoom = jobj.optDouble("scaleNum")-1;
                        if(mapZoom<1)
                        {
                            mapZoom = 1;
                        }
                        List<String> pics = new ArrayList<>();

                        ContentListData contentListData = new ContentListData();
                        contentListData.setGuid(jobj.optString("mapId"));
                        contentListData.setTitle(jobj.optString("name"));
                        contentListData.setSubTitle(jobj.optString("subTitle"));
                        String coverUrl = jobj.optString("coverUrl");
                        contentListData.setMainPic(coverUrl);


                        // The cover comes first in the image list, followed by each media URL in
                        // response order.
                        pics.add(coverUrl);

                        contentListData.setRecommendReason(jobj.optString("description"));
                        contentListData.setOperationDesc(jobj.optString("operationDesc"));
                        contentListData.setUserAvatarUrl(jobj.optString("updateUserAvatarUrl"));
                        contentListData.setUserNickName(jobj.optString("updateUserNickName"));


                        JSONArray mediaInfoList = jobj.optJSONArray("mediaInfoList");

                        if(mediaInfoList!=null&&mediaInfoList.length()>0) {
                            for (int i = 0; i < mediaInfoList.length(); i++) {
                                String mediaUrl = mediaInfoList.optJSONObject(i).optString("mediaUrl");
                                pics.add(mediaUrl);
                            }
                        }

                        contentListData.setImgs(pics);

                        contentListData.setLat(latitude_wgs);
                        contentListData.setLon(longitude_wgs);
                        contentListData.setType(2);

                        // Appended before the content list is parsed, so on the first success the
                        // summary card is at index 0.
                        contentListDatas.add(contentListData);



                        JSONArray pointList = jobj.optJSONArray("pointList");
                        if(pointList!=null&&pointList.length()>0) {
                            System.out.println("pointList.length() : "+pointList.length());
                            for (int i = 0; i < pointList.length(); i++) {
                                String guid = pointList.optJSONObject(i).optString("guid");
                                String mainPic = pointList.optJSONObject(i).optString("mainPic");
                                // Points without a mainPic fall back to iconPic for their bubble
                                // photo.
                                if(mainPic.isEmpty())
                                {
                                    mainPic = pointList.optJSONObject(i).optString("iconPic");
                                }
                                String title = pointList.optJSONObject(i).optString("title");
                                String snippet = pointList.optJSONObject(i).optString("subTitle");
                                // Converted once here, so MarkerData holds the converted latitude
                                // at index 1 and longitude at index 0 of the result.
                                double[] latlon = CoordinateConverter.gcj02ToWgs84(pointList.optJSONObject(i).optDouble("lon"), pointList.optJSONObject(i).optDouble("lat"));
                                MarkerData markerData = new MarkerData(guid,latlon[1],latlon[0],title,snippet,mainPic);
                                markerDataList.add(markerData);
                            }
                        }
                        getMapContentData(style);

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(String error) {
                    System.out.println("error : "+error);
                }
            }, "https://rover.hellobike.com/api",obj);


        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 定位到列表的Pos位置
     */
    private void gotoPosition(String guid) {

        List<ContentListData> contentArrayList = contentListDatas;
        if(contentArrayList==null||contentArrayList.isEmpty())
            return;

        // Scrolls the pager to the first card whose guid matches; cards without a guid are
        // skipped, and no match leaves the pager where it is.
        for(int i=0;i<contentArrayList.size();i++)
        {
            ContentListData contentListData = contentArrayList.get(i);
            if(contentListData!=null&&contentListData.getGuid()!=null)
            {
                if(contentListData.getGuid().equals(guid))
                {
                    pagerRecyclerView.smoothScrollToPosition(i);
                    break;
                }
            }
        }
    }




    /**
     * Snapshot of the selected bubble: its text for re-rendering, its image name in the style and
     * its bubble layer id.
     */
    private static class MarkerPreData {
        String title;
        String snippet;
        String markerId;
        String layerId;


        MarkerPreData(String title, String snippet,String markerId, String layerId ) {
            this.title = title;
            this.snippet = snippet;
            this.markerId = markerId;
            this.layerId = layerId;
        }
    }

    /**
     * One map point from the detail response; id is the point guid used in layer ids and feature
     * properties, and imageUrl is the photo loaded into its bubble.
     */
    private static class MarkerData {
        String id;
        double latitude;
        double longitude;
        String title;
        String snippet;
        String imageUrl;

        MarkerData(String id,double latitude, double longitude, String title, String snippet, String imageUrl) {
            this.id = id;
            this.latitude = latitude;
            this.longitude = longitude;
            this.title = title;
            this.snippet = snippet;
            this.imageUrl = imageUrl;
        }
    }


    /**
     * 标记点样式参数
     */
    private static class MarkerStyleParam {
        /**
         * Must name an image registered in registerStaticImages, or the arrow layer has nothing to
         * draw.
         */
        String arrowImage;
        float arrowOffsetX;
        float arrowOffsetY;
        String bubbleAnchor;
        float bubbleOffsetX;
        float bubbleOffsetY;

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


    /**
     * Each lifecycle callback is forwarded to the MapView, which MapLibre needs for rendering and
     * releasing its resources.
     */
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

    /**
     * Saves the map view's state so a recreated activity can restore it through mapView.onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * The arrow manager and the annotation managers are destroyed before the MapView they draw on;
     * shutdown lets queued photo loads run but accepts no new ones.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();


        // 清理资源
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
}
